/*
 * Turns typed text into speech, either read aloud through the speech SDK's cloud synthesizer or
 * synthesized to a PCM file that is converted to WAV, uploaded over FTP and handed to an HTTP
 * transcoding task. It then broadcasts play or stop commands to each device in the stored IMEI
 * array through one batch MQTT publish request. Clicks go through onClick, and synthesis results
 * arrive in MySynthesizerListener, whose onCompleted branches on the shared lisorconver flag.
 * Worker threads report back to the UI thread as messages to handler (what 1 to 4), and handler
 * sets sendflag at 100 percent progress, which img_send needs before it broadcasts.
 */
package com.example.myapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.myapplication.Tool.CustomDialog;
import com.example.myapplication.Tool.JsonParser;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.PcmToWavUtil;
import com.example.myapplication.Tool.UploadFileUtils;
import com.example.myapplication.ftp.FtpUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class convertospeek extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * One code serves both the all-files-access settings intent and the combined read/write
     * storage request, and both result callbacks filter on it.
     */
    private static final int REQUEST_CODE = 1024;
    /**
     * The tag is taken from MainActivity, so this activity's log lines appear under that class
     * name.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set just before each synthesis starts (true in speekText, false in uploadtext), so the most
     * recently started mode decides what onCompleted does.
     */
    private boolean lisorconver = false;//true为语音合成 false为上传
    /**
     * Toggle state of the read-aloud button. It is set true after speekText starts, and cleared by
     * a second press or by a successful read-aloud completion.
     */
    private boolean startp = false;//false为停止
    // 服务器地址
    private static String address=ConstantUtils.host("203.0.113.10");
    private long pressTime = 0;
    /**
     * Shown while the upload runs. It is hidden when progress reaches 100 or when a failure
     * message arrives.
     */
    private ProgressBar progressBar;

    /**
     * The handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs there and may touch views. what=1 carries a JSON object {"pro": n},
     * what=2 an upload failure text, what=3 the stop-broadcast outcome and what=4 the
     * play-broadcast outcome.
     */
    @SuppressLint("HandlerLeak")
    //handlemessage函数里面尽量少写语句，语句太多容易阻塞UI
    private Handler handler = new Handler() {//接受上传的handler
        @Override
        public void handleMessage(Message msg) {
            LogTools.loghua(msg.toString());
            LogTools.loghua("" + msg.obj);
            try {
                switch (msg.what) {
                    case 1: {//上传进度
                        // The worker stores pro as a double, and getInt truncates it, so 42.7
                        // shows as 42. Partial updates are capped at 99, so only the final 100.0
                        // message takes the branch below.
                        int progress = new JSONObject(msg.obj.toString()).getInt("pro");
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                        if (progress == 100) {
                            progressBar.setVisibility(View.INVISIBLE);
                            ToastParams params = new ToastParams();
                            params.text = "文件上传成功";
                            params.style = new CustomToastStyle(R.layout.toast_success);
                            Toaster.show(params);
                            // This is the only place sendflag becomes true, so a broadcast is
                            // possible only after both the FTP upload and the transcoding request
                            // succeed.
                            sendflag = true;
                        }
                        LogTools.loghua("" + progress);
                        break;
                    }
                    // Shows the failure text as given and hides the bar. sendflag keeps its
                    // earlier value.
                    case 2: {//上传失败
                        ToastParams params = new ToastParams();
                        params.text = msg.obj.toString();
                        params.style = new CustomToastStyle(R.layout.toast_success);
                        Toaster.show(params);
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // The text comes from the img_cancel worker and is either the success or the
                    // failure wording.
                    case 3: {//停止广播结果
                        ToastParams params = new ToastParams();
                        params.text = msg.obj.toString();
                        params.style = new CustomToastStyle(R.layout.toast_error);
                        Toaster.show(params);
                        break;
                    }
                    // The text comes from the img_send worker after the stop-then-play sequence.
                    case 4: {//播发广播结果
                        ToastParams params = new ToastParams();
                        params.text = msg.obj.toString();
                        params.style = new CustomToastStyle(R.layout.toast_success);
                        Toaster.show(params);
                        break;
                    }
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Converts the synthesized PCM into the WAV file that is uploaded.
     */
    private PcmToWavUtil pcmToWavUtil = new PcmToWavUtil();

    private final String fileName = "wenzi.pcm";
    /**
     * Target of synthesizeToUri. onCompleted and the WAV conversion repeat the same literal path,
     * so all three must change together.
     */
    private final String pcmPath = "/sdcard/wenzi.pcm";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Loaded from the "UserInfo" preferences by Initialuser and null if never stored. myusername
     * forms the FTP folder, the task path, the MQTT clientid and the played file name.
     */
    private String myusername,pwd,Info;
    /**
     * Device identifiers, each turned into a topic "/<id>/TopicToHardware". This is an empty array
     * when the preference is missing or unparsable, and then every broadcast batch is empty.
     */
    private JSONArray IMEIArray;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private Spinner Ettext;
    /**
     * Loop count chosen in the spinner, kept as text. img_send parses it and falls back to 0 when
     * it is null or not a number.
     */
    private String witchnumber;
    private boolean sendflag=false;

    private Button btn_startspeech; // 生成上传 按钮
    private Button btn_startspeektext; // 朗读 按钮

    private ImageView imgCancel,imgSend;
    private TextView tvExit;

    private EditText et_input; // 输入框内容
    private TextView showtext; // 显示听写结果

    /**
     * Only the read-aloud synthesizer is kept in a field, so exit, the exit text and the toggle
     * can stop it. The upload synthesizer is local to uploadtext.
     */
    SpeechSynthesizer mTts1;


    // 听写回调，结果显示在提示框中
    private RecognizerListener mRecoListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            showTip(" 声音改变了 ");
        }

        @Override
        public void onBeginOfSpeech() {
            showTip(" 开始录音 ");
        }

        @Override
        public void onEndOfSpeech() {
            showTip(" 结束录音 ");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.e(TAG, results.getResultString());
            System.out.println(results.getResultString());
            showTip(results.getResultString());
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
            Log.e(TAG, "error.getPlainDescription(true)==" + error.getPlainDescription(true));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * A new instance is passed to each synthesis call. Only onSpeakBegin and onCompleted act, and
     * both read lisorconver at callback time.
     */
    class MySynthesizerListener implements SynthesizerListener {
        @Override
        public void onSpeakBegin() {
            if (lisorconver){
                showTip(" 开始播放 ");
            }
        }
        @Override
        public void onSpeakPaused() {

        }
        @Override
        public void onSpeakResumed() {

        }
        @Override
        public void onBufferProgress( int planguage, int arg0, int arg1, String arg2) {
        }
        @Override
        public void onSpeakProgress(int arg0, int beginpos, int endpos) {
        }
        @Override
        public void onCompleted(SpeechError error) {
            // Success branch. Read-aloud mode only resets the toggle, while upload mode starts the
            // convert, upload and transcode pipeline.
            if (error == null) {
                if (lisorconver){
                    startp = false;
                    showTip("播放完成 ");
                }else {
                    // The PCM size is measured before conversion and serves as the denominator for
                    // upload progress.
                    long totalsize = new File("/sdcard/wenzi.pcm").length();
                    // Conversion, FTP and HTTP all block, so they run off the main thread and
                    // report only through handler messages.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FtpUtils.UploadProgressListener listener = new FtpUtils.UploadProgressListener() {
                                // Called on the upload thread. It posts what=1 messages and does
                                // not touch views directly.
                                public void onUploadProgress(String currentStep, long uploadProgress, File targetFile) {
                                    //用于获取上传进度
                                    Message msg = new Message();
                                    msg.what=1;
                                    JSONObject data = new JSONObject();
                                    try {
                                        // Long arithmetic then capped. With 30000 of 120000 bytes
                                        // sent, 100*30000/120000 = 25. A ratio above 99 is held at
                                        // 99 so the bar stays up until the final message.
                                        data.accumulate("pro", (double) Math.min(99, 100*uploadProgress/totalsize));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    msg.obj=data;
                                    handler.sendMessage(msg);
                                }
                            };
                            // The WAV must be complete before uploadfile reads it, which is why
                            // this call comes first on the same thread.
                            pcmToWavUtil.pcmToWav("/sdcard/wenzi.pcm","/sdcard/wenzi.wav");
                            Http ht =new Http();
                            // The task path names the user's Wenzi folder and wenzi.wav, matching
                            // the directory and file name passed to uploadfile below.
                            String url = "http://" + ConstantUtils.host("203.0.113.20") + ":8090" + "/BroadCast/Ffmpegtask";
                            String filename="/"+myusername+"/Wenzi/wenzi.wav";

                            JSONObject posttask = new JSONObject();
                            JSONArray namearray =new JSONArray();//多个文件转换
                            try {
                                namearray.put(0,filename);
                                posttask.accumulate("username",myusername);//用户名
                                posttask.accumulate("taskarry",namearray);
                                posttask.accumulate("localconver",0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Returns a status string, and only the exact text "上传成功" counts as
                            // success below. Progress callbacks go to listener during this call.
                            String ftpjsg = UploadFileUtils.uploadfile("ftpadmin", "YOUR_FTP_PASSWORD", "Wenzi", "wenzi.wav", "/sdcard/"+"wenzi.wav", listener,myusername);

                            // handlercode: 0 means the task was accepted (errorn 0), 2 means no
                            // response, 3 means a nonzero errorn and 4 means an unparsable reply.
                            String result = ht.GetSingleCabCollect(url,posttask);
                            int handlercode = 0;
                            if (result == null) {
                                handlercode=2;
                            }else {
                                JSONObject data = null;
                                try {
                                    data = new JSONObject(result);
                                    int e = data.getInt("errorn");//是否增加成功？
                                    if (e!=0){
                                        handlercode=3;
                                    }
                                } catch (JSONException e) {
                                    handlercode=4;//数据解析异常
                                    e.printStackTrace();
                                }
                            }
                            // Both steps must succeed. Then a pro of 100.0 hides the bar and sets
                            // sendflag. Otherwise what=2 carries the upload's own message if the
                            // task step was fine, or a generic failure text if it was not.
                            if ("上传成功".equals(ftpjsg)&&handlercode==0){
                                Message msg = new Message();
                                msg.what=1;
                                JSONObject datapro = new JSONObject();
                                try {
                                    datapro.accumulate("pro", 100.0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                msg.obj=datapro;
                                handler.sendMessage(msg);
                            }else {
                                Message msg = new Message();
                                msg.what=2;
                                msg.obj=handlercode == 0 ? ftpjsg : "文件上传失败";
                                handler.sendMessage(msg);
                            }

                        }
                    }).start();
                }

            } else if (error != null) {
                // Synthesis failed. The SDK's readable description replaces the status text, and
                // no upload is attempted.
                showTip(error.getPlainDescription(true));
            }
        }
        @Override
        public void onEvent(int i, int i1, int i2, Bundle Speakbundle) {

        }
    }

    /**
     * Writes data to hello.txt in the external storage root, or in the download cache directory
     * when external storage is not mounted. The permission dialog does not block, so the write is
     * attempted right away and any failure is only logged.
     */
    public void getString(String data){

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 我们没有写入外部存储的权限，然后given-out用户同意

            // 再次请求我们的权限
            com.example.myapplication.utils.DialogUtils.okAndCancel(this, R.string.permission_tip, R.string.always_refuse_storage_permission_tip, R.string.go_open,
                    R.string.cancel, v -> ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1), v -> {
                    });
        }
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString() + java.io.File.separator + "hello.txt";
        } else {
            path = Environment.getDownloadCacheDirectory().toString() + java.io.File.separator + "hello.txt";
        }
        try {
            File file = new File(path);
            // 如果文件不存在，则创建一个新文件
            if (!file.exists()) {
                // Creates missing parent directories before the empty file, since createNewFile
                // needs them to exist.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // Opened without append, so each call replaces the previous contents. getBytes uses
            // the platform default charset.
            FileOutputStream fout = new FileOutputStream(file);
            byte[] bytes = data.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 声明访问权限
     */
    private void requestPermission() {
        // On Android 11 and later, when all-files access is not granted, this opens the system
        // settings page, and the outcome arrives in onActivityResult. The storage permission check
        // below still runs in the same call, so both prompts can appear together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (Environment.isExternalStorageManager()) {
                Log.d("权限判断--------》", "含有权限");
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either missing permission triggers a single dialog that requests both at once under
            // REQUEST_CODE.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                com.example.myapplication.utils.DialogUtils.okAndCancel(this, R.string.permission_tip, R.string.always_refuse_storage_permission_tip, R.string.go_open,
                        R.string.cancel, v -> ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE), v -> {
                        });
            } else {
                Log.d("权限判断--------》", "含有权限");
            }
        } else {
            Log.d("权限判断--------》", "含有权限");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-reads the actual permission state instead of grantResults and only logs it. Requests
        // made with code 1 in getString and uploadtext are ignored here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("权限判断--------》", "获取权限失败");
            } else {
                Log.d("权限判断--------》", "含有权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Return from the all-files-access settings page. The state is checked again and logged,
        // and nothing is retried.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    Log.d("权限判断--------》", "含有权限");
                } else {
                    Log.d("权限判断--------》", "获取权限失败");
                }
            }
        }
    }

    /**
     * Sets lisorconver before starting so onCompleted takes the read-aloud branch. Each call also
     * rewrites hello.txt and creates a fresh synthesizer that replaces mTts1, so only the latest
     * one can be stopped.
     */
    private void speekText() {
        lisorconver = true;

        getString(et_input.getText().toString());
        mTts1 = SpeechSynthesizer.createSynthesizer(this, null);
        mTts1.setParameter(SpeechConstant.VOICE_NAME, "vixf");
        mTts1.setParameter(SpeechConstant.SPEED, "52");
        mTts1.setParameter(SpeechConstant.VOLUME, "100");
        mTts1.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        //音频保存路径
        mTts1.setParameter(SpeechConstant.TTS_AUDIO_PATH,"./sdcard/iflytek.wav");
        // Plays the same text that was just written to hello.txt and passes a new listener for its
        // callbacks.
        mTts1.startSpeaking(et_input.getText().toString(), new MySynthesizerListener());
    }
    /**
     * Clears lisorconver so onCompleted uploads the result. The permission prompts do not block,
     * so synthesis starts even when storage access is still missing.
     */
    private void uploadtext() {
        requestPermission();

                showTip(" 开始生成文件...");
                lisorconver = false;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 我们没有写入外部存储的权限，然后given-out用户同意

                    // 再次请求我们的权限
                    com.example.myapplication.utils.DialogUtils.okAndCancel(this, R.string.permission_tip, R.string.always_refuse_storage_permission_tip, R.string.go_open,
                            R.string.cancel, v -> ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1), v -> {
                            });
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 我们没有存储的权限，然后given-out用户同意

                    // 再次请求我们的权限
                    com.example.myapplication.utils.DialogUtils.okAndCancel(this, R.string.permission_tip, R.string.always_refuse_storage_permission_tip, R.string.go_open,
                            R.string.cancel, v -> ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1), v -> {
                            });
                }

                // Local synthesizer. After this method returns, only the listener's onCompleted
                // acts on its output.
                SpeechSynthesizer Tts = SpeechSynthesizer.createSynthesizer(convertospeek.this, null);

                Tts.setParameter(SpeechConstant.VOICE_NAME, "vixf");
                Tts.setParameter(SpeechConstant.SPEED, "52");
                Tts.setParameter(SpeechConstant.VOLUME, "100");
                Tts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
                // Synthesizes at 8000 Hz into pcmPath. The same rate is set for dictation in
                // startSpeechDialog.
                Tts.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
                //音频路径
                Tts.synthesizeToUri(et_input.getText().toString(), pcmPath, new MySynthesizerListener());

    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handling the back key on key-up and returning true skips the default back behaviour, so
        // speaking is stopped before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            exit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    private void exit() {
        // Stops the read-aloud synthesizer only. A file synthesis started by uploadtext is not
        // referenced here.
        if(mTts1!=null){
            mTts1.stopSpeaking();
        }
        finish();
    }

    private void Initialuser(){
        // All values come from the "UserInfo" preferences file. The strings default to null and
        // the device list defaults to "[]".
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        myusername = pref.getString("editUserName", null);
        pwd=pref.getString("password",null);
        Info = pref.getString("Info",null);
        String IMEIjson=pref.getString("IMEIArray","[]");
        try {
            IMEIArray = new JSONArray(IMEIjson);
        } catch (JSONException e) {
            // A corrupt stored list becomes an empty array, so later loops over IMEIArray never
            // see null.
            IMEIArray = new JSONArray();
            e.printStackTrace();
        }
    }
    /**
     * initView must run first because it calls setContentView, which the findViewById for the
     * volume bar depends on. initSpeech creates the SDK utility before any click can create a
     * synthesizer.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("文字广播");
        initView();
        //2.语音合成组件初始化
        initSpeech();

        Initialuser();//初始化用户数据
        skbVolume = findViewById(R.id.Volume);
//初始化
        skbVolume.setMax(100);
        // The volume bar starts at its maximum of 100.
        skbVolume.setProgress(100);//设置默认声音

    }
    SeekBar skbVolume;


    /**
     * Registers this activity as the click listener for both buttons, both images and the exit
     * text, and as the text watcher for the input.
     */
    private void initView() {
        setContentView(R.layout.activity_convertospeek);

        // 要转语音的内容
        et_input = findViewById(R.id.et_input);

        showtext = findViewById(R.id.showtext);

        Ettext=findViewById(R.id.Ett);
        tvExit=findViewById(R.id.etx);//退出

        et_input.addTextChangedListener(this);

        // 文字生成文件并上传
        btn_startspeech = findViewById(R.id.btn_startspeech);

        // 文字转语音
        btn_startspeektext = findViewById(R.id.btn_startspeektext);
        btn_startspeech.setOnClickListener(this);
        btn_startspeektext.setOnClickListener(this);

        //进度条
        progressBar=findViewById(R.id.progressBarLarge);
        imgCancel=findViewById(R.id.img_cancel);
        imgSend=findViewById(R.id.img_send);
        imgCancel.setOnClickListener(this);
        imgSend.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        Ettext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes the same string array, and the chosen entry is
                // later parsed as the loop count.
                String[] languages=getResources().getStringArray(R.array.languages);
                witchnumber = languages[i];
                LogTools.loghua(witchnumber);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text over 500 characters after trimming is cut to its first 500. For example, pasting
        // 520 characters leaves 500 with the cursor at the end. setText calls this method again,
        // but then the length is at most 500, so it stops.
        String editable = et_input.getText().toString().trim();
        if (editable.length() > 500) {
            showTip("文字超出最大输入");
            et_input.setText(editable.substring(0, 500));
            et_input.setSelection(et_input.getText().toString().length());
            return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
//****************************科大讯飞语音部分的处理************************************************************************

    class MyInitListener implements InitListener {

        @Override
        public void onInit(int i) {
            // Reports only initialization failure. Success leaves the status text unchanged.
            if (i != ErrorCode.SUCCESS) {
                showTip("初始化失败 ");
            }
        }
    }

    /**
     * Listener for the dictation dialog. Each partial result is parsed, stored by sn, and the
     * whole text is rebuilt into et_input.
     */
    class MyRecognizerDialogListener implements RecognizerDialogListener {

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            String text = recognizerResult.getResultString();
            showTip(text);
            System.out.println(" 没有解析的 :" + text);
            String result = JsonParser.parseIatResult(text);
            System.out.println(" 解析后的 :" + result);

            String sn = null;
            // 读取json结果中的sn字段
            try {
                JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
                // If parsing fails, sn stays null, which the LinkedHashMap accepts as a key.
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIatResults.put(sn, result);
            StringBuffer resultBuffer = new StringBuffer();//按sn顺序拼接全部听写结果
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            // Replacing the text fires afterTextChanged, so the combined dictation is also capped
            // at 500 characters.
            et_input.setText(resultBuffer.toString());
            et_input.setSelection(et_input.length());
        }
        @Override
        public void onError(SpeechError speechError) {

        }
    }

    /**
     * Registers the SDK application id. Synthesizers created afterwards depend on this having run
     * in onCreate.
     */
    private void initSpeech() {
        // 设置你申请的应用appid
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_startspeech://
                uploadtext();//上传文字
                break;
            case R.id.btn_startspeektext://
                // Acts as a toggle. The second press stops playback, and the first starts it and
                // sets startp only after speekText returns.
                if (startp){
                    startp=false;
                    if (mTts1 != null) {
                        mTts1.stopSpeaking();
                    }
                }else {
                    speekText();
                    startp=true;
                }

                break;
            case R.id.etx://退出
                if (mTts1 != null) {
                    mTts1.stopSpeaking();
                }
                finish();
                break;

            case R.id.img_cancel://停止播放
                // The dialog stays up until the worker's delayed Runnable dismisses it on the main
                // thread.
                CustomDialog customDialog1 = new CustomDialog(this, "正在停止广播...");
                customDialog1.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray MQTTBUARRY = new JSONArray();
                        Http ht =new Http();

                        // One publish_batch request carries a stop message for every device.
                        String url = "http://" + address + ":8081" + "/api/v4/mqtt/publish_batch";
                        JSONArray array = new JSONArray();

                        for (int i=0;i<IMEIArray.length();i++){
                            JSONObject data = new JSONObject();
                            JSONObject payload = new JSONObject();

                            try {
                                payload.accumulate("cmd","stop");

                                data.accumulate("retain",false);
                                data.accumulate("qos",1);
                                data.accumulate("clientid",myusername);
                                data.accumulate("topic","/"+IMEIArray.getString(i)+"/TopicToHardware");
                                // The payload is serialized to a string inside each batch item
                                // rather than nested as an object.
                                data.accumulate("payload",payload.toString());
                                array.put(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stays at the failure text unless the reply parses and its code is 0.
                        String errordata="广播停止失败";
                        String result = ht.MyPOST(url,array);
                        if (result != null) {
                            JSONObject data = null;
                            try {
                                data = new JSONObject(result);
                                int e = data.getInt("code");//是否增加成功？
                                if (e == 0) {
                                    errordata = "广播停止成功";
                                }
                            } catch (JSONException e) {
                                errordata = "JSON解析异常";
                                e.printStackTrace();
                            }
                        }

                        String finalErrordata = errordata;
                        // postDelayed runs the Runnable on the main thread after 500 ms, where
                        // dismissing the dialog and sending what=3 are allowed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                customDialog1.dismiss();

                                Message msg = handler.obtainMessage();
                                msg.what=3;
                                msg.obj= finalErrordata;
                                msg.sendToTarget();
                            }
                        }, 500);

                    }
                }).start();

                break;
            case R.id.img_send:

                // Broadcasting is refused until an upload has reached 100 percent in handler.
                if (sendflag){
                    CustomDialog customDialog = new CustomDialog(this, "正在播发广播...");
                    customDialog.show();


                    JSONArray array = new JSONArray();
                    int witchi;
                    try {
                        // For example, "3" gives 3 loops, while an unset or non-numeric choice
                        // gives 0.
                        witchi=Integer.parseInt(witchnumber);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        witchi=0;
                    }
                    try{
                        // A single played file name, so num below is always 1.
                        array.put(myusername+"wenzi.flv");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    JSONArray MQTTBUARRY = new JSONArray();
                    Http ht =new Http();

                    // The play batch is built on the main thread, with one item per device under
                    // the same topic scheme as stop.
                    for (int i=0;i<IMEIArray.length();i++){
                        JSONObject data = new JSONObject();
                        JSONObject payload = new JSONObject();
                        try {
                            payload.accumulate("cmd","play");
                            payload.accumulate("volume",7);
                            payload.accumulate("circle",witchi);// 循环次数，取自下拉框
                            payload.accumulate("num",array.length());
                            payload.accumulate("name",array);
                            payload.accumulate("username",myusername);

                            data.accumulate("retain",false);
                            data.accumulate("qos",1);
                            data.accumulate("clientid",myusername);
                            data.accumulate("topic","/"+IMEIArray.getString(i)+"/TopicToHardware");
                            data.accumulate("payload",payload.toString());
                            MQTTBUARRY.put(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs CMDstop first, which blocks about 2 seconds, then publishes the play
                    // batch. The outcome is reported as network failure, success, failure or a
                    // parse error.
                    new Thread(new Runnable() {
                        String errordata="超时";

                        @Override
                        public void run() {
                            CMDstop();
                            String url = "http://" + address + ":8081" + "/api/v4/mqtt/publish_batch";
                            String result = ht.MyPOST(url,MQTTBUARRY);
                            if (result== null) {
                                errordata = "网络故障";
                            }else {
                                JSONObject data = null;
                                try {
                                    data = new JSONObject(result);
                                    int e = data.getInt("code");//是否增加成功？
                                    if (e == 0) {
                                        errordata = "广播播发成功";
                                    }else {
                                        errordata = "广播播发失败";
                                    }
                                } catch (JSONException e) {
                                    errordata = "JSON解析异常";
                                    e.printStackTrace();
                                }
                            }

                            // Dismisses the dialog and sends what=4 on the main thread after 500
                            // ms.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    customDialog.dismiss();
                                    Message msg = handler.obtainMessage();
                                    msg.what=4;
                                    msg.obj=errordata;
                                    msg.sendToTarget();
                                }
                            }, 500);
                        }
                    }).start();
                }else {
                    showTip("请上传文件");
                }
            default:
                break;
        }
    }

    /**
     * Sends a stop to every device and sleeps 2 seconds, so it must run off the main thread;
     * img_send calls it from its worker. The publish result is not checked.
     */
    void CMDstop(){//停止

        JSONArray MQTTBUARRY = new JSONArray();
        Http ht =new Http();
        for (int i=0;i<IMEIArray.length();i++){
            JSONObject data = new JSONObject();
            JSONObject payload = new JSONObject();
            try {
                payload.accumulate("cmd","stop");

                data.accumulate("retain",false);
                data.accumulate("qos",1);
                data.accumulate("clientid",myusername);
                data.accumulate("topic","/"+IMEIArray.getString(i)+"/TopicToHardware");
                data.accumulate("payload",payload.toString());
                MQTTBUARRY.put(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String url = "http://" + address + ":8081" + "/api/v4/mqtt/publish_batch";
        ht.MyPOST(url,MQTTBUARRY);

        try {
            // 停止后延时2秒
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the SDK's built-in dictation dialog for Mandarin at 8000 Hz. Results go to
     * MyRecognizerDialogListener, which fills et_input.
     */
    private void startSpeechDialog() {
        // 1.创建RecognizerDialog对象
        RecognizerDialog mDialog = new RecognizerDialog(this, new MyInitListener());
        // 2.设置accent、 language等参数
        mDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn");// 设置中文
        mDialog.setParameter(SpeechConstant.ACCENT, "mandarin");
        mDialog.setParameter("sample_rate", "8000");//采样频率
        // 3.设置回调接口
        mDialog.setListener(new MyRecognizerDialogListener());
        // 4.显示dialog，接收语音输入
        mDialog.show();
    }

    /**
     * Dictation without a dialog. Events go to mRecoListener, which only updates the status text.
     */
    private void startSpeech() {//语音配置初始化
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(this, null);
        recognizer.setParameter(SpeechConstant.DOMAIN, "iat");//参数设置为识别
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        recognizer.startListening(mRecoListener);
    }
    /**
     * Overwrites the status TextView, so it must be called on the main thread.
     */
    private void showTip(final String data) {
        showtext.setText(data);
    }
}
