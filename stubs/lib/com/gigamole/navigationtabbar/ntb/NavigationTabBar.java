// Stand-in for the NavigationTabBar library (not served by any registry): a row of tabs, one per
// model with its icon and title, bound to a ViewPager. The current page's tab shows its selected
// icon and its title in the model's colour; a tap on a tab turns the pager.
package com.gigamole.navigationtabbar.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationTabBar extends LinearLayout {

    private ArrayList<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener userListener;
    private int selectedIndex;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (userListener != null) {
                userListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (userListener != null) {
                userListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (userListener != null) {
                userListener.onPageScrollStateChanged(state);
            }
        }
    };

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(ArrayList<Model> models) {
        this.models = models;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (4 * density);
            tab.setPadding(pad, pad, pad, pad);

            ImageView icon = new ImageView(getContext());
            int size = (int) (24 * density);
            tab.addView(icon, new LayoutParams(size, size));

            TextView title = new TextView(getContext());
            title.setText(model.title);
            title.setTextSize(12);
            title.setGravity(Gravity.CENTER);
            tab.addView(title);

            TextView badge = new TextView(getContext());
            badge.setText(model.badgeTitle);
            badge.setTextSize(10);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            tab.addView(badge);
            model.badgeView = badge;
            model.updateBadge();

            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                    select(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(selectedIndex);
    }

    public ArrayList<Model> getModels() {
        return models;
    }

    /** Binds the pager and turns it to the given page; the pager's page changes move the selection. */
    public void setViewPager(ViewPager pager, int index) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pagerListener);
        pager.setCurrentItem(index, false);
        select(index);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        userListener = listener;
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount() && i < models.size(); i++) {
            Model model = models.get(i);
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == index;
            Drawable icon = selected && model.selectedIcon != null ? model.selectedIcon : model.icon;
            ((ImageView) tab.getChildAt(0)).setImageDrawable(icon);
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? model.color : Color.GRAY);
            tab.setSelected(selected);
        }
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private final Drawable selectedIcon;
        private final String title;
        private final String badgeTitle;
        private boolean badgeShown = true;
        private TextView badgeView;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            selectedIcon = builder.selectedIcon;
            title = builder.title;
            badgeTitle = builder.badgeTitle;
        }

        public void hideBadge() {
            badgeShown = false;
            updateBadge();
        }

        private void updateBadge() {
            if (badgeView != null) {
                boolean visible = badgeShown && !TextUtils.isEmpty(badgeTitle);
                badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private Drawable selectedIcon;
            private String title = "";
            private String badgeTitle = "";

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder selectedIcon(Drawable selectedIcon) {
                this.selectedIcon = selectedIcon;
                return this;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder badgeTitle(String badgeTitle) {
                this.badgeTitle = badgeTitle;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
