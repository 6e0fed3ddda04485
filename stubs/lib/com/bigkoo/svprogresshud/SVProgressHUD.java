// Stand-in for the SVProgressHUD library (not served by any registry): shows a short success or
// error message over the activity's content and takes it away again after a short time.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SVProgressHUD {

    public enum SVProgressHUDMaskType {
        None, GradientCancel
    }

    private static final long SHOW_MILLIS = 1500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private View shownView;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showSuccessWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, maskType, "\u2713", Color.rgb(76, 175, 80));
    }

    public void showErrorWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, maskType, "\u2715", Color.rgb(244, 67, 54));
    }

    /**
     * Adds a full-size layer to the activity's content FrameLayout (android.R.id.content): a dark
     * box in its centre holds a mark (green tick or red cross) and the message. GradientCancel
     * dims the layer and closes it on a tap; None lets touches pass through to the screen.
     */
    private void show(String status, SVProgressHUDMaskType maskType, String mark, int markColor) {
        Activity activity = findActivity(context);
        ViewGroup content = activity == null ? null
                : (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null) {
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();

        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        FrameLayout layer = new FrameLayout(context);
        if (maskType == SVProgressHUDMaskType.GradientCancel) {
            layer.setBackgroundColor(0x88000000);
            layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xDD333333);
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);

        TextView markView = new TextView(context);
        markView.setText(mark);
        markView.setTextColor(markColor);
        markView.setTextSize(32);
        markView.setGravity(Gravity.CENTER);
        box.addView(markView);

        TextView statusView = new TextView(context);
        statusView.setText(status);
        statusView.setTextColor(Color.WHITE);
        statusView.setTextSize(16);
        statusView.setGravity(Gravity.CENTER);
        box.addView(statusView);

        layer.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shownView = layer;
        handler.postDelayed(dismissRunnable, SHOW_MILLIS);
    }

    private void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (shownView != null && shownView.getParent() instanceof ViewGroup) {
            ((ViewGroup) shownView.getParent()).removeView(shownView);
        }
        shownView = null;
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
