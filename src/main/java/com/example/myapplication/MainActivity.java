/*
 * Runs the login screen: it restores saved credentials, checks the phone number and password as
 * they are typed, and sends the login request over HTTP. On success it stores the returned profile
 * and opens the work activity. initView reads the "UserInfo" preferences and wires the listeners,
 * and afterTextChanged keeps CodeState current. The submit click saves the fields and calls
 * loginRequest, whose background thread posts the reply to handler on the main thread.
 * onGlobalLayout shrinks and fades the logo while the soft keyboard is up and restores it
 * afterwards.
 */
package com.example.myapplication;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.Tool.ToastUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.utils.ConstantUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener, TextWatcher{
    private LinearLayout mLayBackBar;                   //最底部布局
    private ImageButton mIbNavigationBack;              //  返回按钮
    private LinearLayout mIvLoginLogo;                  //主界面图标
    private LinearLayout mLlLoginUsername;              //用户名布局
    private EditText mEtLoginUsername;                  //用户名输入
    private ImageView mIvLoginUsernameDel;              //删除账号
    private LinearLayout mLlLoginPwd;                   //密码布局
    private EditText mEtLoginPwd;                       //输入密码
    private ImageView mIvLoginPwdDel;                   //删除密码
    private Button mBtLoginSubmit;                      //登录按钮
    private Button mBtLoginRegister;                    //注册按钮
    private TextView mTvLoginForgetPwd;                 //忘记密码
    private TextView fuwu,yinsi;//服务条款，隐私
    private View mLlLoginLayer;                         //主界面
    private LinearLayout mLlLoginOptions;               //第三方快捷登录
    /**
     * Logo size captured just before collapsing, so the expand animation can restore it after the
     * layout params have been shrunk to zero.
     */
    private int mLogoHeight;
    private int mLogoWidth;
    private Toast mToast;                               //验证信息弹窗
    private CheckBox checkBox,ac;                       //记住密码，同意协议
    /**
     * Keys used here: editUserName, password, check ("1" means refill the fields on the next
     * launch), Info and Otherness.
     */
    private SharedPreferences pref;                     //初始化 记住密码
    private SharedPreferences.Editor editor;
    private String TAG = "";
    private ToastUtils Utils = new ToastUtils();

    static {
        // Loads the native library that supplies the two native methods below; a load failure
        // throws when the class is first initialized.
        System.loadLibrary("native-lib");
    }

    public native String stringFromJNI();

    public native String getVersion();
    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views and start activities.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            LogTools.loghua(msg.toString());
            LogTools.loghua(msg.obj+"");
            try {
                // msg.obj is either the response String or the fallback JSONObject; toString
                // followed by reparsing handles both the same way. A missing key or bad JSON
                // throws JSONException, which is logged and leaves the screen unchanged.
                JSONObject obj = new JSONObject(msg.obj.toString());
                if(msg.what == 1){
                    int error = obj.getInt("error");
                    // 0 means success; 10 is also the value loginRequest substitutes when no
                    // response came back.
                    if (error == 0) {
                        String listString = obj.getString("list");
                        JSONArray list = new JSONArray(listString);
                        int j;
                        for(j=0;j < list.length();j++){
                            String listString1 = list.getString(j);
                            if (listString1.indexOf(".apk")!=-1)
                                break;
                        }
                        Utils.showToast(MainActivity.this, "");
                        String Info = obj.getString("Info");
                        String Otherness = obj.getString("name");
                        // The server's name and Info fields are stored before switching screens;
                        // commit writes synchronously, so the next activity can read them.
                        editor.putString("Otherness",Otherness);
                        editor.putString("Info",Info);
                        editor.commit();
                        Intent intent = new Intent(MainActivity.this, work.class);
                        startActivity(intent);
                        // finish removes the login screen from the back stack.
                        finish();
                    } else if(error == 10){
                        Utils.showToast(MainActivity.this, "");
                    } else{
                        Utils.showToast(MainActivity.this, "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        // initView must run after setContentView, because every findViewById depends on the
        // inflated layout.
        initView();
    }
    private void initView() {
        mLayBackBar = findViewById(R.id.ly_retrieve_bar);
        mIbNavigationBack =  findViewById(R.id.ib_navigation_back);
        mIvLoginLogo =  findViewById(R.id.iv_login_logo);
        mLlLoginUsername = findViewById(R.id.ll_login_username);
        mEtLoginUsername =  findViewById(R.id.et_login_username);
        mIvLoginUsernameDel =  findViewById(R.id.iv_login_username_del);
        mLlLoginPwd = findViewById(R.id.ll_login_pwd);
        mEtLoginPwd =  findViewById(R.id.et_login_pwd);
        mIvLoginPwdDel =  findViewById(R.id.iv_login_pwd_del);
        mBtLoginSubmit =  findViewById(R.id.bt_login_submit);
        mBtLoginRegister =  findViewById(R.id.bt_login_register);


        mTvLoginForgetPwd =  findViewById(R.id.tv_login_forget_pwd);//忘记密码
        mTvLoginForgetPwd.setOnClickListener(this);
        fuwu =  findViewById(R.id.fuwu);//服务条款
        fuwu.setOnClickListener(this);
        yinsi =  findViewById(R.id.yonghu);//隐私
        yinsi.setOnClickListener(this::onClick);


        mIbNavigationBack.setOnClickListener(this);
        mEtLoginUsername.setOnClickListener(this);
        mIvLoginUsernameDel.setOnClickListener(this);
        mBtLoginSubmit.setOnClickListener(this);
        mBtLoginRegister.setOnClickListener(this);
        mEtLoginPwd.setOnClickListener(this);
        mIvLoginPwdDel.setOnClickListener(this);
        // Global layout events fire whenever the window resizes, including when the keyboard opens
        // or closes, and these events drive onGlobalLayout.
        mLayBackBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mEtLoginUsername.setOnFocusChangeListener(this);
        mEtLoginUsername.addTextChangedListener(this);              //记录TextView改变状态，以做出相应的改变
        mEtLoginPwd.setOnFocusChangeListener(this);
        mEtLoginPwd.addTextChangedListener(this);
        checkBox = findViewById(R.id.cb_remember_login);
        ac = findViewById(R.id.ac);
        ac.setOnClickListener(this::onClick);
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = pref.edit();
        try {
            String editUserName = pref.getString("editUserName", null);
            String password = pref.getString("password", null);
            String check = pref.getString("check", null);
            String Otherness = pref.getString("Otherness", null);
            // On first launch, check and Otherness are set to "0", but the editor applies these
            // only at its next commit.
            if (check == null) {
                editor.putString("check", "0");
            }
            if (Otherness == null) {
                editor.putString("Otherness", "0");
            }
            LogTools.loghua(check);
            // The agreement box always starts unchecked, so the user must tick it on each visit
            // before submitting.
            ac.setChecked(false);
            // Only a stored "1" refills the fields; null on first launch, or "0", leaves them
            // empty.
            if ("0".equals(check)){
                checkBox.setChecked(false);
            }else{
                checkBox.setChecked(true);
                mEtLoginUsername.setText(editUserName);
                mEtLoginPwd.setText(password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Clicks that MyUtils.isInvalidClick rejects for this view, given the 2000 argument, are
        // ignored.
        if (MyUtils.isInvalidClick(v, 2000))
            return;
        switch (v.getId()) {
            case R.id.ac:
                // The result is discarded; the box state is read only when submit is clicked.
                ac.isChecked();
                break;
            case R.id.ib_navigation_back:
                finish();
                break;
            case R.id.iv_login_username_del:
                mEtLoginUsername.setText(null);
                mEtLoginPwd.setText(null);
                break;
            case R.id.bt_login_submit:
                // Submit needs the agreement box ticked and CodeState true. If the box is ticked
                // but the input is invalid, nothing happens and no message is shown.
                if (ac.isChecked()) {
                    if (CodeState) {
                        String account = mEtLoginUsername.getText().toString().trim();
                        String pwd = mEtLoginPwd.getText().toString().trim();
                        // Account and password are saved whatever the remember box says; only the
                        // check flag decides whether initView shows them next time.
                        editor.putString("editUserName", account);
                        editor.putString("password", pwd);
                        if (checkBox.isChecked()) {
                            editor.putString("check", "1");
                            editor.commit();
                        } else {
                            editor.remove("check");
                            editor.putString("check", "0");
                            editor.commit();
                        }
                        loginRequest();
                    }
                }else {
                    Utils.showToast(MainActivity.this,"");
                }
                break;
            case R.id.bt_login_register:
                Intent intent;
                intent = new Intent(MainActivity.this, RegisterActivity.class);
                // RegisterActivity receives Forget 1 for registration and 0 for password recovery.
                intent.putExtra("Forget", 1);
                startActivity(intent);
                break;
            case R.id.tv_login_forget_pwd:
                intent = new Intent(MainActivity.this, RegisterActivity.class);
                intent.putExtra("Forget",0);
                startActivity(intent);
                break;
            case R.id.et_login_username:                    //手动获取焦点，不然无法响应
                // Focus is moved explicitly because clicks on the fields are also routed here.
                mEtLoginPwd.clearFocus();
                mEtLoginUsername.setFocusableInTouchMode(true);
                mEtLoginUsername.requestFocus();
                break;
            case R.id.et_login_pwd:
                mEtLoginUsername.clearFocus();
                mEtLoginPwd.setFocusableInTouchMode(true);
                mEtLoginPwd.requestFocus();
                break;
            case R.id.iv_login_pwd_del:
                mEtLoginPwd.setText(null);
                break;
            case R.id.fuwu:
                Intent intent2;
                // The fuwu view opens the yonghu activity, and the yonghu view opens the yinsi
                // activity.
                intent2 = new Intent(MainActivity.this, yonghu.class);
                startActivity(intent2);
                break;
            case R.id.yonghu:
                Intent intent3;
                intent3 = new Intent(MainActivity.this, yinsi.class);
                startActivity(intent3);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any view other than the username field is treated as the password field; only gaining
        // focus switches the highlight, and losing it changes nothing.
        int id = v.getId();
        if (id == R.id.et_login_username) {
            if (hasFocus) {
                mLlLoginUsername.setActivated(true);            //选中事件
                mLlLoginPwd.setActivated(false);
            }
        } else {
            if (hasFocus) {
                mLlLoginPwd.setActivated(true);
                mLlLoginUsername.setActivated(false);
            }
        }
    }

    @Override
    public void onGlobalLayout() {

        LinearLayout logo = mIvLoginLogo;
        final Rect r = new Rect();
        mLayBackBar.getWindowVisibleDisplayFrame(r);
        final int screenHeight = mLayBackBar.getRootView().getHeight();
        // Root height minus the bottom of the visible area: a 2000 px root with the frame ending
        // at 1200 gives 800, which counts as keyboard open.
        int heightDifference = screenHeight - r.bottom;             //键盘高度不一
        // The logo's tag marks the collapsed state, so each transition animates once even though
        // layout events repeat; a difference of exactly 300 triggers neither branch.
        if (heightDifference > 300 && logo.getTag() == null) { //表示键盘高度大于300
            final int height = logo.getHeight();
            final int width = logo.getWidth();
            mLogoHeight = height;
            mLogoWidth = width;
            logo.setTag(true);                                  //给logo标志
            // Over 400 ms the factor falls from 1 to 0, scaling width, height and alpha together.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
             valueAnimator.setDuration(400).setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (Float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
                    layoutParams.height = (int) (height * curValue);
                    layoutParams.width = (int) (width * curValue);
                    logo.requestLayout();
                    logo.setAlpha(curValue);
                }
            });
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            valueAnimator.start();

        } else if (heightDifference < 300 && logo.getTag() != null) { //表示键盘高度小于300
            final int fullHeight = mLogoHeight;
            final int fullWidth = mLogoWidth;
            logo.setTag(null);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            valueAnimator.setDuration(400).setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (Float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
                    layoutParams.height = (int) (fullHeight * curValue);
                    layoutParams.width = (int) (fullWidth * curValue);
                    logo.requestLayout();
                    logo.setAlpha(curValue);
                }
            });
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            valueAnimator.start();

        }
    }
    //监听账号和密码输入框状态，如果输入长度符合，则会变色

    private boolean CodeState = false; //输入格式是否正确
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Registered on both fields, so it reads both fields directly rather than s.
        String a = mEtLoginUsername.getText().toString().trim();        //抓取输入框的字符
        String b = mEtLoginPwd.getText().toString().trim();

        if (a.length() > 11) {
            // setText calls this method again, but the second pass finds the length within the
            // limit and stops; setSelection puts the cursor at the end.
            mEtLoginUsername.setText(a.substring(0, 11));
            mEtLoginUsername.setSelection(mEtLoginUsername.getText().toString().length());
        }
        // The password is capped at 6 characters; together with the >= 6 check below, it must be
        // exactly 6.
        if (b.length() > 6) {
            mEtLoginPwd.setText(b.substring(0, 6));
            mEtLoginPwd.setSelection(mEtLoginPwd.getText().toString().length());
        }
        String account = mEtLoginUsername.getText().toString().trim();      //抓取输入框字符
        String pwd = mEtLoginPwd.getText().toString().trim();
        if (account.length() > 0) {
            mIvLoginUsernameDel.setVisibility(View.VISIBLE);
        } else {
            mIvLoginUsernameDel.setVisibility(View.INVISIBLE);
        }
        if (pwd.length() > 0) {
            mIvLoginPwdDel.setVisibility(View.VISIBLE);
        } else {
            mIvLoginPwdDel.setVisibility(View.INVISIBLE);
        }
        // CodeState, read by the submit click, is true only with a 6-character password and an
        // account that LogTools.isMobileNo accepts; the button's text colour shows the result.
        if (pwd.length() >= 6 && LogTools.isMobileNo(account)) {

            CodeState = true;
            mBtLoginSubmit.setTextColor(getResources().getColor(R.color.white));
        } else {
            CodeState = false;
            mBtLoginSubmit.setTextColor(getResources()
                    .getColor(R.color.account_lock_font_color));
        }
    }

    private void loginRequest() {
        String a = mEtLoginUsername.getText().toString().trim();
        String b = mEtLoginPwd.getText().toString().trim();
        // The host comes from ConstantUtils.host, and the request goes to port 8090.
        String htpp = "http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/login/login?";

        // Only the password goes through Uri.encode; the account is appended as typed.
        final String getLightJson = "username" + "=" + a + "&" + "Password" + "=" + Uri.encode(b) ;
        // The network call runs off the main thread, which Android forbids for network access, and
        // results come back through handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = null;
                json = new Http().getJsonParent(getLightJson, htpp);
                // A null response becomes {"error":10}, so handleMessage follows its error-10
                // branch.
                if(json == null){
                    JSONObject object = new JSONObject();
                    try {
                        object.accumulate("error",10);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = object;
                    handler.sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = json;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    private void showToast(String msg) {
        // Reuses one Toast, so a new message replaces the shown text instead of queueing another
        // popup.
        if(mToast != null){                                 //开始显示信息布局
            mToast.setText(msg);
        }else{
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private void qqLogin() {
    }
    private void weiboLogin() {
    }
    private void weixinLogin() {
    }
}
