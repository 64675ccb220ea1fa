/*
 * Activity that switches between two fragment tabs and sends an output-channel command to devices
 * over HTTP. onCreate shows frag3 in content1 and loads username, password and Info from the
 * "UserInfo" preferences. onClick handles tab taps, back navigation, three channel switches that
 * pack their states into the digits of Swte, and the send button. Sending runs on a worker thread
 * that posts a stop request and then the set_io command, retrying up to three times. It hands the
 * outcome text to handler, which shows it as a toast on the main thread.
 */
package com.example.myapplication.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.myapplication.R;
import com.example.myapplication.Tool.CustomDialog;
import com.example.myapplication.Tool.OpenJurisdiction;
import com.example.myapplication.Tool.TimeCountUtil1;
import com.example.myapplication.http.Http;
import com.example.myapplication.music.frag22;
import com.example.myapplication.music.frag3;
import com.example.myapplication.utils.ConstantUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class switc extends AppCompatActivity implements View.OnClickListener{

    private ImageButton mIbNavigationBack;
    private TextView menu1;
    private TextView menu2;
    private Switch channel1Switch;
    private Switch channel2Switch;
    private Switch channel3Switch;
    private Button sendButton;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Channel states are kept as decimal digits: thousands for switch1, hundreds for switch2 and
     * tens for switch3. The ones digit is never changed here. For example, 1110 means all three
     * are on and is sent as "1110".
     */
    private int Swte = 0;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String myusername;
    private String password;
    private String Info;
    private JSONArray IMEIArray;
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and showTip can touch the UI. Only what == 5, with the result text
     * in obj, is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if(msg.what==5) {
                showTip(msg.obj.toString());
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switc);
        setTitle("上传音乐");
        new OpenJurisdiction().open(this);
        menu1 = findViewById(R.id.menu11);
        menu2 = findViewById(R.id.menu22);
        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
        // menu1 starts highlighted because frag3, its tab, is the one shown first.
        menu1.setTextColor(getResources().getColor(R.color.color_333333));
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content1, new frag3());
        fragmentTransaction.commit();
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = pref.edit();
        // Each value is null when its key was never stored, and is put into the requests below as
        // is.
        myusername=pref.getString("editUserName",null);
        password=pref.getString("password",null);
        Info=pref.getString("Info",null);
        Initialuser();
    }
    // Sets up the back navigation button.
    private void Initialuser() {
        mIbNavigationBack=findViewById(R.id.ib_navigation_back);
        mIbNavigationBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch1:
                if(channel1Switch.isChecked()){
                    // The thousands digit is dropped before adding, so the add never carries: from
                    // 1010, checking again gives 10 + 1000 = 1010 rather than 2010.
                    Swte%=1000;
                    Swte+=1000;
                }else {
                    Swte%=1000;
                }
                break;
            case R.id.switch2:
                if(channel2Switch.isChecked()){
                    // Only the hundreds digit is cleared and the others are kept: 1110 / 1000 *
                    // 1000 = 1000, plus 1110 % 100 = 10, gives 1010. Adding 100 sets the digit
                    // again.
                    Swte=Swte/1000*1000+Swte%100;
                    Swte+=100;
                }else {
                    Swte=Swte/1000*1000+Swte%100;
                }
                break;
            case R.id.switch3:
                if(channel3Switch.isChecked()){
                    // The tens digit follows the same pattern: 1110 / 100 * 100 = 1100, plus 1110
                    // % 10 = 0, gives 1100 before 10 is added.
                    Swte=Swte/100*100+Swte%10;
                    Swte+=10;
                }else {
                    Swte=Swte/100*100+Swte%10;
                }
                break;
            case R.id.button4:
                final CustomDialog dialog;
                dialog = new CustomDialog(this, "正在发送命令...");
                dialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Http http = new Http();
                        String succmessage = "超时";
                        boolean isKanchangOrStrategyEnable = true;
                        JSONObject MRequest = new JSONObject();
                        JSONObject QRequest = new JSONObject();
                        JSONObject Musicsing = new JSONObject();
                        JSONObject Stople = new JSONObject();
                        try {
                            // %04d pads to four digits so each digit keeps its channel position;
                            // for example, Swte 10 is sent as "0010".
                            String STR = "GuangboCMD,set_io,\"" + String.format("%04d", Swte) + "\"";
                            Stople.accumulate("Stop",1);
                            Musicsing.accumulate("ToDev", STR);
                            // Both requests carry the same credentials, Info and IMEIArray. They
                            // differ only in CMD: the Stop flag for the first call and the set_io
                            // string for the second.
                            MRequest.accumulate("password", password);
                            MRequest.accumulate("username", myusername);
                            MRequest.accumulate("Info", Info);
                            MRequest.accumulate("CMD", Musicsing);
                            MRequest.accumulate("IMEIarry", IMEIArray);
                            QRequest.accumulate("password", password);
                            QRequest.accumulate("username", myusername);
                            QRequest.accumulate("Info", Info);
                            QRequest.accumulate("CMD", Stople);
                            QRequest.accumulate("IMEIarry", IMEIArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int i;
                        // There are up to three attempts, and only a successful command call ends
                        // them early. Every other attempt, including the last, is followed by a
                        // two-second sleep, so a full failure takes at least six seconds plus
                        // request time.
                        for (i = 3; i > 0; i--) {
                            //暂停广播
                            String result1 = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/PlayDev", QRequest);
                            // The stop call must answer error 0 and Stop 0 before the command is
                            // sent. Any other reply, or text that fails to parse, skips the
                            // command for this attempt.
                            try {
                                JSONObject doc = new JSONObject(result1);
                                int error = doc.getInt("error");
                                int dui = doc.getInt("Stop");
                                if (error == 0 && dui==0) {
                                    isKanchangOrStrategyEnable = true;
                                } else {
                                    isKanchangOrStrategyEnable = false;
                                }
                            } catch (JSONException e) {
                                isKanchangOrStrategyEnable = false;
                                succmessage = "JSON解析异常";
                                e.printStackTrace();
                            }
                            if (isKanchangOrStrategyEnable) {
                                String result = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/PlayDev", MRequest);
                                try {
                                    JSONObject doc = new JSONObject(result);
                                    int error = doc.getInt("error");
                                    int dui = doc.getInt("Stop");
                                    if (error == 0) {
                                        if (dui == 0) {
                                            isKanchangOrStrategyEnable = true;
                                            succmessage = "发送命令成功";
                                            break;
                                        } else {
                                            isKanchangOrStrategyEnable = false;
                                            // After failed attempts the toast shows the last
                                            // reason recorded. It stays "超时" when every attempt
                                            // failed at the stop stage without a parse error.
                                            succmessage = doc.getString("errordata");
                                        }
                                    } else {
                                        isKanchangOrStrategyEnable = false;
                                        succmessage = doc.getString("errordata");
                                    }
                                } catch (JSONException e) {
                                    isKanchangOrStrategyEnable = false;
                                    succmessage = "JSON解析异常";
                                    e.printStackTrace();
                                }
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                isKanchangOrStrategyEnable = false;
                                succmessage = "sleep异常";
                                e.printStackTrace();
                            }
                        }
                        // The result goes back through handler instead of calling showTip here,
                        // because this runs off the main thread.
                        dialog.dismiss();
                        android.os.Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = succmessage;
                        msg.sendToTarget();
                    }
                }).start();
                //8秒后可以重新发送
                new TimeCountUtil1(switc.this,8000,1000,sendButton).start();
                break;
            case R.id.menu11:
                // A new transaction is begun on every tab tap, since a committed
                // FragmentTransaction cannot be committed again.
                fragmentTransaction = fragmentManager.beginTransaction();
                menu1.setTextColor(getResources().getColor(R.color.color_333333));
                menu2.setTextColor(getResources().getColor(R.color.gray_9b9b9b));
                fragmentTransaction.replace(R.id.content1, new frag3());
                fragmentTransaction.commit();
                break;
            case R.id.menu22:
                fragmentTransaction = fragmentManager.beginTransaction();
                menu2.setTextColor(getResources().getColor(R.color.color_333333));
                menu1.setTextColor(getResources().getColor(R.color.gray_9b9b9b));
                // commit() writes synchronously, so "{}" is stored before frag22 is put in place.
                editor.putString("IMEIArray", "{}");
                editor.commit();
                fragmentTransaction.replace(R.id.content1, new frag22());
                fragmentTransaction.commit();
                break;
            case R.id.ib_navigation_back:
                switc.this.finish();
                break;
        }
    }

    // 显示提示框
    private void showTip(String str) {
        Toast.makeText(switc.this, str, Toast.LENGTH_SHORT).show();
    }
}
