// Stand-in for the LargeImage library (not served by any registry): a view that draws one picture
// scaled to fit inside it, centred (no zooming or tiling).
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class LargeImageView extends View {

    private Drawable image;

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(int resId) {
        setDrawable(getContext().getDrawable(resId));
    }

    public void setImage(Bitmap bitmap) {
        setDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    private void setDrawable(Drawable drawable) {
        image = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (image == null || availW <= 0 || availH <= 0) {
            return;
        }
        int imgW = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : availW;
        int imgH = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : availH;
        float scale = Math.min((float) availW / imgW, (float) availH / imgH);
        int w = Math.round(imgW * scale);
        int h = Math.round(imgH * scale);
        int left = getPaddingLeft() + (availW - w) / 2;
        int top = getPaddingTop() + (availH - h) / 2;
        image.setBounds(left, top, left + w, top + h);
        image.draw(canvas);
    }
}
