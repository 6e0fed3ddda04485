/*
 * Shows a splash ad at launch and then moves on to the main screen. Before onCreate runs,
 * attachBaseContext wraps the base context with the language saved in the default preferences.
 * onCreate then lays out a screen with no title bar, sends a visit log from a background thread
 * and creates the splash ad. When the ad is dismissed or fails to load, the listener starts
 * MainActivity and finishes this activity, so the splash screen does not stay on the back stack.
 */
package com.fennelio.zhuanke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.fennelio.utils.MsHttp;
import com.fennelio.utils.MsHttp.HttpArgs;
import com.fennelio.utils.MsNet;
import com.fennelio.utils.MsUnits;
import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MainActivity;
import com.fennelio.zhuanke.MyContextWrapper;
import com.fennelio.zhuanke.R;
import com.google.gson.JsonObject;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {

	private static final int WELCOME_DELAY_MILLIS = 1000;

	private static final int WELCOME_DELAY_MILLIS_AD = 4000;

	protected Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; the platform throws if
		// content has already been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		addVisitLog();
		initBaiduAD();
	}

	private void initBaiduAD() {
		SplashAd.setMaxVideoCacheCapacityMb(30);
		LinearLayout adsParent = (LinearLayout) findViewById(R.id.LinearLayout01);
		// Dismissal and failure lead to the same exit, so the user reaches the main screen whether
		// or not an ad was shown; presentation and clicks are only logged.
		SplashAdListener listener = new SplashAdListener() {
			@Override
			public void onAdDismissed() {
				Log.i("RSplashActivity", "onAdDismissed");
				jumpWhenCanClick();
			}

			@Override
			public void onAdFailed(String arg0) {
				Log.i("RSplashActivity", "onAdFailed");
				jumpWhenCanClick();
			}

			@Override
			public void onAdPresent() {
				Log.i("RSplashActivity", "onAdPresent");
			}

			@Override
			public void onAdClick() {
				Log.i("RSplashActivity", "onAdClick");
			}
		};
		String adPlaceId="YOUR_AD_PLACE_ID";
		// The ad attaches itself to the container found above, and its object is not kept; from
		// here on, all further flow comes through the listener callbacks.
		new SplashAd(this, adsParent, listener, adPlaceId, true);
	}

	/**
	 * The main screen is started first and then this activity is finished, so pressing back on the
	 * main screen does not return to the splash.
	 */
	private void jumpWhenCanClick() {
		goMain();
		finish();
	}


	@Override
	protected void attachBaseContext(Context newBase) {
		// The activity's own context is not usable yet at this point, so the preferences are read
		// through the application instance; when the key is unset, "zh" is used.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
		String yz_lan = preference.getString("yz_lan_setting", "zh");

		super.attachBaseContext(MyContextWrapper.wrap(newBase, yz_lan));
	}

	private void addVisitLog() {
		// When the device is offline, the log is skipped entirely and never retried.
		if (MsNet.isNetworkConnected(this)) {
			// The HTTP post runs on its own thread because Android forbids network access on the
			// main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpArgs ha = new HttpArgs();
					ha.put("client", "Android");
					String agent = MsUnits.getJFUserAgent("APP");
					ha.put("agent", agent);
					String app_channel = getResources().getString(R.string.app_channel);
					ha.put("app_channel", app_channel);
					String apiurl = "http://www.devsite.example/Apps/chinalfragrance/visitlog.php";
					// A null result is treated as no response and ignored; a reply is only written
					// to the log, never shown to the user.
					JsonObject res = MsHttp.postData(ha, apiurl);
					if (res != null) {
						Log.i("==0==", res.toString());
					}
				}
			}).start();
		}
	}

	private void goMain() {
		MainActivity.start(WelcomeActivity.this);
	}
}
