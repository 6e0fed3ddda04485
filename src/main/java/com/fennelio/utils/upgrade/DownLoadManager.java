/*
 * Streams the file at a URL into update.apk at the root of external storage, updates a
 * ProgressDialog with the running byte count, and returns the file.
 */
package com.fennelio.utils.upgrade;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

    /**
     * Downloads the update package to external storage, showing the bytes read in pd; returns the
     * file.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        // The maximum is the Content-Length header; getContentLength returns -1 when the server
        // does not send one.
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        // An update.apk left by an earlier download is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            // The progress counts bytes written so far, so it reaches the maximum when the body
            // length matches Content-Length.
            pd.setProgress(total);
        }
        fos.close();
        is.close();
        return file;
    }
}
