/*
 * Shows the user's sign-in history on a calendar and signs the user in for the day when needed. On
 * start, a logged-in user whose stored issign is 0 triggers a sign request; otherwise the records
 * are fetched. Both requests run on background threads, unpack the reply into JSON and report
 * through mHandler, which adds a green calendar event per record and shows today's notes. It
 * relies on the zk_is_login, zk_email, zk_token and issign preference keys that RegisterActivity
 * writes.
 */
package com.fennelio.zhuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fennelio.utils.MsHttp;
import com.fennelio.utils.MsNet;
import com.fennelio.utils.MsUnits;
import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MyContextWrapper;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.base.BaseActivity;
import com.fennelio.zhuanke.config.CConf;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * mSVProgressHUD is inherited from BaseActivity and created in onCreate before any handler message
 * can use it.
 */
public class SignActivity extends BaseActivity {

    /**
     * Shows the two-digit day of month of the last selected date, starting with today.
     */
    private TextView eventDay;
    /**
     * Holds notes text: today's notes after a load, or the concatenated events of a clicked day.
     */
    private TextView eventInfo;

    /**
     * Receives one green Event per record from each CODE_SIGN_DATAS message.
     */
    private CompactCalendarView compactCalendarView;

    /**
     * Created on the main thread in initEvents, so worker threads post here to update views.
     */
    protected Handler mHandler;

    /**
     * initUI must run before initData because the handler writes to compactCalendarView and
     * eventInfo. initEvents must also precede initData, since initData may start threads that send
     * to mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setDarkStatusIcon(true);

        mSVProgressHUD = new SVProgressHUD(this);
        initUI();
        initEvents();
        initData();
    }

    /**
     * Wraps the base context with the language tag stored under yz_lan_setting (default "zh")
     * before the activity is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext())
                .getString("yz_lan_setting", "zh");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
    }

    /**
     * Both cases run on the UI thread. CODE_SIGN_SUCC starts a fresh loadData so the new sign-in
     * appears on the calendar.
     */
    private void initEvents() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CConf.CODE_SIGN_SUCC: {
                        mSVProgressHUD.showSuccessWithStatus(getString(R.string.l_sign_succ), SVProgressHUD.SVProgressHUDMaskType.None);
                        loadData();
                        break;
                    }
                    // msg.obj is the data array from gscoredatas. Each entry needs time (a long
                    // passed as the Event timestamp), notes and istoday.
                    case CConf.CODE_SIGN_DATAS: {
                        JsonArray datas = (JsonArray) msg.obj;
                        long now = System.currentTimeMillis();
                        for (int i = 0; i < datas.size(); i++) {
                            JsonObject obj = datas.get(i).getAsJsonObject();
                            long time = obj.get("time").getAsLong();
                            // The two-character sequence backslash-n in the notes becomes a real
                            // newline, so "Day 3\nPoints +5" as sent displays on two lines.
                            String notes = obj.get("notes").getAsString().replace("\\n", "\n");
                            int istoday = obj.get("istoday").getAsInt();
                            // Only an entry flagged istoday == 1 sets eventInfo. If several are
                            // flagged, the last one in the array wins.
                            if (istoday == 1 && eventInfo != null) {
                                eventInfo.setText(notes);
                            }
                            Event ev1 = new Event(Color.GREEN, time, notes);
                            compactCalendarView.addEvent(ev1);
                        }
                        // A layout pass is requested after all events are added so the calendar
                        // redraws with them.
                        compactCalendarView.requestLayout();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Does nothing when zk_is_login is false. Otherwise issign 0 (also the default when the key is
     * absent) means sign first, and any other value means just load.
     */
    private void initData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean zk_is_login = prefs.getBoolean("zk_is_login", false);
        if (zk_is_login) {
            int issign = prefs.getInt("issign", 0);
            if (issign == 0) {
                goSign();
            } else {
                loadData();
            }
        }
    }

    /**
     * Reads the stored email and token on the calling thread and posts them to gscoredatas on a
     * new thread. goSign calls it from its own worker thread too, which starts yet another thread.
     */
    private void loadData() {
        Log.e("==loadData", "加载签到数据");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String email = prefs.getString("zk_email", "");
        String token = prefs.getString("zk_token", "");

        // When offline, nothing is requested and no message is shown.
        if (MsNet.isNetworkConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    MsHttp.HttpArgs ha = new MsHttp.HttpArgs();
                    ha.put("client", "Android");
                    String agent = MsUnits.getJFUserAgent("APP");
                    ha.put("agent", agent);
                    String app_channel = getResources().getString(R.string.app_channel);
                    ha.put("app_channel", app_channel);
                    ha.put("email", email);
                    ha.put("token", token);
                    String versionname = MsUnits.getVersionName();
                    String nStr = "unknow";
                    if (MsNet.isWifiConnected(SignActivity.this)) nStr = "WIFI";
                    else if (MsNet.isMobileConnected(SignActivity.this)) nStr = "4G";
                    ha.put("nettype", nStr);
                    ha.put("appver", versionname);

                    SharedPreferences prefs = AndroidApp.getIns().getSharedPreferences("language_choice", Context.MODE_PRIVATE);
                    String lang = prefs.getString("yz_lan_setting", "zh");
                    ha.put("lang", lang);

                    String apiurl = "https://api.example/index.php?s=/Api/Index/gscoredatas";
                    byte[] encBytes = MsHttp.postDataGetBytes(ha, apiurl);
                    // A missing or empty reply is only logged, and the calendar stays as it was.
                    if (encBytes == null) {
                        Log.e("===", "1");
                    } else {
                        Log.e("===", "2");

                        byte[] enc2 = MsUnits.m_dec(encBytes);
                        String dec2 = AndroidApp.getIns().zkDeFromArrJNI(enc2);
                        if (dec2 == null || dec2.isEmpty()) {

                        } else {
                            String str2 = new String(Base64.decode(dec2.getBytes(), Base64.DEFAULT));
                            JsonObject resObj = MsUnits.parseJson(str2);
                            int status = resObj.get("status").getAsInt();
                            // Status 1 hands the data array to the UI thread for drawing.
                            if (status == 1) {
                                Log.e("===gscoredatas", "3:" + str2);
                                Log.e("===", str2);
                                JsonArray data = resObj.get("data").getAsJsonArray();
                                Message msg = Message.obtain();
                                msg.what = CConf.CODE_SIGN_DATAS;
                                msg.obj = data;
                                mHandler.sendMessage(msg);

                            } else if (status == 2) {
                                Log.e("===gscoredatas", "4");

                                PreferenceManager.getDefaultSharedPreferences(SignActivity.this).edit().putBoolean("zk_is_login", false).commit();
                            } else {
                                Log.e("===gscoredatas", "5");
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Posts the stored credentials to gsign. On success it marks issign = 1 before notifying the
     * handler, so a later initData goes straight to loadData.
     */
    private void goSign() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String email = prefs.getString("zk_email", "");
        final String token = prefs.getString("zk_token", "");

        if (MsNet.isNetworkConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    MsHttp.HttpArgs ha = new MsHttp.HttpArgs();
                    ha.put("client", "Android");
                    String agent = MsUnits.getJFUserAgent("APP");
                    ha.put("agent", agent);
                    String app_channel = getResources().getString(R.string.app_channel);
                    ha.put("app_channel", app_channel);
                    ha.put("email", email);
                    ha.put("token", token);
                    String versionname = MsUnits.getVersionName();
                    String nStr = "unknow";
                    if (MsNet.isWifiConnected(SignActivity.this)) nStr = "WIFI";
                    else if (MsNet.isMobileConnected(SignActivity.this)) nStr = "4G";
                    ha.put("nettype", nStr);
                    ha.put("appver", versionname);

                    SharedPreferences prefs = AndroidApp.getIns().getSharedPreferences("language_choice", Context.MODE_PRIVATE);
                    String lang = prefs.getString("yz_lan_setting", "zh");
                    ha.put("lang", lang);

                    String apiurl = "https://api.example/index.php?s=/Api/Index/gsign";
                    byte[] encBytes = MsHttp.postDataGetBytes(ha, apiurl);
                    if (encBytes == null) {
                        Log.e("===", "1");
                    } else {
                        byte[] enc2 = MsUnits.m_dec(encBytes);
                        String dec2 = AndroidApp.getIns().zkDeFromArrJNI(enc2);
                        if (dec2 == null || dec2.isEmpty()) {

                        } else {
                            String str2 = new String(Base64.decode(dec2.getBytes(), Base64.DEFAULT));
                            JsonObject resObj = MsUnits.parseJson(str2);
                            // Status 1 signs in and notifies the UI. Status 2 is only logged.
                            // Status 3 is treated as already signed: issign is stored as 1 and
                            // records are loaded without a success message. Other values do
                            // nothing.
                            int status = resObj.get("status").getAsInt();
                            if (status == 1) {
                                PreferenceManager.getDefaultSharedPreferences(SignActivity.this).edit().putInt("issign", 1).commit();
                                Message msg = Message.obtain();
                                msg.what = CConf.CODE_SIGN_SUCC;
                                mHandler.sendMessage(msg);
                            } else if (status == 2) {
                                Log.e("===", "5");
                            } else if (status == 3) {
                                PreferenceManager.getDefaultSharedPreferences(SignActivity.this).edit().putInt("issign", 1).commit();
                                loadData();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Wires the back button and title only when those views exist in the layout. It then sets
     * eventDay to today's day of month and builds the calendar.
     */
    private void initUI() {
        ImageButton btn = findViewById(R.id.button_back);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView titleView = findViewById(R.id.textview_title);
        if (titleView != null) {
            titleView.setText(getString(R.string.sign));
        }

        eventDay = findViewById(R.id.eventDay);
        //获取日
        eventDay.setText(formatTime(new Date(), "dd"));
        eventInfo = findViewById(R.id.eventInfo);

        initCalendar();
    }

    /**
     * Looks up the calendar view and installs a listener that shows the events of any tapped day.
     */
    private void initCalendar() {
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.setScrollContainer(false);

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Lists the tapped day's events in eventInfo, or "暂无~~~" when there are none. For
                // example, events with data "a" and "b" give "a\nb\n", each followed by a newline.
                List<Event> events = compactCalendarView.getEvents(dateClicked);
                String eInfo = "暂无~~~";
                eventDay.setText(formatTime(dateClicked, "dd"));
                if (events.size() > 0) {
                    eInfo = "";
                }
                for (int i = 0; i < events.size(); i++) {
                    eInfo += events.get(i).getData().toString() + "\n";
                }
                eventInfo.setText(eInfo);
                eventInfo.setGravity(Gravity.CENTER_VERTICAL);
                Log.e("===", "Day was clicked: " + dateClicked + " with events " + events);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                Log.e("===", "Month was scrolled to: " + firstDayOfNewMonth);
            }
        });
    }

    //获取年
    private String gYearStr() {
        // Formats the current time as a four-digit year using the device's default time zone and
        // locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        Date curDate = new Date(System.currentTimeMillis());//获取时间
        String str = formatter.format(curDate);
        return str;
    }

    //按指定格式格式化时间
    private String formatTime(Date dat, String format) {
        // A new SimpleDateFormat is built per call in the default time zone and locale. For
        // example, "dd" turns the seventh of any month into "07".
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String str = formatter.format(dat);
        return str;
    }

    /**
     * 入口
     *
     * @param activity
     */
    public static void start(Activity activity) {
        // Opens the sign screen from another activity, with both transition animations set to 0 so
        // the switch is not animated.
        Intent intent = new Intent(activity, SignActivity.class);
        activity.startActivity(intent);
        //Activity切换动画
        activity.overridePendingTransition(0, 0);
    }
}
