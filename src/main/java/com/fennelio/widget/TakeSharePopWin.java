/*
 * Shows a full-width popup of share targets in a single sideways-scrolling row, with a dimmed
 * background. The constructor inflates the layout and wires the ways to close it, then initList
 * fills the list. When an item is tapped, its ShareEntity goes to the OnFilterClickListener. The
 * cancel button or a tap released above the visible panel closes the popup.
 */
package com.fennelio.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.adapter.ShareAdapter;
import com.fennelio.zhuanke.entity.ShareEntity;

import java.util.ArrayList;

public class TakeSharePopWin<T> extends PopupWindow {

    private View view ;
    private ImageButton btn_cancel ;
    public void setOnFilterClickListener(OnFilterClickListener<T> listener) {
        this.listener = listener;
    }

    public interface OnFilterClickListener<T> {
        void onFilterClick(ShareEntity data);
    }
    /**
     * The adapter callback reads this field only at click time, so the listener can be set after
     * construction; while it is null, item taps do nothing.
     */
    private OnFilterClickListener<T> listener;
    private Context mContext ;
     @SuppressWarnings("deprecation")
	public TakeSharePopWin(Context mContext,View.OnClickListener itemsOnClick) {
        super();
        // The view is inflated with no parent because the popup window hosts it through
        // setContentView below.
        this.view = LayoutInflater.from(mContext).inflate(R.layout.widget_take_pop, null);
        this.mContext = mContext;
         btn_cancel = (ImageButton) view.findViewById(R.id.btn_cancel);
         btn_cancel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dismiss();
             }
         });
        this.setOutsideTouchable(true);
        // Every touch is consumed (returns true); only a release above the top of pop_layout
        // dismisses. For example, with pop_layout's top at 600 px, releasing at y = 400 closes the
        // popup, while releasing at y = 700 does not.
        this.view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });
        this.setContentView(view);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Focus lets the popup receive key events such as back, and together with the background
        // drawable and outside-touchable flag it allows touches outside the window to dismiss it.
        this.setFocusable(true);
        // Alpha 0xb0 is 176/255, about 69% opaque black, which dims whatever lies behind the
        // popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.widget_take_anim);

        // This must run after view is inflated, because initList looks up recycler_view inside it.
        initList();
    }



    private void initList() {
        ArrayList<ShareEntity> dataList = new ArrayList<>();

        ShareEntity share = new ShareEntity();
        share.setTitle("微信朋友");
        share.setIcon(R.mipmap.wxfriends);
        share.setScene("friends");
        share.setType(ShareEntity.ShareType.WEIXIN_FRENDS);
        dataList.add(share);


        ShareEntity share1 = new ShareEntity();
        share1.setTitle("朋友圈");
        share1.setIcon(R.mipmap.sharetimeline);
        share1.setScene("timeline");
        share1.setType(ShareEntity.ShareType.WEIXIN_TIMELINE);
        dataList.add(share1);
        ShareAdapter<ShareEntity> adapter = new ShareAdapter<>(dataList, R.layout.widget_share_item,
                R.id.imageView, R.id.textView, mContext.getResources());

        adapter.setOnClickListener(new ShareAdapter.OnClickListener<ShareEntity>() {
            @Override
            public void onClick(ShareEntity data){
                if(listener != null){
                    listener.onFilterClick(data);
            }
            }
        });
        RecyclerView shareList = (RecyclerView) view.findViewById(R.id.recycler_view);
        // If the inflated layout has no recycler_view, the adapter is never attached and the popup
        // shows no share items.
        if(shareList != null){
            shareList.setHasFixedSize(true);
            // One span with HORIZONTAL orientation lays the items out in a single row that scrolls
            // sideways.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            shareList.setLayoutManager(layoutManager);

            shareList.setAdapter(adapter);
        }
    }

}
