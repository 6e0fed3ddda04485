package com.fennelio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.fennelio.zhuanke.BuildConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class MsUnits {

    /** Key of the first decode step of an API reply. */
    private static final byte[] M_KEY = "ZhuanKe#m_dec".getBytes(StandardCharsets.US_ASCII);

    /**
     * Keeps ids made in the same millisecond distinct.
     */
    private static final AtomicLong transactionSeq = new AtomicLong();

    /** An eighth of the memory this app may use, for the image memory cache. */
    public static int getMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes: 192 gives 192 * 1024 * 1024 / 8 = 25165824 bytes.
        return am.getMemoryClass() * 1024 * 1024 / 8;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getJFUserAgent(String base) {
        return base + " ZhuanKe/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** First decode step of an API reply: undoes the server's keyed XOR. */
    public static byte[] m_dec(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The key repeats every M_KEY.length bytes. XOR is its own inverse, so this call also
            // encodes; output length equals input length.
            out[i] = (byte) (bytes[i] ^ M_KEY[i % M_KEY.length]);
        }
        return out;
    }

    public static JsonObject parseJson(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** A transaction id for a WeChat request, unique within this run. */
    public static String buildTransaction(String type) {
        // The counter restarts with the process, so ids are unique only within a run.
        String id = System.currentTimeMillis() + "_" + transactionSeq.incrementAndGet();
        // type is prepended with no separator, e.g. "img" + "<millis>_1".
        return type == null ? id : type + id;
    }
}
