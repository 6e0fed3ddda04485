/*
 * Hosts the app's three-tab home screen: a keyword search page over YinzhangEntity results, a
 * swipeable card stack of recommendations, and an account and settings page, switched by a
 * NavigationTabBar bound to a ViewPager. Network calls run on worker threads and hand their
 * results to mHandler, which runs on the main thread and updates views and preferences. Login
 * state lives in default SharedPreferences under zk_is_login, zk_email and zk_token, and is
 * re-read when the settings page is built, on restart and on logout. Updates go check, then
 * dialog, then download, then signature match, then install; sharing goes popup, then
 * onFilterClick, then a WX SDK request.
 */
package com.fennelio.zhuanke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fennelio.utils.AppUtils;
import com.fennelio.utils.MsHttp;
import com.fennelio.utils.MsNet;
import com.fennelio.utils.MsUnits;
import com.fennelio.utils.WXUtil;
import com.fennelio.utils.upgrade.DownLoadManager;
import com.fennelio.utils.upgrade.UpdataInfo;
import com.fennelio.utils.upgrade.UpdataInfoParser;
import com.fennelio.widget.GridSpacingItemDecoration;
import com.fennelio.widget.TakeSharePopWin;
import com.fennelio.zhuanke.activity.AboutActivity;
import com.fennelio.zhuanke.activity.ExpertActivity;
import com.fennelio.zhuanke.activity.FaqActivity;
import com.fennelio.zhuanke.activity.SignActivity;
import com.fennelio.zhuanke.activity.TransAvtivity;
import com.fennelio.zhuanke.activity.YinzhangInfoActivity;
import com.fennelio.zhuanke.activity.YinzhangTxtActivity;
import com.fennelio.zhuanke.adapter.CardAdapter;
import com.fennelio.zhuanke.adapter.SettingAdapter;
import com.fennelio.zhuanke.adapter.YinzhangAdapter;
import com.fennelio.zhuanke.config.CConf;
import com.fennelio.zhuanke.entity.CardYinEntity;
import com.fennelio.zhuanke.entity.SettingEntity;
import com.fennelio.zhuanke.entity.ShareEntity;
import com.fennelio.zhuanke.entity.YinzhangEntity;
import com.fennelio.zhuanke.task.CardyinTask;
import com.fennelio.zhuanke.task.YinzhangTask;
import com.gigamole.navigationtabbar.ntb.NavigationTabBar;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.yuqirong.cardswipelayout.CardItemTouchHelperCallback;
import me.yuqirong.cardswipelayout.CardLayoutManager;
import me.yuqirong.cardswipelayout.OnSwipeListener;

/**
 * Acts as the click listener for both RecyclerView adapters and for the share popup, so those
 * widgets call back into onYinzhangItemClick, onSettingItemClick and onFilterClick here.
 */
public class MainActivity extends Activity
        implements
            YinzhangAdapter.OnRecyclerViewItemClickListener,
        SettingAdapter.OnRecyclerViewItemClickListener, TakeSharePopWin.OnFilterClickListener {
    private RecyclerView yinzhangRecycleView;

    /**
     * cardAdapter and cardCallback are both given this same list instance, so reassigning the
     * field would leave them holding the old list.
     */
    private List<CardYinEntity> recList = new ArrayList<>();

    private CardItemTouchHelperCallback cardCallback;

    private CardAdapter cardAdapter;

    /**
     * Set to the most recently created instance in onCreate and not cleared anywhere in this
     * class; it is null until the first onCreate.
     */
    public static MainActivity ins;

    public static final int COLOR_ORI = 8001;
    public static final int COLOR_BLACK = 8002;

    /**
     * Tags stored on each SettingEntity and compared in onSettingItemClick to choose the action;
     * the values only need to be distinct from each other.
     */
    public static final int TAG_LAN = 9001;
    public static final int TAG_ABOUT = 9002;
    public static final int TAG_LAUNCH_INDEX = 9003;
    public static final int TAG_COLOR_TYPE = 9004;
    public static final int TAG_FAQ = 9005;
    public static final int TAG_EXPERT = 9006;

    private List<SettingEntity> settingList = new ArrayList<>();

    private SettingAdapter settingAdapter;
    private RecyclerView settingRecycleView;

    /**
     * These, nicknameView and signBtn are bound only when the pager builds the settings page, so
     * they stay null until then; that is why the message handlers and initLoginStatus null-check
     * them.
     */
    private LinearLayout notLogin;
    private LinearLayout hasLogin;

    private TextView nicknameView;

    private Button signBtn;

    /**
     * Builds the settings rows in display order. It is called once from onCreate before initUI,
     * because the settings page adapter wraps this list; calling it again would append duplicate
     * rows. TAG_EXPERT gets no row here, and the expert screen is reached through goExpertBtn
     * instead.
     */
    private void initSettingList() {
        SettingEntity sEntity = new SettingEntity();
        sEntity.setTag(TAG_LAN);
        sEntity.setTitle(getString(R.string.yz_lan));
        sEntity.setIcon(R.mipmap.zk_lan);
        settingList.add(sEntity);

        SettingEntity s3 = new SettingEntity();
        s3.setTag(TAG_LAUNCH_INDEX);
        s3.setTitle(getString(R.string.yz_launch_index));
        s3.setIcon(R.mipmap.zk_launch);
        settingList.add(s3);

        SettingEntity s4 = new SettingEntity();
        s4.setTag(TAG_COLOR_TYPE);
        s4.setTitle(getString(R.string.yz_color_type));
        s4.setIcon(R.mipmap.zk_color);
        settingList.add(s4);

        SettingEntity s5 = new SettingEntity();
        s5.setTag(TAG_FAQ);
        s5.setTitle(getString(R.string.yz_faq));
        s5.setIcon(R.mipmap.zk_faq);
        settingList.add(s5);

        SettingEntity s6 = new SettingEntity();
        s6.setTag(TAG_ABOUT);
        s6.setTitle(getString(R.string.yz_about));
        s6.setIcon(R.mipmap.zk_about);
        settingList.add(s6);
    }

    public static MainActivity getIns() {
        return ins;
    }

    /**
     * Created in initEvents on the main thread, so its messages are handled there; the worker
     * threads in this class post to it whenever they need to touch views.
     */
    protected Handler mHandler;
    protected SVProgressHUD mSVProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ins = this;

        setContentView(R.layout.activity_main);
        mSVProgressHUD = new SVProgressHUD(this);

        // The thread policy only logs disk and network use on the main thread. The VM policy kills
        // the process (penaltyDeath) when a leaked SQLite or Closeable object is detected, so
        // every stream opened by this screen has to be closed.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork() // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());

        // Order matters here: initSettingList must precede initUI because the settings adapter
        // uses the list, and initEvents must precede chkUpdate, which posts to mHandler.
        initSettingList();
        initUI();
        setDarkStatusIcon(true);
        initEvents();

        chkUpdate();
    }

    /**
     * Delays the version check by 1100 ms; the request itself then runs on its own thread started
     * by localCheckVersion.
     */
    private void chkUpdate() {
        // triggers localCheckVersion via mHandler
        mHandler.sendEmptyMessageDelayed(CConf.CLIENT_UPDATE_VER, 1100);
    }

    private void initUI() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);

        // Three fixed pages are built on demand: position 0 is search, 1 is the card
        // recommendations, and any other position is the settings page. Each inflated view is
        // added to the container and returned as the page key, so isViewFromObject compares the
        // view itself.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;

                if (position == 0) {
                    view = LayoutInflater.from(MainActivity.this.getBaseContext()).inflate(R.layout.widget_item_search, null, false);
                    initSearchUI(view);
                    container.addView(view);
                } else if (position == 1) {
                    view = LayoutInflater.from(MainActivity.this.getBaseContext()).inflate(R.layout.widget_item_rec, null, false);
                    initRecUI(view);
                    container.addView(view);
                } else {
                    // If this page is destroyed and later rebuilt, the shared fields are rebound
                    // and a fresh SettingAdapter is created over the same settingList.
                    view = LayoutInflater.from(MainActivity.this.getBaseContext()).inflate(R.layout.widget_item_setting, null, false);

                    nicknameView = (TextView) view.findViewById(R.id.nicknameView);

                    hasLogin = (LinearLayout) view.findViewById(R.id.hasLogin);
                    notLogin = (LinearLayout) view.findViewById(R.id.notLogin);

                    settingRecycleView = (RecyclerView) view.findViewById(R.id.settingRecycleView);
                    settingAdapter = new SettingAdapter(MainActivity.this, settingList);
                    settingAdapter.setOnItemClickListener(MainActivity.this);
                    settingRecycleView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    settingRecycleView.setAdapter(settingAdapter);

                    Button goExpertBtn = (Button) view.findViewById(R.id.goExpertBtn);
                    if (goExpertBtn != null) {
                        goExpertBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExpertActivity.start(MainActivity.this);
                            }
                        });
                    }

                    container.addView(view);

                    // signBtn doubles as the score display: the CODE_INFO_SYNC case writes the
                    // user's score into its text.
                    signBtn = (Button) view.findViewById(R.id.signBtn);
                    if (signBtn != null) {
                        signBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SignActivity.start(MainActivity.this);
                            }
                        });
                    }

                    Button loginBtn = (Button) view.findViewById(R.id.loginBtn);
                    if (loginBtn != null) {
                        loginBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goLogin();
                            }
                        });
                    }

                    Button regBtn = (Button) view.findViewById(R.id.regBtn);
                    if (regBtn != null) {
                        regBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goReg();
                            }
                        });
                    }

                    ImageButton logoutBtn = (ImageButton) view.findViewById(R.id.logoutBtn);
                    if (logoutBtn != null) {
                        logoutBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goLogout();
                            }
                        });
                    }

                    ImageButton shareBtn = (ImageButton) view.findViewById(R.id.shareBtn);
                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareApp();
                        }
                    });

                    // Runs last so the login views are already bound when it toggles them and
                    // starts the user info request.
                    initLoginStatus();
                }

                return view;
            }
        });

        // All three tabs take their colour from the same entry of default_preview, so the array
        // needs at least six items or the index lookup throws.
        final String[] colors = getResources().getStringArray(R.array.default_preview);

        final NavigationTabBar navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        NavigationTabBar.Model indexModel = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.ic_search),
                Color.parseColor(colors[5]))
                .selectedIcon(getResources().getDrawable(R.drawable.ic_search_selected))
                .title(getString(R.string.search))
                .badgeTitle("")
                .build();
        indexModel.hideBadge();
        models.add(indexModel);

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_rec),
                        Color.parseColor(colors[5]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_rec_selected))
                        .title(getString(R.string.rec))
                        .badgeTitle("")
                        .build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_setting),
                        Color.parseColor(colors[5]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_setting_selected))
                        .title(getString(R.string.me))
                        .badgeTitle("")
                        .build()
        );

        navigationTabBar.setModels(models);
        // The start page comes from the saved launch-index preference, which is 0 (search) when
        // unset.
        navigationTabBar.setViewPager(viewPager, getDefaultTabIndex());
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the badge of the tab that becomes selected; every badge is created with an
                // empty title.
                final NavigationTabBar.Model model = navigationTabBar.getModels().get(position);
                model.hideBadge();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        navigationTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < navigationTabBar.getModels().size(); i++) {
                    final NavigationTabBar.Model model = navigationTabBar.getModels().get(i);
                    navigationTabBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, i * 100);
                }
            }
        }, 500);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the login state whenever the user returns from another screen, such as the
        // login, registration or sign screens started from here, so the panel and the score
        // refresh.
        initLoginStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initEvents() {
        // Handler() without a Looper binds to the calling thread's looper. initEvents runs from
        // onCreate, so every case below runs on the main thread and may touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case CConf.UPDATA_CLIENT:
                        /*
                         * 需要更新   */
                        UpdataInfo info = (UpdataInfo) msg.obj;
                        showUpdataDialog(info);
                        break;
                    case CConf.CODE_INFO_SYNC:
                        // user info loaded
                        JsonObject data = (JsonObject) msg.obj;
                        // Expects data to hold score, showname and issign. A missing key makes get
                        // return null, and the following call then throws on the main thread.
                        String score = data.get("score").getAsString();
                        String showname = data.get("showname").getAsString();
                        int issign = data.get("issign").getAsInt();

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Marks the login as confirmed and stores issign from the server; commit
                        // writes synchronously before the views are updated.
                        editor.putBoolean("zk_is_login", true);
                        editor.putInt("issign", issign);
                        editor.commit();

                        if (signBtn != null) {
                            signBtn.setText(score);
                        }
                        if (nicknameView != null) {
                            nicknameView.setText(showname);
                        }
                        break;
                    case CConf.CODE_INFO_SYNC_NOT:
                        // login expired
                        if(notLogin != null
                                && hasLogin != null){
                            // Only the views change here; the worker that posted this message has
                            // already cleared zk_is_login.
                            notLogin.setVisibility(View.VISIBLE);
                            hasLogin.setVisibility(View.GONE);
                        }
                        break;
                    case CConf.CLIENT_UPDATE_VER:
                        localCheckVersion();
                        break;
                    case CConf.DOWN_ERROR:
                        // the update package failed to download or was refused
                        mSVProgressHUD.showErrorWithStatus(getString(R.string.e_load_fiale), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                        break;
                    // GET_UNDATAINFO_ERROR, posted when the version check fails, has no case and
                    // ends up here with no effect.
                    default:
                        break;
                }
            }
        };

    }

    /**
     * On a new thread, posts the client, agent, channel, device id, network type and app version
     * to the version endpoint as multipart form data. The reply is parsed with UpdataInfoParser,
     * and if the server version is higher, UPDATA_CLIENT is posted with the UpdataInfo so the
     * dialog opens on the main thread.
     */
    public void localCheckVersion() {
        new Thread(new Runnable() {
            @Override public void run() {

                MsHttp.HttpArgs ha = new MsHttp.HttpArgs();
                ha.put("client", "Android");

                String agent = MsUnits.getJFUserAgent("APP");
                ha.put("agent", agent);

                String app_channel = AndroidApp.getIns().getResources().getString(R.string.app_channel);
                ha.put("app_channel", app_channel);

                String device_id = AppUtils.getDeviceMark(AndroidApp.getIns().getApplicationContext());
                ha.put("device_id", device_id);

                String versionNameStr = MsUnits.getVersionName();

                // Network label: Wi-Fi wins over mobile, mobile is reported as 4G whatever its
                // generation, and no connection leaves unknow.
                String nStr = "unknow";
                if (MsNet.isWifiConnected(AndroidApp.getIns()))
                    nStr = "WIFI";
                else if (MsNet.isMobileConnected(AndroidApp.getIns()))
                    nStr = "4G";

                ha.put("nettype", nStr);

                ha.put("appver", versionNameStr);

                HttpURLConnection conn = null;
                try {
                    String path = "http://api.example/index.php?s=/Api/ChinaSealEngraving/verchk";
                    URL url = new URL(path);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // The boundary in this header must be the same string passed to toFormStr
                    // below, or the server cannot split the form parts.
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=------FoRmBoUnDaRy@*_*@EmPty--------");
                    conn.setDoOutput(true);
                    String agent2 = MsUnits.getJFUserAgent("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.110 Safari/537.36");
                    conn.setRequestProperty("User-Agent", agent2);

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // toFormStr writes the fields into the stream and returns it; closing it ends
                    // the request body before getInputStream reads the reply.
                    os = ha.toFormStr("--", "------FoRmBoUnDaRy@*_*@EmPty--------", "\r\n", os);
                    os.close();

                    InputStream is = conn.getInputStream();

                    Log.e("==up=", "版本更新结果:" + is.toString());

                    UpdataInfo info = UpdataInfoParser.getUpdataInfo(is);
                    // Versions are compared as floats parsed from the version names. For example,
                    // installed 1.2 against server 1.3 gives 1.2 < 1.3, which prompts the update.
                    // A name that is not a plain number throws and lands in the catch.
                    float appVerNum = Float.parseFloat(MsUnits.getVersionName());
                    float verNum = Float.parseFloat(info.getVersion());
                    if (appVerNum < verNum) {
                        Log.e("==up=-", "版本号不同 ,提示用户升级 ");
                        Message msg = new Message();
                        msg.what = CConf.UPDATA_CLIENT;
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    } else {
                        Log.e("==up=", "不用升级了");
                    }
                } catch (Exception e) {
                    // Any failure, whether a timeout, a parse error or an unparsable version, is
                    // reported as GET_UNDATAINFO_ERROR and otherwise only logged.
                    Log.e("==up=", "服务器信息拉去失败");
                    Message msg = new Message();
                    msg.what = CConf.GET_UNDATAINFO_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike, so the connection is always released.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Shows either the logged-in or the logged-out panel based on zk_is_login. If logged in and
     * online, it then asks the server for current user info using the stored email and token. The
     * answer returns through mHandler as CODE_INFO_SYNC or CODE_INFO_SYNC_NOT.
     */
    private void initLoginStatus() {

        Log.e("main activ", "刷新了一次");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean zk_is_login = prefs.getBoolean("zk_is_login", false);

        // When the settings views are not bound yet, both the panel switch and the early return
        // are skipped, and execution continues to the request below.
        if(notLogin != null
                && hasLogin != null){

            if(!zk_is_login) {
                notLogin.setVisibility(View.VISIBLE);
                hasLogin.setVisibility(View.GONE);
                return;
            } else {
                notLogin.setVisibility(View.GONE);
                hasLogin.setVisibility(View.VISIBLE);
            }
        }

        // These fall back to empty strings when nothing is stored, and are sent exactly as read.
        final String email = prefs.getString("zk_email", "");
        final String token = prefs.getString("zk_token", "");

        // When offline, no request is sent and none is retried; the panel keeps the state drawn
        // from the cached flag.
        if(MsNet.isNetworkConnected(MainActivity.this)) {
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
                    if (MsNet.isWifiConnected(MainActivity.this))
                        nStr = "WIFI";
                    else if (MsNet.isMobileConnected(MainActivity.this))
                        nStr = "4G";

                    ha.put("nettype", nStr);

                    ha.put("appver", versionname);

                    // The language is read from the language_choice file rather than from the
                    // default preferences; onLanSelected writes both.
                    SharedPreferences prefs = AndroidApp.getIns().getSharedPreferences("language_choice", Context.MODE_PRIVATE);
                    final String lang = prefs.getString("yz_lan_setting", "zh");

                    ha.put("lang", lang);

                    String apiurl = "https://api.example/index.php?s=/Api/Index/ginfo";
                    // A null result ends the thread without touching the UI or the stored login
                    // flag.
                    byte[] encBytes = MsHttp.postDataGetBytes(ha, apiurl);

                    if(encBytes == null) {
                        Log.e("===", "1");
                        return;
                    } else {
                        Log.e("===", "2");
                        // The reply is decoded in three steps: MsUnits.m_dec, then the native
                        // zkDeFromArrJNI, then Base64 into JSON text. A null or empty result from
                        // the native step stops the thread here.
                        byte[] enc2 = MsUnits.m_dec(encBytes);
                        String dec2 = AndroidApp.getIns().zkDeFromArrJNI(enc2);

                        if(dec2 == null
                                || dec2.isEmpty()) {
                            return;
                        }

                        JsonObject resObj = MsUnits.parseJson(new String(Base64.decode(dec2.getBytes(), Base64.DEFAULT)));

                        // Status 1 delivers the user data and status 2 means the session is no
                        // longer valid; any other value is ignored.
                        int status = resObj.get("status").getAsInt();

                        if (status == 1) {
                            Log.e("===", "3");
                            JsonObject data = resObj.get("data").getAsJsonObject();

                            Message msg = Message.obtain();
                            msg.what = CConf.CODE_INFO_SYNC;
                            msg.obj = data;
                            mHandler.sendMessage(msg);
                        } else if(status == 2) {
                            // The flag is cleared on this worker thread before the message is
                            // sent, so the next initLoginStatus also shows the logged-out panel.
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("zk_is_login", false).commit();

                            Message msg = Message.obtain();
                            msg.what = CConf.CODE_INFO_SYNC_NOT;
                            mHandler.sendMessage(msg);
                        }

                    }
                }
            }).start();
        }
    }

    /**
     * Logs out locally only: it clears zk_is_login but leaves zk_email and zk_token stored. It
     * then re-runs initLoginStatus, which, with the views bound, shows the logged-out panel and
     * returns before any request is made.
     */
    private void goLogout() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putBoolean("zk_is_login", false).commit();
        initLoginStatus();
    }

    /**
     * Only the two WX share types do anything. The type is saved on the application object so
     * refreshScore can later tell the server which target was used, and getScene supplies the
     * scene string that shareToWx and _wxReq switch on.
     */
    @Override
    public void onFilterClick(ShareEntity filter) {
        if (filter.getType() == ShareEntity.ShareType.WEIXIN_FRENDS
                || filter.getType() == ShareEntity.ShareType.WEIXIN_TIMELINE) {

            AndroidApp.getIns().setLastShareType(filter.getType());

            shareToWx(getString(R.string.app_name), getString(R.string.l_share),
                    "http://www.site.example/Site/Apps/ChinaSealEngraving",
                    filter.getScene());
        }
    }

    /**
     * Created lazily on the first share and reused for every later one.
     */
    private TakeSharePopWin sharePopWin;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("===", "---");
        }
    };

    /**
     * Anchors the popup at the bottom centre of mainView. The window alpha is set to 1 both when
     * the popup is shown and when it is dismissed, so the screen behind it keeps full opacity.
     */
    private void shareApp() {
        if (sharePopWin == null) {
            sharePopWin = new TakeSharePopWin(MainActivity.this, onClickListener);
            sharePopWin.setOnFilterClickListener(MainActivity.this);
        }

        int bottom = 0;

        sharePopWin.showAtLocation((View) findViewById(R.id.mainView),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottom);

        WindowManager.LayoutParams params= getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);

        sharePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Reports a share to the server on a worker thread. wh is friends when the last share went to
     * WEIXIN_FRENDS, and timeline for anything else, including when nothing has been shared yet.
     * The reply is discarded, so the displayed score changes only at the next CODE_INFO_SYNC.
     */
    public void refreshScore() {
        String sharewh = "";

        if(AndroidApp.getIns().getLastShareType() == ShareEntity.ShareType.WEIXIN_FRENDS)
            sharewh = "friends";
        else
            sharewh = "timeline";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        final String email = prefs.getString("zk_email", "");
        final String token = prefs.getString("zk_token", "");

        final String finalSharewh = sharewh;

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

                ha.put("wh", finalSharewh);

                String versionname = MsUnits.getVersionName();

                String nStr = "unknow";
                if (MsNet.isWifiConnected(MainActivity.this))
                    nStr = "WIFI";
                else if (MsNet.isMobileConnected(MainActivity.this))
                    nStr = "4G";

                ha.put("nettype", nStr);

                ha.put("appver", versionname);

                SharedPreferences prefs = AndroidApp.getIns().getSharedPreferences("language_choice", Context.MODE_PRIVATE);
                final String lang = prefs.getString("yz_lan_setting", "zh");

                ha.put("lang", lang);

                String apiurl = "https://api.example/index.php?s=/Api/Index/gshareres";
                MsHttp.postDataGetBytes(ha, apiurl);
            }
        }).start();
    }

    @Override
    public void onYinzhangItemClick(View view, YinzhangEntity yin, int type) {
        if (type == AndroidApp.YZ_CLICK_TYPE_INFO) {
            YinzhangInfoActivity.start(this, yin);
        } else if (type == AndroidApp.YZ_CLICK_TYPE_TXT) {
            YinzhangTxtActivity.start(this, yin);
        }
    }

    @Override
    public void onSettingItemClick(View view, SettingEntity setting) {
        if (setting.getTag() == TAG_ABOUT) {
            AboutActivity.start(this);
        } else if (setting.getTag() == TAG_COLOR_TYPE) {

        } else if (setting.getTag() == TAG_FAQ) {
            FaqActivity.start(this);
        } else if (setting.getTag() == TAG_LAN) {

        } else if (setting.getTag() == TAG_LAUNCH_INDEX) {

        } else if (setting.getTag() == TAG_EXPERT) {
            ExpertActivity.start(this);
        }
    }

    @Override
    public void onLanSelected(String lan) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putString("yz_lan_setting", lan).commit();
        // The requests send the language from the "language_choice" preferences.
        getSharedPreferences("language_choice", MODE_PRIVATE).edit().putString("yz_lan_setting", lan).commit();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void setLanguage() {
        AndroidApp.getIns().settingLanguage();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
        String lan = prefs.getString("yz_lan_setting", "zh");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lan));
    }

    private int getDefaultTabIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
        int index = prefs.getInt("yz_launch_index", 0);
        return index;
    }

    /**
     * Sets up a two-column grid that starts with an empty list. Results arrive only through
     * searchByKeywords, which hands yinzhangListAdapter to YinzhangTask.
     */
    private void initSearchUI(View view) {
        yinzhangRecycleView = (RecyclerView) view.findViewById(R.id.yinzhangRecycleView);
        yinzhangRecycleView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        yinzhangRecycleView.addItemDecoration(new GridSpacingItemDecoration(2,
                getResources().getDimensionPixelSize(R.dimen.padding_middle), true));

        yinzhangRecycleView.setHasFixedSize(true);
        List<YinzhangEntity> yzEntities = new ArrayList<>();
        yinzhangListAdapter = new YinzhangAdapter(this, yzEntities);
        yinzhangListAdapter.setOnItemClickListener(MainActivity.this);
        yinzhangRecycleView.setAdapter(yinzhangListAdapter);

        final ImageButton searchBtn = (ImageButton) view.findViewById(R.id.searchBtn);
        final EditText keywordsView = (EditText) view.findViewById(R.id.keywordsView);
        keywordsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //优先处理搜索点击事件
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // the keyboard's search key sends no event, an enter key a down and an up
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        searchBtn.callOnClick();
                    }
                    // Returning true for these actions consumes them, including the up event of an
                    // enter key, so the editor does not handle them a second time.
                    return true;
                }
                return false;
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views are looked up through the activity by id. The info panel is hidden and the
                // list is shown even when the keyword later turns out to be empty.
                LinearLayout oInfo = (LinearLayout) findViewById(R.id.oInfo);
                if(oInfo != null){
                    oInfo.setVisibility(View.GONE);
                }

                RecyclerView yinzhangRecycleView = (RecyclerView) findViewById(R.id.yinzhangRecycleView);
                if(yinzhangRecycleView != null){
                    yinzhangRecycleView.setVisibility(View.VISIBLE);
                }

                String k = keywordsView.getText().toString().trim();
                // Whitespace-only input trims to empty and stops here without starting a search.
                if(k == null
                        || k.isEmpty()) {
                    return;
                } else {
                    closeKeyboard();

                    searchByKeywords(2, k);
                }
            }
        });
    }

    public void closeKeyboard() {
        // peekDecorView returns null when the window has no decor yet, and in that case no
        // keyboard is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts a new YinzhangTask with the adapter, the keyword and the isAddition value. The
     * request and the update of the list are carried out by that task.
     */
    private void searchByKeywords(int isAddition, String keywords) {
        String url = "http://api.example/index.php?s=/Api/Index/search";
        YinzhangTask task = new YinzhangTask(MainActivity.this, isAddition, yinzhangListAdapter, keywords);
        task.execute(url);
    }


    /**
     * Loads recommendation cards into cardAdapter through CardyinTask, but only when a network is
     * available; offline the card stack is left as it is.
     */
    protected void initRecData() {
        if(MsNet.isNetworkConnected(MainActivity.this)) {
            String url = "http://api.example/index.php?s=/Api/Index/rec";
            CardyinTask task = new CardyinTask(MainActivity.this, cardAdapter, 0);
            task.execute(url);
        }
    }

    private void initRecUI(View view) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.searchRecyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        cardAdapter = new CardAdapter(MainActivity.this, recList);
        recyclerView.setAdapter(cardAdapter);

        // The callback receives the same adapter and recList that the card stack displays.
        cardCallback = new CardItemTouchHelperCallback(recyclerView.getAdapter(), recList);
        cardCallback.setOnSwipedListener(new OnSwipeListener<CardYinEntity>() {

            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                CardAdapter.MyViewHolder holder = (CardAdapter.MyViewHolder) viewHolder;
            }



            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, CardYinEntity o, int direction) {
                final CardAdapter.MyViewHolder myHolder = (CardAdapter.MyViewHolder) viewHolder;
                viewHolder.itemView.setAlpha(1f);
                myHolder.dislikeImageView.setAlpha(0f);
                myHolder.likeImageView.setAlpha(0f);
            }

            @Override
            public void onSwipedClear() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initRecData();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }, 1000L);
            }

        });
        final ItemTouchHelper touchHelper = new ItemTouchHelper(cardCallback);

        final CardLayoutManager cardLayoutManager = new CardLayoutManager(recyclerView, touchHelper);
        recyclerView.setLayoutManager(cardLayoutManager);
        touchHelper.attachToRecyclerView(recyclerView);

        cardAdapter.setCardCallback(cardCallback);

        // The first load starts as soon as the card page is built.
        initRecData();

    }

    private YinzhangAdapter yinzhangListAdapter;

    /**
     * On API 23 and above, true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons and false
     * clears it, leaving every other visibility flag untouched. The bar colour is set to yzDark
     * either way. Below API 23 nothing changes.
     */
    public void setDarkStatusIcon(boolean bDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // M = 23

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

    /**
     * Opens MainActivity with no transition animation.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Builds a web-page message for the WX SDK. For the timeline scene, the title becomes the
     * title in brackets followed by the description: title A and desc B give 【A】B. Other scenes
     * keep the plain title. The launcher icon is used as the thumbnail.
     */
    public void shareToWx(String title, String desc, String link, String scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;

        if (scene.equals("timeline")) {
            msg.title = "【" + title+"】"+desc;
        }

        msg.description = desc;

        msg.thumbData = WXUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), true);
        _wxReq(msg, scene);
    }

    /**
     * friends maps to the chat session scene, and any other string maps to the timeline. When the
     * WX app is not installed, a toast is shown and no request is sent.
     */
    private void _wxReq(WXMediaMessage msg, String wxscene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = MsUnits.buildTransaction("webpage");
        req.message = msg;

        if (wxscene.equals("friends")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        if(!AndroidApp.getIns().getApi().isWXAppInstalled()) {
            Toast.makeText(MainActivity.this, getString(R.string.l_wechat_notinstall), Toast.LENGTH_SHORT).show();
        } else {
            AndroidApp.getIns().getApi().sendReq(req);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, the superclass handler is skipped and exit decides what happens, so the
        // default back handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stays true for the two seconds after the first back press, until MAIN_BACK resets it.
     */
    boolean isExit;

    /**
     * 退出时小操作
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CConf.MAIN_BACK:
                    // reset the double-back exit flag
                    isExit = false;
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Implements double-back exit. The first press sets isExit, shows a toast and schedules
     * MAIN_BACK after 2000 ms. A second press inside that window sends the user to the home screen
     * and ends the process with System.exit(0).
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getString(R.string.cback), Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(CConf.MAIN_BACK, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }

    /**
     * Both goReg and goLogin open TransAvtivity and pass it which screen to show.
     */
    private void goReg() {
        TransAvtivity.start(this, TransAvtivity.StartWho.REGISTER);
    }

    private void goLogin() {
        TransAvtivity.start(this, TransAvtivity.StartWho.LOGIN);
    }


    /**
     * Shows the server's description with confirm and cancel buttons. Confirm starts downLoadApk.
     * Cancel only closes the dialog, and the check does not run again until the next onCreate.
     */
    protected void showUpdataDialog(final UpdataInfo info) {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle(getString(R.string.ver_chk_title));
        builer.setMessage(info.getDescription());

        builer.setPositiveButton(getString(R.string.ver_chk_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("===", "下载apk,更新");
                downLoadApk(info);
            }
        });

        builer.setNegativeButton(getString(R.string.ver_chk_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }


    /**
     * Shows a non-cancelable horizontal progress dialog that DownLoadManager receives while
     * fetching info.getUrl() on a worker thread. The file is installed only if isSignedLikeThisApp
     * accepts it. A mismatch throws SecurityException and takes the same path as a failed
     * download: the dialog closes, and DOWN_ERROR makes mHandler show an error HUD.
     */
    protected void downLoadApk(final UpdataInfo info) {
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getString(R.string.ver_chk_loading));
        pd.setCancelable(false);
        pd.show();
        new Thread(){
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
                    sleep(3000);
                    if (!isSignedLikeThisApp(file)) {
                        throw new SecurityException("downloaded package does not match the installed app signature");
                    }
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = CConf.DOWN_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }}.start();
    }

    /**
     * Accepts a package only if it declares this app's package name and its signer set equals the
     * installed app's. Signatures are compared as sets, so order does not matter but every signer
     * must match: installed {A} against archive {A, B} returns false. A null file, an unreadable
     * archive, missing signatures or a failed lookup all return false.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (self.signatures == null || self.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(self.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Passes the file to whatever activity handles ACTION_VIEW for the APK MIME type, using a file
     * Uri built by Uri.fromFile.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
