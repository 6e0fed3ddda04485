/*
 * Binds a list of ShareEntity items to RecyclerView rows inflated from a layout the caller
 * supplies. Each row shows the entry's icon and title, and a tap passes the entry to an optional
 * listener. The layout id and the ids of its image and text views come in through the constructor,
 * so any row layout with those two views will work. ViewHolder looks the views up once for each
 * inflated row.
 */
package com.fennelio.zhuanke.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelio.zhuanke.entity.ShareEntity;

import java.util.List;

/**
 * Shows the share targets, each with its icon and title; a tap reports the entry.
 */
public class ShareAdapter<T extends ShareEntity> extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    public interface OnClickListener<T> {
        void onClick(T data);
    }

    /**
     * The list is kept as given, not copied; the adapter shows changes to it only after the caller
     * notifies it.
     */
    private List<T> datas;
    private int itemLayout;
    private int imageViewId;
    private int textViewId;
    private Resources resources;
    private OnClickListener<T> onClickListener;

    public ShareAdapter(List<T> datas, int itemLayout, int imageViewId, int textViewId, Resources resources) {
        this.datas = datas;
        this.itemLayout = itemLayout;
        this.imageViewId = imageViewId;
        this.textViewId = textViewId;
        this.resources = resources;
    }

    /**
     * Can be set or changed at any time. Rows read the field when tapped, so every row uses the
     * newest listener, and a tap before one is set does nothing.
     */
    public void setOnClickListener(OnClickListener<T> onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v, imageViewId, textViewId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T data = datas.get(position);
        // getIcon must be a drawable resource id, or getDrawable throws
        // Resources.NotFoundException.
        holder.imageView.setImageDrawable(resources.getDrawable(data.getIcon()));
        holder.textView.setText(data.getTitle());
        // A new listener is made on each bind and captures this row's entry, so a recycled view
        // reports the item it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        ViewHolder(View itemView, int imageViewId, int textViewId) {
            super(itemView);
            // findViewById returns null if the layout lacks either id, and binding would then
            // fail.
            imageView = (ImageView) itemView.findViewById(imageViewId);
            textView = (TextView) itemView.findViewById(textViewId);
        }
    }
}
