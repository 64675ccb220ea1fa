/*
 * Drives the account settings screen. onCreateView binds the item_view rows and two text links,
 * reads the stored user name, password and Info from the UserInfo preferences, and hides the
 * add-user, userma and shengji rows unless Info is "1". onActivityCreated then attaches row
 * listeners that start other activities or open confirmation dialogs. Account deletion sends the
 * stored values from a worker thread and turns the reply's error code into a message. A
 * main-thread Handler shows that message as a toast and finishes the activity on the success text.
 */
package com.example.myapplication.ui.notifications;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.myapplication.R;
import com.example.myapplication.RegisterActivity;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.about;
import com.example.myapplication.devilish;
import com.example.myapplication.http.Http;
import com.example.myapplication.item_view;
import com.example.myapplication.yinsi;
import com.example.myapplication.yonghu;
import com.example.myapplication.utils.ConstantUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment implements View.OnClickListener {

    private NotificationsViewModel notificationsViewModel;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String myusername;
    private String pwd;
    public item_view log_out;
    public item_view about;
    public item_view adduer;
    public item_view userma;
    public item_view verstion;
    public item_view changepwd;
    public item_view versition;
    public item_view unregister;
    public item_view shengji;
    public ImageButton Baton ;
    private String  Info;
    private TextView fuwu,yinsi;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        notificationsViewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        adduer=view.findViewById(R.id.adduser);
        userma=view.findViewById(R.id.userma);
        changepwd=view.findViewById(R.id.changepwd);
        unregister=view.findViewById(R.id.unregister);
        verstion=view.findViewById(R.id.versition);
        about=view.findViewById(R.id.about);
        shengji=view.findViewById(R.id.shengji);
        log_out=view.findViewById(R.id.log_out);
        versition=view.findViewById(R.id.versition);
        fuwu=view.findViewById(R.id.fuwu);
        // Both fuwu and the view held in yinsi route to this fragment's onClick, which dispatches
        // on view id.
        fuwu.setOnClickListener(NotificationsFragment.this);
        // The field named yinsi holds the view with id yonghu; onClick opens the yinsi activity
        // for it and the yonghu activity for fuwu.
        yinsi=view.findViewById(R.id.yonghu);
        yinsi.setOnClickListener(this::onClick);
        // Read once here; the deletion request later sends these cached values, not freshly read
        // ones.
        pref = getActivity().getSharedPreferences("UserInfo",getActivity().MODE_PRIVATE);
        editor = pref.edit();
        myusername = pref.getString("editUserName",null);
        pwd = pref.getString("password",null);

        Info = pref.getString("Info",null);
        // A missing Info also hides the rows, since "1".equals(null) is false.
        if (!"1".equals(Info)){
            adduer.setVisibility(View.GONE);
            userma.setVisibility(View.GONE);
            shengji.setVisibility(View.GONE);
        }




        return view;
    }

    /**
     * Attaches listeners to rows bound in onCreateView, which must already have run; every row
     * listener here acts only when MyUtils.isInvalidClick(v, 300) returns false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adduer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ! MyUtils.isInvalidClick(v,300)){
                    Intent intent=new Intent(getActivity(), acadduser.class);
                    intent.putExtra("page","3");
                    startActivity(intent);
                }
            }
        });



        about.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if ( ! MyUtils.isInvalidClick(v,300)){
                    // In a class literal the name about resolves to the imported about type, not
                    // to the item_view field of the same name.
                    Intent intent=new Intent(getActivity(),about.class);

                    startActivity(intent);
                }
            }
        });

        shengji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ! MyUtils.isInvalidClick(v,300)) {
                    // shengji reuses the devilish activity with page "8", the screen the home
                    // icons open with other page values.
                    Intent intent = new Intent(getActivity(), devilish.class);
                    intent.putExtra("page", "8");
                    startActivity(intent);
                }
            }
        });
        changepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ! MyUtils.isInvalidClick(v,300)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示信息");
                    builder.setMessage("是否修改密码？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent=new Intent(getActivity(), RegisterActivity.class);
                            // Forget is an int extra, unlike the String page extras, so
                            // RegisterActivity must read it with getIntExtra.
                            intent.putExtra("Forget",2);
                            startActivity(intent);
                        }
                    });
                    // AlertDialog buttons dismiss the dialog by themselves, so the empty handler
                    // just closes it with no further action.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });

        log_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ! MyUtils.isInvalidClick(v,300)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示信息");
                    builder.setMessage("是否退出登录？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Confirming finishes the hosting activity.
                            getActivity().finish();

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });
        unregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ! MyUtils.isInvalidClick(v,300)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("管理员操作");
                    builder.setMessage("是否删除该账号？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request returns its reply as a value, so the whole exchange runs
                            // on a separate thread to keep the main thread free; the result comes
                            // back through handler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Http http = new Http();
                                    JSONObject requestparam = new JSONObject();
                                    try {
                                        // Each key is new on this object, so accumulate stores a
                                        // plain value; a repeated key would turn into a JSON
                                        // array.
                                        requestparam.accumulate("username", myusername);
                                        requestparam.accumulate("Info", Info);
                                        requestparam.accumulate("password", pwd);
                                        requestparam.accumulate("Del", 1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String responseMsg = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Deusers", requestparam);

                                    String showStr;
                                    // A null reply is reported as a network error; otherwise the
                                    // reply is parsed for its error code.
                                    if (responseMsg == null) {
                                        showStr = "网路错误";
                                    } else {
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseMsg);
                                            // getInt throws JSONException when the reply is not
                                            // JSON or lacks error, which lands in the catch below.
                                            // Codes 0, 1 and any unlisted value give the same
                                            // success text that the handler checks; for example
                                            // {"error":2} gives the missing-parameter text, and 3
                                            // gives the unexpected-error text.
                                            int error = jsonObject.getInt("error");
                                            switch (error) {
                                                case 0:
                                                    showStr = "删除成功";
                                                    break;
                                                case 1:
                                                    showStr = "删除成功";
                                                    break;
                                                case 2:
                                                    showStr="缺少参数";
                                                    break;
                                                case 3:
                                                    showStr="意外错误";
                                                    break;
                                                default:
                                                    showStr = "删除成功";
                                                    break;

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showStr = "JSON意外错误";
                                        }

                                    }
                                    // what 1 is the only value the handler acts on; obj carries
                                    // the text to show.
                                    Message message = new Message();
                                    message.what =1;
                                    message.obj = showStr;
                                    handler.sendMessage(message);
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
            }
        });

    }

    /**
     * Uses the hosting activity as the toast context, so it may only be called while the fragment
     * is attached.
     */
    private void showTip(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * handleMessage runs there and can show toasts and finish the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogTools.loghua(msg.toString());
            LogTools.loghua(msg.obj+"");

            // The reply can arrive after the fragment is detached, when getActivity() would be
            // null and showTip or finish would throw, so such messages are dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {

                case 1:showTip(msg.obj.toString());
                    // Matches only the exact text set for codes 0, 1 and unlisted codes; the
                    // activity then finishes after the toast is queued.
                    if ("删除成功".equals(msg.obj)) {
                        getActivity().finish();
                    }

                    break;

            }
        }
    };

    /**
     * Handles the two text links registered in onCreateView; any other view reaching it does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fuwu) {
            startActivity(new Intent(getActivity(), yonghu.class));
        } else if (id == R.id.yonghu) {
            startActivity(new Intent(getActivity(), yinsi.class));
        }
    }
}
