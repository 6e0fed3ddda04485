/*
 * Shows a scrolling list of experts fetched from the server. onCreate builds the list view and its
 * adapter over a shared list, creates the handler, then starts the load. That order matters
 * because the load's worker thread posts to the handler, and the handler appends to that list. The
 * worker sends the stored email and token with device details, runs the reply through a decoding
 * chain into JSON, and posts either the data array or a failure id. On success the handler turns
 * each array element into an ExpertEntity and refreshes the adapter.
 */
package com.fennelio.zhuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fennelio.utils.MsHttp;
import com.fennelio.utils.MsNet;
import com.fennelio.utils.MsUnits;
import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MyContextWrapper;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.adapter.ExpertListAdapter;
import com.fennelio.zhuanke.base.BaseActivity;
import com.fennelio.zhuanke.config.CConf;
import com.fennelio.zhuanke.entity.ExpertEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's pop item listener, so taps on an entry's action buttons come back to
 * onPopClick.
 */
public class ExpertActivity extends BaseActivity implements ExpertListAdapter.OnPopItemClickListener {

    private RecyclerView expertsRecycleView;
    private ExpertListAdapter expertListAdapter;

    /**
     * Created in initEvents on the UI thread, so a Handler built with the no-argument constructor
     * is tied to that thread's looper; the worker thread in loadDatas only sends messages to it.
     */
    protected android.os.Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert);

        mSVProgressHUD = new SVProgressHUD(ExpertActivity.this);
        // initUI runs before loadDatas because it creates expertEntities and the adapter that the
        // success message fills. initEvents also runs before loadDatas, so mHandler is set before
        // the worker can post to it.
        initUI();
        setDarkStatusIcon(true);

        initEvents();
        loadDatas();
    }

    private void initEvents() {

         // Handler messages use ids CODE_E_LOAD_FALIE for a failed load and CODE_E_LOAD_SUCC for a
         // successful load. The worker thread in loadDatas posts them here so the UI is only
         // touched on the thread that created this handler.
         mHandler = new android.os.Handler() {
             public void handleMessage(Message msg) {

                 switch (msg.what) {

                     case CConf.CODE_E_LOAD_FALIE: {  // 加载失败

                         mSVProgressHUD.showErrorWithStatus(getString(R.string.e_load_fiale), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                         break;
                     }

                     case CConf.CODE_E_LOAD_SUCC: { // 加载成功
                         // The worker puts the data JsonArray in msg.obj only for the success id,
                         // so the cast holds for this case.
                         JsonArray datas = (JsonArray) msg.obj;

                         for(int i=0; i<datas.size(); i++){
                             JsonObject obj  = datas.get(i).getAsJsonObject();
                             if(obj == null){
                                 Log.e("===", "nullllllll");
                                 continue;
                             }

                             // Each element must carry imgs, txt, name, avatar and expert_id, and
                             // imgs is read as an array of strings.
                             JsonArray imgs = obj.get("imgs").getAsJsonArray();
                             String txt = obj.get("txt").getAsString();
                             String name = obj.get("name").getAsString();
                             String avatar = obj.get("avatar").getAsString();
                             int expert_id = obj.get("expert_id").getAsInt();


                             // Copies the image paths in order; for example, imgs
                             // ["a.jpg","b.jpg"] gives a two-item list that is passed to the
                             // ExpertEntity constructor.
                             List<String> picStrings = new ArrayList<>();
                             for (int j = 0;j<imgs.size();j++){
                                 String imgpath = imgs.get(j).getAsString();
                                 picStrings.add(imgpath);
                             }

                             ExpertEntity entity = new ExpertEntity(picStrings);
                             entity.setExpertId(expert_id);
                             entity.setAvatar(avatar);
                             entity.setRealname(name);
                             entity.setTxt(txt);
                             // Entries are appended to the same list the adapter was built with,
                             // which is not cleared here, so the adapter sees them without being
                             // replaced.
                             expertEntities.add(entity);
                         }

                         // The adapter is notified once after the whole array is added, not once
                         // per entry.
                         expertListAdapter.notifyDataSetChanged();
                         expertsRecycleView.requestLayout();
                         break;
                     }

                     default: break;
                 }
             }
         };
    }

    /**
     * Wraps the base context with the language saved under yz_lan_setting in the default
     * preferences, falling back to zh, before the activity's resources are used.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 获取用户选择
        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
        String languageUserSet = sharePreferences.getString("yz_lan_setting", "zh");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, languageUserSet));
    }



    /**
     * The title and back button are set only when they are found in the layout; the back button
     * just finishes this activity.
     */
    private void initUI() {
        TextView titleView = (TextView)findViewById(R.id.textview_title);
        if(titleView != null){
            titleView.setText(getString(R.string.timeline));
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
        expertsRecycleView = (RecyclerView) findViewById(R.id.expertsRecycleView);
        expertsRecycleView.setLayoutManager(new LinearLayoutManager(this));//这里用线性显示 类似于listview
        // The list is created here and handed to the adapter; the handler later fills this same
        // instance.
        expertEntities = new ArrayList<>();
        expertListAdapter = new ExpertListAdapter(this,expertEntities);
        expertListAdapter.setOnPopItemClickListener(this);
        expertsRecycleView.setAdapter(expertListAdapter);
    }

    /**
     * ZAN shows a long toast and COMMENT shows the HUD error view with the comment text; any other
     * type does nothing.
     */
    @Override
    public void onPopClick(ExpertEntity entity, ExpertListAdapter.PopClickType type) {
        if(type == ExpertListAdapter.PopClickType.ZAN){
            Log.e("===0","赞");
            Toast.makeText(this,"赞",Toast.LENGTH_LONG).show();
        }else if(type == ExpertListAdapter.PopClickType.COMMENT){
            Log.e("===0","评论");
            mSVProgressHUD.showErrorWithStatus("评论", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
        }
    }

    /**
     * Starts this activity from the given one and passes 0,0 so that neither activity animates the
     * switch.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity,ExpertActivity.class);
        activity.startActivity(intent);
        // 取消动画
        activity.overridePendingTransition(0,0);
    }

    private List<ExpertEntity> expertEntities;
    /**
     * Checks connectivity on the calling thread and shows the no-network error without making any
     * request. Otherwise the request and decoding run on a new thread, and the result reaches the
     * UI only through mHandler messages.
     */
    private void loadDatas(){
        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(ExpertActivity.this);
        // Email and token are read before the thread starts, and they default to empty strings
        // when nothing was saved at login.
        String email = sharePreferences.getString("zk_email", "");
        String token = sharePreferences.getString("zk_token", "");
        if(!MsNet.isNetworkConnected(ExpertActivity.this)){
            mSVProgressHUD.showErrorWithStatus(getString(R.string.l_notnet), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // 请求发送端
                    MsHttp.HttpArgs ha = new MsHttp.HttpArgs();
                    ha.put("client", "Android");
                    String agent = MsUnits.getJFUserAgent("APP");
                    ha.put("agent", agent);
                    String app_channel = getResources().getString(R.string.app_channel);
                    ha.put("app_channel", app_channel);
                    ha.put("email", email);
                    ha.put("token", token);

                    String versionname = MsUnits.getVersionName();
                    // Wi-Fi is checked first, so a device on both networks reports WIFI; with
                    // neither, the value stays unknow.
                    String nettype = "unknow";
                    if(MsNet.isWifiConnected(ExpertActivity.this)){
                        nettype = "WIFI";
                    }else if(MsNet.isMobileConnected(ExpertActivity.this)){
                        nettype = "4G";
                    }
                    ha.put("nettype", nettype);
                    ha.put("appver", versionname);
                    // The lang argument comes from the language_choice preferences file,
                    // defaulting to zh.
                    SharedPreferences sharePreferences = AndroidApp.getIns().getSharedPreferences("language_choice", MODE_PRIVATE);
                    String languageUserSet = sharePreferences.getString("yz_lan_setting", "zh");
                    ha.put("lang", languageUserSet);

                    String apiurl = "https://api.server.example/index.php?s=/Api/Index/experts";
                    byte[] encBytes = MsHttp.postDataGetBytes(ha, apiurl);
                    // A null byte array from postDataGetBytes is treated as a failed request and
                    // posts the load-failure id.
                    if(encBytes == null){
                        Message msg = Message.obtain();
                        msg.what = CConf.CODE_E_LOAD_FALIE;
                        ExpertActivity.this.mHandler.sendMessage(msg);
                    }else{
                        Log.e("===", "2");
                        /// 使用私有算法解密
                        byte[] decBytes = MsUnits.m_dec(encBytes);

                        // The reply is passed through MsUnits.m_dec and then AndroidApp's
                        // zkDeFromArrJNI to get a string, whose bytes are Base64-decoded into the
                        // JSON text.
                        String decStr = AndroidApp.getIns().zkDeFromArrJNI(decBytes);
                        if(decStr != null  && !decStr.isEmpty()){
                            byte[] colData = decStr.getBytes();
                            String jsonStr = new String(Base64.decode(colData, Base64.DEFAULT));
                            JsonObject resObj = MsUnits.parseJson(jsonStr);
                            // Only status 1 counts as success, and its data array is posted to the
                            // handler; any other status posts the load-failure id.
                            int status = resObj.get("status").getAsInt();
                            if(status == 1){
                                Log.e("===gscoredatas", "3:" + jsonStr);
                                Log.e("===", jsonStr);
                                JsonArray data = resObj.get("data").getAsJsonArray();
                                Message msg = Message.obtain();
                                msg.what = CConf.CODE_E_LOAD_SUCC;
                                msg.obj = data;
                                ExpertActivity.this.mHandler.sendMessage(msg);
                            }else{
                                Message msg = Message.obtain();
                                msg.what = CConf.CODE_E_LOAD_FALIE;
                                ExpertActivity.this.mHandler.sendMessage(msg);
                                Log.e("===gscoredatas", "5");
                            }

                        }

                    }
                }
            }).start();
        }
    }

}
