/*
 * Runs the account registration screen: the form collects a username, a password typed twice and a
 * captcha, and a separate button asks the server to send a code to the entered username. Each
 * request is built and posted on a new background thread. The response bytes are unpacked into
 * JSON and the outcome is sent as a CConf code to mHandler, which updates the SVProgressHUD on the
 * UI thread. A successful registration stores the login state in the default shared preferences
 * and closes the screen. One server status instead routes the user to the login screen.
 */
package com.fennelio.zhuanke.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fennelio.utils.MsHttp;
import com.fennelio.utils.MsNet;
import com.fennelio.utils.MsUnits;
import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MyContextWrapper;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.base.BaseActivity;
import com.fennelio.zhuanke.config.CConf;
import com.google.gson.JsonObject;

/**
 * mSVProgressHUD is not declared here, so it is inherited from BaseActivity; it is assigned in
 * onCreate and used by both the click handlers and mHandler.
 */
public class RegisterActivity extends BaseActivity {

    // 定义成员变量
    protected Handler mHandler;

    /**
     * The HUD and mHandler are both built here, before any click can reach goReg or getEmailCode.
     * Those methods show the HUD at once, and their threads post to mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initUI();
        mSVProgressHUD = new SVProgressHUD(this);
        initEvent();

    }

    /**
     * Reads the language tag stored under yz_lan_setting in the default preferences, falling back
     * to "zh". It passes the tag to MyContextWrapper.wrap before the base context is attached,
     * which happens before onCreate loads any strings.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext())
                .getString("yz_lan_setting", "zh");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
    }

    /**
     * The no-argument Handler binds to the looper of the thread running onCreate, which is the
     * main thread. Worker threads therefore report through messages here instead of touching the
     * HUD or finishing the activity themselves.
     */
    private void initEvent() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A missing response, or one that decodes to nothing, only gets the generic
                    // localized failure text. A server rejection carries its own text in msg.obj
                    // instead.
                    case CConf.CODE_GET_EMAIL_FAILE: {
                        mSVProgressHUD.showErrorWithStatus(getString(R.string.l_get_faile), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                        break;
                    }
                    case CConf.CODE_GET_EMAIL_SUCC: {
                        mSVProgressHUD.showSuccessWithStatus(getString(R.string.l_get_succ), SVProgressHUD.SVProgressHUDMaskType.None);
                        break;
                    }
                    case CConf.CODE_GET_EMAIL_FAILE_E: {
                        String txt = (String) msg.obj;
                        mSVProgressHUD.showErrorWithStatus(txt, SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                        break;
                    }
                    case CConf.CODE_REG_FAILE: {
                        mSVProgressHUD.showErrorWithStatus(getString(R.string.l_reg_fail), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                        break;
                    }
                    case CConf.CODE_REG_FAILE_E: {
                        String txt = (String) msg.obj;
                        mSVProgressHUD.showErrorWithStatus(txt, SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                        break;
                    }
                    // msg.obj is the server's data object, which must hold email, token and
                    // issign, or the get calls fail here on the UI thread.
                    case CConf.CODE_REG_SUCC: {
                        JsonObject regdata = (JsonObject) msg.obj;
                        String email = regdata.get("email").getAsString();
                        String token = regdata.get("token").getAsString();
                        int issign = regdata.get("issign").getAsInt();

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // These keys (zk_is_login, zk_email, issign, zk_token) are the ones
                        // SignActivity reads to decide whether to sign in or just load records.
                        // Each edit is committed synchronously, in three separate writes.
                        prefs.edit().putBoolean("zk_is_login", true).commit();
                        prefs.edit().putString("zk_email", email).putInt("issign", issign).commit();
                        prefs.edit().putString("zk_token", token).commit();

                        mSVProgressHUD.showSuccessWithStatus(getString(R.string.l_reg_succ), SVProgressHUD.SVProgressHUDMaskType.None);
                        // The 1100 ms delay leaves the success HUD on screen before the activity
                        // closes.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1100);
                        break;
                    }
                    // Server status 3 shows the server's text, then switches to the login screen
                    // 1100 ms later, so the message is seen first.
                    case CConf.CODE_REG_FAILE_L: {
                        String txt = (String) msg.obj;
                        mSVProgressHUD.showErrorWithStatus(txt, SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goLoginView();
                            }
                        }, 1100);
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * 初始化Activity
     */
    private void initUI() {
        // On API 21 and above, the window draws its own status bar background, which is then set
        // to the yzWhite color.
        setDarkStatusIcon(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.yzWhite));
        }
    }

    /**
     * view 的点击事件集合
     *
     * @param view
     */
    public void onViewClick(View view) {
        // Dispatches on the clicked view's id. notLogin just closes the screen, and ids not listed
        // here are ignored.
        if (view.getId() == R.id.notLogin) {
            finish();
        } else if (view.getId() == R.id.goLogin) {
            goLoginView();
        } else if (view.getId() == R.id.goReg) {
            goReg();
        } else if (view.getId() == R.id.getCodeBtn) {
            getEmailCode();
        }
    }

    /**
     * Finishing after starting the login screen removes registration from the back stack, so Back
     * does not return here.
     */
    private void goLoginView() {
        TransAvtivity.start(this, TransAvtivity.StartWho.LOGIN);
        finish();
    }

    /**
     * Reads the four fields on the UI thread and validates them before any network work. All
     * request values are captured as locals for the worker thread.
     */
    private void goReg() {
        EditText usernameInput = findViewById(R.id.usernameInput);
        EditText passwordInput = findViewById(R.id.passwordInput);
        EditText passwordReInput = findViewById(R.id.passwordReInput);
        EditText captchaInput = findViewById(R.id.captchaInput);

        String username = usernameInput.getText().toString();
        String pass = passwordInput.getText().toString();
        String repass = passwordReInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        // Fields are checked in form order, and only the first empty one is reported. For example,
        // with the username filled but both passwords empty, only the l_password message appears.
        if (username == null || username.isEmpty()) {
            mSVProgressHUD.showErrorWithStatus(getString(R.string.l_username), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
        } else if (pass == null || pass.isEmpty()) {
            mSVProgressHUD.showErrorWithStatus(getString(R.string.l_password), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
        } else if (repass == null || repass.isEmpty()) {
            mSVProgressHUD.showErrorWithStatus(getString(R.string.l_passwordre), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
        } else if (captcha == null || captcha.isEmpty()) {
            mSVProgressHUD.showErrorWithStatus(getString(R.string.l_catcha), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
        } else {
            // Version and network type are read on the UI thread before the thread starts. nStr is
            // copied into the final nettype so the anonymous Runnable can capture it.
            String versionname = MsUnits.getVersionName();

            // A Wi-Fi connection gives "WIFI", mobile data without Wi-Fi gives "4G", and anything
            // else keeps "unknow".
            String nStr = "unknow";
            if (MsNet.isWifiConnected(this)) nStr = "WIFI";
            else if (MsNet.isMobileConnected(this)) nStr = "4G";
            final String nettype = nStr;

            // The offline check runs after the network type is computed. With no connection, only
            // the l_notnet error is shown and no thread starts.
            if (!MsNet.isNetworkConnected(this)) {
                mSVProgressHUD.showErrorWithStatus(getString(R.string.l_notnet), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            } else {
                // The blocking post runs off the main thread. Its only way back to the UI is
                // mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MsHttp.HttpArgs ha = new MsHttp.HttpArgs();
                        ha.put("client", "Android");
                        String agent = MsUnits.getJFUserAgent("APP");
                        ha.put("agent", agent);
                        String app_channel = getResources().getString(R.string.app_channel);
                        ha.put("app_channel", app_channel);
                        ha.put("username", username);
                        ha.put("pass", pass);
                        ha.put("repass", repass);
                        ha.put("captcha", captcha);
                        ha.put("nettype", nettype);
                        ha.put("appver", versionname);

                        // The language for the request comes from the "language_choice"
                        // preferences file, defaulting to "zh".
                        SharedPreferences prefs = AndroidApp.getIns().getSharedPreferences("language_choice", Context.MODE_PRIVATE);
                        String lang = prefs.getString("yz_lan_setting", "zh");
                        ha.put("lang", lang);

                        String apiurl = "https://api.example/index.php?s=/Api/Index/register";
                        byte[] encBytes = MsHttp.postDataGetBytes(ha, apiurl);
                        // A null byte array from postDataGetBytes is treated as a failed request
                        // and mapped to the generic registration failure.
                        if (encBytes == null) {
                            Message msg = Message.obtain();
                            msg.what = CConf.CODE_REG_FAILE;
                            mHandler.sendMessage(msg);
                        } else {
                            // The reply is passed through MsUnits.m_dec and then the app's
                            // zkDeFromArrJNI. The resulting string is Base64-decoded into the JSON
                            // text that parseJson reads.
                            byte[] enc2 = MsUnits.m_dec(encBytes);
                            String dec2 = AndroidApp.getIns().zkDeFromArrJNI(enc2);
                            if (dec2 == null || dec2.isEmpty()) {
                                Message msg = Message.obtain();
                                msg.what = CConf.CODE_REG_FAILE;
                                mHandler.sendMessage(msg);
                            } else {
                                String str2 = new String(Base64.decode(dec2.getBytes(), Base64.DEFAULT));
                                JsonObject resObj = MsUnits.parseJson(str2);
                                // Status 1 forwards the data object for storage, status 3 sends
                                // the server message with the redirect-to-login code, and any
                                // other value sends the message as a plain error.
                                int status = resObj.get("status").getAsInt();
                                if (status == 1) {
                                    JsonObject data = resObj.get("data").getAsJsonObject();
                                    Message msg = Message.obtain();
                                    msg.what = CConf.CODE_REG_SUCC;
                                    msg.obj = data;
                                    mHandler.sendMessage(msg);
                                } else if (status == 3) {
                                    String txt = resObj.get("msg").getAsString();
                                    Message msg = Message.obtain();
                                    msg.what = CConf.CODE_REG_FAILE_L;
                                    msg.obj = txt;
                                    mHandler.sendMessage(msg);
                                } else {
                                    String txt = resObj.get("msg").getAsString();
                                    Message msg = Message.obtain();
                                    msg.what = CConf.CODE_REG_FAILE_E;
                                    msg.obj = txt;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Requests a code for the address typed in the username field, reusing the same thread, decode
     * and handler path as goReg with the CODE_GET_EMAIL_* codes.
     */
    private void getEmailCode() {
        EditText usernameInput = findViewById(R.id.usernameInput);
        String username = usernameInput.getText().toString();
        if (username == null || username.isEmpty()) {
            mSVProgressHUD.showErrorWithStatus(getString(R.string.l_username), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
        } else {
            if (!MsNet.isNetworkConnected(this)) {
                mSVProgressHUD.showErrorWithStatus(getString(R.string.l_notnet), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        MsHttp.HttpArgs ha = new MsHttp.HttpArgs();
                        ha.put("client", "Android");
                        String agent = MsUnits.getJFUserAgent("APP");
                        ha.put("agent", agent);
                        String app_channel = getResources().getString(R.string.app_channel);
                        ha.put("app_channel", app_channel);
                        // The username field's value is sent as the email parameter, which is why
                        // only that field is validated here.
                        ha.put("email", username);

                        String apiurl = "https://api.example/index.php?s=/Api/Index/getcode";
                        byte[] encBytes = MsHttp.postDataGetBytes(ha, apiurl);

                        if (encBytes == null) {
                            Message msg = Message.obtain();
                            msg.what = CConf.CODE_GET_EMAIL_FAILE;
                            mHandler.sendMessage(msg);
                        } else {
                            byte[] enc2 = MsUnits.m_dec(encBytes);
                            String dec2 = AndroidApp.getIns().zkDeFromArrJNI(enc2);
                            if (dec2 == null || dec2.isEmpty()) {
                                Message msg = Message.obtain();
                                msg.what = CConf.CODE_GET_EMAIL_FAILE;
                                mHandler.sendMessage(msg);
                            } else {
                                String str2 = new String(Base64.decode(dec2.getBytes(), Base64.DEFAULT));
                                JsonObject resObj = MsUnits.parseJson(str2);

                                int status = resObj.get("status").getAsInt();
                                // msg is read before the status test, so the response must carry
                                // both status and msg even on success. On success the text is not
                                // displayed; the localized l_get_succ string is shown instead.
                                String txt = resObj.get("msg").getAsString();
                                if (status == 1) {
                                    Message msg = Message.obtain();
                                    msg.what = CConf.CODE_GET_EMAIL_SUCC;
                                    mHandler.sendMessage(msg);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = CConf.CODE_GET_EMAIL_FAILE_E;
                                    msg.obj = txt;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }
}
