/*
 * Receives callbacks from the WeChat SDK. On create, and on each new intent, it hands the intent
 * to the shared IWXAPI from AndroidApp, which calls back onResp or onReq on this activity. A
 * successful response refreshes the score in MainActivity, and each response then closes the
 * activity. A request instead launches WelcomeActivity in a new task.
 */
package com.fennelio.zhuanke.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MainActivity;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.activity.WelcomeActivity;
import com.fennelio.zhuanke.base.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        // Hides the navigation bar and lays out full screen; IMMERSIVE_STICKY shows the bars only
        // briefly after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(  //隐藏 虚拟 按键
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );

        api = AndroidApp.getIns().getApi() ;
        api.handleIntent( getIntent() , this ) ;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent before the SDK handles it.
        setIntent( intent );
        api.handleIntent( intent , this );
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("=wxshare=", "错误号："+ baseResp.errCode + "；信息：" + baseResp.errStr );
        switch( baseResp.errCode ) {
            case BaseResp.ErrCode.ERR_OK :
                Log.e("===", "分享成功！");
                // Only ERR_OK refreshes the score; cancel and denial are only logged.
                MainActivity.getIns().refreshScore();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.e("===", "取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.e("===", "拒绝");
                break;
            default:
                break;
        }
        // finish runs for every errCode, including unknown ones, so the activity closes after any
        // response.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Any exception while starting WelcomeActivity is swallowed, and this activity is not
        // finished on this path.
        try {
            Intent intent = new Intent(AndroidApp.getIns(), WelcomeActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context rather than on an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AndroidApp.getIns().startActivity(intent);
        } catch (Exception ex) {

        }
    }
}
