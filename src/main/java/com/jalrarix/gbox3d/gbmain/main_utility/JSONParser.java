/*
 * Fetches api answers over HTTP, either as text or as a JSON object, and returns null on any
 * failure so callers test a single value. getJSONFromUrl builds on getStringFromUrl, which
 * rewrites the url when the gbox.server system property is set and then reads the whole body.
 */
package com.jalrarix.gbox3d.gbmain.main_utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * JSONParser fetches the answers of the api. The setting gbox.server (for
 * example http://127.0.0.1:8080) sends each request to that server in place
 * of the scheme and host of the url, keeping its path and query.
 */
public class JSONParser {

    private static final String tag = "JSONParser";

    public JSONObject getJSONFromUrl(String url) {
        try {
            String answer = getStringFromUrl(url);
            // A body that is not a JSON object throws here and also ends as null.
            return answer == null ? null : new JSONObject(answer);
        } catch (Exception e) {
            BoxLogs.e(tag, "getJSONFromUrl Error : " + e.toString());
            return null;
        }
    }

    public String getStringFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            String server = System.getProperty("gbox.server", "");
            if (!server.isEmpty()) {
                URL given = new URL(url);
                url = server + given.getFile();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop, and the collected
            // bytes are then decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            BoxLogs.e(tag, "getStringFromUrl Error : " + e.toString());
            return null;
        } finally {
            // Runs after success and failure alike, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
