/*
 * Shows a seal's title text on a page of its own. start() puts the entity's title into the extra
 * "txt" and opens this screen with no transition animation. onCreate writes that text into the
 * view; a missing extra shows an empty string. The back button finishes the activity, and
 * attachBaseContext applies the saved language setting like the other screens.
 */
package com.fennelio.zhuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MyContextWrapper;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.base.BaseActivity;
import com.fennelio.zhuanke.entity.YinzhangEntity;

public class YinzhangTxtActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinzhang_txt);

        // Extras are expected to exist, as start() always adds them; only the key itself falls
        // back to an empty string.
        String txt=getIntent().getExtras().getString("txt", "");
        TextView txtView=findViewById(R.id.yz_txt);
        txtView.setText(txt);

        ImageButton btn=findViewById(R.id.button_back);
        if(null!=btn){
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
        String yz_lan = preference.getString("yz_lan_setting", "zh");
        // The context is wrapped with the stored language, defaulting to "zh", before any
        // resources are loaded.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, yz_lan));
    }

    public static void start(Activity activity, YinzhangEntity yinzhang) {
        Intent intent = new Intent(activity, YinzhangTxtActivity.class);
        // The text passed along is the entity's title, not a separate body field.
        String txt=yinzhang.getTitle();
        intent.putExtra("txt", txt);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
