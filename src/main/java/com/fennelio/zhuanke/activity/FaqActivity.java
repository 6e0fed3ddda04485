/*
 * Shows the bundled FAQ page in a WebView under a titled header with a back button, in the user's
 * chosen language. Because it extends Activity directly, it carries its own attachBaseContext and
 * setDarkStatusIcon.
 */
package com.fennelio.zhuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MyContextWrapper;
import com.fennelio.zhuanke.R;

// 常见问题
public class FaqActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_about layout; each view is looked up by id and used only when it is
        // found.
        setContentView(R.layout.activity_about);

        TextView titleView = (TextView)findViewById(R.id.textview_title);
        if(titleView != null){
            titleView.setText(getString(R.string.yz_faq));
        }
        WebView webview = (WebView)findViewById(R.id.webContain);

        if(webview != null){
            // The page is read from the app's assets, so no network is needed.
            webview.loadUrl("file:///android_asset/guide/faq.html");
        }

        ImageButton backButton = (ImageButton)findViewById(R.id.button_back);
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        setDarkStatusIcon(true);
    }

    /**
     * Opens this screen from the given activity with no transition animation.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity,FaqActivity.class);
        activity.startActivity(intent);
        // 取消动画
        activity.overridePendingTransition(0,0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 获取用户选择
        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
        String languageUserSet = sharePreferences.getString("yz_lan_setting", "zh");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, languageUserSet));
    }

    /**
     * From API 23 on, sets or clears the light status bar flag within the decor view's existing
     * visibility bits; when set, the status bar icons are dark. For example, bDark true on a value
     * of 0 yields just that flag. It then colours the bar yzDark, and older versions are left
     * unchanged.
     */
    public void setDarkStatusIcon(boolean bDark) { // 设置状态栏黑色字体图标，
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
            getWindow().setStatusBarColor(getResources().getColor(R.color.yzDark));
        }
    }

}
