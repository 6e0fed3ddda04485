// Stand-in for the EasyPopup library (not served by any registry): a PopupWindow holding an
// inflated layout, shown beside an anchor view.
package com.zyyoona7.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    private final Context context;
    private View contentView;
    private int animationStyle = -1;
    private boolean focusAndOutsideEnable;
    private PopupWindow popupWindow;
    private PopupWindow.OnDismissListener onDismissListener;

    public EasyPopup(Context context) {
        this.context = context;
    }

    public EasyPopup setContentView(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    /** true: the popup takes focus, and a touch outside it or Back closes it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup createPopup() {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        return this;
    }

    public <T extends View> T getView(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Shows the popup beside the anchor, then moves it by x, y pixels.
     * vertical: 0 centred on the anchor, 1 above it (popup bottom at anchor top), 2 below it
     * (popup top at anchor bottom). horizontal: 0 centred on the anchor, 1 to its left (popup
     * right edge at anchor left edge), 2 to its right (popup left edge at anchor right edge).
     * Other values count as 0.
     */
    public void showAtAnchorView(View anchor, int vertical, int horizontal, int x, int y) {
        if (popupWindow == null) {
            createPopup();
        }
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popW = contentView.getMeasuredWidth();
        int popH = contentView.getMeasuredHeight();
        int anchorW = anchor.getWidth();
        int anchorH = anchor.getHeight();

        // showAsDropDown places the popup's top left at the anchor's bottom left, plus offsets.
        int xOff;
        switch (horizontal) {
            case 1: xOff = -popW; break;
            case 2: xOff = anchorW; break;
            default: xOff = (anchorW - popW) / 2; break;
        }
        int yOff;
        switch (vertical) {
            case 1: yOff = -(anchorH + popH); break;
            case 2: yOff = 0; break;
            default: yOff = -(anchorH + popH) / 2; break;
        }
        popupWindow.showAsDropDown(anchor, xOff + x, yOff + y, Gravity.TOP | Gravity.START);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
