/*
 * Shows a remote music list for the logged-in user, lets them tick tracks, pick a volume and a
 * repeat count, and broadcasts play or stop commands to every device whose IMEI is stored in the
 * UserInfo preferences. Network work runs on plain threads, and each thread reports back by
 * sending a Message to the static main-thread HandlerListen, whose what codes 1 to 6 load the
 * list, refresh it, show toasts, finish a delete or close the stop dialog. TMyAdapter holds the
 * Song rows, their tick and animation state, and a text filter driven by the search box. Playing
 * happens in two steps: the chosen tracks are posted to the BroadCast server first, and only if it
 * answers errorn 0 is a batch of per-device commands posted to the MQTT publish API.
 */
package com.example.myapplication.music;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.myapplication.R;
import com.example.myapplication.Tool.CustomDialog;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.ftp.FtpUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.ui.SearchUI.EditText_Clear;
import com.example.myapplication.utils.ConstantUtils;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the search box's TextWatcher, so typing filters the list through
 * afterTextChanged; its NumberPicker value callback has an empty body.
 */
public class frag2 extends Fragment implements TextWatcher , NumberPicker.OnValueChangeListener {

    private boolean thrun = true;
    private View view;
    private SeekBar sb_normal;
    private TextView vol;
    /**
     * Host of the HTTP publish API on port 8081 that every play and stop command goes through,
     * resolved once through ConstantUtils.host when the class loads.
     */
    private static String address = ConstantUtils.host("203.0.113.10");
    private EditText_Clear etsh;
    private CheckBox checkBoxall;
    /**
     * JSON array of device IMEI strings from the "IMEIArray" preference; each entry becomes one
     * topic "/<IMEI>/TopicToHardware", and the send and stop buttons reload it before use so a
     * changed preference is picked up.
     */
    private JSONArray IMEIArray;
    private SharedPreferences pref;
    private String username; //用户名称
    private String password;
    private String  Info;
    /**
     * Tick state per displayed row position, sized to the loaded list in message 1 and written by
     * the row checkboxes and the select-all box.
     */
    private static boolean[] checks; //多选框动态条目选择状态
    TMyAdapter myAdapter;
    static ListView mylist; //音乐列表
    private MediaPlayer mediaPlayer; //播放器
    /**
     * Text of the selected repeat-count spinner entry; the send handler accepts only "循环", sent as
     * 1000 repeats, or a decimal integer, because Integer.parseInt throws on any other value, null
     * included.
     */
    String witchnumber;
    private TextView tvSend;
    private TextView tvCancel;
    private ImageView imgCancel;
    private ImageView imgSend;
    private TextView extitt;
    /**
     * Replaced by a new list each time message 1 arrives; the adapter built from it holds the same
     * list, so the rows and this field share their Song objects.
     */
    private static List<Song> list = new ArrayList<>();//初始化mp3的容器
    private CustomDialog customDialog;
    private Spinner Ettext;


    public static int[] icons = new int[]{
            R.drawable.music0,
            R.drawable.music1,
            R.drawable.music2

    };
    /**
     * Static so the static getmusicforhttp and every worker thread can post to it; it must be
     * assigned before getmusicforhttp runs, which onCreateView does.
     */
    private static Handler HandlerListen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.music_list,null);

        // username and Info may be null if never stored, and are passed on as they are to the list
        // request and the permission check on long press.
        pref = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        username = pref.getString("editUserName", null);
        password = pref.getString("password", null);
        Info  = pref.getString("Info", null);
        String IMEI = pref.getString("IMEIArray", "[]");

        try {
            // A missing preference gives "[]", and malformed JSON falls back to an empty array, so
            // the command loops then build no per-device entries.
            IMEIArray = new JSONArray(IMEI);

        } catch (JSONException e) {
            IMEIArray = new JSONArray();
            e.printStackTrace();
        }

        mylist=view.findViewById(R.id.mylist);//声明对象
        // Starts with an empty list so the ListView has an adapter before the server replies;
        // message 1 swaps in a new adapter.
        myAdapter = new TMyAdapter(new ArrayList<Song>());
        mylist.setAdapter(myAdapter);
        tvSend =view.findViewById(R.id.tv_send);
        tvCancel =view.findViewById(R.id.tv_cancel);
        imgCancel =view.findViewById(R.id.img_cancel);
        imgSend =view.findViewById(R.id.img_send);
        Ettext=view.findViewById(R.id.Ettext);//声明对象

        checkBoxall=view.findViewById(R.id.checkBoxall);
        extitt=view.findViewById(R.id.extitt);
        etsh=(EditText_Clear) view.findViewById(R.id.et_search);
        etsh.setSelectAllOnFocus(false);//默认不全选
        etsh.addTextChangedListener(this);

        Ettext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

              // Maps the spinner position back to a string in R.array.languages1, which assumes
              // the spinner shows that same array in the same order.
              String []languages = getResources().getStringArray(R.array.languages1);
                witchnumber=languages[position];
                LogTools.loghua(witchnumber);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Stays false until message 1 loads a list successfully; exit and the exit label set it
        // back to false.
        thrun=false;
        changeRed();
        bindViews();//seekbar声明对象
        //声明主线程handler
        HandlerListen=new Handler(){
            @Override
            public void handleMessage(Message myMessage ) {
                try {
                    switch (myMessage.what) {
                        //音乐列表结果
                        case 1:
                            // Message 1 carries the JSON built by getmusicforhttp: "error" is 0 on
                            // success, and "list" holds the raw server entries, which are turned
                            // into Song objects here.
                            JSONObject json = new JSONObject(myMessage.obj.toString());
                            JSONArray data = new JSONArray();
                            int error = json.getInt("error");
                            if (error == 0) {
                                data = json.getJSONArray("list");
                                // The static list is replaced before parsing; if an entry throws,
                                // the catch below ends the case with this list part-filled while
                                // the old adapter stays on screen.
                                list = new ArrayList<Song>();
                                for (int i = 0; i < data.length(); i++) {
                                    //这里遍历list 里面的元素
                                    Song song = new Song();
                                    JSONObject array22 = data.getJSONObject(i);
                                    if (array22.has("filename")) {
                                        // ".mp3" is dropped and the title cut to 10 characters, so
                                        // "morning_song_long.mp3" shows as "morning_so".
                                        String music = array22.getString("filename").replace(".mp3", "");

                                        if (music.length()>10){
                                            music=music.substring(0,10);
                                        }
                                        song.song=music;
                                    }else{
                                        song.song="";
                                    }
                                    if (array22.has("name")) {
                                        song.singer=array22.getString("name");
                                    }else{
                                        song.singer="";
                                    }
                                    if (array22.has("duration")) {
                                        // The server gives seconds and rows store milliseconds, so
                                        // 215 becomes 215000 before Utils.formatTime renders it.
                                        song.duration=array22.getInt("duration")*1000;
                                    }else{
                                        song.duration=0;
                                    }
                                    // Unlike the three fields above, "filepath" and "value" have
                                    // no fallback, so an entry missing either throws JSONException
                                    // and stops the load.
                                    song.path = array22.getString(("filepath"));
                                    song.value = array22.getInt("value");
                                    list.add(song);//添加元素
                                }
                                // A fresh adapter also resets its filter, so any search text typed
                                // before the reply is not applied to the new rows until it
                                // changes.
                                myAdapter = new TMyAdapter(list);// 创建对象
                                mylist.setAdapter(myAdapter);//填充ListView
                                // Sized to the full list; it is reset here, so ticks from an
                                // earlier load are lost.
                                checks = new boolean[list.size()];
                                thrun = true;
                            }
                            break;
                        case 2:
                            // Message 2 only redraws the current rows from their Song objects.
                            myAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            // Message 3 shows its text in the success toast layout, whatever the
                            // text says; the send handler and the delete failure path both use it.
                            ToastParams params = new ToastParams();
                            params.text = myMessage.obj.toString();
                            params.style = new CustomToastStyle(R.layout.toast_success);
                            Toaster.show(params);
                            break;
                        case 4:
                            // Message 4 shows a plain long Toast.
                            showTip(myMessage.obj.toString());
                            break;
                        case 5:
                            // Message 5 comes from the FTP delete listener with the row position
                            // and a progress step; only the exact step "文件删除成功" removes the row,
                            // and every step is shown as a Toast.
                            JSONObject databack = new JSONObject(myMessage.obj.toString());
                            int position = databack.getInt("position");
                            String  Step = databack.getString("Step");
                            if ("文件删除成功".equals(Step)){
                                myAdapter.delItem(position);
                                myAdapter.notifyDataSetChanged();
                            }
                            showTip(Step);
                            break;
                        case 6:
                            // Message 6 dismisses the customDialog field, which only the stop
                            // button assigns, so it must only follow a stop request.
                            customDialog.dismiss();
                            ToastParams params2 = new ToastParams();
                            params2.text = myMessage.obj.toString();
                            params2.style = new CustomToastStyle(R.layout.toast_error);
                            Toaster.show(params2);
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs after HandlerListen is assigned, because the worker thread posts its result to it.
        getmusicforhttp(username,Info);
        return view;
    }
    private void bindViews() {
        sb_normal =view.findViewById(R.id.seekBar);//seekbar声明对象
        vol=view.findViewById(R.id.Volume);
        // The bar is read as three levels, 0 to 2, matching the mapping in the send handler.
        sb_normal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Labels: 0 is low, 1 is medium, 2 is high; other values leave the label
                // unchanged.
                if (progress==0){
                    vol.setText("音量:低");
                }
                if (progress==1){
                    vol.setText("音量:中");
                }
                if (progress==2){
                    vol.setText("音量:高");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    void CMDstop(){
        // Builds one stop command per IMEI and posts them as one batch, then blocks the calling
        // thread for two seconds; the send thread calls it first so devices stop before the new
        // play command arrives.
        JSONArray jaPubliarry = new JSONArray();
        Http http = new Http();

        //停止播放命令
        for (int i = 0; i < IMEIArray.length(); i++) {
            JSONObject obj = new JSONObject();
            JSONObject cmd = new JSONObject();
            try {
                cmd.accumulate("cmd", "stop");
                obj.accumulate("retain", false);
                obj.accumulate("qos", 1);
                obj.accumulate("clientid", username);
                // Each device listens on its own topic built from its IMEI; qos 1 and retain false
                // are set per entry, and the payload is the command JSON as a string.
                obj.accumulate("topic", "/" + IMEIArray.getString(i) + "/TopicToHardware");
                obj.accumulate("payload", cmd.toString());
                jaPubliarry.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //发送
        http.MyPOST("http://" + address + ":8081/api/v4/mqtt/publish_batch", jaPubliarry);
        try {
            // Sleeping blocks whichever thread calls this, so it is only called from the
            // background send thread.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }


    //滚动结束监听
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps progress to the nearest multiple of 25 on a 0 to 100 scale: for example 40 falls
        // in 38 to 62 and becomes 50, and 12 becomes 0.
        int progress = seekBar.getProgress();
        if ( progress< 13) {
            seekBar.setProgress(0);
        } else if (progress >= 13 && progress<38) {
            seekBar.setProgress(25);
        } else if (progress >= 38 && progress<63) {
            seekBar.setProgress(50);
        } else if (progress >= 63 && progress<88) {
            seekBar.setProgress(75);
        }else if (progress >= 88) {
            seekBar.setProgress(100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //此处添加获取焦点，并监听返回键的代码
        //切换到本Fragment时，获取焦点……
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View view, int keyCode, KeyEvent event ) {
                //监听返回键的代码写到这啦~
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    exit();
                    LogTools.loghua("按了返回键");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Back and the exit label both end the host activity, not just this fragment.
     */
    private void exit() {
        thrun = false;
        getActivity().finish();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned in onActivityCreated, after onCreateView has found checkBoxall and the buttons.
        checkBoxall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //全选按钮
                if (checkBoxall.isChecked()){
                    //全选
                    for(int i=0;i<mylist.getAdapter().getCount();i++){
                        // Loops over the adapter's current count, so while a search filter is
                        // active only the visible rows are ticked, and checks is indexed by
                        // displayed position.
                        checks[i]=true;
                        myAdapter.setItemcheck(i,true);

                    }

                } else{
                    //全不选
                    for(int i=0;i<mylist.getAdapter().getCount();i++){
                        checks[i]=false;
                        myAdapter.setItemcheck(i,false);
                    }

                }
                myAdapter.notifyDataSetChanged();

            }
        });
        // Finishes the whole host activity, the same as the Back key.
        extitt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thrun = false;
                getActivity().finish();
            }
        });
        //广播发送
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two mappings turn the bar level into a device level: 0 goes to 40 and then 1, 1
                // goes to 50 and then 4, and anything else goes to 63 and then 7.
                int volume=sb_normal.getProgress();
                if(volume==0){
                    volume=40;

                }else if(volume==1){
                    volume=50;
                }else{
                    volume=63;
                }
                //组装远程音乐名称
                JSONArray ouarry = new JSONArray();
                // Reads the adapter's current list, so ticked rows hidden by the filter are not
                // sent.
                for(int i=0;i<mylist.getAdapter().getCount();i++){
                    try {
                        Song mp = (Song) mylist.getAdapter().getItem(i);
                        if(mp.ischoice==true){
                            // Server paths carry a "C:/Files" prefix that is removed here, so
                            // "C:/Files/Music/abc.mp3" is sent as "/Music/abc.mp3".
                            ouarry.put(mp.path.replace("C:/Files",""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With nothing ticked, no dialog is shown and no thread is started.
                if(ouarry.length()==0){
                    showTip("请选择要播放的音乐");
                }else {
                    //发送广播播放音乐
                    //显示发送中对话框
                    CustomDialog customDialog = new CustomDialog(getActivity(), "正在发送广播...");
                    customDialog.show();
                    // Reloaded on each send so the device list matches the current preference.
                    String IMEI = pref.getString("IMEIArray", "[]");
                    try {
                        IMEIArray = new JSONArray(IMEI);
                    } catch (JSONException e) {
                        IMEIArray = new JSONArray();
                        e.printStackTrace();
                    }

                    //远程 http 播放  传参数 name音乐名称 存储在服务器上
                    int circle=1;//播放次数默认1次
                    // Repeat count sent to devices: "循环" becomes 1000, otherwise the spinner text
                    // is parsed, so "3" sends 3.
                    if("循环".equals(witchnumber))
                    {
                        circle=1000;
                    }else{
                        circle=Integer.parseInt(witchnumber);
                    }
                    //循环发送广播
                    //换算为设备音量等级
                    int finalVolume = volume==40 ? 1 : volume==50 ? 4 : 7;
                    int finalCircle = circle;
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            //显示内容
                            JSONArray ja=IMEIArray;
                            JSONArray jaPubliarry = new JSONArray();
                            String errordata = "JSON解析异常";
                            Http http = new Http();
                            JSONObject obj = new JSONObject();
                            JSONArray name= new JSONArray();
                            // Stops all devices and waits two seconds on this thread before the
                            // new command is built.
                            CMDstop();
                            for (int i=0;i<ouarry.length();i++){
                                try {
                                    // Turns the server path into the file name devices expect:
                                    // "/Music/abc.mp3" becomes "abc.flv" after the extension swap
                                    // and the removal of "/Music/" and any remaining slashes.
                                    String names=ouarry.getString(i).replace(".mp3",".flv")
                                            .replace("/Music/","").replace("c:/Files/","").replace("/","");
                                    name.put(names);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                                //组装mqtt播放命令
                            for (int i = 0; i < IMEIArray.length(); i++) {
                                JSONObject obj2 = new JSONObject();
                                JSONObject cmd = new JSONObject();
                                try {
                                    cmd.accumulate("cmd","play");
                                    cmd.accumulate("volume",finalVolume);
                                    cmd.accumulate("circle",finalCircle);
                                    cmd.accumulate("num",ouarry.length());
                                    cmd.accumulate("name",name);
                                    cmd.accumulate("username", username);
                                    obj2.accumulate("retain", false);
                                    obj2.accumulate("qos", 1);
                                    obj2.accumulate("clientid", username);
                                    obj2.accumulate("topic", "/" + IMEIArray.getString(i) + "/TopicToHardware");
                                    obj2.accumulate("payload", cmd.toString());
                                    jaPubliarry.put(obj2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // The BroadCast server gets the untouched server paths in
                                // taskarry, with circle sent as a string, while devices get the
                                // shortened .flv names.
                                obj.accumulate("taskarry", ouarry);
                                obj.accumulate("volume", finalVolume);
                                obj.accumulate("cmd","play");
                                obj.accumulate("circle",finalCircle+"");
                                obj.accumulate("username", username);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Devices are only told to play after this request succeeds, so a null
                            // reply or an errorn other than 0 ends the send without publishing.
                            String data = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.20") + ":8090/BroadCast/Ffmpegtask", obj);
                            if (data != null) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    if(json.getInt("errorn")==0){

                                        // Success is judged by "code" 0 in the publish reply; a
                                        // null reply is reported as a network fault.
                                        String url = http.MyPOST("http://" + address + ":8081/api/v4/mqtt/publish_batch", jaPubliarry);
                                        if (url != null) {
                                            try {
                                                JSONObject json2 = new JSONObject(url);
                                                int code = json2.getInt("code");
                                                if (code == 0) {
                                                    errordata="广播播发成功";
                                                } else {
                                                    errordata="广播播发失败";
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            errordata="网络故障";
                                        }
                                    }else{
                                        errordata="文件解析异常广播发送失败";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                errordata="网络故障";
                            }


                            // If either reply is not valid JSON, errordata keeps its initial text
                            // "JSON解析异常".
                            final String finalErrordata = errordata;
                            // Runs on the main thread half a second later, closes the local
                            // dialog, then routes the result text through message 3.
                            HandlerListen.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    customDialog.dismiss();
                                    Message message = HandlerListen.obtainMessage();
                                    message.what=3;
                                    message.obj= finalErrordata;
                                    message.sendToTarget();
                                }
                            },500);
                        }
                    } ).start();

                }
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //广播停止监听事件
                customDialog = new CustomDialog(getActivity(), "正在停止广播...");
                customDialog.show();
                String IMEI = pref.getString("IMEIArray", "[]");
                try {
                    IMEIArray = new JSONArray(IMEI);
                } catch (JSONException e) {
                    IMEIArray = new JSONArray();
                    e.printStackTrace();
                }
                // Builds the same stop batch as CMDstop but reads the reply and does not sleep.
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jaPubliarry = new JSONArray();
                        JSONArray ja = new JSONArray();
                        Http http = new Http();
                        //发送停止播放命令
                        for (int i = 0; i < IMEIArray.length(); i++) {
                            JSONObject obj = new JSONObject();
                            JSONObject cmd = new JSONObject();
                            try {
                                cmd.accumulate("cmd", "stop");
                                obj.accumulate("retain", false);
                                obj.accumulate("qos", 1);
                                obj.accumulate("clientid", username);
                                obj.accumulate("topic", "/" + IMEIArray.getString(i) + "/TopicToHardware");
                                obj.accumulate("payload", cmd.toString());
                                jaPubliarry.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        //发送
                        String url = http.MyPOST("http://" + address + ":8081/api/v4/mqtt/publish_batch", jaPubliarry);
                        String errordata;
                        if (url != null) {
                            try {
                                JSONObject json = new JSONObject(url);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    errordata="广播停止成功";
                                } else {
                                    errordata="广播停止失败";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errordata="JSON解析异常";
                            }
                        }else {
                            errordata="网络故障";
                        }

                        final String finalErrordata = errordata;
                        // Waits one second before message 6 closes the dialog and shows the result
                        // in the error toast layout.
                        HandlerListen.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = HandlerListen.obtainMessage();
                                message.what=6;
                                message.obj= finalErrordata;
                                message.sendToTarget();
                            }
                        },1000);
                    }
                } ).start();
            }
        });



    }
    //获取音乐list方法
    public static List<Song> getmusicforhttp(String myusername,String Info){
        List<Song>  list2 =new ArrayList<>();
        JSONArray ja = new JSONArray();
        new Thread(new Runnable() {
            public void run() {
                JSONObject json = new JSONObject();
                //发送http请求获取远程音乐信息
                Http http = new Http();
                JSONObject user = null;
                String url = null;
                int error = 0;
                try {
                    user = new JSONObject();
                    user.accumulate("username", myusername);
                    user.accumulate("password", 1);
                    user.accumulate("Info", Info);
                    // The request JSON holds username, the number 1 under "password", and Info.
                    url = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.20") + ":8090/BroadCast/musiclist", user);

                } catch (JSONException e) {
                    error = 1;
                    e.printStackTrace();
                }
                try {
                    // A null reply makes the JSONObject constructor throw, which the catch below
                    // records as error 3.
                    JSONObject json2 = new JSONObject(url);
                    if (json2.getInt("error") == 0) {

                        //取得音乐文件名字信息放置到ListView
                        Song m;
                        JSONObject array;
                        JSONArray data = new JSONArray();
                        // Entries in "data" are copied unchanged into ja; Song parsing for display
                        // happens in message 1.
                        data = json2.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            //这里遍历list 里面的元素
                            m=new Song();
                            array = data.getJSONObject(i);
                            if (array.has("filename")) {
                                m.song=array.getString("filename");
                            }else{
                                m.song="";
                            }
                            if (array.has("name")) {
                                m.singer=array.getString("name");
                            }else{
                                m.singer="";
                            }
                            if (array.has("duration")) {
                                m.duration=array.getInt("duration");
                            }else{
                                m.duration=0;
                            }
                            ja.put(array);
                        }
                    } else {
                        error = 2;
                    }
                } catch (JSONException | NullPointerException e) {
                    error = 3;
                    e.printStackTrace();
                }
                try {
                    // error codes: 0 success, 1 the request JSON could not be built, 2 the server
                    // answered with a nonzero "error", 3 the reply was missing or not parseable;
                    // message 1 rebuilds the rows only on 0.
                    json.accumulate("error", error);
                    json.accumulate("list", ja);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //转发消息
                Message msg = HandlerListen.obtainMessage();
                msg.what = 1;
                msg.obj = json;
                msg.sendToTarget();
            }
        }).start();
        return list2;
    }

    /**
     * Resets the player, sets the new source and prepares in the background; the prepared listener
     * starts playback once preparation ends.
     */
    public void play(String path){
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //自定义adapter
    class TMyAdapter extends BaseAdapter implements Filterable {

        List<Song> list;
        List<Song> backcitysBeanList;

        private ObjectAnimator animator;
        Context context;
        MyFilter mFilter;

        /**
         * Both fields start as the same list object, so deleting a row with no filter active
         * changes the filter source as well.
         */
        public TMyAdapter(List<Song> list) {
            this.list = list;
            backcitysBeanList = list;
        }
        /**
         * Sets the flag that getView reads to decide whether the row icon spins.
         */
        public void setItemrun(int position,boolean isrun){
            list.get(position).isrun=isrun;

        }
        /**
         * Changes the shared Song object, so the tick stays across filtering and redraws; the
         * caller must call notifyDataSetChanged.
         */
        public void setItemcheck(int position,boolean ischoice){
            Song mp3_bean = list.get(position);
            mp3_bean.ischoice=ischoice;
            list.set(position,mp3_bean);

        }
        @Override
        public Filter getFilter() {
            // Created once and reused, so later searches reuse this filter object.
            if (mFilter == null) {
                mFilter = new MyFilter();
            }
            return mFilter;
        }
        //删除指定位置项
        public void delItem(int position){
            // Removes from whichever list is showing; when a search is active that is the filtered
            // copy, so the row comes back once the search text is cleared.
            list.remove(position);
        }

        class MyFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                //初始化过滤结果对象
                FilterResults results = new FilterResults();
                List<Song> values;
                //判断搜索内容是否为空
                if (TextUtils.isEmpty(constraint)) {
                    values = backcitysBeanList;
                } else {
                    // Keeps rows whose title contains the search text, matched case-sensitively;
                    // an empty constraint returns the full source list itself.
                    values = new ArrayList<>();
                    //过滤数据,构建新集合
                    for (Song value : backcitysBeanList) {
                        //如果包含就添加
                        if (value.song.contains(constraint)) {
                            values.add(value);
                        }
                    }
                }
                //把集合作为结果的values
                results.values = values;
                //返回结果集合的长度
                results.count = values.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //取出过滤到的数据
                list = (List<Song>) results.values;
                if (results.count > 0) {//调用了notifyDataSetChanged()方法
                    // Invalidating when nothing matched lets the ListView show its empty state
                    // instead of stale rows.
                    notifyDataSetChanged();
                } else {//调用了notifyDataSetInvalidated()方法
                    notifyDataSetInvalidated();
                }

            }
        }
        @Override
        public int getCount() {
            // Counts the list on screen, so it shrinks while a filter is active.
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches a row's views and its current animator, so a recycled row can cancel the old
         * rotation before starting a new one.
         */
        class Myholder{

            ObjectAnimator animator;
            ImageView iv;
            TextView t_song;
            TextView t_singer;
            TextView t_duration;
            TextView t_position;
            TextView t_value;
            CheckBox checkBox;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            TMyAdapter.Myholder holder;
            View view;

            //创建文件对象
            if (convertView == null) {
                // A new row inflates the layout and caches its views in the holder; a recycled row
                // reuses both through the view tag.
                holder = new TMyAdapter.Myholder();
                view = LayoutInflater.from(frag2.this.getContext()).inflate(R.layout.text,null);
                holder.checkBox=view.findViewById(R.id.checkBox3);
                holder.iv=view.findViewById(R.id.myiv);
                holder.t_position=view.findViewById(R.id.t_postion);
                holder.t_song=view.findViewById(R.id.t_song);
                holder.t_singer=view.findViewById(R.id.t_singer);
                holder.t_duration=view.findViewById(R.id.t_duration);
                holder.t_value=view.findViewById(R.id.value);
                view.setTag(holder);
            }else{
                holder =(TMyAdapter.Myholder)convertView.getTag();
                view=convertView;
            }

            holder.iv.setImageResource(R.drawable.music_file);
            ImageView dd=holder.iv;
            //设置view对象
            if (holder.animator != null) {
                holder.animator.cancel();//行复用时停掉上一首的动画
            }
            // One full turn every 10 seconds, repeated without end; the adapter's animator field
            // only ever holds the most recent row's animator.
            animator = ObjectAnimator.ofFloat(dd, "rotation",0f,360f);//动画对象
            holder.animator = animator;
            animator.setDuration(10000);
            animator.setInterpolator(new LinearInterpolator());//加速器
            animator.setRepeatCount(ValueAnimator.INFINITE);//重复的次数

            // Rows not marked running still start and then pause at once, so the icon sits at 0
            // degrees with an animator ready to resume.
            if (list.get(position).isrun){
                animator.start();
            }else{
                animator.start();
                animator.pause();//暂停
            }
            // The listener is replaced before setChecked, so setting a recycled row's state writes
            // to this row's Song and position, not the position the row showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is the displayed position captured when the row was bound, and the
                    // same index is used in checks.
                    list.get(position).ischoice=isChecked;
                    checks[position]=isChecked;
                }
            });
            //设置checkbox
            holder.checkBox.setChecked(list.get(position).ischoice);
            //监听list的长按事件
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    //判断向数据的权限
                    if (!"1".equals(Info) && list.get(position).value==1){
                        // Users whose Info is not "1" get no dialog for rows marked value 1, which
                        // are labelled 管理员.
                        return false;
                    }
                    //创建对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示信息");
                    builder.setMessage("是否删除该文件？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //删除文件

                            FtpUtils ftp = new FtpUtils();
                            // The path is read when OK is tapped, from the list shown at that
                            // moment.
                            String path = list.get(position).path;

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    //设置删除文件监听
                                    FtpUtils.DeleteFileProgressListener  mFtpListener;
                                    // Each progress step the FTP helper reports is sent to
                                    // HandlerListen as message 5, with the position captured when
                                    // the row was bound.
                                    mFtpListener = new FtpUtils.DeleteFileProgressListener() {

                                        @Override
                                        public void onDeleteProgress(String Infos) throws JSONException {
                                            JSONObject json = new JSONObject();
                                            json.accumulate("Step",Infos);
                                            json.accumulate("position",position);
                                            Message messag = new Message();
                                            messag.what = 5;
                                            messag.obj = json;
                                            HandlerListen.sendMessage(messag);
                                        }
                                    };
                                    try {
                                        // Strips the same "C:/Files" prefix as the send handler
                                        // before passing the path to the FTP helper.
                                        String filedata = path.replace("C:/Files","");
                                        ftp.deleteSingleFile(filedata,mFtpListener);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                        // Any exception while deleting is reported through message
                                        // 3 with a fixed error text.
                                        Message message = new Message();
                                        message.what = 3;
                                        message.obj = "意外错误";
                                        HandlerListen.sendMessage(message);
                                    }
                                }
                            }).start();

                        }

                    });
                    builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                    // Returning false leaves the long press unconsumed even though the dialog has
                    // been shown.
                    return false;
                }
            });

            holder.t_song.setText(list.get(position).song.toString());
            holder.t_singer.setText(list.get(position).singer.toString());
            // Rows with value 1 are labelled 管理员 and are the ones only Info "1" may delete.
            if (list.get(position).value == 1) {
                holder.t_value.setText("管理员");
            } else {
                holder.t_value.setText("");
            }
            // duration is in milliseconds here, as converted in message 1.
            String duration = Utils.formatTime(list.get(position).duration);
            holder.t_duration.setText(duration);
            // Row numbers shown to the user are 1-based, counted within the current filtered list.
            holder.t_position.setText((position+1)+"");

            return view;
        }
    }

    private long pressTime = 0;
    /**
     * Returns the text after the last '/', so "Music/abc.mp3" gives "abc.mp3", "a/" gives an empty
     * string, and a path with no '/' gives null.
     */
    public String getFileName1(String path) {
        String name = null;
        int start = path.lastIndexOf("/");
        int end = path.length();
        if (start != -1 && end != 0) {
            name = path.substring(start + 1, end);
        } else {
            return null;
        }
        return name;

    }

    //过滤
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed input that is empty restores the full list through an empty filter; any other
        // input filters titles by substring.
        String input = etsh.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            //清空过滤结果
            mylist.clearTextFilter();
            myAdapter.getFilter().filter("");
        } else {
            Log.e("onQueryTextChange", input);
            //设置过滤的内容
            myAdapter.getFilter().filter(input);
        }
    }


    private void showTip(String msg) {
        // Long Toast tied to the host activity; used by messages 4 and 5 and for the
        // empty-selection warning.
        Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
    }


    private void changeRed(){

    }


}
