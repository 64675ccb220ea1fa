/*
 * Records microphone audio while a shared flag is set, encodes each chunk, pushes it through an
 * RtmpHelper and draws its waveform on a SurfaceView. The record button creates the helper and
 * calls initLivePush; only the helper's success callback starts the record and draw threads, which
 * both loop on isRecording. After enough encoded chunks, the record thread posts one batch of
 * "live" commands to a per-device topic for every stored device id over HTTP. When the flag
 * clears, it sends a matching "stop" batch. The recorder hands chunks to the drawer through inBuf,
 * and a repeating one-second timer shows the elapsed time from the same flag.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.OpenJurisdiction;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;
import com.example.myapplication.utils.OnConntionListener;
import com.example.myapplication.utils.RtmpHelper;
import com.example.myapplication.utils.pcmtomp3;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recode extends AppCompatActivity implements  OnConntionListener,View.OnClickListener {
    private ListView listView = null;

    private TextView tvRecordTime;

    private long localtime=0;
    private long currentMilliseconds = 0;
    /**
     * Runs for 1000 ms with a 1000 ms interval; onFinish restarts it, so it ticks about once a
     * second until onDestroy cancels it.
     */
    private TimeCount time = new TimeCount(1000, 1000);// 构造CountDownTimer对象
    TextView btnRecord;
    TextView btnStop;
    TextView  btnExit;


    /**
     * Passed with the bit rate below to pcmtomp3.init as its last two arguments.
     */
    private static final int DEFAULT_LAME_MP3_QUALITY = 7;
    private static final int DEFAULT_LAME_MP3_BIT_RATE = 32;

    /**
     * Device ids loaded from preferences; each id i becomes the topic "/" + i + "/TopicToHardware"
     * in both the live and stop batches.
     */
    private JSONArray IMEIArray;
    /**
     * Host used to build the publish_batch URL on port 8081.
     */
    private static  String address =ConstantUtils.host("203.0.113.10");
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String myusername, pwd;

    private OutputStream os;
    private URI uri;
    private BufferedReader br;
    private String Devlist;


    /**
     * 44100 Hz, mono, 16-bit is what both getMinBufferSize and the AudioRecord constructor are
     * given.
     */
    static final int frequency = 44100;
    static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    private static final String url = "";
    static final String urladress = "";


    SurfaceView sfv;   //surface
    Paint mPaint;  //surface颜色
    AudioRecord audioRecord;
    AudioTrack audioTrack;
    int recBufSize;//缓存大小
    int playBufSize;
    JWebSocketClient client;

    /**
     * Stop signal for both worker threads and the timer; set by the record button, cleared by
     * stop, exit, back, connection failure or a recording error.
     */
    boolean isRecording = false;
    private Intent intent;
    private RtmpHelper rtmpHelper;

    /**
     * Handoff of recorded chunks to DrawThread; both threads touch it only inside synchronized
     * (inBuf).
     */
    private ArrayList<short[]> inBuf = new ArrayList<>();
    private long pressTime=0;
    private byte[] Wavheader;

    /**
     * baseLine is added to every y in SimpleDraw, so it is the pixel row where a zero sample is
     * drawn.
     */
    public int rateX = 1;
    public int rateY = 1;
    public int baseLine = 255;
    private int activityAount=0;
    public boolean isForeground=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoder);

        OpenJurisdiction openJurisdiction = new OpenJurisdiction();
        openJurisdiction.open(this);

        sfv = findViewById(R.id.SurfaceView01);
        mPaint = new Paint();  //创建画笔
        mPaint.setColor(Color.GREEN);  //画笔颜色
        mPaint.setStrokeWidth(1);  //画笔宽度
        time.start();// 开始计时
        this.setTitle("");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btnRecord = this.findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);
        btnStop = this.findViewById(R.id.btnStop);
        btnStop.setOnClickListener(this);
        btnExit = this.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);
        tvRecordTime = this.findViewById(R.id.tv_record_time);

        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = pref.edit();
        myusername = pref.getString("editUserName", null);
        pwd = pref.getString("password", null);
        // "[]" is the default when the key is absent, giving an empty device list.
        String arrayLists=pref.getString("IMEIArray", "[]");
        try {
            IMEIArray =new JSONArray(arrayLists);
        } catch (JSONException e) {
            IMEIArray =new JSONArray();
            e.printStackTrace();
        }
    }
    @Override
    public void onConntecting() {

    }

    @Override
    public void onConntectSuccess() {
        RecordPlayThread rpt = new RecordPlayThread();
        rpt.start();  //启动录制回放线程
        new DrawThread(sfv, mPaint).start(); //启动绘图线程
    }

    @Override
    public void onConntectFail(String msg) {
        isRecording = false;
        rtmpHelper.stop();
        Message message = new Message();
        message.what = 2;
        message.obj = "";
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        if (v == btnRecord) {
            if (!isRecording) {
                isRecording = true;
                rtmpHelper = new RtmpHelper();
                rtmpHelper.setOnConntionListener(this);
                // The push id is the stored username; ""+ turns a null username into "null".
                rtmpHelper.initLivePush(""+myusername);
            }
        } else if (v == btnStop) {

            isRecording = false;
            inBuf.clear();

        }else if (v == btnExit){
            isRecording = false;
            inBuf.clear();
            finish();

        }

    }

    /**
     * Example: 3725000 ms gives 3725 s, so 62 minutes and 5 seconds, which prints as 01:02:05;
     * hours are not wrapped, so 360000000 ms prints 100:00:00.
     */
    public static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
           exit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Builds 50 rows, numbered 0 to 49, each with "image", "title" and "info" keys.
     */
    public List<Map<String, Object>> getData() {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < 50; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.mipmap.ic_launcher);
            map.put("title", "这是一个标题" + i);
            map.put("info", "这是一个详细信息" + i);
            list.add(map);
        }
        return list;
    }


    private void exit() {
        isRecording = false;
        inBuf.clear();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        time.cancel();
    }

    class DrawThread extends Thread {   //自定义绘制线程
        public DrawThread(SurfaceView sfv, Paint mPaint) {
            this.sfv = sfv;
            this.mPaint = mPaint;
        }

        private SurfaceView sfv;
        private Paint mPaint;
        private int oldX = 0, oldY = 0;  //画笔的位置xy坐标
        private int X_index = 0;  //X坐标索引
        @Override
        public void run() {
            // Each pass swaps the pending chunks out under the lock with a clone and clear, so
            // drawing happens without holding inBuf.
            while (isRecording) {
                ArrayList<short[]> buf = new ArrayList<short[]>();
                synchronized (inBuf) {
                    if (inBuf.size() == 0) continue;
                    buf = (ArrayList<short[]>) inBuf.clone(); // 保存
                    inBuf.clear();
                }
                for (int i = 0; i < buf.size(); i++) {
                    short[] tmpBuf = buf.get(i);
                    SimpleDraw(X_index, tmpBuf, rateY, baseLine); // 把缓冲区数据画出来
                    X_index += tmpBuf.length;
                    // Example: with a width of 1080 and 400-sample chunks, the draws start at 0,
                    // 400 and 800; X_index then reaches 1200 and wraps to 0.
                    if (X_index > sfv.getWidth()) {
                        X_index = 0;
                    }
                }
            }
        }

        /**
         * Locks only the columns this chunk covers, paints them black and joins each sample to the
         * previous one; oldY carries over between calls, and oldX resets to 0 when drawing starts
         * at the left edge.
         */
        void SimpleDraw(int start, short[] buffer, int rate, int baseLine) {  //绘制波形图
            if (start == 0)
                oldX = 0;  //第一次绘制X坐标置0
            int y;
            //锁定整个SurfaceView的某个矩形区域绘制
            Canvas canvas = sfv.getHolder().lockCanvas(new Rect(start, 0, start + buffer.length, sfv.getHeight()));
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);  //设置画布背景颜色
                //采样的原始数据往往太大，为了正常显示在手机上，需要除以一定的倍数
                for (int i = 0; i < buffer.length; i++) {
                    int x = i + start;
                    // Divides by 16384 in total, truncating toward zero. Example: with a height of
                    // 1000, sample 8192 gives 1000*8192/256/64 = 500, so y = 755 with baseLine
                    // 255.
                    y = sfv.getHeight() * (buffer[i]) / 256 / 64 + baseLine;
                    canvas.drawLine(oldX, oldY, x, y, mPaint);
                    oldX = x;
                    oldY = y;
                }
                sfv.getHolder().unlockCanvasAndPost(canvas);
            }
        }

    }

    /**
     * Writes fields in order: total length (audio length + 36), fmt length 16, format tag 1,
     * channels, sample rate, byte rate, block align, 16 bits, then audio length. For mono at 44100
     * Hz, the byte rate is 1*44100*16/8 = 88200 and the block align is 2.
     */
    private static byte[] makeHeader(int totalAudioLen, int longSampleRate,short channels) throws IOException {
        int totalDataLen = totalAudioLen + 36;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeChar(os, new char[]{});
        writeInt(os, totalDataLen);
        writeChar(os, new char[]{});
        writeChar(os, new char[]{});
        // format Data length (fmt 的数据长度)，16或18或40 现在是16
        writeInt(os, 16);
        //* format tag (编码格式) PCM = 1
        writeShort(os, (short) 1);
        // channelCount
        writeShort(os, channels);
        // sample rate (采样率，醒着采样率8000，44100等)
        writeInt(os, (int) longSampleRate);
        //* avg(每秒传输字节数) bytes per second
        writeInt(os, (int) (channels * longSampleRate * 16 / 8));
        //* 块对齐（帧大小） block align
        writeShort(os, (short) (channels * 16 / 8));
        //* 采样位 bits per sample
        writeShort(os, (short) 16);
        writeChar(os, new char[]{});
        writeInt(os, totalAudioLen);

        os.flush();
        byte[] r = os.toByteArray();
        os.close();
        return r;
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits of each char.
     */
    private static void writeChar(ByteArrayOutputStream bos, char[] id) {
        for (int i = 0; i < id.length; i++) {
            char c = id[i];
            bos.write(c);
        }
    }
    private static void writeShort(ByteArrayOutputStream bos, int s) throws IOException {
        byte[] mybyte = new byte[]{};
        bos.write(mybyte);
    }

    private static void writeInt(ByteArrayOutputStream bos, int n) throws IOException {

        byte[] buf = new byte[]{};
        bos.write(buf);
    }

    class RecordPlayThread extends Thread {

        @Override
        public void run() {
            // The same value sizes the AudioRecord buffer in bytes and, below, the short array
            // read into.
            recBufSize = AudioRecord.getMinBufferSize(frequency,AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            pcmtomp3.init(frequency, 1, frequency, DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
            //实例化AudioRecord
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, frequency,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,recBufSize);

            // Built once before recording, with one message per device carrying cmd "live" and
            // volume 6; a device whose id can't be read throws before put, so it is left out.
            JSONArray messages=new JSONArray();
            Http http= new Http();
            for (int i=0;i<IMEIArray.length();i++) {//发送开流命令
                JSONObject message = new JSONObject();
                JSONObject payload = new JSONObject();
                try {
                    payload.accumulate("cmd", "live");
                    payload.accumulate("volume", 6);
                    payload.accumulate("", urladress + myusername);
                    message.accumulate("retain", false);
                    message.accumulate("qos", 1);
                    message.accumulate("clientid", myusername);
                    message.accumulate("topic", "/" + IMEIArray.getString(i) + "/TopicToHardware");
                    message.accumulate("payload", payload.toString());
                    messages.put(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                short[] buffer = new short[recBufSize];
                try {
                    // If starting fails, the flag is cleared and the loop is skipped, but the
                    // stop, release and stop-command steps after it still run.
                    audioRecord.startRecording();//开始录制
                }catch (Exception e) {
                    Log.e("ERROR", "error converting", e);
                    isRecording = false;
                }
                int intervl=0;
                int liveState=0;// 0:等待 1:发送开流命令 2:已发送
                try {
                    while (isRecording) {
                        //从MIC保存数据到缓冲区
                        int bufferReadResult = audioRecord.read(buffer, 0, recBufSize);
                        short[] tmpBuf = new short[bufferReadResult];
                        // Output size bound: for 1000 samples, 7200 + 1000*2*1.25 = 9700 bytes.
                        byte[] mp3buffer=new byte[(int) (7200 + (tmpBuf.length * 2 * 1.25))];
                        System.arraycopy(buffer, 0, tmpBuf, 0, bufferReadResult);
                        // The mono chunk is passed as both the left and right input.
                        int encodedSize = pcmtomp3.encode(tmpBuf, tmpBuf, bufferReadResult, mp3buffer);
                        // Chunks that encode to zero bytes are not drawn, pushed or counted.
                        if (encodedSize > 0) {
                            byte[] mydata = new byte[encodedSize];
                            System.arraycopy(mp3buffer, 0, mydata, 0, encodedSize);
                            synchronized (inBuf) {
                                inBuf.add(tmpBuf);
                            }
                            rtmpHelper.pushAudioData(mydata, encodedSize);

                            // intervl counts encoded chunks; on the 31st, the state becomes 1, the
                            // batch is posted in the same pass, and the state moves to 2, so it is
                            // sent only once.
                            if(intervl>=30&&liveState==0){
                                liveState=1;
                            }else{
                                intervl++;
                            }
                            if (liveState==1){
                                // The HTTP call runs on its own thread so the read loop keeps
                                // draining the microphone.
                                new Thread(new Runnable() {
                                    private  String  errordata = "";
                                    @Override
                                    public void run() {
                                        http.MyPOST("http://"+address+":8081/api/v4/mqtt/publish_batch",messages);
                                    }
                                }).start();
                                liveState=2;
                            }
                        }
                    }
                    // Reached when the flag clears: stops the push, then the recorder, and sends
                    // the stop batch off this thread.
                    rtmpHelper.stop();//直播停止
                    //停止录音
                    audioRecord.stop();
                    audioRecord.release();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                           CMDstop();
                        }
                    }).start();
                }catch (Throwable t) {
                    LogTools.loghua(t.getMessage());
                }
            }catch (Throwable t) {
                LogTools.loghua(t.getMessage());
            }
            // Cleared on every exit path so DrawThread's loop ends too.
            isRecording = false;
        }
    }
    /**
     * Same message shape as the live batch, but with only cmd "stop"; the POST runs on the calling
     * thread, which is why it is started from a new thread.
     */
    void CMDstop() {
        JSONArray messages = new JSONArray();
        Http http = new Http();
        for (int a = 0; a < IMEIArray.length(); a++) {
            JSONObject json = new JSONObject();
            JSONObject payload = new JSONObject();
            try {
                payload.accumulate("cmd", "stop");
                json.accumulate("retain",false);
                json.accumulate("qos",1);
                json.accumulate("clientid", myusername);
                json.accumulate("topic", "/" + IMEIArray.getString(a) + "/TopicToHardware");
                json.accumulate("payload", payload.toString());
                messages.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        http.MyPOST("http://" + address + ":8081/api/v4/mqtt/publish_batch", messages);
    }
    private void showTip(final String str) {//显示信息窗
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created on the thread that builds the activity, so toasts from what=2 are shown there;
     * what=1 parses obj as a JSON object, and a parse error is printed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogTools.loghua(msg.toString());
            try {
                switch (msg.what) {
                    case 1:
                        JSONObject object = new JSONObject(msg.obj.toString());
                        break;

                    case 2:
                        showTip(msg.obj.toString());
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }//参数依次为总时长,和计时的时间间隔

        @Override
        public void onFinish() {
//计时完毕时触发
            time.start();

        }

        @Override
        public void onTick(long millisUntilFinished) {
//计时过程显示
            if (isRecording)
            { currentMilliseconds = currentMilliseconds+1000;
                String string = generateTime(currentMilliseconds);
                tvRecordTime.setText(string);
            } else {
                currentMilliseconds =0;
                String strbts = generateTime(currentMilliseconds);
                tvRecordTime.setText(strbts);
            }
        }
    }
}
