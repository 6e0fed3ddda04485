package com.fennelio.zhuanke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennelio.zhuanke.R;

/**
 * A screen without a view of its own through which the login and register screens open: it starts
 * the one asked for with the slide-from-bottom animation and closes itself.
 */
public class TransAvtivity extends Activity {

    public enum StartWho {
        LOGIN, REGISTER
    }

    private static final String EXTRA_WHO = "start_who";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartWho who = (StartWho) getIntent().getSerializableExtra(EXTRA_WHO);
        // A missing extra or LOGIN opens the login screen.
        Class<?> target = (who == StartWho.REGISTER) ? RegisterActivity.class : LoginActivity.class;
        startActivity(new Intent(this, target));
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        // Finishing here keeps this screen out of the back stack.
        finish();
    }

    public static void start(Activity activity, StartWho who) {
        Intent intent = new Intent(activity, TransAvtivity.class);
        intent.putExtra(EXTRA_WHO, who);
        activity.startActivity(intent);
        // No animation into this screen, so only the slide of the next one shows.
        activity.overridePendingTransition(0, 0);
    }
}
