/*
 * Sends form arguments as a multipart/form-data POST and returns the reply body, either as raw
 * bytes or parsed as a JSON object. HttpArgs keeps the arguments in insertion order.
 * postDataGetBytes sets the Content-Type header with BOUNDARY, has toFormStr write the parts and
 * the closing line, and reads the body only on HTTP 200. postData parses that body, so callers of
 * either method get null for a network error, a non-200 status or a bad body.
 */
package com.fennelio.utils;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs form arguments as multipart/form-data and returns the reply.
 */
public class MsHttp {

    /**
     * Used both in the Content-Type header and in every part line, so the two must stay the same.
     */
    private static final String BOUNDARY = "------FoRmBoUnDaRy@*_*@EmPty--------";

    public static class HttpArgs {
        /**
         * LinkedHashMap sends the parts in the order put was first called; putting a key again
         * replaces its value but keeps its first place.
         */
        private final Map<String, String> args = new LinkedHashMap<>();

        public void put(String key, String value) {
            args.put(key, value);
        }

        /** Writes each argument as a form-data part, then the closing boundary. */
        public DataOutputStream toFormStr(String dashes, String boundary, String lineEnd, DataOutputStream os)
                throws IOException {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                // Each part is dashes plus boundary, a Content-Disposition line naming the key, an
                // empty line, then the value; a null value is sent as an empty field.
                String part = dashes + boundary + lineEnd
                        + "Content-Disposition: form-data; name=\"" + arg.getKey() + "\"" + lineEnd + lineEnd
                        + (arg.getValue() == null ? "" : arg.getValue()) + lineEnd;
                os.write(part.getBytes(StandardCharsets.UTF_8));
            }
            // The closing line adds dashes after the boundary; with no arguments, this line is the
            // whole body.
            os.write((dashes + boundary + dashes + lineEnd).getBytes(StandardCharsets.UTF_8));
            os.flush();
            return os;
        }
    }

    /** The reply body of the POST, or null on any failure. */
    public static byte[] postDataGetBytes(HttpArgs args, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            conn.setRequestProperty("User-Agent", MsUnits.getJFUserAgent("APP"));
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // Closing the stream ends the request body before getResponseCode sends the request
            // and waits for the status.
            args.toFormStr("--", BOUNDARY, "\r\n", os).close();
            // Any other status, such as 201 or 404, gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            is.close();
            return body.toByteArray();
        } catch (Exception e) {
            // A bad URL, a timeout or a read error all end here and turn into null.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, the early null return included, so the connection is released
            // each time.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The same POST with the reply parsed as a JSON object, or null on any failure. */
    public static JsonObject postData(HttpArgs args, String url) {
        byte[] body = postDataGetBytes(args, url);
        if (body == null) {
            return null;
        }
        try {
            // Decodes the body as UTF-8; if the reply is not a JSON object, parseJson throws, and
            // that also gives null.
            return MsUnits.parseJson(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
