package com.fennelio.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil {

    /** The bitmap as PNG bytes, for the thumbnail of a WeChat message. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled after compressing; the caller must not use bmp afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
