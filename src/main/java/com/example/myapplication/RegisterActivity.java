/*
 * Runs the first registration step: the user enters a phone number, asks for an SMS code, then
 * types that code to move on to RegisterActivity1 with the number in the "username" extra.
 * afterTextChanged caps the number at 11 characters and the code at 6, and sets getCodeState when
 * LogTools.isMobileNo accepts the number, which lets the send-code view work. A send-code click
 * posts the number to the server on a new thread, and the reply comes back through handler, which
 * saves the returned code under CHEKCODE in the UserInfo preferences and sets CodeState. The
 * submit click then compares the typed code with that saved value on the main thread.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.TimeCountUtil;
import com.example.myapplication.Tool.ToastUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnFocusChangeListener, TextWatcher {

    private ImageButton mIbNavigationBack;
    private EditText mEtLoginUsername, authCodeInput;
    private TextView mBtLoginSubmit;
    private Button Reg;
    /**
     * Static, so every showToast call in the process reuses this one Toast and changes its text
     * instead of stacking new toasts.
     */
    private static Toast toast;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * CodeState turns true only after a code-request reply with error 0 and gates the submit
     * click; getCodeState tracks whether the current number passes LogTools.isMobileNo and gates
     * the send-code click.
     */
    private boolean GetRe = false, FlagofTh = false, CodeState = false, getCodeState = false;
    Thread workerThread = null;
    private ToastUtils Utils = new ToastUtils();

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, the main thread, and worker threads can hand results here to update
     * views. what 1 is a code-check reply, 2 a code-request reply and 3 a null reply.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
                LogTools.loghua(msg.toString());
                LogTools.loghua("" + msg.obj);
                try {
                    switch(msg.what) {
                        case 1:
                            // A code-check reply with error 0 moves on just like the local match
                            // in onClick; any other error clears the code field.
                            if (new JSONObject(msg.obj.toString()).getInt("error") == 0) {
                                String username = mEtLoginUsername.getText().toString();
                                Intent intent = new Intent(RegisterActivity.this, RegisterActivity1.class);
                                intent.putExtra("username", username );
                                startActivity(intent);
                                finish();
                            } else {
                                Utils.showToast(RegisterActivity.this, "验证码错误");
                                authCodeInput.setText("");
                            }
                            break;
                        case 2:
                            JSONObject jsonResult = null;
                            // The reply must carry both "error" and "Code"; if either is missing
                            // getInt or getString throws, the catch below runs, and neither the
                            // preferences nor CodeState change.
                            jsonResult = new JSONObject(msg.obj.toString());
                            int error = jsonResult.getInt("error");
                            String Code = jsonResult.getString("Code");
                            // The code is written before error is checked, so it replaces CHEKCODE
                            // whatever error says.
                            editor.putString("CHEKCODE", Code);
                            // commit writes synchronously, so the value is already stored when a
                            // later submit click reads CHEKCODE.
                            editor.commit();
                            if (error == 0) {
                                CodeState = true;
                                Utils.showToast(RegisterActivity.this, "验证码已发送");
                            } else {
                                Utils.showToast(RegisterActivity.this, "验证码发送失败");
                            }
                            break;
                        case 3:
                            Utils.showToast(RegisterActivity.this, "网络异常");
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
        setContentView(R.layout.activity_main_register_step_one);
        mIbNavigationBack = findViewById(R.id.ib_navigation_back);
        mEtLoginUsername = findViewById(R.id.et_register_username);
        mBtLoginSubmit = findViewById(R.id.tv_register_sms_call);
        mIbNavigationBack.setOnClickListener(this);
        Reg = findViewById(R.id.bt_register_submit);
        authCodeInput = findViewById(R.id.et_register_auth_code);
        authCodeInput.setOnClickListener(this);
        Reg.setOnClickListener(this);
        mBtLoginSubmit.setOnClickListener(this);
        mEtLoginUsername.setOnClickListener(this);
        authCodeInput.addTextChangedListener(this);
        mEtLoginUsername.addTextChangedListener(this);
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = pref.edit();
        //为0时是注册用户，为2时带入已保存的手机号
        int aBoolean = getIntent().getIntExtra("Forget", 0);
        if (0 == aBoolean) {
            Reg.setText("下一步");
        } else if (2 == aBoolean){
            //获取手机号
            String editUserName = pref.getString("editUserName", null);
            LogTools.loghua(editUserName);
            mEtLoginUsername.setText(editUserName);
            // Disabling the field keeps the prefilled number from being edited.
            mEtLoginUsername.setEnabled(false);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_navigation_back:
                finish();
                break;

            case R.id.bt_register_submit:
                // Before a successful code request the click does nothing; afterwards it still
                // needs a valid number and a code of at least 4 characters.
                if (CodeState) {
                    String username, authCode;
                    username = mEtLoginUsername.getText().toString();
                    authCode = authCodeInput.getText().toString();
                    if (!TextUtils.isEmpty(authCode) && LogTools.isMobileNo(username) && authCode.length() >= 4) {
                        // If nothing was saved, getString returns null and equals fails. Example:
                        // saved "1234" and typed "1234" opens the next step; typed "1235" shows
                        // the error toast and empties the field.
                        if (authCode.equals(pref.getString("CHEKCODE", null))) {
                            String username2 = mEtLoginUsername.getText().toString();
                            Intent intent = new Intent(RegisterActivity.this, RegisterActivity1.class);
                            intent.putExtra("username", username2 );
                            startActivity(intent);
                            finish();
                        } else {
                            Utils.showToast(RegisterActivity.this, "验证码错误");
                            authCodeInput.setText("");
                        }
                    }
                }
                break;

            case R.id.tv_register_sms_call:
                // While the number fails isMobileNo the click is ignored, so no request is sent.
                if (getCodeState) {
                    // The number is read here on the main thread before the worker starts, and the
                    // runnable captures it.
                    String username = mEtLoginUsername.getText().toString();
                    // Handed 60000 and 1000 along with the send-code view, and started before the
                    // request is made.
                    TimeCountUtil timeC = new TimeCountUtil(RegisterActivity.this, 60000, 1000, mBtLoginSubmit);
                    timeC.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Http hp = new Http();
                            JSONObject data = new JSONObject();
                            try {
                                // Sends the number together with Checode set to 1.
                                data.accumulate("username", username);
                                data.accumulate("Checode", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String GetMes = hp.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.1") + ":8090/BroadCast/Registerd", data);
                            android.os.Message msg = new android.os.Message();
                            // A null reply becomes what 3, the network toast; otherwise the raw
                            // reply string travels as what 2.
                            if (GetMes == null) {
                                msg.what = 3;
                            } else {
                                msg.what = 2;
                                msg.obj = GetMes;
                            }
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
                break;
        }

    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields register this watcher, so it runs after either one changes and re-checks
        // both.
        String username = mEtLoginUsername.getText().toString().trim();
        String pswd = authCodeInput.getText().toString();
        if (username.length() > 11) {
            // setText fires this watcher again; on that pass the text is exactly 11 long and is
            // not cut again. Example: a 12th digit typed after "13800138000" is dropped.
            // setSelection moves the cursor back to the end.
            mEtLoginUsername.setText(username.substring(0, 11));
            mEtLoginUsername.setSelection(mEtLoginUsername.getText().toString().length());
        }
        if (pswd.length() > 6) {
            authCodeInput.setText(pswd.substring(0, 6));
            authCodeInput.setSelection(authCodeInput.getText().toString().length());
        }
        // Read again because the setText calls above may have shortened either field.
        username = mEtLoginUsername.getText().toString().trim();
        pswd = authCodeInput.getText().toString();
        LogTools.loghua(username);
        LogTools.loghua("CodeState" + CodeState);
        if(LogTools.isMobileNo(username)) {
            getCodeState = true;
            mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit);
            mBtLoginSubmit.setTextColor(getResources().getColor(R.color.black));
        } else {
            getCodeState = false;
            mBtLoginSubmit.setBackgroundResource(R.color.account_input_color);
            mBtLoginSubmit.setTextColor(getResources().getColor(R.color.black));
        }
        // Reg only looks active when the number is valid and the code is 4 to 6 characters long;
        // onClick checks the same rules again.
        if (!TextUtils.isEmpty(pswd) && LogTools.isMobileNo(username)){
            if (pswd.length() >= 4) {
                Reg.setBackgroundResource(R.drawable.bg_login_submit);
                Reg.setTextColor(getResources().getColor(R.color.black));
            } else {
                Reg.setBackgroundResource(R.drawable.bg_login_submit_lock);
                Reg.setTextColor(getResources().getColor(R.color.black));
            }

        } else {
            Reg.setBackgroundResource(R.drawable.bg_login_submit_lock);
            Reg.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The first caller's context is kept by the static toast for as long as it lives.
     */
    public static void showToast(Context context,String msg){
        if(toast==null){
            toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT);
        }else{
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Posts to the main looper, so it can be called from any thread; a null context or message
     * shows nothing.
     */
    public static void backgroundThreadShortToast(final Context context, final String msg) {
        if (context != null && msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onFocusChange(View view, boolean b) {

    }

    /**
     * Sends the number and the typed code as a query string to the Register endpoint and passes
     * the reply as what 1, or what 3 when the reply is null.
     */
    class MyThread extends Thread{ // 继承Thread类；

        @Override
        public void run() { // 实现run()方法。 表示进行实际的操作
            String username = mEtLoginUsername.getText().toString();
            String AuthCode = authCodeInput.getText().toString();
            String getLightJson = "username="+username+"&Checkdata="+AuthCode;
            Http hp = new Http();
            String url = "http://" + ConstantUtils.host("203.0.113.1") + ":8090/BroadCast/Register?";
            String jsonParent = hp.getJsonParent(getLightJson,url);
            Message msg = new Message();
            msg.what = 1;
            if (jsonParent != null) {
                msg.obj = jsonParent;
            } else {
                msg.what = 3;
            }
        handler.sendMessage(msg);
        }
    }

}
