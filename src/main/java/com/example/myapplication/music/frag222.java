/*
 * Loads a music list from an HTTP service and shows it in a ListView, where rows can be ticked
 * and, after a confirm dialog, deleted from an FTP server. The two network tasks run on their own
 * threads and send every result back through the single static Handler. That Handler turns a list
 * reply into Song rows and a fresh TMyAdapter, and drops a row when a delete reports success. The
 * Handler must be assigned before the list request starts, because the worker thread posts to
 * whatever HandlerListen holds at that moment.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.myapplication.R;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.ftp.FtpUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag222 extends Fragment {
    /**
     * These fields are static, so they are shared by every instance of this fragment; the Handler
     * of the most recently created view owns them.
     */
    static ListView mylist;
    private static List<Song> list = new ArrayList<>();
    TMyAdapter myAdapter;
    private static Handler HandlerListen;
    private SharedPreferences pref;
    private SeekBar sb_normal;
    private boolean thrun = true;
    private TextView vol;
    private MediaPlayer mediaPlayer;
    private long pressTime = 0;
    private View view;
    /**
     * One flag per row, indexed like list. It is reallocated on each list load and written by the
     * row checkboxes.
     */
    private static boolean[] checks;
    private String Info;
    private JSONArray IMEIArray;
    private String username, password;

    /**
     * Three drawables indexed from 0 to 2; no code shown here reads this array.
     */
    public static int[] icons = {

            R.drawable.music0,

            R.drawable.music1,

            R.drawable.music2,

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.music_list2, null);

        // The stored user name and Info value are kept for the list request and for the delete
        // permission check in the adapter.
        pref = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        username = pref.getString("editUserName", null);
        password = pref.getString("password", null);
        Info = pref.getString("Info", null); // = 1 为管理员
        pref.getString("IMEIArray", null);


        mylist = view.findViewById(R.id.mylist);

        // The flag stays false until a list reply with error 0 has been turned into rows.
        thrun = false;


        // The no-argument Handler binds to the Looper of the thread that calls onCreateView, so
        // handleMessage runs on the UI thread and may touch views.
        HandlerListen = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the fragment has left its activity are dropped, since
                // the dialog and Toast code needs a non-null activity.
                if (getActivity() == null) {
                    return;
                }
                try {

                    switch (msg.what) {


                        // Reply to the list request: a JSON object with an error code and the raw
                        // song objects collected by getmusicforhttp.
                        case 1:
                            JSONObject objtt = new JSONObject(msg.obj.toString());
                            int error00 = 0;
                            JSONArray arr = new JSONArray();

                            // When the code is not 0, the current rows, adapter and checks stay as
                            // they were.
                            error00 = objtt.getInt("error");

                            if (error00 == 0) {

                                arr = objtt.getJSONArray("list");
                                // A new list replaces the static one instead of clearing it, so
                                // the old adapter keeps its own reference.
                                list = new ArrayList<Song>();
                                for (int i = 0; i < arr.length(); i++) {

                                    Song song = new Song();
                                    JSONObject jsonObject2=arr.getJSONObject(i);
                                    if(jsonObject2.has("filename")){
                                        // Every ".mp3" is removed, and the name is cut to 10
                                        // characters; for example "a_long_song_name.mp3" becomes
                                        // "a_long_son".
                                        String song1=jsonObject2.getString("filename").replace(".mp3","");
                                        if(song1.length()>10){
                                            song1=song1.substring(0,10);
                                        }
                                        song.song = song1;
                                    }else{
                                        song.song = "";
                                    }
                                    if(jsonObject2.has("name")){
                                        song.singer = jsonObject2.getString("name");
                                    }else{
                                        song.singer = "";
                                    }
                                    if(jsonObject2.has("duration")){
                                        // The server value is multiplied by 1000 before
                                        // Utils.formatTime reads it; 185 becomes 185000.
                                        song.duration = jsonObject2.getInt("duration")*1000;
                                    }else{
                                        song.duration =0;
                                    }

                                    // Unlike the optional keys above, these two are required; a
                                    // missing key throws JSONException, and the rest of the reply
                                    // is skipped.
                                    song.path=jsonObject2.getString("filepath"); //文件路径
                                    song.value=jsonObject2.getInt("value");


                                    list.add(song);
                                }

                                myAdapter = new TMyAdapter(list);

                                mylist.setAdapter(myAdapter);
                                // The flags are sized to the new row count, so checkbox indexes
                                // match positions in list.
                                checks = new boolean[list.size()];
                                thrun = true;
                            }
                            break;
                        // This case expects an adapter to exist already, meaning a list must have
                        // loaded first.
                        case 2:
                            myAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            showTip(msg.obj.toString());
                            break;
                        // Shows msg.obj as text in a dialog whose only button just closes it.
                        case 4:
                            //构造对话框
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    getActivity());
                            // 对话框标题
                            alertDialog.setTitle("提示信息");
                            // 对话框消息
                            alertDialog.setMessage( msg.obj.toString());
                            // 添加按钮
                            alertDialog
                                    .setNegativeButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                // 响应事件
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            });
                            // 对话框显示
                            alertDialog.show();
                            break;
                        // Progress from an FTP delete, carrying the step text and the row position
                        // captured when the row was bound.
                        case 5:
                        {
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            int position=obj.getInt("position");
                            String Step=obj.getString("Step");
                            // The row is removed only on this exact step text; every step,
                            // including this one, is also shown as a Toast.
                            if ("文件删除成功".equals(Step)) {
                                myAdapter.delItem(position);
                                myAdapter.notifyDataSetChanged();
                            }
                            showTip(Step);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs after HandlerListen is assigned, so the worker thread's reply has a target.
        getmusicforhttp(username,Info);


        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view needs focus in touch mode to receive key events; without it the Back
        // listener below would not fire.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only ACTION_DOWN is handled, so one Back press calls exit once instead of once
                // per up and down.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        //当用户按下back键退出的逻辑
                        case KeyEvent.KEYCODE_BACK:
                            exit();
                            LogTools.loghua("按了返回键");
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        } );
    }
    //退出程序
    private void exit(){
        // Clears the loaded-state flag, then closes the hosting activity rather than only this
        // fragment.
        thrun=false;
        getActivity().finish();
    }






    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Sends the user name and Info to the musiclist endpoint on a new thread, then posts {error,
     * list} as message 1. Error is 1 when the request body cannot be built, 2 when the server's
     * own error is not 0, and 3 when the reply cannot be parsed. The method returns at once,
     * before the thread has done its work.
     */
    public static List<Song> getmusicforhttp(final String myusername,final String Info){
        final ArrayList<Song> list1 = new ArrayList<>();
        final JSONArray arry = new JSONArray();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject objoopp = new JSONObject();
                Http http = new Http();
                int error=0;
                JSONObject obj=new JSONObject();
                String myjson = null;
                try {
                    obj.accumulate("username", myusername);
                    obj.accumulate("password", 1);
                    obj.accumulate("Info", Info);

                    myjson = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.1") + ":8090/BroadCast/musiclist", obj);//http数据
                } catch (JSONException e) {
                    error=1;
                    e.printStackTrace();
                }
                // The reply has to be a JSON object with an integer "error" and, on 0, a "data"
                // array.
                try {
                    JSONObject json = new JSONObject(myjson);

                    int error0=json.getInt("error");

                    if(error0==0){


                        Song song=new Song();
                        JSONArray arry0=json.getJSONArray("data");
                        for(int i=0;i<arry0.length();i++){
                            JSONObject jsonObject2=arry0.getJSONObject(i);
                            if(jsonObject2.has("filename")){
                                song.song = jsonObject2.getString("filename");
                            }else{
                                song.song = "";
                            }
                            if(jsonObject2.has("name")){
                                song.singer = jsonObject2.getString("name");
                            }else{
                                song.singer = "";
                            }
                            if(jsonObject2.has("duration")){
                                song.duration = jsonObject2.getInt("duration");
                            }else{
                                song.duration =0;
                            }
                            // Each server object is forwarded unchanged, so the Handler reads
                            // "filename", "duration" and the other keys itself.
                            arry.put(jsonObject2);
                        }

                    }else{
                        error=2;
                    }

                } catch (JSONException e) {
                    error=3;
                    e.printStackTrace();
                }
                try {
                    objoopp.accumulate("error", error);
                    objoopp.accumulate("list", arry);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message is taken from the static Handler at the moment the request finishes,
                // so it reaches the most recently created view.
                Message msg = HandlerListen.obtainMessage();
                msg.what = 1;
                msg.obj = objoopp;
                msg.sendToTarget();

            }
        }).start();
        return list1;

    }


    /**
     * Returns the text after the last '/', for example "music/a.mp3" gives "a.mp3". A path with no
     * '/' gives null, and a path ending in '/' gives an empty string.
     */
    public String getFileName1(String pathAndName) {


        int start = pathAndName.lastIndexOf("/");
        int end = pathAndName.length();
        if (start != -1 && end != 0) {
            return pathAndName.substring(start + 1, end);//截取上一次的index+1至end所在位置
        } else {
            return null;
        }
    }

    private void showTip(final String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds Song rows to the "text" layout. Each row has a spinning icon, a checkbox that mirrors
     * ischoice and checks, and a long-press delete.
     */
    class TMyAdapter extends BaseAdapter {

        List<Song> list;
        Context context;
        private ObjectAnimator animator;


        public TMyAdapter(List<Song> list1) {
            this.list = list1;
        }

        /**
         * Sets only the flag; the rotation changes the next time getView binds the row.
         */
        public void setItemrun(final int postion, final boolean isrun) {

            list.get(postion).isrun = isrun;

        }

        public void setItemcheck(final int postion, final boolean ischeck) {
            Song entity = list.get(postion);
            entity.ischoice = ischeck;
            list.set(postion, entity);
        }

        /**
         * Shifts later rows down by one, so positions captured by rows bound earlier point one
         * place too far until the list is redrawn.
         */
        public void delItem(int postion){
            list.remove(postion);
        }

        @Override
        public int getCount() {
            return list.size();

        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Recycled views keep their Myholder in the view tag, so findViewById runs only when a row
         * view is first inflated.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Myholder myholder;

            if (view == null) {
                myholder = new Myholder();

                view = LayoutInflater.from(getContext()).inflate(R.layout.text, null);//实例化自定义布局的view对象

                myholder.checkBox = view.findViewById(R.id.checkBox3);
                myholder.iv = view.findViewById(R.id.myiv);
                myholder.t_position = view.findViewById(R.id.t_postion);
                myholder.t_song = view.findViewById(R.id.t_song);
                myholder.t_singer = view.findViewById(R.id.t_singer);
                myholder.t_duration = view.findViewById(R.id.t_duration);
                myholder.t_value = view.findViewById(R.id.value);


                view.setTag(myholder);//缓存view对象
            } else {
                myholder = (Myholder) view.getTag();//让view重新获取控件
            }


            myholder.iv.setImageResource(R.drawable.music_file);

            // A recycled holder may still own the spinning animator of the row it showed before;
            // it is cancelled before a new one is attached.
            if (myholder.animator != null) {
                myholder.animator.cancel();//行复用时停掉上一首的动画
            }
            // One full turn every 10 seconds at a constant speed, repeating without end.
            animator = ObjectAnimator.ofFloat(myholder.iv, "rotation",
                    0f, 360f);    //设置动画(作用对象，形式，值).
            myholder.animator = animator;
            animator.setDuration(10000);         //设置时长
            animator.setInterpolator(new LinearInterpolator());  //设置插值器.
            animator.setRepeatCount(ValueAnimator.INFINITE);  //重复次数设置无限次数.



            if (list.get(i).isrun) {
                animator.start();

            }else{
                // Starting and then pausing leaves an idle row's icon at 0 degrees, ready to be
                // resumed.
                animator.start();      //动画开始.
                animator.pause();
            }

            // The listener is replaced before setChecked, so a recycled checkbox records changes
            // under the new position i, and the setChecked call below writes the same value back
            // to ischoice and checks[i].
            myholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    list.get(i).ischoice = b;

                    checks[i] = b;
                }


            });
            myholder.checkBox.setChecked(list.get(i).ischoice);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With Info "1" any row can be deleted; otherwise only rows whose value is not
                    // 1 can be deleted, and for those the long press does nothing.
                    if ("1".equals(Info) || list.get(i).value != 1)
                    {
                        //构造对话框
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                getActivity());
                        // 对话框标题
                        alertDialog.setTitle("提示信息");
                        // 对话框消息
                        alertDialog.setMessage("是否删除该文件？");
                        // 按钮
                        alertDialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    // 响应事件
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        FtpUtils ftpUtils = new FtpUtils();
                                        // The path is read when the user confirms, at the same
                                        // position i that was captured when the row was bound.
                                        final String path = list.get(i).path;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Each step the FTP helper reports becomes a message
                                                // 5 with the position, so the Handler removes the
                                                // row on the UI thread.
                                                FtpUtils.DeleteFileProgressListener deleteFileProgressListener = new FtpUtils.DeleteFileProgressListener() {
                                                    @Override
                                                    public void onDeleteProgress(String step) throws JSONException {
                                                        JSONObject obj = new JSONObject();
                                                        obj.accumulate("Step", step);
                                                        obj.accumulate("position",i);
                                                        Message msg = new Message();
                                                        msg.what = 5;
                                                        msg.obj = obj;
                                                        HandlerListen.sendMessage(msg);
                                                    }
                                                };
                                                try {
                                                    // The "C:/Files" prefix is removed to form the FTP
                                                    // path; "C:/Files/music/a.mp3" becomes
                                                    // "/music/a.mp3".
                                                    String remotePath = path.replace("C:/Files", "");
                                                    ftpUtils.deleteSingleFile(remotePath, deleteFileProgressListener);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // Any exception from the delete becomes a message 3,
                                                    // shown as a Toast.
                                                    Message msg = new Message();
                                                    msg.what = 3;
                                                    msg.obj = "意外错误";
                                                    HandlerListen.sendMessage(msg);
                                                }
                                            }
                                        }).start();
                                    }
                                });
                        // 添加按钮
                        alertDialog
                                .setNegativeButton("关闭",
                                        new DialogInterface.OnClickListener() {
                                            // 响应事件
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                        // 对话框显示
                        alertDialog.show();
                        // Both branches return false, so the long press is not consumed and
                        // ordinary click handling can still follow.
                        return false;
                    }
                    else {
                        return false;
                    }
                }
            });

            myholder.t_song.setText(list.get(i).song.toString());
            myholder.t_singer.setText(list.get(i).singer.toString());
            // Rows with value 1 get the admin label, the same rows that non-admins cannot delete.
            if(list.get(i).value==1) {
                myholder.t_value.setText("管理员");
            }else{
                myholder.t_value.setText("");
            }

            String time;
            time = Utils.formatTime(list.get(i).duration);
            myholder.t_duration.setText(time);
            // Positions are shown counting from 1.
            myholder.t_position.setText((i + 1) + "");


            return view;
        }


        /**
         * Holds a row's child views and its current animator, so that a recycled row can stop the
         * animation it last started.
         */
        class Myholder {
            ObjectAnimator animator;
            ImageView iv;
            TextView t_song;
            TextView t_singer;
            TextView t_duration;
            TextView t_position;
            TextView t_value;
            CheckBox checkBox;

        }

    }

}
