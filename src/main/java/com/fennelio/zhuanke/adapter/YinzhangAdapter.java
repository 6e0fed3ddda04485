/*
 * Shows seal entries as fixed-size cards in a RecyclerView laid out by a VirtualLayoutManager,
 * each with an image, a title, a yinpu line and a type label. onBindViewHolder sizes each card
 * from the display width and loads the image through AndroidApp's shared image loader. It also
 * reads the yz_color_index preference that SettingAdapter writes to decide on a grayscale filter.
 * A single tap on the image and a double tap on the title both go to the registered listener, told
 * apart by a click type constant.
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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.fennelio.widget.RoundImageView;
import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MainActivity;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.entity.YinzhangEntity;

import java.util.List;

import ixmezo.nice9.lib.DisplayUtils;

public class YinzhangAdapter extends RecyclerView.Adapter<YinzhangAdapter.ViewHolder> {

    /**
     * Used for inflation, the display width and the gesture detector.
     */
    private Context mContext;

    private List<YinzhangEntity> yinzhangEntities;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * clickType is AndroidApp.YZ_CLICK_TYPE_INFO for an image tap and YZ_CLICK_TYPE_TXT for a
     * title double tap, and the view passed is the image or the title to match.
     */
    public static interface OnRecyclerViewItemClickListener {
        void onYinzhangItemClick(View view, YinzhangEntity yinzhang, int clickType);
    }

    public YinzhangAdapter(Context context, List<YinzhangEntity> entities) {
        this.mContext = context;
        this.yinzhangEntities = entities;
    }

    @Override
    public YinzhangAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses one layout because getItemViewType is not overridden.
        View v = LayoutInflater.from(mContext).inflate(R.layout.widget_item_yinzhang, parent, false);
        YinzhangAdapter.ViewHolder viewHolder = new YinzhangAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final YinzhangAdapter.ViewHolder holder, int position) {

        // New params are built on every bind, so whatever size a recycled view carried is
        // replaced.
        VirtualLayoutManager.LayoutParams layoutParams = new VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT);

        int displayW = DisplayUtils.getDisplayWidth(mContext);

        // Cards are half the display width wide and that plus 120 high; a display width of 1080
        // gives 540 by 660, and integer division drops an odd pixel, so 1081 also gives 540.
        int width = displayW/2;
        int height = displayW/2;
        layoutParams.width = width;
        layoutParams.height = height + 120;
        holder.itemView.setLayoutParams(layoutParams);

        final YinzhangEntity yinzhang = yinzhangEntities.get(position);

        String src = yinzhang.getSrc();

        // The image is loaded with the app-wide display options from AndroidApp.
        AndroidApp.imageLoader.displayImage(src, holder.imgView, AndroidApp.getIns().getDisplayOption());

        holder.imgView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (mOnItemClickListener != null) {

                    mOnItemClickListener.onYinzhangItemClick(v, yinzhang, AndroidApp.YZ_CLICK_TYPE_INFO);

                }

            }

        });

        final ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);   //0.0f对应颜色为黑白

        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
        // COLOR_BLACK is the black color choice written by SettingAdapter, and it shows the image
        // as grayscale.
        final int stored_int = prefs.getInt("yz_color_index", MainActivity.COLOR_ORI);
        // Any other choice clears the filter that a recycled holder may still carry.
        if(stored_int == MainActivity.COLOR_BLACK){
            holder.imgView.setColorFilter(grayColorFilter);
        }else{
            holder.imgView.clearColorFilter();
        }

        holder.titleView.setText(yinzhang.getTitle());

        // A new detector is built on each bind and captures this holder and entity, so a recycled
        // title reports the entity it was last bound to.
        final GestureDetector gestureDetector = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onYinzhangItemClick(holder.titleView, yinzhang, AndroidApp.YZ_CLICK_TYPE_TXT);
                }
                return true;
            }
        });

        //设置触摸监听
        holder.titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        holder.yinpuTitleView.setText(yinzhang.getYinpu());
        // Types 1 to 3 each set the label text, text color and background; type 1 uses a plain
        // color background, while types 2 and 3 use drawables.
        if(yinzhang.getType() == 1){
            holder.typeView.setBackgroundColor(AndroidApp.getIns().getApplicationContext().getResources().getColor(R.color.yzWhite));
            holder.typeView.setTextColor(AndroidApp.getIns().getApplicationContext().getResources().getColor(R.color.yinzhangRed));
            holder.typeView.setText("朱文");
        } else if(yinzhang.getType() == 2){
            holder.typeView.setText("白文");
            holder.typeView.setBackground(AndroidApp.getIns().getApplicationContext().getResources().getDrawable(R.drawable.shape_yinzhang_white));
            holder.typeView.setTextColor(AndroidApp.getIns().getApplicationContext().getResources().getColor(R.color.yzWhite));
        } else if(yinzhang.getType() == 3){
            holder.typeView.setBackground(AndroidApp.getIns().getApplicationContext().getResources().getDrawable(R.drawable.shape_yinzhang_rd));
            holder.typeView.setTextColor(AndroidApp.getIns().getApplicationContext().getResources().getColor(R.color.yinzhangRed));
            // The type 3 label has two characters, and HTML markup gives the second one a white
            // font color.
            String str = "朱<font color='#ffffff' style='background-color:#ff0000;'>白</font>";
            // The two-argument fromHtml exists only from API level 24, so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.typeView.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT));

            } else {
                holder.typeView.setText(Html.fromHtml(str));
            }
        }

    }

    @Override
    public int getItemCount() {
        return yinzhangEntities.size();
    }

    /**
     * Views are looked up once per inflated card; the iv_yinzhang view must be a RoundImageView or
     * the cast fails.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView imgView;
        public TextView titleView;
        public TextView yinpuTitleView;
        public TextView typeView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgView = (RoundImageView) itemView.findViewById(R.id.iv_yinzhang);
            titleView = (TextView) itemView.findViewById(R.id.yz_title);
            yinpuTitleView = (TextView) itemView.findViewById(R.id.yz_yinpu);
            typeView = (TextView) itemView.findViewById(R.id.yz_type);

        }
    }

    /**
     * Appends in place to the held list, which is the same object the caller passed in; only the
     * list changes, and no notify call is made here.
     */
    public void addItemLast(List<YinzhangEntity> datas) {
        this.yinzhangEntities.addAll(datas);
    }

    /**
     * Swaps the reference, so getItemCount reads the new list at once.
     */
    public void setYinzhangEntities(List<YinzhangEntity> datas) {
        this.yinzhangEntities = datas;
    }

    /**
     * Handlers read the field when they fire, so a listener set after binding still receives
     * clicks.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {

        this.mOnItemClickListener = listener;

    }

}
