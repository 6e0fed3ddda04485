/*
 * Signs the user in and saves the session. goLogin checks the two inputs and connectivity on the
 * UI thread. A worker thread then posts the credentials with device details, decodes the reply and
 * sends one of three message ids to mHandler. The handler shows an error, or on success stores
 * email, token and issign in the default preferences, where other screens read zk_email and
 * zk_token, and finishes after a short delay. Every finish slides out to the bottom.
 */
package com.fennelio.zhuanke.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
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

public class LoginActivity extends BaseActivity {

    // 合成handler 消息id 为CConf.CODE_LOGIN_*
    protected android.os.Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initUI only touches the window here. The HUD is created after it and the handler after
        // that, and both exist before any click can call goLogin.
        initUI();

        mSVProgressHUD = new SVProgressHUD(LoginActivity.this);

        initEvent();
    }

    /**
     * Applies the language saved under yz_lan_setting in the default preferences, or zh if none is
     * saved, to the base context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 获取用户选择
        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
        String languageUserSet = sharePreferences.getString("yz_lan_setting", "zh");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, languageUserSet));
    }

    private void initEvent() {

         // The message ids work as follows. CODE_LOGIN_FAILE means the request failed or the reply
         // could not be decoded. CODE_LOGIN_FAILE_E carries the server's message text.
         // CODE_LOGIN_SUCC carries the login data object.
         mHandler = new android.os.Handler() {
             public void handleMessage(Message msg) {

                 switch (msg.what) {

                     case CConf.CODE_LOGIN_FAILE: {  // 登录失败

                         mSVProgressHUD.showErrorWithStatus(getString(R.string.l_login_faile), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                         break;
                     }

                     case CConf.CODE_LOGIN_SUCC: { // 登录成功
                         // On success msg.obj holds the data object, which must contain email,
                         // token and issign.
                         JsonObject regdata = (JsonObject) msg.obj;
                         String email = regdata.get("email").getAsString();
                         String token = regdata.get("token").getAsString();
                         int issign = regdata.get("issign").getAsInt();

                         // zk_is_login marks the session as active, and zk_email and zk_token are
                         // the keys ExpertActivity sends with its request.
                         SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                         SharedPreferences.Editor editor = sharePreferences.edit();
                         editor.putBoolean("zk_is_login", true);
                         editor.putString("zk_email", email);
                         editor.putString("zk_token", token);
                         editor.putInt("issign",issign);
                         // commit writes synchronously, so the login state is saved before the
                         // success message and the delayed finish.
                         editor.commit();

                         mSVProgressHUD.showSuccessWithStatus(getString(R.string.l_login_succ), SVProgressHUD.SVProgressHUDMaskType.None);
                         // Calls this handler's own postDelayed, so the finish runs on the UI
                         // thread 1100 ms later and the success HUD stays visible first.
                         postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 LoginActivity.this.finish();
                             }
                         }, 1100);
                         break;
                     }

                     case CConf.CODE_LOGIN_FAILE_E: {
                         // Here msg.obj is the server's msg string, which is shown as the error
                         // text.
                         String txt = (String) msg.obj;

                         mSVProgressHUD.showErrorWithStatus(txt, SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                         break;
                     }

                     default: break;
                 }
             }
         };
    }


    private void initUI() {
        // setDarkStatusIcon runs first; on API 21 and up, the status bar is then told to draw its
        // own background and is given the colour yzWhite.
        setDarkStatusIcon(true);
        // 白色statusbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.yzWhite));
        }
    }


    /**
     * Dispatches on the clicked view's id. notLogin closes the screen; goReg opens the register
     * screen through TransAvtivity and closes this one; goLogin starts the sign-in. Other ids do
     * nothing.
     */
    public void onViewClick(View view){
        if(view.getId() == R.id.notLogin){
            finish();
        }else if(view.getId() == R.id.goReg){
            TransAvtivity.start(this, TransAvtivity.StartWho.REGISTER);
            finish();
        }else if(view.getId() == R.id.goLogin){
            // 去登录
            goLogin();
        }
    }

    /**
     * Validation stops at the first problem, checking for an empty username, then an empty
     * password, then no network; each is shown in the HUD and no request is made.
     */
    private void goLogin(){
        Log.e("===", "去登录");
        EditText inputEdit = (EditText)findViewById(R.id.usernameInput);
        EditText passwordEditText = (EditText)findViewById(R.id.passwordInput);
        // username and password are final so that the worker thread can read them.
        final String username = inputEdit.getText().toString();
        if(username == null || username.isEmpty()){
            mSVProgressHUD.showErrorWithStatus(getString(R.string.please_in_username), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            return;
        }

        final String password = passwordEditText.getText().toString();
        if(password == null || password.isEmpty()){
            mSVProgressHUD.showErrorWithStatus(getString(R.string.please_in_password), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            return;
        }

        if(!MsNet.isNetworkConnected(LoginActivity.this)){
            mSVProgressHUD.showErrorWithStatus(getString(R.string.l_notnet), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // 点击登录
                    MsHttp.HttpArgs ha = new MsHttp.HttpArgs();
                    ha.put("client", "Android");
                    String agent = MsUnits.getJFUserAgent("APP");
                    ha.put("agent", agent);
                    String app_channel = getResources().getString(R.string.app_channel);
                    ha.put("app_channel", app_channel);
                    ha.put("username", username);
                    ha.put("pass", password);

                    String versionname = MsUnits.getVersionName();
                    // Wi-Fi is checked before mobile, so a device on both networks reports WIFI;
                    // on neither, the value stays unknow.
                    String nettype = "unknow";
                    if(MsNet.isWifiConnected(LoginActivity.this)){
                        nettype = "WIFI";
                    }else if(MsNet.isMobileConnected(LoginActivity.this)){
                        nettype = "4G";
                    }
                    ha.put("nettype", nettype);
                    ha.put("appver", versionname);
                    // lang is read from the language_choice preferences file, not the default one
                    // used by attachBaseContext, with zh as the fallback.
                    SharedPreferences sharePreferences = AndroidApp.getIns().getSharedPreferences("language_choice", MODE_PRIVATE);
                    String languageUserSet = sharePreferences.getString("yz_lan_setting", "zh");
                    ha.put("lang", languageUserSet);

                    String apiurl = "https://api.server.example/index.php?s=/Api/Index/login";
                    byte[] encBytes = MsHttp.postDataGetBytes(ha, apiurl);
                    // A null reply means the request failed, and it posts the generic failure id.
                    if(encBytes == null){
                        Log.e("===", "1");
                        Message msg = Message.obtain();
                        msg.what = CConf.CODE_LOGIN_FAILE;
                        LoginActivity.this.mHandler.sendMessage(msg);
                    }else{
                        Log.e("===", "2");
                        /// 使用私有算法解密
                        byte[] decBytes = MsUnits.m_dec(encBytes);

                        // The reply goes through MsUnits.m_dec and then zkDeFromArrJNI, and the
                        // resulting string is Base64-decoded to get the JSON text.
                        String decStr = AndroidApp.getIns().zkDeFromArrJNI(decBytes);
                        if(decStr != null && !decStr.isEmpty()){

                            byte[] colData = decStr.getBytes();
                            String jsonStr = new String(Base64.decode(colData, Base64.DEFAULT));
                            JsonObject resObj = MsUnits.parseJson(jsonStr);
                            // Status 1 posts the data object for the handler to save; any other
                            // status posts the server's msg text instead.
                            int status = resObj.get("status").getAsInt();
                            if(status == 1){
                                Log.e("===", "3");
                                JsonObject data = resObj.get("data").getAsJsonObject();
                                Message msg = Message.obtain();
                                msg.what = CConf.CODE_LOGIN_SUCC;
                                msg.obj = data;
                                LoginActivity.this.mHandler.sendMessage(msg);
                            }else{
                                Log.e("===", "5");
                                String txt = resObj.get("msg").getAsString();
                                Message msg = Message.obtain();
                                msg.what = CConf.CODE_LOGIN_FAILE_E;
                                msg.obj = txt;
                                LoginActivity.this.mHandler.sendMessage(msg);
                            }

                        }else{
                            // A null or empty decoded string also posts the generic failure id.
                            Log.e("===", "6");
                            Message msg = Message.obtain();
                            msg.what = CConf.CODE_LOGIN_FAILE;
                            LoginActivity.this.mHandler.sendMessage(msg);
                        }

                    }
                }
            }).start();
        }
    }

    /**
     * Each finish, whether from a button, the delayed success step or elsewhere, uses the
     * slide_bottom animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }
}
