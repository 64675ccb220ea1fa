/*
 * Lets the user pick an audio file, checks that it is an mp3 of at most 20 MB with no spaces in
 * its path, and uploads it under the user's Music folder. Picking stores the path, byte size and a
 * validity flag. The upload button then starts a worker thread that looks for the same name on the
 * server. The result returns through the static handler, which may ask for confirmation before
 * Uploadtoserver uploads on another thread. That thread then submits a server task and reports
 * progress or failure back through the same handler, so a file must be picked and pass the checks
 * before upload does anything.
 */
package com.example.myapplication.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.myapplication.R;
import com.example.myapplication.Tool.ContentUriUtil;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.Tool.UploadFileUtils;
import com.example.myapplication.ftp.FtpUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag3 extends Fragment {
    private ImageView mp3;
    private String Info, pwd, username, myusername;
    /**
     * Replaced on every onCreateView; worker threads post to whichever handler was created last,
     * and this is their only route back to the views.
     */
    private static Handler HandlerListen;
    private SharedPreferences pref;
    List<Song> list;
    ListView mylist;
    TextView tv;
    private View view;
    /**
     * Absolute file path from the most recent pick; both the duplicate check and the upload read
     * it.
     */
    private String path;
    private ImageView upload;
    private MediaPlayer mediaPlayer ;
    private ProgressBar tv_global_broadcast;
    /**
     * Gates the upload button: true only when the latest accepted pick passed every check in
     * onActivityResult.
     */
    private boolean ismp3 = false;
    /**
     * Size of the chosen file in bytes, later used as the denominator of upload progress.
     */
    private long width;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        {
            view = inflater.inflate(R.layout.musicadd, null);
            mp3 = view.findViewById(R.id.imageaddmp3);
            tv = view.findViewById(R.id.tv_file);
            upload = view.findViewById(R.id.bt_upload);
            pref = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            username = pref.getString("editUserName", null);

            //创建一个MediaPlayer对象
            mediaPlayer = new MediaPlayer();
            tv_global_broadcast = view.findViewById(R.id.tv_global_upload);
            // A no-argument Handler binds to the looper of the creating thread, the main thread
            // here, so handleMessage may touch views; codes are 1 for the duplicate check result,
            // 3 for progress and 4 for a failure text.
            HandlerListen = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:     //判断服务器有没有相同名字的文件 如果没有则复制到服务器
                            JSONObject resultobj = null;
                            int errorn = 0;
                            try {
                                // For codes 1 and 3 msg.obj is a JSONObject, so it is turned into
                                // text and parsed again.
                                resultobj = new JSONObject(msg.obj.toString());
                                errorn = resultobj.getInt("error");
                                // error is 1 when a file with the same upload name already exists
                                // in the user's Music folder; confirming uploads anyway, and
                                // closing drops the upload.
                                if (errorn != 0) {  //有相同文件，继续上传？
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                    dialog.setTitle("提示信息");
                                    dialog.setMessage("发现服务器有相同文件是否继续上传？");
                                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            //执行操作 ，文件上传
                                            Uploadtoserver();


                                        }
                                    });
                                    dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    dialog.show();

                                } else {  //无相同文件
                                    Uploadtoserver();    //向服务器上传

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 4:
                            // For code 4 msg.obj is a plain String shown both in the label and as
                            // a toast.
                            tv.setText(msg.obj.toString());
                            showTip(msg.obj.toString());
                            tv_global_broadcast.setProgress(0);  //进度条置为0
                            tv_global_broadcast.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            JSONObject resultobj1 = null;
                            double pro = 0;
                            try {
                                resultobj1 = new JSONObject(msg.obj.toString());
                                // pro arrives as a double such as 57.0 and getInt reads it as 57.
                                pro = resultobj1.getInt("pro");

                                int probar = new Double(pro).intValue();

                                tv_global_broadcast.setVisibility(View.VISIBLE);
                                tv_global_broadcast.setProgress(probar);
                                tv.setText("正在上传" + probar + "%");
                                tv.setVisibility(View.VISIBLE);
                                // Worker progress is capped at 99, so 100 only arrives once the
                                // upload and the server task have both succeeded, and the success
                                // toast appears just then.
                                if (probar == 100) {    //上传写完毕 设为隐藏
                                    tv.setText("已保存音乐列表中");
                                    ToastParams params = new ToastParams();
                                    params.text = "文件上传成功";
                                    params.style = new CustomToastStyle(R.layout.toast_success); //自定义成功提示框
                                    Toaster.show(params);
                                    tv_global_broadcast.setProgress(0);  //进度条置为0
                                    tv_global_broadcast.setVisibility(View.INVISIBLE);
                                }

                                LogTools.loghua(probar + "");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because the view fields are assigned in onCreateView, which
        // runs first.
        mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when MyUtils.isInvalidClick rejects this tap for the view with a
                // 300 ms window.
                if (MyUtils.isInvalidClick(v, 300L)) {
                    return;
                }
                pickFile(v);

            }

        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtils.isInvalidClick(v, 300L)) {
                    return;
                }
                if (ismp3) { //判断已经选择了mp3文件

                    // The file list comes from the network, so the duplicate check runs off the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isfind = false;
                            String pid = uploadName();
                            String[] getlistdata = UploadFileUtils.Getlist(username, "Music");
                            // A null list counts as no duplicate and the upload proceeds without a
                            // dialog.
                            if (getlistdata != null) {
                                for (int i = 0; i < getlistdata.length; i++) {
                                    String filepath = getlistdata[i];
                                    // Strips the folder prefix so entries compare with the bare
                                    // upload name, e.g. "/u1/Music/song.mp3" becomes "song.mp3".
                                    filepath = filepath.replace("/" + username + "/" + "Music" + "/", "");
                                    if (filepath.equals(pid)) {
                                        isfind = true;
                                        break;
                                    }

                                }
                            }
                            {

                                Message message = new Message();
                                message.what = 1;
                                //传回其他信息
                                JSONObject alarmobject = new JSONObject();
                                try {
                                    // Encodes the lookup as error 1 for found and 0 for not found,
                                    // the form case 1 of the handler reads.
                                    alarmobject.accumulate("error", isfind ? 1 : 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                message.obj = alarmobject;
                                HandlerListen.sendMessage(message);


                            }

                        }
                    }).start();
                } else {
                    showTip("请选择mp3文件");
                }
            }

        });
    }

    //服务器上存的文件名：超过 20 个字符时截成 17 个再加 .mp3
    private String uploadName() {
        // Name after the last slash, extension included; e.g. a 25-character name becomes its
        // first 17 characters plus ".mp3", 21 in all. The duplicate check and the upload both call
        // this, so they use the same name.
        String pid = getFileName1(path);
        if (pid.length() > 20) {
            pid = pid.substring(0, 17) + ".mp3";
        }
        return pid;
    }

    private void Uploadtoserver() {
        // Captures the size at the start so every progress callback of this upload divides by the
        // same total.
        final long totalsize = width;
        myusername = pref.getString("editUserName", null);
        pwd = pref.getString("password", null);
        Info = pref.getString("Info", null);
        // Only the password goes through Uri.encode; username and Info are appended as they are.
        final String getLightJson = "&password=" + Uri.encode(pwd) + "&username=" + myusername + "&CMD=2" + "&otherusername=" + Info;

        new Thread(new Runnable() {
            @Override
            public void run() {
                FtpUtils.UploadProgressListener listener = new FtpUtils.UploadProgressListener() {
                    @Override
                    public void onUploadProgress(String currentStep, long uploadSize, File file) {
                        Message message = new Message();
                        message.what = 3;

                        JSONObject alarmobject = new JSONObject();
                        try {
                            // Integer percentage capped at 99, e.g. 3,000,000 of 4,000,000 bytes
                            // gives 75; the final 100 is sent only after the server task is
                            // accepted.
                            double pro = Math.min(99, uploadSize * 100 / totalsize);
                            alarmobject.accumulate("pro", pro);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        message.obj = alarmobject;
                        HandlerListen.sendMessage(message);

                    }
                };
                String pid = uploadName();
                // Success is recognised only by the exact return text "上传成功"; any other value
                // skips the server steps below.
                String ret = UploadFileUtils.uploadfile("ftpadmin", "FTP_PASSWORD", "Music", pid, path,
                        listener, username);
                int errorn = 0;
                if ("上传成功".equals(ret)) {
                    JSONArray jsondata = new JSONArray();
                    JSONArray  arraybroadcast = new JSONArray();
                    Http http = new Http();
                    String strJson = http.getJsonParent(getLightJson, "http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Devlist?");
                    // A JSON or null failure while reading the device list is caught and printed,
                    // so it never changes errorn.
                    try {
                        JSONObject result = new JSONObject(strJson);
                        jsondata = result.getJSONArray("data");
                        for (int i = 0; i < jsondata.length(); i++) {
                            JSONObject value = jsondata.getJSONObject(i);
                            arraybroadcast.put(i, value.get("IMEI"));

                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();

                    }
                    // Same path format that the duplicate check strips, so the task refers to the
                    // file just uploaded.
                    String wokepath = "/" + username + "/Music/" + pid;

                    JSONArray runtaskgroup = new JSONArray();
                    JSONObject runtask = new JSONObject();
                    // Builds the task body {"username": ..., "taskarry": [path], "localconver":
                    // 0}.
                    try {

                        runtaskgroup.put(0, wokepath);
                        runtask.accumulate("username", username);
                        runtask.accumulate("taskarry", runtaskgroup);
                        runtask.accumulate("localconver", 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Result codes: 2 when there is no reply, 3 when the reply's errorn is
                    // nonzero, 4 when the reply cannot be parsed.
                    String s = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Ffmpegtask", runtask);
                    if (s == null) {
                        errorn = 2; //服务器无响应
                    } else {
                        try {
                            JSONObject result = new JSONObject(s);
                            int error = result.getInt("errorn");
                            if (error != 0) {  //服务器回复任务下发失败
                                errorn = 3;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorn = 4;
                        }

                    }

                }

                // Both the upload and the server task must succeed before the handler gets
                // progress 100 and shows success.
                if ("上传成功".equals(ret) && errorn == 0) {

                    //队列也成功
                    Message message = new Message();
                    message.what = 3;

                    JSONObject alarmobject = new JSONObject();
                    try {
                        alarmobject.accumulate("pro", 100.0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message.obj = alarmobject;
                    HandlerListen.sendMessage(message);

                } else { //发送上传结果

                    Message message = new Message();
                    message.what = 4;
                    // When the upload itself failed, errorn is still 0 and the upload's own text
                    // is shown; when only the task step failed, a generic failure text is shown.
                    message.obj = errorn == 0 ? ret : "文件上传失败";
                    HandlerListen.sendMessage(message);

                }

            }
        }).start();
    }

    //字符串转Base64
    public static String strConvertBase(String str) {
        // Encodes the string's bytes in the platform default charset; null input gives null.
        if (str != null) {
            Base64.Encoder encoder = Base64.getEncoder();
            return encoder.encodeToString(str.getBytes());
        }
        return null;
    }

    //Base64转字符串（GBK）
    public static String baseConvertStr(String str) {
        String data = "";
        if (str != null) {
            try {
                Base64.Decoder decoder = Base64.getDecoder();
                // Decoded bytes are read as GBK; an IllegalArgumentException from malformed Base64
                // is not caught here.
                data = new String(decoder.decode(str.getBytes()), "GBK");
                return data;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;


    }

    public void pickFile(View v) {
        // Opens the system picker for openable audio content; onActivityResult handles the reply
        // without checking request code 1.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");//选择音频
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick leaves the earlier path and flag as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = ContentUriUtil.getPath(getActivity(), uri);
            tv.setText(path);
            // Checks run only above KitKat; on older versions the path is shown but path, size and
            // the flag stay unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // Stored before validation, so a rejected file still replaces the earlier path
                // while ismp3 is set to false.
                this.path = path;
                File file = new File(path);
                width = file.length(); //音频文件大小

                double MB = 1024 * 1024;
                // E.g. 5,242,880 bytes divided by 1,048,576 gives 5.0 MB.
                double filemb = width / MB;   //音频大小转换为M
                // Only sizes strictly over 20 MB are rejected; exactly 20 MB passes.
                if (filemb > 20) {
                    tv.setText("文件超过20M,请重新选择");
                    ismp3 = false;
                    showTip("文件超过20M,请重新选择");
                    return;
                }
                // The comparison is case-sensitive, so a path ending in "MP3" is rejected.
                String mp3type = this.path.substring(this.path.length() - 3, this.path.length());  //获取字符串最后三个字符
                if (!"mp3".equals(mp3type)) {
                    tv.setText("请选择mp3文件");
                    ismp3 = false;
                    showTip("不是mp3文件");
                    return;
                }
                if (this.path.contains(" ")) {   //判断文件中是否有空格
                    tv.setText("请重新选择文件或更改文件名");
                    ismp3 = false;
                    showTip("选择文件不能包含空格");
                    return;
                }

                tv.setText("2");
                Utils.formatTime(0);//时间转化
                String fname = getFileName(path);  //名称
                // The name is shortened to 10 characters for display only; the upload name comes
                // from uploadName.
                if (fname.length() > 10) {
                    fname = fname.substring(0, 10);
                }
                BigDecimal big = new BigDecimal(filemb);
                // Rounds half up to two decimals for display, e.g. 3.14159 becomes 3.14.
                double filemb1 = big.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tv.setText("音乐名称：" + fname + "\n" + "文件大小：" + filemb1 + "MB");
                ismp3 = true;


            }

        }

    }

    public String getFileName(String pathandName) {
        // Text between the last slash and the last dot, e.g. "/a/b/song.mp3" gives "song"; null
        // when either character is missing.
        int start = pathandName.lastIndexOf("/");
        int end = pathandName.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return pathandName.substring(start + 1, end);
        } else {
            return null;
        }

    }

    public String getFileName1(String pathandName) {
        // Everything after the last slash, e.g. "/a/b/song.mp3" gives "song.mp3"; null when there
        // is no slash, since length cannot be 0 once a slash is found.
        int start = pathandName.lastIndexOf("/");
        int end = pathandName.length();
        if (start != -1 && end != 0) {
            return pathandName.substring(start + 1, end);
        } else {
            return null;
        }

    }

    private void showTip(String text) {
        // Shows a short toast using the hosting activity as context.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

}
