/*
 * Shows the about page bundled in the app's assets in a WebView, under a localized title, with a
 * back button that closes the screen. attachBaseContext runs before onCreate and wraps the context
 * with the language stored under yz_lan_setting. As a result, getString and the inflated layout
 * both use that language.
 */
package com.fennelio.zhuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MyContextWrapper;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.base.BaseActivity;

// 关于
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView titleView = (TextView) findViewById(R.id.textview_title);
        titleView.setText(getString(R.string.yz_about));

        WebView webview = (WebView) findViewById(R.id.webContain);
        // The page is read from assets/guide/about.html inside the APK, so it needs no network.
        webview.loadUrl("file:///android_asset/guide/about.html");

        ImageButton backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Uses BaseActivity: on API 23 and up this gives dark status bar icons on the yzDark bar
        // colour.
        setDarkStatusIcon(true);
    }

    /**
     * The caller stays on the back stack, so finish in the back button returns the user to it.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
        // 取消动画
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Read from the application's default shared preferences, with zh when unset.
        // MyContextWrapper.wrap also changes the process-wide default Locale.
        String lang = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext())
                .getString("yz_lan_setting", "zh");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
    }
}
