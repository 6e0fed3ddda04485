/*
 * Feeds seal cards to a swipe-card RecyclerView. Each bind loads the seal image through the shared
 * image loader and turns it gray or back to full colour from the "yz_color_index" preference. It
 * then fills in the title, yinpu and cTitle texts and styles the type badge for type codes 1, 2
 * and 3. setList replaces the adapter's list and passes non-empty lists on to the
 * CardItemTouchHelperCallback, so setCardCallback must be called before setList is given data.
 * Neither method notifies the RecyclerView, so the caller has to refresh it.
 */
package com.fennelio.zhuanke.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MainActivity;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.entity.CardYinEntity;

import java.util.ArrayList;
import java.util.List;

import me.yuqirong.cardswipelayout.CardItemTouchHelperCallback;

public class CardAdapter extends RecyclerView.Adapter {
    /**
     * Holds the exact list reference the caller passes in to the constructor or setList; no copy
     * is made, so changes the caller makes to that list show up here.
     */
    private List<CardYinEntity> list=new ArrayList<>();
    private Context mContext;

    //Item 的点击事件 监听器
    private YinzhangAdapter.OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public CardAdapter(Context context, List<CardYinEntity> c_list) {
        this.mContext = context;
        this.list=c_list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_item_card, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        // In this layout, the avatar view displays the seal image.
        final ImageView yzImgView=((MyViewHolder) viewHolder).avatarImageView;
        CardYinEntity yin=list.get(i);
        String src=yin.getSrc();
        AndroidApp.imageLoader.displayImage(src, yzImgView, AndroidApp.getIns().getDisplayOption());
        // A saturation of 0 removes all colour, so the filter renders the image in shades of gray.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        final ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
        // The setting is read on every bind, so a change applies to each card the next time it is
        // bound.
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
        // COLOR_BLACK selects the gray color mode
        int yz_color_index=sp.getInt("yz_color_index", MainActivity.COLOR_ORI);
        // A recycled view drops the filter when the setting is not gray.
        if(yz_color_index==MainActivity.COLOR_BLACK){
            yzImgView.setColorFilter(grayColorFilter);
        }else{
            yzImgView.clearColorFilter();
        }

        ((MyViewHolder) viewHolder).txtView.setText(yin.getTitle());
        ((MyViewHolder) viewHolder).yinpuView.setText(yin.getYinpu());
        ((MyViewHolder) viewHolder).ctitleView.setText(yin.getcTitle());
        // Type 1 gets a white background with red text; types 2 and 3 set background drawables
        // instead. Any other value leaves the badge as the layout or the previous bind left it.
        if(yin.getType()==1){
            ((MyViewHolder) viewHolder).typeView.setBackgroundColor(AndroidApp.getIns().getApplicationContext().getResources().getColor(R.color.yzWhite));
            ((MyViewHolder) viewHolder).typeView.setTextColor(AndroidApp.getIns().getApplicationContext().getResources().getColor(R.color.yinzhangRed));
            ((MyViewHolder) viewHolder).typeView.setText("朱文");
        }else if (yin.getType()==2){
            ((MyViewHolder) viewHolder).typeView.setText("白文");
            ((MyViewHolder) viewHolder).typeView.setBackground(AndroidApp.getIns().getApplicationContext().getResources().getDrawable(R.drawable.shape_yinzhang_white));
            ((MyViewHolder) viewHolder).typeView.setTextColor(AndroidApp.getIns().getApplicationContext().getResources().getColor(R.color.yzWhite));
        }else if (yin.getType()==3){
            ((MyViewHolder) viewHolder).typeView.setBackground(AndroidApp.getIns().getApplicationContext().getResources().getDrawable(R.drawable.shape_yinzhang_rd));
            ((MyViewHolder) viewHolder).typeView.setTextColor(AndroidApp.getIns().getApplicationContext().getResources().getColor(R.color.yinzhangRed));
            // The font tag makes the second character white while the text colour set above keeps
            // the first one red, so the badge shows both styles.
            String str="朱<font color='#ffffff' style='background-color:#ff0000;'>白</font>";
            // The flags overload of fromHtml exists only from API 24 (N); older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((MyViewHolder) viewHolder).typeView.setText(Html.fromHtml(str,Html.FROM_HTML_MODE_COMPACT));
            } else {
                ((MyViewHolder) viewHolder).typeView.setText(Html.fromHtml(str));
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count comes from whatever list setList last stored.
        return list.size();
    }

    /**
     * 初始化/刷新 数据（供外界调用）
     * @param datas
     */
    public void setList(List<CardYinEntity> datas) {
        // Only a non-empty list goes to the swipe callback; an empty one still replaces the
        // adapter's list, so the two can end up holding different lists.
        if (datas != null && datas.size() > 0) {
            cardCallback.setDataList(datas);
        }
        this.list = datas;
    }

    //滑动帮助类
    private CardItemTouchHelperCallback cardCallback;

    /**
     * 设置滑动回调
     * @param cback
     */
    public void setCardCallback(CardItemTouchHelperCallback cback) {
        // This must be set before setList receives data, because setList calls the callback
        // directly.
        this.cardCallback = cback;
    }

    /**
     * Each inflated card looks up its views once; binds then reuse these references.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        //头像
        public ImageView avatarImageView;
        //喜欢
        public ImageView likeImageView;
        //不喜欢
        public ImageView dislikeImageView;
        public TextView txtView;
        public TextView yinpuView;
        public TextView ctitleView;
        public TextView typeView;
        MyViewHolder(View view) {
            super(view);
            avatarImageView = (ImageView) view.findViewById(R.id.iv_avatar);
            likeImageView = (ImageView) view.findViewById(R.id.iv_like);
            dislikeImageView = (ImageView) view.findViewById(R.id.iv_dislike);
            txtView = (TextView) view.findViewById(R.id.tv_name);
            yinpuView = (TextView) view.findViewById(R.id.tv_constellation);
            ctitleView = (TextView) view.findViewById(R.id.c_title);
            typeView = (TextView) view.findViewById(R.id.yz_type);
        }
    }

    public void setOnItemClickListener(YinzhangAdapter.OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
