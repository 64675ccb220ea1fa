/*
 * Loads a music list from an HTTP endpoint on a background thread and shows it in a swipeable
 * list, where rows can be deleted over FTP. The worker thread in getmusicforhttp posts a code 1
 * message to the static HandlerListen. The handler parses the entries into Song objects, binds
 * TMyAdapter and installs the swipe-delete and long-press-delete handlers. Each confirmed delete
 * runs FtpUtils on a new thread; its progress callback posts code 5 to remove the row and show a
 * toast, and failures post code 3. HandlerListen, list, checks and mylist are static and shared by
 * the handler, the adapter and the worker threads, so the handler must be assigned before the
 * fetch starts.
 */
package com.example.myapplication.music;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.myapplication.R;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.ftp.FtpUtils;
import com.example.myapplication.http.Http;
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
 * Implements the text and number-picker listener interfaces with empty bodies, so registering this
 * fragment as such a listener has no effect.
 */
public class frag22 extends Fragment implements TextWatcher, NumberPicker.OnValueChangeListener {
    /**
     * False while the list is loading, set true by handler code 1 once the adapter and listeners
     * are in place, and cleared again by exit().
     */
    private boolean thrun = true;
    private View view;
    private ImageView imgCancel;
    private ImageView imgSend;
    private Spinner Ettext;
    private TextView tvCancel;
    private TextView tvSend;
    private SharedPreferences pref;
    private String username;
    private String password;
    private String Info;
    private JSONArray IMEIArray;
    private CheckBox checkBoxall;
    private long pressTime = 0;
    private SeekBar sb_normal;
    private TextView vol;
    static SwipeMenuListView mylist;
    TMyAdapter myAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * Replaced wholesale each time handler code 1 succeeds; the delete dialogs and handler code 5
     * index into it by row position.
     */
    private static List<Song> list = new ArrayList<>();
    /**
     * One checked flag per row, sized when the list is built and written by each row's checkbox
     * listener.
     */
    private static boolean checks[];
    /**
     * Static so the static getmusicforhttp and the delete worker threads can post to it; it is
     * assigned in onCreateView before the fetch starts.
     */
    private static Handler HandlerListen;
    String witchnumber;
    public static int icons[] = {R.drawable.music0, R.drawable.music1, R.drawable.music2};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.music_list1, null);
        // The "UserInfo" preferences supply the user name and the Info flag that are sent with the
        // list request.
        pref = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        username = pref.getString("editUserName", null);
        password = pref.getString("password", null);
        // An Info value of "1" lets the user delete rows whose value is 1; other users can delete
        // only the remaining rows.
        Info = pref.getString("Info", null);
        pref.getString("IMEIArray", null);
        mylist = view.findViewById(R.id.mylist);

        // 列表加载完成前置为 false
        thrun = false;

        // Created without an explicit Looper, so it binds to the thread running onCreateView, the
        // main thread, and every case may touch views.
        HandlerListen = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Message codes: 1 is a fetch result, 2 refreshes the list, 3 shows a toast, 4
                    // shows a dialog, 5 reports a finished delete.
                    switch (msg.what) {
                        case 1:
                            // msg.obj is a JSONObject built by the worker thread; it is serialised
                            // and parsed again here.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            JSONArray jsonArray = new JSONArray();
                            int err;
                            err = jsonObject.getInt("error");
                            // On a non-zero error the previous list and adapter stay in place and
                            // thrun stays false.
                            if (err == 0) {
                                jsonArray = jsonObject.getJSONArray("list");
                                // A fresh list that the new adapter shares by reference, so
                                // delItem removes from both the adapter and the list the delete
                                // dialogs read.
                                list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Song song = new Song();
                                    JSONObject jObject = jsonArray.getJSONObject(i);
                                    if (jObject.has("filename")) {
                                        // Removes every ".mp3" occurrence and truncates to 10
                                        // characters, e.g. "morning_bell_long.mp3" becomes
                                        // "morning_be".
                                        String songname = jObject.getString("filename").replace(".mp3", "");
                                        if (songname.length() > 10) {
                                            songname = songname.substring(0, 10);
                                        }
                                        song.song = songname;
                                    } else {
                                        song.song = "";
                                    }
                                    if (jObject.has("name")) {
                                        song.singer = jObject.getString("name");
                                    } else {
                                        song.singer = "";
                                    }
                                    if (jObject.has("duration")) {
                                        // The server gives seconds and Utils.formatTime is passed
                                        // milliseconds, so 185 becomes 185000.
                                        song.duration = jObject.getInt("duration") * 1000;
                                    } else {
                                        song.duration = 0;
                                    }

                                    // Unlike the optional fields, filepath and value are required.
                                    // A missing one throws JSONException, which the outer catch
                                    // swallows, so the adapter is never set for that response.
                                    song.path = jObject.getString("filepath");
                                    // A value of 1 marks a row that shows the admin label and is
                                    // deletable only when Info is "1".
                                    song.value = jObject.getInt("value");
                                    list.add(song);
                                }

                                // The adapter and all list listeners are built again on every
                                // successful fetch, each time replacing the ones set before.
                                myAdapter = new TMyAdapter(list);
                                mylist.setAdapter(myAdapter);
                                // The swipe menu holds a single red delete item, which becomes
                                // index 0 in onMenuItemClick.
                                SwipeMenuCreator creator = new SwipeMenuCreator() {
                                    @Override
                                    public void create(SwipeMenu menu) {
                                        // create "delete" item
                                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                                getContext());
                                        // set item background
                                        deleteItem.setBackground(R.color.color_red);
                                        // set item title
                                        deleteItem.setTitle("删除");
                                        // set item title color
                                        deleteItem.setTitleColor(Color.WHITE);
                                        // set item title fontsize
                                        deleteItem.setTitleSize(16);
                                        // set item width
                                        deleteItem.setWidth(200);
                                        // add to menu
                                        menu.addMenuItem(deleteItem);
                                    }
                                };

                                mylist.setMenuCreator(creator);

                                // Only a left swipe reveals the delete item.
                                mylist.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

                                mylist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                                        switch (index) {
                                            case 0:
                                                // Asks for confirmation only when the user has the
                                                // Info flag "1" or the row is not a value-1 row;
                                                // otherwise the swipe does nothing.
                                                if ("1".equals(Info) || !(list.get(position).value == 1)) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                    builder.setTitle("提示信息");
                                                    builder.setMessage("是否删除该文件？");
                                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            FtpUtils ftpUtils = new FtpUtils();
                                                            // The path and position are captured when the user
                                                            // confirms. By the time code 5 arrives, the position
                                                            // is used as an index into whatever the list then
                                                            // holds.
                                                            String path = list.get(position).path;
                                                            // The FTP delete runs on its own thread so the
                                                            // dialog callback returns at once; results come back
                                                            // through HandlerListen because views may only be
                                                            // changed on the main thread.
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Wraps the delete result text and the row position
                                                                    // into JSON and posts code 5. Code 5 removes the row
                                                                    // and toasts the text whatever that text says.
                                                                    FtpUtils.DeleteFileProgressListener deleteFileProgressListener = new FtpUtils.DeleteFileProgressListener() {
                                                                        @Override
                                                                        public void onDeleteProgress(String deleteResult) throws JSONException {
                                                                            JSONObject jsonObject = new JSONObject();
                                                                            jsonObject.accumulate("Step", deleteResult);
                                                                            jsonObject.accumulate("position", position);
                                                                            Message message = new Message();
                                                                            message.what = 5;
                                                                            message.obj = jsonObject;
                                                                            HandlerListen.sendMessage(message);
                                                                        }
                                                                    };
                                                                    try {
                                                                        // Strips the "C:/Files" prefix from the stored path
                                                                        // to get the remote path, e.g.
                                                                        // "C:/Files/music/a.mp3" becomes "/music/a.mp3".
                                                                        String newPath = path.replace("C:/Files", "");
                                                                        ftpUtils.deleteSingleFile(newPath, deleteFileProgressListener);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        Message message = new Message();
                                                                        message.what = 3;
                                                                        message.obj = "意外错误";
                                                                        HandlerListen.sendMessage(message);
                                                                    }

                                                                }
                                                            }).start();

                                                        }
                                                    });
                                                    // The close button has an empty handler; the dialog
                                                    // dismisses itself.
                                                    builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    });
                                                    builder.show();

                                                }

                                                break;
                                        }
                                        // false : close the menu; true : not close the menu
                                        return false;
                                    }
                                });

                                // A long press offers the same permission check, confirmation
                                // dialog and threaded FTP delete as the swipe menu.
                                mylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                        if ("1".equals(Info) || !(list.get(position).value == 1)) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setTitle("提示信息");
                                            builder.setMessage("是否删除该文件？");
                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    FtpUtils ftpUtils = new FtpUtils();
                                                    String path = list.get(position).path;
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            FtpUtils.DeleteFileProgressListener deleteFileProgressListener = new FtpUtils.DeleteFileProgressListener() {
                                                                @Override
                                                                public void onDeleteProgress(String deleteResult) throws JSONException {
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    jsonObject.accumulate("Step", deleteResult);
                                                                    jsonObject.accumulate("position", position);
                                                                    Message message = new Message();
                                                                    message.what = 5;
                                                                    message.obj = jsonObject;
                                                                    HandlerListen.sendMessage(message);
                                                                }
                                                            };
                                                            try {
                                                                String newPath = path.replace("C:/Files", "");
                                                                ftpUtils.deleteSingleFile(newPath, deleteFileProgressListener);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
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
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            builder.show();
                                        }

                                        // Returning false leaves the long-press event unconsumed.
                                        return false;
                                    }
                                });

                                // checks is sized to the freshly built list so the checkbox
                                // listeners in getView index inside it; thrun then marks the load
                                // as finished.
                                checks = new boolean[list.size()];
                                thrun = true;
                            }
                            break;
                        case 2:
                            // Code 2 assumes code 1 has already created myAdapter.
                            myAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            showTip(msg.obj.toString());
                            break;
                        case 4:
                            // Code 4 shows the message text in a dialog whose only button just
                            // closes it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // 2. 指定标题（可选）
                            builder.setTitle("提示信息");
                            builder.setMessage(msg.obj.toString());
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                            break;
                        case 5:
                            JSONObject jsonObject2 = new JSONObject(msg.obj.toString());
                            int position = jsonObject2.getInt("position");
                            String step = jsonObject2.getString("Step");
                            // Removes the row from the list the adapter shares, then redraws, so
                            // the rows after it move up one position.
                            myAdapter.delItem(position);
                            myAdapter.notifyDataSetChanged();
                            ToastParams params = new ToastParams();
                            params.text = step;
                            // Every delete result is shown with the error toast layout, whatever
                            // the result text says.
                            params.style = new CustomToastStyle(R.layout.toast_error);//自定义Style
                            Toaster.show(params);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        // Started only after HandlerListen is assigned, because the worker thread posts its result
        // there.
        getmusicforhttp(username, Info);

        return view;
    }


    /**
     * Maps seek bar progress 0, 1 and 2 to the low, medium and high volume labels; any other
     * progress leaves the label unchanged.
     */
    private void bindViews() {
        sb_normal = view.findViewById(R.id.seekBar);
        vol = view.findViewById(R.id.Volume);

        sb_normal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    vol.setText("音量:低");
                }
                if (progress == 1) {
                    vol.setText("音量:中");
                }
                if (progress == 2) {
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

    /**
     * Snaps the seek bar to the nearest multiple of 25 using thresholds at 13, 38, 63 and 88, e.g.
     * 40 becomes 50, 12 becomes 0 and 87 becomes 75.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progressValue = seekBar.getProgress(); // 拖动条当前进度
        if (progressValue < 13) {
            seekBar.setProgress(0);
        } else if (progressValue >= 13 && progressValue < 38) {
            seekBar.setProgress(25);
        } else if (progressValue >= 38 && progressValue < 63) {
            seekBar.setProgress(50);
        } else if (progressValue >= 63 && progressValue < 88) {
            seekBar.setProgress(75);
        } else if (progressValue >= 88) {
            seekBar.setProgress(100);
        }
    }

    private void changeRed() {
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused to receive key events, otherwise the back key
        // would not reach the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN runs exit once per press; the matching ACTION_UP
                // falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        exit();
                        LogTools.loghua("按了返回键");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clears the loading flag and finishes the whole host activity, not just this fragment.
     */
    private void exit() {
        thrun = false;
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns a new empty list at once; the fetched entries reach the UI only through
     * HandlerListen as code 1 with {"error": code, "list": entries}. Error code 0 means success, 1
     * a failure building the request, 2 a non-zero server error and 3 a response that could not be
     * parsed.
     */
    public static List<Song> getmusicforhttp(String myusername, String Info) {
        List<Song> list = new ArrayList<>();
        JSONArray arry = new JSONArray();
        final String regexUrl = "http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/musiclist";
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject2 = new JSONObject();
                Http http = new Http();
                JSONObject jsonObject = new JSONObject();
                String GetSingleCabCollect = null;
                int errmsg = 0;
                try {
                    jsonObject.accumulate("username", myusername);
                    jsonObject.accumulate("password", 1);
                    jsonObject.accumulate("Info", Info);
                    // A blocking HTTP call, which is why it runs on this worker thread.
                    GetSingleCabCollect = http.GetSingleCabCollect(regexUrl, jsonObject);


                } catch (JSONException e) {
                    e.printStackTrace();
                    errmsg = 1;
                }
                JSONObject jsonStatus;
                try {

                    // Parse failures of the response, including a missing "error" or "data" field,
                    // set error code 3.
                    jsonStatus = new JSONObject(GetSingleCabCollect);
                    int resulterr;

                    resulterr = jsonStatus.getInt("error");
                    if (resulterr != 0) {
                        errmsg = 2;
                    } else {
                        Song song = new Song();
                        JSONArray jArray = jsonStatus.getJSONArray("data");

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObject = jArray.getJSONObject(i);

                            if (jObject.has("filename")) {
                                song.song = jObject.getString("filename");
                            } else {
                                song.song = "";
                            }

                            if (jObject.has("name")) {
                                song.singer = jObject.getString("name");
                            } else {
                                song.singer = "";
                            }
                            if (jObject.has("duration")) {
                                song.duration = jObject.getInt("duration");
                            } else {
                                song.duration = 0;
                            }
                            // The raw entry objects are forwarded unchanged; the handler turns
                            // them into Song objects.
                            arry.put(jObject);
                        }

                    }

                } catch (JSONException e) {
                    errmsg = 3;
                    e.printStackTrace();
                }
                try {
                    // Even on error, the possibly partial array is sent; the handler uses the
                    // error code to decide whether to ignore it.
                    jsonObject2.accumulate("error", errmsg);
                    jsonObject2.accumulate("list", arry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // obtainMessage takes a pooled Message already targeted at HandlerListen, so
                // sendToTarget delivers it to the main thread.
                Message msg = HandlerListen.obtainMessage();
                msg.what = 1;    // 区分消息的标志，更新UI要用
                msg.obj = jsonObject2;
                msg.sendToTarget();                // 发送消息
            }
        }).start();

        return list;
    }

    /**
     * Adapter over the shared song list; each row view keeps a holder with its own rotating-icon
     * animator.
     */
    class TMyAdapter extends BaseAdapter {
        Context context;
        List<Song> list;
        private ObjectAnimator animator;

        public TMyAdapter(List<Song> list) {
            this.list = list;
        }

        /**
         * Sets the flag that getView reads to decide whether the row's icon keeps spinning.
         */
        public void setItemrun(int position, boolean isrun) {
            list.get(position).isrun = isrun;
        }

        /**
         * Writes the choice flag on the Song and puts the same object back at its index.
         */
        public void setItemcheck(int position, boolean ischoice) {
            Song v = list.get(position);
            v.ischoice = ischoice;
            list.set(position, v);
        }

        /**
         * Shifts every later row down by one; the caller must call notifyDataSetChanged, as
         * handler code 5 does.
         */
        public void delItem(int position) {
            list.remove(position);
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
        public long getItemId(int position) {
            // Ids are plain positions, so they change after a deletion.
            return position;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup parent) {
            View view;
            Myholder myholder;
            // Without a recycled view, a new row is inflated and its child views are cached in a
            // holder stored as the view's tag.
            if (v == null) {
                myholder = new Myholder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.text, null);
                myholder.checkBox = view.findViewById(R.id.checkBox3);
                myholder.iv = view.findViewById(R.id.myiv);
                myholder.t_position = view.findViewById(R.id.t_postion);
                myholder.t_song = view.findViewById(R.id.t_song);
                myholder.t_singer = view.findViewById(R.id.t_singer);
                myholder.t_duration = view.findViewById(R.id.t_duration);
                myholder.t_value = view.findViewById(R.id.value);
                view.setTag(myholder);
            } else {
                view = v;
                myholder = (Myholder) v.getTag();
            }

            // 旋转动画：播放中转动，否则暂停
            myholder.iv.setImageResource(R.drawable.music_file);
            // A recycled row still carries the previous song's animator, which is cancelled before
            // a new one is made.
            if (myholder.animator != null) {
                myholder.animator.cancel();//行复用时停掉上一首的动画
            }
            // One full turn every 10 seconds, linear and repeating; rows not marked running are
            // started and paused at once, so they stay at the starting angle.
            animator = ObjectAnimator.ofFloat(myholder.iv, "rotation", 0f, 360f);
            myholder.animator = animator;
            animator.setDuration(10000); //设置动画时间
            animator.setInterpolator(new LinearInterpolator()); // 动画时间线性渐变
            animator.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环动画
            if (list.get(pos).isrun) {
                animator.start();
            } else {
                animator.start();
                animator.pause(); //暂停动画
            }


            // The listener is replaced before setChecked below, so the call updates this row's
            // position and not the position of the row the view last showed.
            myholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    list.get(pos).ischoice = isChecked;
                    // Relies on checks having at least as many slots as the list has rows.
                    checks[pos] = isChecked;
                }
            });
            myholder.checkBox.setChecked(list.get(pos).ischoice);
            myholder.t_song.setText(list.get(pos).song.toString());
            myholder.t_singer.setText(list.get(pos).singer.toString());
            if (list.get(pos).value == 1) {
                myholder.t_value.setText("管理员");
            } else {
                myholder.t_value.setText("");
            }
            // duration is in milliseconds, as converted by handler code 1.
            String duration = Utils.formatTime(list.get(pos).duration);
            myholder.t_duration.setText(duration);
            // Displayed row numbers start at 1.
            myholder.t_position.setText(pos + 1 + "");

            return view;
        }

        /**
         * Caches a row's child views and its animator so recycled rows skip findViewById and can
         * stop old animations.
         */
        class Myholder {
            ObjectAnimator animator;
            CheckBox checkBox;
            ImageView iv;
            TextView t_position;
            TextView t_song;
            TextView t_singer;
            TextView t_duration;
            TextView t_value;
        }
    }

    /**
     * Resets the player, sets the new source and prepares it asynchronously; playback begins in
     * the onPrepared callback, not in this method.
     */
    public void play(String path) {
        try {
            mediaPlayer.reset();//把各项参数恢复到初始状态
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

    /**
     * Returns the text after the last '/', e.g. "music/a/song.mp3" gives "song.mp3". A path
     * without '/' gives null, and a trailing '/' gives an empty string.
     */
    public String getFileName1(String pathandname) {
        //从路径中获取
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();
        if (start != -1 && end != 0) {
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }
    }

    /**
     * Shows a short toast in the host activity; handler code 3 uses it for error text.
     */
    private void showTip(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


}
