/*
 * Shows one seal's image at full size with its text as the title. start() puts the entity's image
 * source and title into the extras "src" and "yintxt" and opens this screen with no transition
 * animation. onCreate reads both extras back. It shows a loading image until the shared image
 * loader delivers the bitmap, and it sets the title only when text is present. The back button
 * simply finishes the activity.
 */
package com.fennelio.zhuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MyContextWrapper;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.base.BaseActivity;
import com.fennelio.zhuanke.entity.YinzhangEntity;
import com.shizhefei.view.largeimage.LargeImageView;

public class YinzhangInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinzhang_info);
        setDarkStatusIcon(true);

        final LargeImageView largeImageView = (LargeImageView) findViewById(R.id.imageView);
        // The placeholder stays visible until loading completes; only the completion callback is
        // overridden, so a failed load leaves the placeholder in place.
        largeImageView.setImage(R.mipmap.loading);
        // getExtras is expected to be non-null, which holds when the screen is opened through
        // start(); a missing key yields an empty string, and then no load starts.
        final String src = getIntent().getExtras().getString("src", "");
        if(null!=src && !src.isEmpty()) {
            // The load runs asynchronously, and the callback swaps the placeholder for the decoded
            // bitmap once it arrives.
            AndroidApp.imageLoader.loadImage(src, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    largeImageView.setImage(loadedImage);
                }
            });
        }

        final String yintxt = getIntent().getExtras().getString("yintxt", "");
        if(null!=yintxt && !yintxt.isEmpty()) {
            TextView titleView = findViewById(R.id.textview_title);
            // With empty text, the title keeps whatever the layout defines.
            if (null != titleView) titleView.setText(yintxt);
        }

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
        // The same preference key and "zh" default as the other screens, so every screen follows
        // one language setting.
        String yz_lan = preference.getString("yz_lan_setting", "zh");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, yz_lan));
    }


    public static void start(Activity activity, YinzhangEntity yinzhang) {
        Intent intent = new Intent(activity, YinzhangInfoActivity.class);
        String src = yinzhang.getSrc();
        String yintxt = yinzhang.getTitle();
        intent.putExtra("src", src);
        intent.putExtra("yintxt", yintxt);
        activity.startActivity(intent);
        // Passing 0 for both animations turns off the enter and exit transition.
        activity.overridePendingTransition(0, 0);
    }
}
