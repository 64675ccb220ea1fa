/*
 * Sends requests to the broadcast server through HttpURLConnection. The public methods feed
 * request, which sends a plain GET when the body is null and otherwise POSTs the body as UTF-8
 * JSON. It uses 5 s connect and read timeouts, and gives text only for status 200.
 */
package com.example.myapplication.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与广播服务器通讯：返回响应正文，请求失败返回 null。
 */
public class Http {
    private static final int TIMEOUT = 5000;

    //GET url+参数
    public String getJsonParent(String query, String url) {
        // The query is appended as given, so callers must encode the values and end the url with
        // "?", e.g. "Register?".
        return request(url + query, null);
    }

    //POST JSON
    public String GetSingleCabCollect(String url, JSONObject body) {
        return request(url, body.toString());
    }

    //PlayDev：账号、设备列表和附加字段合成一个 JSON 对象
    public String GetSingleCabCollect(String url, JSONArray imeis, String username, String password, String Info, JSONObject extra) {
        // Keys from extra are copied after the fixed ones and overwrite them on a name clash; a
        // JSON error returns null, just like a network failure.
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
            body.put("Info", Info);
            body.put("IMEIarry", imeis);
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                body.put(key, extra.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request(url, body.toString());
    }

    public String MyPOST(String url, JSONArray body) {
        return request(url, body.toString());
    }

    public String MyPOST(String url, JSONObject body) {
        return request(url, body.toString());
    }

    private String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // doOutput must be set before getOutputStream; without a body the connection stays a
            // GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Any other code, including other 2xx, gives null, and the error body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            is.close();
            // Decoded as UTF-8 whatever charset the response header names.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null return above.
                conn.disconnect();
            }
        }
    }
}
