package com.fennelio.zhuanke;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps an activity's base context so that its resources use the language chosen in the settings
 * (zh, en, ja or ko).
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String lang) {
        Locale locale = new Locale(lang);
        // Also changes the process-wide default locale, which formatting anywhere in the app uses.
        Locale.setDefault(locale);
        // A copy, so the configuration of the context passed in is left as it is.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
