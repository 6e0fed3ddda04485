/*
 * Lists expert posts, each with an avatar, a name, some text and an optional picture grid, plus
 * one popup shared by all rows that offers two actions. The constructor builds the popup once.
 * Tapping a row's handle button rebinds the popup's two buttons to that row's entity and shows the
 * popup anchored at the button. Picking an action dismisses the popup and reports the entity and
 * PopClickType to the OnPopItemClickListener, if one is set. Because the popup is shared, its
 * buttons always act on the row that opened it last.
 */
package com.fennelio.zhuanke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.entity.ExpertEntity;
import com.zyyoona7.lib.EasyPopup;

import java.util.List;

import ixmezo.nice9.lib.ImageNice9Layout;

public class ExpertListAdapter extends RecyclerView.Adapter<ExpertListAdapter.ViewHolder> {
    private Context mContext;
    private List<ExpertEntity> mExpertEntities;
    /**
     * One instance serves every row and is created in the constructor, before any row can be
     * clicked.
     */
    private EasyPopup mCirclePop;
    private OnPopItemClickListener onPopItemClickListener = null;

    /**
     * The two actions the popup's buttons report: ZAN from tv_zan and COMMENT from tv_comment.
     */
    public enum PopClickType {
       ZAN, COMMENT
    }

    public interface OnPopItemClickListener {
        void onPopClick(ExpertEntity expert, PopClickType type);
    }

    public OnPopItemClickListener getOnPopItemClickListener() {
        return onPopItemClickListener;
    }

    public void setOnPopItemClickListener(OnPopItemClickListener onPopItemClickListener) {
        this.onPopItemClickListener = onPopItemClickListener;
    }

    public ExpertListAdapter(Context context, List<ExpertEntity> expertEntities) {
        mContext = context;
        mExpertEntities = expertEntities;
        initCirclePop();
    }
    private void initCirclePop() {
        // The content layout has to contain tv_zan and tv_comment, which initCirEvent looks up on
        // each click.
        mCirclePop = new EasyPopup(mContext)
                .setContentView(R.layout.widget_layout_circle_comment)
                .setAnimationStyle(R.style.CirclePopAnim)
                .setFocusAndOutsideEnable(true)
                .createPopup();

        mCirclePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal is only logged; no state is reset here.
                Log.e("==test=", "onDismiss: mCirclePop");
            }
        });
    }

    /**
     * Called on the click of a row's button, so the popup's buttons act on that row's entity.
     */
    private void initCirEvent(final ExpertEntity entity) {
        TextView tvZan = mCirclePop.getView(R.id.tv_zan);
        TextView tvComment = mCirclePop.getView(R.id.tv_comment);
        // Each call replaces the listeners set for the previous row, so only the most recent
        // entity is ever reported.
        tvZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPopItemClickListener!=null)onPopItemClickListener.onPopClick(entity, PopClickType.ZAN);
                mCirclePop.dismiss();
            }
        });
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // COMMENT dismisses before reporting, while ZAN reports before dismissing, so a
                // comment handler runs with the popup already closed.
                mCirclePop.dismiss();
                if(onPopItemClickListener!=null)onPopItemClickListener.onPopClick(entity, PopClickType.COMMENT);
            }
        });
    }

    private void showCirclePop(View view) {
        // The popup is positioned relative to the tapped button passed in as the anchor.
        mCirclePop.showAtAnchorView(view, 0, 1, 0, 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.widget_item_expert, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);
        // The listener is set once per holder instead of on every bind, so the row is looked up at
        // click time through getAdapterPosition and stays correct after rows move.
        viewHolder.handleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCirEvent(mExpertEntities.get(viewHolder.getAdapterPosition()));
                showCirclePop(v);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ExpertEntity expertEntity = mExpertEntities.get(position);
        // An empty picture list hides the grid; a list with pictures shows it again.
        if(expertEntity.getPictures()!=null && expertEntity.getPictures().size()>0) {
            holder.mImageNice9Layout.setVisibility(View.VISIBLE);
            holder.mImageNice9Layout.bindData(expertEntity.pictures);
            // A new delegate is set on each bind; tapping a picture shows a toast with the
            // picture's index in the grid.
            holder.mImageNice9Layout.setItemDelegate(new ImageNice9Layout.ItemDelegate() {
                @Override
                public void onItemClick(int position) {   //ImageNice9Layout的图片点击事件
                    Toast.makeText(mContext, "位置" + position , Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            holder.mImageNice9Layout.setVisibility(View.GONE);
        }

        holder.nameView.setText(expertEntity.getRealname());
        holder.txtView.setText(expertEntity.getTxt());
        String avatar=expertEntity.getAvatar();
        // Without an avatar the row shows the placeholder, not a recycled row's previous avatar.
        if(null!=avatar && !avatar.isEmpty()){
            AndroidApp.imageLoader.displayImage(avatar, holder.avatarView, AndroidApp.getIns().getAvatarDisplayOption());
        }else{
            // Cancelling matters because a load started by an earlier bind of this holder could
            // finish later and overwrite the placeholder.
            AndroidApp.imageLoader.cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageResource(R.mipmap.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return mExpertEntities.size();
    }

    /**
     * Finds the row's views once when the holder is created; the handle button gets its click
     * listener in onCreateViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageNice9Layout mImageNice9Layout;
        ImageView avatarView;
        ImageButton handleBtn;
        TextView nameView;
        TextView txtView;
        public ViewHolder(View itemView) {
            super(itemView);
            mImageNice9Layout = (ImageNice9Layout) itemView.findViewById(R.id.item_nice9_image);
            nameView=(TextView) itemView.findViewById(R.id.nameView);
            txtView=(TextView) itemView.findViewById(R.id.txtView);
            avatarView=(ImageView) itemView.findViewById(R.id.expert_avatarView);
            handleBtn=(ImageButton) itemView.findViewById(R.id.handleBtn);
        }
    }
}
