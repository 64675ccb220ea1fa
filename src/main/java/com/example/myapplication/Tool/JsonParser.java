/*
 * Joins the first candidate word of each "ws" entry into one string. On malformed JSON it logs the
 * error and returns what was joined so far.
 */
package com.example.myapplication.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//听写结果 {"sn":1,"ws":[{"cw":[{"w":"词"}]}]} 取出文字
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only index 0 of each cw array is used, and other candidates are ignored.
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
