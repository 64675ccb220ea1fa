/*
 * Lets the user pick audio files from a server list for a broadcast and saves the choice to the
 * "UserInfo" preferences. onCreate marks the selection unfinished, reads the stored credentials
 * and the already chosen paths passed in by intent, then calls getmusicforhttp. That method runs
 * the request on a worker thread and posts a what=1 message to the shared static handler, which
 * builds Song rows, pre-ticks earlier choices and installs a fresh TMyAdapter. Confirm writes the
 * ticked paths and their total duration back to preferences, and the search box narrows the rows
 * through the adapter's filter.
 */
package com.example.myapplication.music;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.R;
import com.example.myapplication.http.Http;
import com.example.myapplication.ui.SearchUI.EditText_Clear;
import com.example.myapplication.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择媒体文件
public class getmusiclist extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * Static so the handler and the static loader path can reach the list that onCreate found.
     */
    static ListView mylist;
    private CheckBox checkBoxall;
    private static List<Song> list = new ArrayList<>();
    private TMyAdapter myAdapter;
    private Button cancel, confirm;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Intent intent;
    private EditText_Clear etsh;

    private String username, Info, password;
    /**
     * One flag per loaded song, indexed by row position. It is allocated only when a load result
     * arrives, so its length matches the list at that moment.
     */
    private static boolean[] checks;
    /**
     * Created in onCreate and used by the worker thread in getmusicforhttp to hand the reply back
     * to the main thread.
     */
    private static Handler handler;
    /**
     * Paths chosen earlier, parsed from the "MusicArry" extra. It stays null if the extra is not
     * valid JSON, and then nothing is pre-ticked.
     */
    private JSONArray MusicArry = null;

    private boolean thrun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getmusiclist);
        checkBoxall = findViewById(R.id.checkBox2);
        cancel = findViewById(R.id.button2);
        confirm = findViewById(R.id.button1);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        setTitle("媒体文件");
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = pref.edit();
        // "0" stays stored unless confirm later saves a non-empty selection with "1", so
        // cancelling or leaving leaves the flag unfinished.
        editor.putString("getmusicflag", "0");// 先提交这个标志量
        editor.commit();
        mylist = findViewById(R.id.mylist);
        // Placeholder empty adapter so the list and the search filter have an adapter before
        // server data arrives. The handler replaces it.
        myAdapter = new TMyAdapter(new ArrayList<Song>());
        mylist.setAdapter(myAdapter);
        username = pref.getString("editUserName", null);
        password = pref.getString("password", null);
        Info = pref.getString("Info", null);
        intent = getIntent();
        String name = intent.getStringExtra("opername");
        String  musictmp=intent.getStringExtra("MusicArry");
        try {
            MusicArry=new JSONArray(musictmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When Info is "1", the stored user name moves into Info and username becomes the
        // "opername" extra, so the request is made for that operated name.
        if ("1".equals(Info)) {
            Info = username;
            username = name;
        }

        etsh = (EditText_Clear) findViewById(R.id.et_search);
        etsh.setSelectAllOnFocus(false);
        etsh.addTextChangedListener(this);

        //检查是否将全部媒体文件设置为广播的选项
        checkBoxall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies to every row the adapter currently shows, updating both checks and each
                // Song's ischoice, then redraws.
                boolean in = checkBoxall.isChecked();
                int n;
                if (in) {// 全选
                    for (n = 0; n < mylist.getAdapter().getCount(); n++) {
                        checks[n] = true;
                        myAdapter.setItemcheck(n, true);
                    }
                } else {
                    for (n = 0; n < mylist.getAdapter().getCount(); n++) {
                        checks[n] = false;
                        myAdapter.setItemcheck(n, false);
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        // Message codes: 1 is a load result, 2 redraws the rows, and 3 shows msg.obj as a toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    switch (msg.what) {
                        case 1:
                            // msg.obj is the JSONObject built by the worker thread. It is turned
                            // back into text and parsed again here.
                            JSONObject jsobj = new JSONObject(msg.obj.toString());
                            JSONArray j = new JSONArray();
                            int code = jsobj.getInt("error");
                            // A non-zero error (1, 2 or 3, set by the worker) leaves the current
                            // rows unchanged with no message to the user.
                            if (code == 0) {
                                JSONArray jsArry = jsobj.getJSONArray("list");
                                list = new ArrayList<Song>();

                                for (int i = 0; i < jsArry.length(); i++) {
                                    Song s = new Song();
                                    JSONObject ob = jsArry.getJSONObject(i);
                                    if (ob.has("filename")) {
                                        // The display name drops ".mp3" and is cut to 10
                                        // characters, so "morning_bell_long.mp3" becomes
                                        // "morning_be".
                                        String name = ob.getString("filename").replace(".mp3", "");
                                        if (name.length() > 10) {
                                            name = name.substring(0, 10);
                                        }
                                        // 已选中的音乐默认勾选
                                        if (MusicArry != null) {
                                            for (int t = 0; t < MusicArry.length(); t++) {
                                                String m = MusicArry.getString(t);
                                                // Substring match of the shortened name against each
                                                // earlier path, so "morning_be" ticks a row whose
                                                // earlier path was "/music/morning_bell_long.mp3".
                                                // The first hit ends the scan.
                                                if (m.indexOf(name) != -1) {
                                                    s.ischoice = true;
                                                    break;
                                                }
                                            }
                                        }


                                        s.song = name;

                                    } else {
                                        s.song = "";
                                    }
                                    if (ob.has("name")) {
                                        s.singer = ob.getString("name");
                                    } else {
                                        s.singer = "";
                                    }

                                    if (ob.has("duration")) {
                                        // Scaled by 1000, so 95 becomes 95000. This scaled value
                                        // is what Utils.formatTime shows and what confirm sums
                                        // into DTIME.
                                        s.duration = ob.getInt("duration") * 1000;
                                    } else {
                                        s.duration = 0;
                                    }
                                    // Unlike the optional keys, "filepath" and "value" are read
                                    // without a check. A missing key throws, which aborts the
                                    // whole load before any adapter is installed.
                                    s.path = ob.getString("filepath");
                                    s.value = ob.getInt("value");

                                    list.add(s);
                                }

                                // The flags are sized to the new list, and the new adapter
                                // replaces the old one, also dropping any filter that was active.
                                checks = new boolean[list.size()];
                                myAdapter = new TMyAdapter(list);
                                mylist.setAdapter(myAdapter);
                                thrun = true;
                            }

                            break;
                        case 2:
                            myAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            showTip(msg.obj.toString());
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        // Returns at once. The rows appear only when the handler receives the worker's message.
        getmusicforhttp(username, Info);
    }

    @Override
    public void onClick(View v) {
        // Sum of the scaled durations of the ticked songs, stored as DTIME.
        int musictime = 0;
        switch (v.getId()) {
            case R.id.button1:
                JSONArray array = new JSONArray();
                // Walks the adapter's current rows, so while a search filter is active only the
                // visible songs can be saved.
                for (int i = 0; i < mylist.getAdapter().getCount(); i++) {
                    try {
                        Song s = (Song) mylist.getAdapter().getItem(i);
                        if (s.ischoice) {
                            // Removes the "C:/Files" prefix, so "C:/Files/music/a.mp3" is stored
                            // as "/music/a.mp3".
                            String tmp = s.path.replace("C:/Files", "");
                            array.put(tmp);
                            musictime += s.duration;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // With nothing ticked, a tip is shown and the screen stays open.
                if (array.length() == 0) {
                    showTip("请选择要播放的音乐");

                } else {
                    // The flag, the path array and the total time are written in one commit before
                    // the activity closes.
                    editor.putString("getmusicflag", "1");// 确认是选择结束了
                    editor.putString("Musicouarry", array.toString());
                    editor.putString("DTIME", "" + musictime);
                    editor.commit();
                    finish();
                }
                break;
            case R.id.button2:
                finish();
                break;
        }

    }

    /**
     * The returned list is empty. Loaded songs reach the screen only through the handler message
     * built at the end of run.
     */
    public static List<Song> getmusicforhttp(final String myusername, final String Info) {
        List<Song> l = new ArrayList<Song>();
        final JSONArray arry = new JSONArray();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsobj = new JSONObject();
                Http h = new Http();
                JSONObject jjobj = new JSONObject();
                String res = null;
                int code = 0;
                try {
                    // The request body carries the user name, a password field and Info.
                    jjobj.accumulate("username", myusername);
                    jjobj.accumulate("password", 1);
                    jjobj.accumulate("Info", Info);
                    res = h.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/musiclist", jjobj);
                } catch (JSONException e3) {

                    // Code 1 marks a failure while building the request body.
                    res = null;
                    code = 1;
                    e3.printStackTrace();
                }
                try {
                    JSONObject tt = new JSONObject(res);
                    int rescode = tt.getInt("error");
                    if (rescode == 0) {
                        // Each raw item object is copied into arry. The handler, not this loop,
                        // builds the Song rows from those objects.
                        Song s;
                        s = new Song();

                        JSONArray jsonArray = tt.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            if (obj.has("filename")) {
                                s.song = obj.getString("filename");
                            } else {
                                s.song = "";
                            }
                            if (obj.has("name")) {
                                s.singer = obj.getString("name");
                            } else {
                                s.singer = "";
                            }
                            if (obj.has("duration")) {
                                s.duration = obj.getInt("duration");
                            } else {
                                s.duration = 0;
                            }

                            arry.put(obj);
                        }
                    } else {
                        // A non-zero server error is reported as 2 with an empty list.
                        code = 2;// 加载失败
                    }
                } catch (JSONException e2) {
                    code = 3;// 解析错误
                    e2.printStackTrace();
                }
                // The reply always carries "error" and "list", and the list is empty unless the
                // server answered with error 0.
                try {
                    jsobj.accumulate("error", code);
                    jsobj.accumulate("list", arry);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent on failure too, so the handler always gets the error code.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = jsobj;
                handler.sendMessage(msg);
            }

        }).start();

        return l;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
// 当输入框输入不为空是使用mylist自带过滤器按listview中item过滤，并只显示符合的项

        String str = etsh.getText().toString().trim();
        // An empty query filters with "", which makes the filter restore the full loaded list.
        if (TextUtils.isEmpty(str)) {
            mylist.clearTextFilter();// 表面item数不会减少，但实际以过滤掉
            myAdapter.getFilter().filter("");
        } else {
            Log.e("onQueryTextChange", str);
            myAdapter.getFilter().filter(str);
        }
    }


    /**
     * list holds the rows being shown, while backcitysBeanList keeps the full loaded list. Both
     * start as the same list, and filtering only reassigns list.
     */
    class TMyAdapter extends BaseAdapter implements Filterable {
        List<Song> list;
        List<Song> backcitysBeanList;
        Context context;
        MyFilter mFilter;
        private ObjectAnimator animator;

        public TMyAdapter(List<Song> list) {
            super();
            this.list = list;
            backcitysBeanList = list;
        }

        public void setItemrun(int pos, boolean isrun) {
            list.get(pos).isrun = isrun;
        }

        /**
         * pos indexes the rows being shown, which after filtering differ from the full list.
         */
        public void setItemcheck(int pos, boolean ischoice) {
            Song s = list.get(pos);
            s.ischoice = ischoice;
            list.set(pos, s);
        }

        @Override
        public Filter getFilter() {
            // Created lazily and reused, so successive queries go through one Filter instance.
            if (mFilter == null) {
                mFilter = new MyFilter();
            }
            return mFilter;
        }

        public void delItem(int pos) {

            list.remove(pos);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            // Rows are recycled through a Myholder stored as the view tag, so the findViewById
            // lookups happen only once per inflated view.
            Myholder myholder;


            if (view == null) {
                myholder = new Myholder();
                view = LayoutInflater.from(getmusiclist.this).inflate(
                        R.layout.text, null);
                myholder.checkBox = view.findViewById(R.id.checkBox3);
                myholder.iv = view.findViewById(R.id.myiv);
                myholder.t_position = view.findViewById(R.id.t_postion);
                myholder.t_song = view.findViewById(R.id.t_song);
                myholder.t_singer = view.findViewById(R.id.t_singer);
                myholder.t_duration = view.findViewById(R.id.t_duration);
                myholder.t_value = view.findViewById(R.id.value);
                view.setTag(myholder);

            } else {
                myholder = (Myholder) view.getTag();

            }

            myholder.iv.setImageResource(R.drawable.music_file);
            //设置checkbox的选确改变监听
            myholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    list.get(pos).ischoice = isChecked;
                    checks[pos] = isChecked;
                }
            });
            // This also fires the listener just attached, writing the same value back to ischoice
            // and checks for this row.
            myholder.checkBox.setChecked(list.get(pos).ischoice);
            myholder.t_song.setText(list.get(pos).song.toString());
            myholder.t_singer.setText(list.get(pos).singer.toString());
            // A value of 1 shows the administrator label, and any other value leaves the label
            // empty.
            if (list.get(pos).value == 1) {
                myholder.t_value.setText("管理员");
            } else {
                myholder.t_value.setText("");
            }
            String time = Utils.formatTime(list.get(pos).duration);
            myholder.t_duration.setText(time);
            // Row numbers are 1-based and follow the rows being shown.
            myholder.t_position.setText((pos + 1) + "");
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class Myholder {

            ImageView iv;
            TextView t_song, t_singer, t_position, t_duration, t_value;
            CheckBox checkBox;

        }

        class MyFilter extends Filter {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Song> NewValues;
                if (TextUtils.isEmpty(constraint)) {
                    NewValues = backcitysBeanList;
                } else {
                    NewValues = new ArrayList<Song>();
                    for (Song s : backcitysBeanList) {

                        String name = s.song;
                        if (name.contains(constraint)) {

                            NewValues.add(s);
                        }
                    }

                }
                results.values = NewValues;
                results.count = NewValues.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Swaps in the result on the UI thread. No matches marks the data invalid, while
                // any match triggers a normal redraw.
                list = (List<Song>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }

        }
    }

    private void showTip(final String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }


}
