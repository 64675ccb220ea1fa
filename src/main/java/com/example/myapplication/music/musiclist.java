/*
 * Shows the daily broadcast screen by placing a frag2 fragment into the content container and
 * reading the stored user name, password and Info from "UserInfo". The activity owns a MediaPlayer
 * from creation until it is destroyed. Its handler only logs and parses incoming messages.
 */
package com.example.myapplication.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.myapplication.R;
import com.example.myapplication.Tool.LogTools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class musiclist extends AppCompatActivity implements View.OnClickListener {
   private FrameLayout content;
    private MediaPlayer mediaPlayer;
    private Context musiclistcontext;
    private FragmentManager fm;
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private String myusername;
    private String pwd;
    private FragmentTransaction ft;
    ListView mylist;
    private String Info;
    List<Song> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musiclist);
        content = findViewById(R.id.content);
        musiclistcontext = this;
        fm = getSupportFragmentManager();
        // The transaction replaces whatever is in the content container with a new frag2 and is
        // committed during onCreate.
        ft = fm.beginTransaction();
        //动态加载
        ft.replace(R.id.content, new frag2());
        ft.commit();
        mediaPlayer = new MediaPlayer();
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = pref.edit();
        myusername = pref.getString("editUserName", null);
        pwd = pref.getString("password", null);
        Info = pref.getString("Info", null);
        setTitle("日常广播");

    }
    /**
     * Expects msg.obj text holding an "obj" object with a "data" array. A parse failure is only
     * printed, and no message code triggers any further action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogTools.loghua(""+msg.obj);
            try {
                JSONObject jsobj = new JSONObject(msg.obj.toString());
                JSONArray j = new JSONArray();
                JSONObject obj = jsobj.getJSONObject("obj");
                JSONArray jsonarry = obj.getJSONArray("data");


            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case 1:
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Frees the player created in onCreate once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
    @Override
    public void onClick(View v) {

            }
}
