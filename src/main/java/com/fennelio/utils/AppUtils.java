package com.fennelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppUtils {

    /**
     * A stable id of this device for the server's device_id: made once and kept in the app's
     * preferences.
     */
    public static String getDeviceMark(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String mark = prefs.getString("device_mark", null);
        // Only the first call makes a mark; clearing the app's data makes a new one.
        if (mark == null) {
            mark = UUID.randomUUID().toString();
            // commit is synchronous, so the mark is stored before it is returned.
            prefs.edit().putString("device_mark", mark).commit();
        }
        return mark;
    }
}
