/*
 * Records 16-bit mono PCM at 44100 Hz into a file, then lets the user play it back, upload it, and
 * broadcast it to the devices stored in preferences. Clicks start and stop worker threads. Worker
 * threads for recording, playback, upload and HTTP publishing report back through the main-thread
 * handler using message codes 1 to 6. The flags isRecording, Beginbuttonstate and isPlaying are
 * shared by the UI thread, the repeating timer and those workers; setting a flag false is what
 * ends a worker's loop. The expected order is: start recording, stop it (the recorder thread then
 * sends the saved message that enables preview and upload), upload (a 100% result sets sendflag),
 * and only then send the broadcast.
 */
package com.example.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.myapplication.Tool.CustomDialog;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.Tool.OpenJurisdiction;
import com.example.myapplication.Tool.PCMAndWAV;
import com.example.myapplication.Tool.Pcm2WavUtil;
import com.example.myapplication.Tool.UploadFileUtils;
import com.example.myapplication.Tool.WavUtils;
import com.example.myapplication.ftp.FtpUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.DialogUtils;
import com.example.myapplication.view.WaveView;
import com.example.myapplication.utils.ConstantUtils;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDialog extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private TextView tvCancel;
    private TextView tvSend;
    private ImageView imgCancel;
    private ImageView imgSend;
    private LinearLayout llCancel;
    private TextView tvRecording;
    private TextView tvStartRecording;
    private TextView tv_stop_record;
    private TextView try_lis;
    private TextView btnRecord;
    private LinearLayout llSend;

    private WaveView waveView;
    private TextView tvRecordTime;
    private TextView ext;
    private  TextView start_upload;

    private long pressTime = 0;

    /**
     * Filled in by RecordPlayThread with AudioRecord's minimum buffer size; it also sets the size
     * of each read chunk.
     */
    private int bufferSize = 0;
    /**
     * Elapsed recording time in ms; the timer adds 1000 per tick, but only while recording and not
     * paused.
     */
    private long currentMilliseconds=0;//记录录音时长
    /**
     * Playback countdown in ms; it starts from totalmil and the timer lowers it while isPlaying is
     * true.
     */
    private long currentplayMilliseconds=0;//记录录音时长

    /**
     * Recording length captured when recording stops; each preview restarts its countdown from
     * this value.
     */
    private long totalmil=0;//记录录音时长

    /**
     * Loop condition for RecordPlayThread; clearing it on stop or exit lets the thread close the
     * file and send message 1.
     */
    private boolean isRecording = false;
    /**
     * 0 means capturing and 1 means paused; while it is 1 the recorder keeps reading but discards
     * the data, and the timer stops counting.
     */
    private int Beginbuttonstate=0;
    private ProgressBar Pro_global_broadcast;

    private SharedPreferences pref;
    private SharedPreferences.Editor  editor;
    private String myusername;
    private String pwd;
    private String Info;
    /**
     * Device identifiers loaded by Initialuser; each entry gets its own MQTT topic in every
     * publish batch.
     */
    private  JSONArray IMEIArray;
    private  Spinner Ettext;
    /**
     * A one-second CountDownTimer that restarts itself from onFinish, so it keeps ticking until
     * onDestroy cancels it.
     */
    private TimeCount time = new TimeCount(1000, 1000);
    private boolean issaved=false;
    private boolean isPlaying =false;
    /**
     * This sample rate, channel mask and encoding are shared by AudioRecord, AudioTrack and the
     * WAV header built in makeFile.
     */
    private int frequence = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;//单声道
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Local path of the raw PCM file; it is written by the recorder, read by playback and uploaded
     * by Uploadtoserver.
     */
    private String filePath = null;
    private String filePathout = null;
    String filewav = null;
    private String fileoutname = null;

    /**
     * Remote file name; it is used both as the FTP target name and inside the path sent to the
     * conversion task.
     */
    private String filename = null;

    private File fpath;

    private File audioFile;

    /**
     * Text of the selected spinner item; the send handler parses it as an int for the play
     * command's circle field.
     */
    String witchnumber;
    /**
     * Set true only when the upload handler reaches 100%; until then the send button refuses to
     * broadcast.
     */
    private boolean sendflag =false;

    /**
     * Host for the MQTT batch-publish HTTP endpoint on port 8081, used by both the stop and the
     * play commands.
     */
    private static String address=ConstantUtils.host("203.0.113.1");
    /**
     * Created while the activity is built on the main thread, so Runnables posted to it from the
     * recorder thread update waveView on the UI thread.
     */
    final Handler cwjHandler = new Handler();

    private Pcm2WavUtil pcmToWavUtil = new Pcm2WavUtil();

    private PCMAndWAV pCMAndWAV = new PCMAndWAV();
    /**
     * One request code shared by the all-files-access settings intent and the runtime storage
     * permission request.
     */
    private static final int REQUEST_CODE = 0x400;

    /**
     * Runs on the main thread and is the only place worker results touch views. Codes: 1 recording
     * saved, 2 playback ended, 3 upload progress, 4 upload failure, 5 success toast, 6
     * error-styled toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogTools.loghua(msg.toString());
            LogTools.loghua(msg.obj+"");
            try {
                switch (msg.what) {
                    case 1:
                        // Preview and upload become usable only once the recorder thread confirms
                        // the file was closed with saved == 1.
                        if (new JSONObject(msg.obj.toString()).getInt("saved") == 1) {
                            issaved=true;
                            try_lis.setTextColor(getResources().getColor(R.color.white));
                            start_upload.setVisibility(View.VISIBLE);
                            start_upload.setEnabled(true);
                            try_lis.setEnabled(true);
                        }
                        else {
                            issaved=false;
                        }
                        break;
                    case 2:
                        // Sent by PlayThread after the stream is stopped, including when the loop
                        // ended early because isPlaying was cleared.
                        if(new JSONObject(msg.obj.toString()).getInt("playstate")==1)
                        {
                            isPlaying=false;
                            tvRecording.setText("试听结束请上传文件");
                            tvRecording.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:

                        // getInt truncates the double put by the upload listener. For example,
                        // 512000 of 1024000 bytes gives 50.0, which becomes 50 and shows as 50%.
                        double pro = new JSONObject(msg.obj.toString()).getInt("pro");
                        int pro_g = new Double(pro).intValue();
                        Pro_global_broadcast.setVisibility(View.VISIBLE);
                        Pro_global_broadcast.setProgress(pro_g);
                        tvRecording.setText("正在上传" + pro_g + "%");
                        tvRecording.setVisibility(View.VISIBLE);
                        // The listener caps its values at 99, so 100 arrives only from the final
                        // success message, sent after both the FTP upload and the conversion
                        // request succeed.
                        if (pro_g == 100) {
                            tvRecording.setText("上传完成");
                            ToastParams params = new ToastParams();
                            params.text = "文件上传完成";
                            params.style = new CustomToastStyle(R.layout.toast_success);
                            Toaster.show(params);
                            Pro_global_broadcast.setProgress(0);
                            Pro_global_broadcast.setVisibility(View.INVISIBLE);
                            // This unlocks the send button; a new recording does not reset it.
                            sendflag=true;
                        }
                        LogTools.loghua(pro_g+"");

                        break;
                    // Carries either the upload's own result text or a generic failure string; it
                    // resets the progress bar so a retry starts from zero.
                    case 4:
                        Pro_global_broadcast.setProgress(0);
                        Pro_global_broadcast.setVisibility(View.INVISIBLE);
                        tvRecording.setText(msg.obj.toString());
                        showTip(msg.obj.toString());
                        break;
                    case 5:
                        ToastParams params = new ToastParams();
                        params.text = msg.obj.toString();
                        params.style = new CustomToastStyle(R.layout.toast_success);
                        Toaster.show(params);
                        break;

                    // The stop-broadcast thread always reports through this error-styled toast,
                    // whether the outcome text is success or failure.
                    case 6:
                        ToastParams params1 = new ToastParams();
                        params1.text = msg.obj.toString();
                        params1.style = new CustomToastStyle(R.layout.toast_error);
                        Toaster.show(params1);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OpenJurisdiction.open runs before any view lookup.
        setContentView(R.layout.activity_record_dialog);
        OpenJurisdiction openJurisdiction=new OpenJurisdiction();
        openJurisdiction.open(this);

        ext = findViewById(R.id.ext);
        tvRecording = findViewById(R.id.tv_recording);
        tvRecordTime = findViewById(R.id.tv_record_time);
        tvStartRecording = findViewById(R.id.tv_start_recording);

        waveView = findViewById(R.id.wave_view);
        llSend = findViewById(R.id.ll_send);
        llCancel = findViewById(R.id.ll_cancel);
        imgCancel = findViewById(R.id.img_cancel);
        imgSend = findViewById(R.id.img_send);
        tvCancel = findViewById(R.id.tv_cancel);
        start_upload = findViewById(R.id.tv_start_upload);

        Ettext = findViewById(R.id.Ettext1);


        // The position indexes R.array.languages; the stored text is later parsed by
        // Integer.parseInt when broadcasting.
        Ettext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String[] languages = getResources().getStringArray(R.array.languages);
                 witchnumber = languages[i];
                 LogTools.loghua(witchnumber);

            }
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Pro_global_broadcast = findViewById(R.id.tv_global_broadcast);
        tv_stop_record = findViewById(R.id.tv_stop_recording);
        tvSend = findViewById(R.id.tv_send);
        try_lis = findViewById(R.id.tv_try_lis);


        tvRecording.setOnClickListener(this);
        imgSend.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        ext.setOnClickListener(this);
        tvStartRecording.setOnClickListener(this);
        tv_stop_record.setOnClickListener(this);
        try_lis.setOnClickListener(this);
        // Stop and preview start grey; recording recolors stop, and saved message 1 recolors and
        // enables preview.
        tv_stop_record.setTextColor(getResources().getColor(R.color.color_333333));
        try_lis.setTextColor(getResources().getColor(R.color.color_333333));


        start_upload.setOnClickListener(this);
        // Preview stays disabled until the recording thread reports the file saved.
        try_lis.setEnabled(false);
        // Starting the timer here means the time label refreshes from launch, showing 00:00:00
        // while idle.
        time.start();



        RecordDialog.this.setTitle("录音广播");
        // Loads IMEIArray before any click handler can iterate it.
        Initialuser();
        requestPermission();

    }

    private void requestPermission() {
        // On Android 11 and later this can open the all-files-access settings screen; the block
        // below then also runs its runtime check on the same call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                Log.d("权限判断--------》", "含有权限");
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("权限判断--------》", "含有权限");
            } else {
                // The system permission prompt appears only if the user taps the positive button;
                // cancel does nothing.
                DialogUtils.okAndCancel(this,
                        R.string.permission_tip,
                        R.string.always_refuse_record_permission_tip,
                        R.string.go_open, R.string.cancel, view -> {
                            ActivityCompat.requestPermissions(this, new String[] {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            }, REQUEST_CODE);
                        }, view -> {
                        }
                );
            }
        } else {
            Log.d("权限判断--------》", "含有权限");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs the outcome; nothing is retried, and no state is changed when the permission
        // is refused.
        if (requestCode == REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("权限判断--------》", "含有权限");
            } else {
                Log.d("权限判断--------》", "获取权限失败");
            }
        }
    }

    private void updateUI(byte data1, byte data2) {
        // Converts two bytes at an even offset into one little-endian 16-bit sample for the
        // waveform.
        waveView.addData(getShort(data1, data2));
    }

    private void Initialuser(){
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        myusername =pref.getString("editUserName", null);
        pwd=pref.getString("password",null);
        Info=pref.getString("Info",null);
        // A missing key defaults to "[]" and unparsable text falls back to an empty array, so
        // IMEIArray is never null; an empty array makes every publish batch empty.
        String IMEie =pref.getString("IMEIArray","[]");
        try {
            IMEIArray=new JSONArray(IMEie);
        } catch (JSONException e) {
            IMEIArray=new JSONArray();
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        // Clicks arriving within 300 ms of the previous one are ignored, which guards against
        // double submissions of network actions.
        if(MyUtils.isInvalidClick(view, 300)){
            return;
        }

        switch (view.getId()) {
            case R.id.ext:
                exit();
                break;
            case R.id.img_cancel:
                // The dialog is shown on the UI thread and dismissed from a Runnable posted back
                // to handler, so both happen on the main looper.
                final CustomDialog customDialog1 = new CustomDialog(this, "正在停止广播...");
                customDialog1.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray MQTTBUARRY = new JSONArray();
                        Http ht=new Http();
                        // Builds one publish entry per device; a JSONException skips only that
                        // device.
                        for (int i = 0; i < IMEIArray.length(); i++) {
                            JSONObject jsonobj = new JSONObject();
                            JSONObject jsonobj1 = new JSONObject();
                            try {
                                jsonobj1.accumulate("cmd", "stop");
                                jsonobj.accumulate("retain", false);
                                jsonobj.accumulate("qos", 1);
                                jsonobj.accumulate("clientid", myusername);
                                // Topic form is "/" + id + "/TopicToHardware"; for id 867 the
                                // topic is "/867/TopicToHardware". The payload is the inner object
                                // serialized to a string.
                                jsonobj.accumulate("topic", "/" + IMEIArray.getString(i) + "/TopicToHardware");
                                jsonobj.accumulate("payload", jsonobj1.toString());
                                MQTTBUARRY.put(jsonobj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // MyPOST returns null on network failure. Otherwise the response JSON's
                        // code field decides success, with 0 meaning success.
                        String back = ht.MyPOST("http://" + address + ":8081/api/v4/mqtt/publish_batch", MQTTBUARRY);
                        String errordata = null;
                        if (back == null) {
                            errordata = "网络故障";
                        }
                        else {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(back);
                                if (object.getInt("code") == 0) {
                                    errordata =  "广播停止成功";

                                } else {
                                    errordata = "广播停止失败";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errordata =  "JSON解析异常";
                            }
                        }
                        final  String finalErrordata = errordata;
                        // The 500 ms delay keeps the progress dialog visible briefly even when the
                        // request returns at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                customDialog1.dismiss();
                                Message msg = handler.obtainMessage();
                                {
                                    msg.what = 6;
                                    msg.obj = finalErrordata;
                                    msg.sendToTarget();
                                }
                            }
                        }, 500);
                    }
                }).start();
                break;
            case R.id.img_send:
                // Broadcasting is allowed only after a completed upload.
                if(!sendflag){
                    tvRecording.setText("请上传录音");
                    showTip("请上传录音");
                    break;
                }
                final CustomDialog customDialog = new CustomDialog(this, "正在播发广播...");
                customDialog.show();
                final String num1=witchnumber;
                int num_int=0;
                try {
                     // Null or non-numeric spinner text throws NumberFormatException, so num falls
                     // back to 0.
                     num_int = Integer.parseInt(num1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


                final int num=num_int;

                final JSONArray SIMDATA=new JSONArray();
                try {
                    // The play command names a single server-side file built from the username, so
                    // num below is always 1.
                    SIMDATA.put(myusername+"record.flv");
                } catch (Exception e ) {
                    e.printStackTrace();
                }

                final JSONArray MQTTBUARRY = new JSONArray();
                final Http ht = new Http();
                for (int i = 0; i < IMEIArray.length(); i++) {
                    JSONObject jsonobj = new JSONObject();
                    JSONObject jsonobj1 = new JSONObject();
                    try {
                        jsonobj1.accumulate("cmd", "play");
                        // Volume is fixed at 7 and circle carries the parsed spinner value.
                        jsonobj1.accumulate("volume", 7);
                        jsonobj1.accumulate("circle", num);
                        jsonobj1.accumulate("num", SIMDATA.length());
                        jsonobj1.accumulate("name", SIMDATA);
                        jsonobj1.accumulate("username", myusername);
                        jsonobj.accumulate("retain", false);
                        jsonobj.accumulate("qos", 1);
                        jsonobj.accumulate("clientid", myusername);
                        jsonobj.accumulate("topic", "/" + IMEIArray.getString(i) + "/TopicToHardware");
                        jsonobj.accumulate("payload", jsonobj1.toString());
                        MQTTBUARRY.put(jsonobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Runs off the UI thread because CMDstop and MyPOST block on HTTP and sleep.
                new Thread(new Runnable() {
                    String errordata= "超时";
                    @Override
                    public void run() {

                        // Stops any current playback on every device and waits 2 s before the play
                        // batch is published.
                        CMDstop();
                         String back = ht.MyPOST("http://" +address + ":8081/api/v4/mqtt/publish_batch",MQTTBUARRY);
                        if (back == null) {
                            errordata = "网络故障";
                        } else {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(back);
                                if(object.getInt("code")==0)
                                {
                                    errordata= "广播播发成功";

                                }
                                else {
                                    errordata= "广播播发失败";
                                }
                            } catch (JSONException e) {
                                errordata= "JSON解析异常";
                                e.printStackTrace();
                            }
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                customDialog.dismiss();
                                Message msg = handler.obtainMessage();
                                msg.what = 5;
                                msg.obj = errordata;
                                msg.sendToTarget();
                            }
                        }, 500);
                    }
                }).start();
                break;
            case R.id.tv_start_recording:
                // The first press starts a new recording; later presses while recording only
                // toggle Beginbuttonstate between capturing and paused.
                tvRecording.setVisibility(View.GONE);
                waveView.setVisibility(View.VISIBLE);
                tvRecordTime.setVisibility(View.VISIBLE);
                if(!isRecording)
                {
                    isRecording=true;
                    StartRecod();
                    tv_stop_record.setTextColor(getResources().getColor(R.color.white));
                    tvStartRecording.setText("暂停");

                }
                else {
                    if(Beginbuttonstate==0)
                    {
                        tvStartRecording.setText("继续");
                        Beginbuttonstate=1;
                    }
                    else if(Beginbuttonstate ==1){
                        tvStartRecording.setText("暂停");
                        Beginbuttonstate=0;
                    }
                }

                break;
            case R.id.tv_stop_recording:
                // Ignored unless recording, so repeated stop presses have no effect.
                if(isRecording==true){
                    tvRecording.setText("请上传录音");
                    tvRecording.setVisibility(View.VISIBLE);
                    waveView.setVisibility(View.INVISIBLE);
                    // Clearing the flag ends the recorder loop; that thread then closes the file
                    // and sends message 1.
                    isRecording=false;
                    Beginbuttonstate=0;
                    // Chained assignment: for a 65000 ms recording, both totalmil and the playback
                    // countdown become 65000, so preview counts down from 00:01:05.
                    totalmil=currentplayMilliseconds=currentMilliseconds;
                    currentMilliseconds=0;
                    tvStartRecording.setText("开始");
                    tv_stop_record.setTextColor(getResources().getColor(R.color.color_333333));
                    // currentMilliseconds was just reset, so the label shows 00:00:00.
                    String mTime = generateTime(currentMilliseconds);
                    tvRecordTime.setText(mTime);
                }
                break;
            case R.id.tv_start_upload:
                 // Clearing isPlaying ends any running preview before the upload starts.
                 isPlaying =false;
                Uploadtoserver();
                break;
            case R.id.tv_try_lis:
                //录音试听要放在试听监听里面。
                LogTools.loghua("试听");
                // The button acts as a toggle: it starts a PlayThread, or clears isPlaying so the
                // running thread leaves its loop.
                if(!isPlaying){
                    Startplay();
                }
                else {
                    isPlaying=false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the caller's thread and blocks for the HTTP call plus a 2 s sleep; only the send
     * handler's worker thread calls it.
     */
    void CMDstop(){
        JSONArray MQTTBUARRY = new JSONArray();
        Http ht=new Http();
        for (int i = 0; i < IMEIArray.length(); i++) {
            JSONObject jsonobj = new JSONObject();
            JSONObject jsonobj1 = new JSONObject();
            try {
                jsonobj1.accumulate("cmd", "stop");
                jsonobj.accumulate("retain", false);
                jsonobj.accumulate("qos", 1);
                jsonobj.accumulate("clientid", myusername);
                jsonobj.accumulate("topic", "/" + IMEIArray.getString(i) + "/TopicToHardware");
                jsonobj.accumulate("payload", jsonobj1.toString());
                MQTTBUARRY.put(jsonobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
         String back = ht.MyPOST("http://" + address + ":8081/api/v4/mqtt/publish_batch", MQTTBUARRY);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void makeFile() {

        // The current PCM length in bytes and the recording format are handed to WavUtils to build
        // and write a header.
        int FILE_LENGTH = (int) audioFile.length();
        byte[] header = WavUtils.generateWavFileHeader(FILE_LENGTH, frequence, channelConfig, audioEncoding);
        WavUtils.writeHeader(audioFile, header);
    }

    //上传录音
    private void Uploadtoserver(){
        // The size is captured before the thread starts and is the denominator for the progress
        // percentage.
        final long totalsize=audioFile.length();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, 300000 bytes of 1000000 gives 30; values are capped at 99, so 100%
                // is shown only after the whole flow succeeds.
                FtpUtils.UploadProgressListener listener = new FtpUtils.UploadProgressListener() {
                    @Override
                    public void onUploadProgress(String currentStep, long uploadSize, File file) {
                        Message msg1 = new Message();
                        msg1.what = 3;
                        JSONObject obj = new JSONObject();
                        try {
                            obj.accumulate("pro", (double) Math.min(99, uploadSize * 100 / totalsize));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        msg1.obj = obj;
                        handler.sendMessage(msg1);
                    }
                };
                // Outcome of the conversion request: 0 means success, 2 no response, 3 a non-zero
                // errorn, and 4 an unparsable reply.
                final int ErrorNUM[] = new int[1];
                Http ht = new Http();
                // Remote path of the uploaded PCM, for example "/u1/Record/record.pcm" for user
                // u1.
                final String name = "/" + myusername + "/Record/" + filename;
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                try {
                    array.put(0, name);
                    obj.accumulate("username", myusername);
                    obj.accumulate("taskarry", array);
                    obj.accumulate("overwrite", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String back = UploadFileUtils.uploadfile("ftpadmin", "YOUR_FTP_PASSWORD", "Record", filename, filePath, listener, myusername);
                // Sent after the FTP call returns, whatever its result; it asks the server to run
                // its conversion task on the uploaded path.
                String str = ht.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.2") + ":8090/BroadCast/Ffmpegtask", obj);
                if (str == null) {
                    ErrorNUM[0] = 2;

                }
                else {
                    try {
                        JSONObject object = new JSONObject(str);
                        int error = object.getInt("errorn");
                        if (error == 0) {
                            ErrorNUM[0] = 0;

                        } else {
                            ErrorNUM[0] = 3;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorNUM[0] = 4;
                    }
                }

                // Success requires the exact upload status string and a zero error code from the
                // conversion request.
                if (("上传成功".equals(back)) && (ErrorNUM[0] == 0)) {
                    Message msg1 = new Message();
                    msg1.what = 3;
                    JSONObject obj1 = new JSONObject();
                    try {
                        obj1.accumulate("pro", 100.0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msg1.obj = obj1;
                    handler.sendMessage(msg1);
                } else {
                    Message msg = new Message();
                    msg.what = 4;
                    // When the conversion succeeded but the upload did not, the upload's own
                    // status text is shown; otherwise a generic failure message is shown.
                    msg.obj = ErrorNUM[0] == 0 ? back : "文件上传失败";
                    handler.sendMessage(msg);

                }
            }
        }).start();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release and routed through exit so the worker flags are cleared
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            exit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void exit() {

        // Clearing both flags lets the recorder and player threads leave their loops, and both
        // still send their completion messages.
        isRecording = false;
        isPlaying=false;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer restarts itself in onFinish, so it must be cancelled here.
        time.cancel();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }



    private void changeRed() {
        // Re-enables the send layout and sets the cancel and send labels to the dark grey color.
        llSend.setEnabled(true);
        tvCancel.setTextColor(getResources().getColor(R.color.color_333333));
        tvSend.setTextColor(getResources().getColor(R.color.color_333333));
    }

    public static String generateTime(long time) {
        // Integer division drops partial seconds. For example, 3725000 ms becomes 3725 s, which is
        // 1 h, 2 min and 5 s, shown as "01:02:05".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restarting on finish turns the single-interval countdown into an endless periodic
            // ticker.
            time.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Counts up only while recording and not paused; a paused recording freezes the
            // displayed time.
            if(isRecording&&Beginbuttonstate==0)
            {
                currentMilliseconds = currentMilliseconds + 1000;
                String mTime = generateTime(currentMilliseconds);
                tvRecordTime.setText(mTime);
            }
            else if(!isRecording) {
                if(isPlaying)
                {
                    // The countdown stops at zero instead of going negative if playback runs
                    // longer than the recorded time.
                    if(currentplayMilliseconds>0)
                        currentplayMilliseconds = currentplayMilliseconds - 1000;
                    String mTime = generateTime(currentplayMilliseconds);
                    tvRecordTime.setText(mTime);
                }
                else
                {
                    // When neither recording nor playing, the label is held at 00:00:00.
                    currentplayMilliseconds=0;
                    String mTime = generateTime(currentplayMilliseconds);
                    tvRecordTime.setText(mTime);
                }

            }

        }
    }

    private void Startplay(){
        // The countdown starts from the length of the last stopped recording.
        currentplayMilliseconds =totalmil;
        tvRecording.setText("正在试听.....");
        tvRecording.setVisibility(View.VISIBLE);
        PlayThread playThread = new PlayThread();
        playThread.start();
    }

    class PlayThread extends Thread {

        @Override
        public void run() {
            // isPlaying is set inside the thread, so the tick right after a click may still see
            // false and show zero.
            isPlaying=true;
            try {
                int  FILE_LENGTH = (int) audioFile.length();
                // AudioTrack's minimum buffer size sets the chunk size for each write.
                int playBufSize = AudioTrack.getMinBufferSize(frequence, AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding);
                byte[] playData = new byte[playBufSize];
                //创建文件数据输入流对象
                DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(audioFile)));
                //实例AudioTrack
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, frequence,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding, playBufSize, AudioTrack.MODE_STREAM);
                //开始播放
                track.play();
                //由于AudioTrack播放的是流，所以我们需要一边播放一边读取
                while (isPlaying && dis.available() > 0) {
                    // Reads byte by byte until the chunk is full or the file runs out; the outer
                    // loop also ends when isPlaying is cleared.
                    int i = 0;
                    while (dis.available() > 0 && i < playData.length) {
                        playData[i] = dis.readByte();
                        i++;
                    }
                    //然后将数据写入到AudioTrack中
                    track.write(playData, 0, playBufSize);
                }
                //播放结束
                track.stop();
                // After the stream is closed, message 2 updates the UI on the main thread.
                dis.close();
                Message msg = new Message();
                msg.what = 2;
                JSONObject obj = new JSONObject();
                try {
                    obj.accumulate("playstate", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg.obj = obj;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void StartRecod(){

        // Upload and preview are disabled until this new recording is saved, and any running
        // preview is stopped.
        start_upload.setVisibility(View.INVISIBLE);
        start_upload.setEnabled(false);
        if(isPlaying==true)
        {
            isPlaying=false;
        }
        try_lis.setTextColor(getResources().getColor(R.color.color_333333));
        try_lis.setEnabled(false);
        // The Download-cache directory is used only when external storage is not mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        fileoutname="record.wav";
        filename="record.pcm";
        if (sdCardExist) {//如果SD可见
            filePath= Environment.getExternalStorageDirectory().toString() + "/test_record/"+filename;
            filePathout=Environment.getExternalStorageDirectory().toString()+ "/test_record/"+fileoutname;
        } else{
            filePath=Environment.getDownloadCacheDirectory().toString() + "/test_record/"+filename;
            filePathout=Environment.getExternalStorageDirectory().toString()+ "/test_record/"+fileoutname;
        }
        try {
            audioFile = new File(filePath);
            // Creates the parent directory before the file; an existing file is kept here but
            // truncated when the recorder opens its output stream.
            if (!audioFile.exists()) {
               File  Path = new File(audioFile.getParent());
               Path.mkdirs();
                audioFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The thread starts after the flag and file are prepared, so its loop sees isRecording
        // true.
        RecordPlayThread recordThread = new RecordPlayThread();
        recordThread.start();

    }

    class RecordPlayThread extends Thread {

        @Override
        public void run() {
            // Also set on the UI thread before start; either way the loop runs until stop or exit
            // clears it.
            isRecording=true;
            try {

                FileOutputStream fos = new FileOutputStream(audioFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                DataOutputStream dos = new DataOutputStream(bos);

                //根据采样率，采样精度，单双声道来得到frame的大小。
                bufferSize = AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
                //创建AudioRecord对象
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, frequence,
                        channelConfig, audioEncoding, bufferSize);
                // read returns a byte count or a negative error code; the Math.max in the write
                // keeps an error from being passed on as a length.
                byte[] buffer = new byte[bufferSize];
                record.startRecording();
                while (isRecording) {
                    int bufferReadResult= record.read(buffer, 0, buffer.length);
                    {
                        // While paused, reads continue so the recorder buffer keeps draining, but
                        // nothing is written or drawn.
                        if(Beginbuttonstate==0){
                                // every 60th sample pair is sent to the wave view
                                for(int i=0;i<bufferReadResult;i++){
                                    // Takes every 60th byte offset; 60 is even, so i is always a
                                    // sample's low byte and i+1 its high byte.
                                    if(i%60==0){
                                        if(i+1<=bufferReadResult)
                                        cwjHandler.post(new MyThread1(buffer[i],buffer[i+1]));
                                    }
                                }
                                dos.write(buffer, 0, Math.max(0, bufferReadResult));
                        }
                    }

                }

                // Recording stops and its native resources are released before the stream is
                // closed and message 1 is sent.
                record.stop();
                record.release();
                Log.v("The DOS available:", "::"+audioFile.length() );
                dos.close();
                JSONObject obj = new JSONObject();
                try {
                    obj.accumulate("saved", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = obj;
                handler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to cwjHandler as a Runnable rather than started as a thread, so run executes on the
     * main looper.
     */
    final public class MyThread1 extends Thread {
        private byte data1,data2;

        public MyThread1(byte data1,byte data2) {
            super();
            this.data1 = data1;
            this.data2 = data2;
        }

        @Override
        public void run() {
            updateUI(data1,data2);
        }
    }

    private void showTip(final String str) {
        // Shows a short system Toast, separate from the styled Toaster messages.
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }

    public static short getShort(byte argB1, byte argB2) {
        // Masking the low byte prevents sign extension, while the high byte keeps its sign. For
        // example, 0x34 and 0x12 give 0x1234, and 0x00 and 0xFF give -256.
        return (short) (argB1 & 0xff | argB2 << 8);
    }




}
