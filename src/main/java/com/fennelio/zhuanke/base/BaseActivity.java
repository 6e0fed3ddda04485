package com.fennelio.zhuanke.base;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fennelio.zhuanke.R;

/**
 * Base of the screens that show a progress HUD: holds the HUD, sets the status bar and runs
 * delayed work on the main thread.
 */
public class BaseActivity extends Activity {

    /**
     * Never assigned in this class.
     */
    protected SVProgressHUD mSVProgressHUD;

    /**
     * Runnables posted from any thread run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setDarkStatusIcon(boolean bDark) { // 设置状态栏黑色字体图标
        // The light status bar flag and setStatusBarColor are used only from API 23; older
        // versions keep their bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
            // The bar color is set whatever bDark is.
            getWindow().setStatusBarColor(getResources().getColor(R.color.yzDark));
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
