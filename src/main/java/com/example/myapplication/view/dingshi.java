/*
 * Lets a user create, list, edit and delete timed broadcast tasks for one operator account on a
 * server at port 8090, built from a date range, a start time, weekdays, a volume level and a
 * repeat count. Every network call runs on a new thread and reports back by posting a Message to
 * handler, which updates views on the main thread according to msg.what. Music and device choices
 * reach this screen through the "UserInfo" SharedPreferences flags getmusicflag and cheakimei plus
 * their stored JSON arrays, and saving needs both flags to be "1". The list, device and music
 * buttons refuse to act while opername is null, so an operator must first be set, either the
 * logged-in user or one picked from the list fetched by the dousers button.
 */
package com.example.myapplication.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.R;
import com.example.myapplication.devilish;
import com.example.myapplication.http.Http;
import com.example.myapplication.music.getmusiclist;
import com.example.myapplication.utils.ConstantUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
定时广播界面
 */

public class dingshi extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, TextWatcher {
    /**
     * Begin and end dates live only as "yyyy-MM-dd" text in these two fields; onDateSet compares
     * them and the save thread parses them, so that exact format must be kept.
     */
    private TextView btn_chooseDate;
    private TextView btn_chooseDate1;
    /**
     * Begin and end times are held the same way as "HH:mm" text, read by onTimeSet and by the save
     * thread.
     */
    private TextView btn_chooseTime;
    private TextView btn_chooseTime1;
    /**
     * True only between a click on the begin-date field and the next onDateSet, telling the shared
     * date-dialog callback which field to update; onDateSet clears it.
     */
    private boolean chosdata;
    private Button look;
    private Button dousers;
    private Button addmusic;
    private Button adddevice;
    private Button save;
    private  EditText et_login_username;
    private Button ext;
    /**
     * True after a click on the start-time field, so onTimeSet derives the end time instead of
     * checking a picked end time; onTimeSet clears it on every path.
     */
    private boolean chosTime;
    private TextView tasksize;
    private String opername;
    /**
     * Repeat count: the spinner position plus one, sent as "circle" and multiplied into the stored
     * length when onTimeSet derives the end time.
     */
    private  int circle;
    /**
     * Volume level sent with a new task; the spinner maps position 0 to 40, 1 to 50 and any other
     * position to 63.
     */
    private int myvolume;
    /**
     * Read from preferences; "1" keeps the operator chooser visible and makes the save path demand
     * a chosen operator, any other value fixes the operator to the logged-in user.
     */
    private String Info;
    private CheckBox day1;
    private CheckBox day2;
    private CheckBox day3;
    private CheckBox day4;
    private CheckBox day5;
    private CheckBox day6;
    private CheckBox day7;
    /**
     * The "every day" box; clicking it checks or clears all seven day boxes at once.
     */
    private CheckBox dayiy;
    private Spinner Ettext;
    private Spinner tim;
    private SharedPreferences pref;
    private String myusername;
    private String pwd;
    private SharedPreferences.Editor editor;
    private ImageButton mIbNavigationBack;
    private AlertDialog alertDialog1;
    /**
     * Task currently selected in the task list dialog, first entry by default; the Edit button
     * copies its fields into the form.
     */
    private DingshitasklistBean userBean  = null;
    /**
     * Tasks parsed from the latest list response; cleared and refilled on each what=2 message.
     */
    private List<DingshitasklistBean> DingshiBean =new ArrayList<DingshitasklistBean>();
    /**
     * Usernames from the operator list in dialog order, so a dialog index maps straight to the
     * username stored in opername.
     */
    private JSONArray userArry = new JSONArray();
    /**
     * Task names from the latest count response, kept index-aligned with taskbegintimeArry and
     * taskendtimeArry; null when the operator has no tasks, which skips the duplicate-name check
     * on save.
     */
    private JSONArray tasknameArry = null;
    /**
     * True while a task loaded by Edit is in the form; it keeps the name field disabled and skips
     * the duplicate-name check, since that name is expected to exist. The save path resets it.
     */
    private boolean flagtasknameArry = false;
    private JSONArray taskbegintimeArry = null;
    private JSONArray taskendtimeArry = null;
    /**
     * Music and device lists of the task loaded by Edit; Edit sets both together and save clears
     * both together, so either being non-null means the form holds an edited task.
     */
    private JSONArray MusicArry = null;
    private JSONArray IMEIArry = null;
    /**
     * Set by Edit after DTIME is rewritten to the edited task's own begin-to-end span; the next
     * start-time pick then uses DTIME as it is, without multiplying by circle or adding a minute,
     * and clears this flag.
     */
    private boolean FlagofbufDtime = false;


    /**
     * Name of the task selected in the list dialog; the Delete button sends it.
     */
    private String taskname;// 任务名称


    /**
     * Callback stored from outside through setListener.
     */
    private onListener listener;
    public void setListener(onListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingshi);
        this.setTitle("定时广播"); //Title
        // Reads the clock once so all four fields start at today's date and the current minute,
        // with begin and end equal until the user changes them.
        Calendar cal = Calendar.getInstance();
        int cYear = cal.get(Calendar.YEAR);
        int cMonth = cal.get(Calendar.MONTH) + 1;
        int cDate = cal.get(Calendar.DATE);
        int cHour = cal.get(Calendar.HOUR_OF_DAY);
        int cMinute = cal.get(Calendar.MINUTE);
        int cSecond = cal.get(Calendar.SECOND);

        // "%02d" pads single digits, e.g. month 3 becomes "03" and minute 7 becomes "07"; a
        // four-digit year is unchanged, giving the "yyyy-MM-dd" and "HH:mm" strings the rest of
        // the class parses.
        String bYear = String.format("%02d", cYear);
        String bMonth= String.format("%02d", cMonth);
        String bDate = String.format("%02d", cDate);
        String bHour = String.format("%02d", cHour);
        String bMinute= String.format("%02d", cMinute);
        String bSecond = String.format("%02d", cSecond);


        // 显示当前任务数
        tasksize = findViewById(R.id.tasksize);

        //循环
        day1=findViewById(R.id.day1);
        day2=findViewById(R.id.day2);
        day3=findViewById(R.id.day3);
        day4=findViewById(R.id.day4);
        day5=findViewById(R.id.day5);
        day6=findViewById(R.id.day6);
        day7=findViewById(R.id.day7);
        dayiy=findViewById(R.id.dayil);

        /*
    定义sharePreferences
         */
        pref = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = pref.edit();
        myusername = pref.getString("editUserName", null);
        pwd = pref.getString("password", null);
        Info = pref.getString("Info", null);
        // Resets both flags to "0" whenever the screen opens, so music or device marks left from
        // an earlier visit cannot satisfy the save checks or the start-time check; commit writes
        // synchronously.
        editor.putString("getmusicflag", "0");//Music
        editor.putString("cheakimei", "0");//设备
        editor.commit();

        //开始步期
        btn_chooseDate = findViewById(R.id.btn_chooseDate);
        btn_chooseDate.setOnClickListener(this);
        btn_chooseDate.setText(bYear+"-"+bMonth+"-"+bDate);
        //结束步期
        btn_chooseDate1 = findViewById(R.id.btn_chooseDate1);
        btn_chooseDate1.setOnClickListener(this);
        btn_chooseDate1.setText(bYear+"-"+bMonth+"-"+bDate);
        //开始时间
        btn_chooseTime = findViewById(R.id.btn_chooseTime);
        btn_chooseTime.setOnClickListener(this);
        btn_chooseTime.setText(bHour+":"+bMinute);
        //结束时间
        btn_chooseTime1 = findViewById(R.id.btn_chooseTime1);
        btn_chooseTime1.setOnClickListener(this);
        btn_chooseTime1.setText(bHour+":"+bMinute);

        //任务名称
        et_login_username = findViewById(R.id.et_login_username);
        et_login_username.addTextChangedListener(this);

        //添加音乐
        addmusic=findViewById(R.id.addmusic);
        addmusic.setOnClickListener(this);
        dousers=findViewById(R.id.dousers);
        dousers.setOnClickListener(this);
        // Unless Info is "1", the logged-in user is the operator, the chooser button is hidden and
        // the task count is requested at once; otherwise opername stays null until an operator is
        // picked.
        if(!"1".equals(Info)){
            getsizeoftask();
            opername=myusername;
            dousers.setVisibility(View.GONE);
        }

        //保存任务
        save=findViewById(R.id.save);
        //界面跳转
        look=findViewById(R.id.look);
        ext=findViewById(R.id.ext);
        //监听
        look.setOnClickListener(this);
        ext.setOnClickListener(this);
        save.setOnClickListener(this);
        dayiy.setOnClickListener(this);

        //音量处理
        myvolume=40;
        // Ettext picks the volume level and tim picks the repeat count; both results are only kept
        // in fields through the listeners below.
        Ettext=findViewById(R.id.Ettext);
        tim=findViewById(R.id.tim);

        //添加设备
        adddevice = findViewById(R.id.adddevice);
        adddevice.setOnClickListener(this);

        // Turns the chosen position into a volume level; the Edit button uses the reverse
        // thresholds 55 and 45 to pick the position for a stored level.
        Ettext.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            @Override

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(arg2 == 0){
                    myvolume =40;
                }else if(arg2 ==1){
                    myvolume =50;
                }else{
                    myvolume =63;
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Starts on position 2, which the listener above turns into volume 63.
        Ettext.setSelection(2,true);//默认选中项 0-min，1-mid,2-max

        // Stores position plus one, so the first entry means one play; Edit restores a stored
        // count with circle - 1.
        tim.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                circle = i + 1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The begin-date case sets chosdata and falls through into the end-date case, so both
            // fields share one date dialog and onDateSet tells them apart by that flag.
            case R.id.btn_chooseDate://开始
                chosdata = true;
            case R.id.btn_chooseDate1: {
                Calendar calendar = Calendar.getInstance();
                // The dialog opens at today; Calendar months are 0-based here and onDateSet adds
                // one back.
                DatePickerDialog datePickerDialog = new DatePickerDialog(dingshi.this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            }
            // A start time can be chosen only after music is marked, because onTimeSet derives the
            // end time from the stored length DTIME; with the flag at "1" this case falls through
            // to the shared 24-hour time dialog.
            case R.id.btn_chooseTime://开始时间
                chosTime = true;
                if(!"1".equals(pref.getString("getmusicflag",null))){
                    showTip("请选择音乐");
                    break;
                }
            case R.id.btn_chooseTime1: {
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog yearDialog = new TimePickerDialog(dingshi.this,
                        AlertDialog.THEME_HOLO_LIGHT, dingshi.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                yearDialog.show();
                break;
            }
            // Re-reads the logged-in credentials, posts them to the magelist path and hands the
            // reply to handler as what=3, or as what=1 with a network-error text when the call
            // returns null.
            case R.id.dousers: {
                //选择操作员
                dousers.setTextColor(this.getResources().getColor(R.color.RED));
                myusername = pref.getString("editUserName", null);
                pwd = pref.getString("password", null);
                Info = pref.getString("Info", null);
                JSONObject obj = new JSONObject();
                try {
                    obj.accumulate("username", myusername);
                    obj.accumulate("password", pwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request runs on its own thread because Android does not allow network calls
                // on the main thread; results come back only through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Http login = new Http();
                        String str = login.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/magelist", obj);
                        Message msg = new Message();
                        if (str == null) {
                            msg.what = 1;
                            msg.obj = "网络错误";
                        } else {
                            msg.what = 3;
                            msg.obj = str;
                        }
                        handler.sendMessage(msg);
                    }
                }).start();
                break;
            }


            // Checks run in order: name length, operator, duplicate name, devices, music; each
            // failing check shows a toast and leaves the switch without sending anything.
            case R.id.save: {
                String mstrtasknamedata = et_login_username.getText().toString().trim();
                // The length is taken after trimming; afterTextChanged caps the field at 11
                // characters, so names of 3 to 11 characters pass.
                if (mstrtasknamedata.length() < 3) {
                    showTip("任务名称应该大于等于3个字");
                    break;
                }
                String getmusicflag = pref.getString("getmusicflag", null);
                String cheakimei = pref.getString("cheakimei", null);
                String bufIMEIArry = pref.getString("IMEIArray", null);
                String bufMusicArry = pref.getString("Musicouarry", null);

                // With Info at "1" an operator must have been picked; otherwise onCreate already
                // set opername.
                if ("1".equals(Info) && opername == null) {
                    showTip("请选择操作员");
                    break;
                }
                //判断名字
                if (!flagtasknameArry && tasknameArry != null) {
                    boolean bufnameflag = false;
                    for (int i = 0; i < tasknameArry.length(); i++) {
                        try {
                            if (mstrtasknamedata.equals(tasknameArry.getString(i))) {
                                showTip("任务名称重复");
                                bufnameflag = true;
                                break;
                            }
                        } catch (JSONException e) {
                            showTip("JSON解析错误");
                            e.printStackTrace();
                        }
                    }
                    if(bufnameflag)
                        break;
                    //判断时间
                    if(taskbegintimeArry != null)
                    {
                        for (int i = 0; i < taskbegintimeArry.length(); i++) {
                            try {
                                long bufbegintime=taskbegintimeArry.getLong(i);
                                long bufendtime=taskendtimeArry.getLong(i);
                                Calendar cal1 = Calendar.getInstance(); //获取日历实例
                                Calendar cal2 = Calendar.getInstance(); //获取日历实例
                                cal1.setTimeInMillis(bufbegintime*1000); //指定时间
                                cal2.setTimeInMillis(bufendtime*1000); //指定时间
                                int cHourB = cal1.get(Calendar.HOUR_OF_DAY);
                                int cMinuteB = cal1.get(Calendar.MINUTE);
                                int cHourE = cal2.get(Calendar.HOUR_OF_DAY);
                                int cMinuteE = cal2.get(Calendar.MINUTE);
                                int bufbgetime = cHourB*100 + cMinuteB;
                                int bufendtimes = cHourE*100 + cMinuteE;
                                int mbegintime = Integer.parseInt(btn_chooseTime.getText().toString().replaceAll(":","") );
                                int mendtime = Integer.parseInt(btn_chooseTime1.getText().toString().replaceAll(":","") );
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }

                JSONArray bufIMEIoArray = new JSONArray();
                // Devices must be marked "1" and the stored device list must parse as a JSON
                // array; a parse error ends the save with a toast.
                if ("1".equals(cheakimei)) {
                    try {
                        bufIMEIoArray = new JSONArray(bufIMEIArry);
                    } catch (JSONException e) {
                        showTip("JSON解析错误");
                        break;
                    }

                    JSONArray finalIMEIoArray = bufIMEIoArray;
                    JSONArray bufMusicouarry = new JSONArray();

                    // Music must be marked the same way and its stored list must parse as well.
                    if ("1".equals(getmusicflag)) {
                        try {
                            bufMusicouarry = new JSONArray(bufMusicArry);
                            //广播时长
                            int bufdtime =Integer.parseInt(pref.getString("DTIME",null)) ;
                        } catch (JSONException e) {
                            showTip("JSON解析错误");
                            break;
                        }

                        //数据初始化
                        flagtasknameArry = false;
                        et_login_username.setEnabled(true);
                        IMEIArry = null;
                        MusicArry = null;
                        addmusic.setTextColor(this.getResources().getColor(R.color.white));
                        adddevice.setTextColor(this.getResources().getColor(R.color.white));
                        editor.putString("getmusicflag", "0");//Music
                        editor.putString("cheakimei", "0");//设备
                        editor.putString("IMEIArray", "[]");
                        editor.putString("Musicouarry", "[]");
                        editor.commit();

                        //向服务器请求
                        JSONArray finalMusicouarry1 = bufMusicouarry;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Http login = new Http();
                                JSONObject obj1 = new JSONObject();
                                JSONArray bufarryMlist = new JSONArray();
                                JSONArray bufarryDimeis = new JSONArray();
                                JSONArray bufarrymodel = new JSONArray();
                                bufarryDimeis = finalIMEIoArray;
                                bufarryMlist = finalMusicouarry1;

                                //处理请求数据
                                try {
                                    //bufarrymodel:1-循环，0-不循环

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    String data1 = btn_chooseDate.getText() + " " + btn_chooseTime.getText();
                                    String data2 = btn_chooseDate1.getText() + " " + btn_chooseTime1.getText();
                                    Long timebegin = sdf.parse(data1).getTime() / 1000;
                                    Long timeend = sdf.parse(data2).getTime() / 1000;

                                    // Each branch fills Mode as slot 0 = 1, slot 1 = day7, slots 2
                                    // to 7 = day1 to day6, each 1 or 0; with only day1 and day7
                                    // checked the array is [1,1,1,0,0,0,0,0].
                                    if (dayiy.isChecked() || (day1.isChecked() && day2.isChecked() && day3.isChecked() && day4.isChecked() && day5.isChecked() && day6.isChecked() && day7.isChecked())) {
                                        bufarrymodel.put(0, 1);
                                        bufarrymodel.put(1, converboolentoint(day7.isChecked()));
                                        bufarrymodel.put(2, converboolentoint(day1.isChecked()));
                                        bufarrymodel.put(3, converboolentoint(day2.isChecked()));
                                        bufarrymodel.put(4, converboolentoint(day3.isChecked()));
                                        bufarrymodel.put(5, converboolentoint(day4.isChecked()));
                                        bufarrymodel.put(6, converboolentoint(day5.isChecked()));
                                        bufarrymodel.put(7, converboolentoint(day6.isChecked()));
                                    } else {
                                        bufarrymodel.put(0, 1);
                                        bufarrymodel.put(1, converboolentoint(day7.isChecked()));
                                        bufarrymodel.put(2, converboolentoint(day1.isChecked()));
                                        bufarrymodel.put(3, converboolentoint(day2.isChecked()));
                                        bufarrymodel.put(4, converboolentoint(day3.isChecked()));
                                        bufarrymodel.put(5, converboolentoint(day4.isChecked()));
                                        bufarrymodel.put(6, converboolentoint(day5.isChecked()));
                                        bufarrymodel.put(7, converboolentoint(day6.isChecked()));
                                    }

                                    obj1.accumulate("Mode", bufarrymodel);
                                    obj1.accumulate("username", opername);
                                    // The same Clocktask path serves adding, listing and deleting;
                                    // "add" marks this as a new-task request, where the list and
                                    // delete requests send "Getlist" and "Del".
                                    obj1.accumulate("add", 1);
                                    obj1.accumulate("IMEIS", bufarryDimeis);
                                    obj1.accumulate("OtherInfo", Info);
                                    obj1.accumulate("Musiclist", bufarryMlist);
                                    obj1.accumulate("Begintime", timebegin);
                                    obj1.accumulate("Endtime", timeend);
                                    obj1.accumulate("taskname", et_login_username.getText().toString().trim());
                                    obj1.accumulate("volume", myvolume);
                                    obj1.accumulate("circle", circle);
                                } catch (JSONException | ParseException e) {
                                    e.printStackTrace();
                                }

                                //处理服务器请求
                                String str = login.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Clocktask", obj1);
                                if (str == null) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "网络错误";
                                    handler.sendMessage(msg);
                                } else {
                                    try {
                                        JSONObject jsonobj = new JSONObject(str);
                                        int error = jsonobj.getInt("error");
                                        if (error == 0) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = "添加任务成功";
                                            handler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = "添加任务失败";
                                            handler.sendMessage(msg);
                                        }
                                    } catch (JSONException e) {

                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "JSON解析错误";
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }).start();
                    } else {
                        showTip("请添加音乐");
                    }
                } else {
                    showTip("请添加设备");
                }
                break;
            }
            // Requests the operator's task list; the reply carries the tasks under a key equal to
            // the operator name, so a present key goes to handler as what=2 for the list dialog
            // and a missing key means no tasks.
            case R.id.look: {// 查看按钮
                if (opername != null) {
                    //进行网络请求
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Http login = new Http();
                            JSONObject obj = new JSONObject();

                            try {
                                obj.accumulate("username", opername);
                                obj.accumulate("Getlist", 1);
                                obj.accumulate("OtherInfo", "22");
                            } catch (JSONException e) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "JSON解析错误";
                                handler.sendMessage(msg);
                            }
                            String str = login.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Clocktask", obj);
                            if (str == null) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "网络错误";
                                handler.sendMessage(msg);
                            } else {
                                try {
                                    JSONObject jsonobj = new JSONObject(str);
                                    int error = jsonobj.getInt("error");
                                    if (error == 0) {
                                        if (jsonobj.has(opername)) {
                                            Message msg = new Message();
                                            msg.what = 2;
                                            msg.obj = jsonobj;
                                            handler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = "当前没有任务";
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "获取列表失败";
                                        handler.sendMessage(msg);
                                    }

                                } catch (JSONException e) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "JSON解析错误";
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }).start();
                } else {
                    showTip("请选择操作员");
                }
                break;
            }
            // Opens the device screen with page "7", the operator and the current device list as
            // JSON text, or "[]" when no task was loaded by Edit; the button turns red to show a
            // device choice was made.
            case R.id.adddevice: {//添加设备
                if(opername != null){
                    Intent intent = new Intent(dingshi.this, devilish.class);//活动名跳转
                    intent.putExtra("page","7");
                    intent.putExtra("opername", opername);
                    // MusicArry and IMEIArry are set and cleared together in this class, so
                    // testing either tells whether Edit loaded lists.
                    if(MusicArry !=null) {
                        intent.putExtra("DIMEIArry", IMEIArry.toString());
                    }else{
                        intent.putExtra("DIMEIArry", "[]");
                    }
                    startActivity(intent);
                    adddevice.setTextColor(this.getResources().getColor(R.color.RED));
                }else{
                    showTip("请选择操作员");
                }
                break;
            }
            // Opens the music screen with the operator and the current music list as JSON text, or
            // "[]" when no task was loaded by Edit.
            case R.id.addmusic:{//添加音乐
                if(opername != null) {
                    Intent intent = new Intent(dingshi.this, getmusiclist.class);
                    intent.putExtra("opername", opername);
                    if(IMEIArry !=null) {
                        intent.putExtra("MusicArry", MusicArry.toString());
                    }else{
                        intent.putExtra("MusicArry", "[]");
                    }
                    startActivity(intent);
                    addmusic.setTextColor(this.getResources().getColor(R.color.RED));
                }else{
                    showTip("请选择操作员");
                }
                break;
            }
            case R.id.ext:{//退出
                dingshi.this.finish();
                break;
            }
            // Mirrors the every-day box onto all seven day boxes; unchecking it clears them all.
            case R.id.dayil:{
                if(dayiy.isChecked()){
                    day1.setChecked(true);
                    day2.setChecked(true);
                    day3.setChecked(true);
                    day4.setChecked(true);
                    day5.setChecked(true);
                    day6.setChecked(true);
                    day7.setChecked(true);
                }else{
                    day1.setChecked(false);
                    day2.setChecked(false);
                    day3.setChecked(false);
                    day4.setChecked(false);
                    day5.setChecked(false);
                    day6.setChecked(false);
                    day7.setChecked(false);
                }
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {//日期控件
        // DatePicker months are 0-based, so one is added before formatting.
        month = month + 1;
        String monthOfYear = String.format("%02d", month);
        String dayOfMonth1 = String.format("%02d", dayOfMonth);
        String yearOfMonth1 = String.format("%02d", year);
        // Dates are compared as eight-digit yyyyMMdd integers, whose numeric order equals calendar
        // order; a new begin after the current end moves the end to the same day, so the range
        // never runs backwards.
        if (chosdata) {
            String beginday = (String) btn_chooseDate.getText();
            String endday = (String) btn_chooseDate1.getText();
            int mbeginday, mendday;
            beginday = beginday.replaceAll("-","");
            endday = endday.replaceAll("-","");
            String mday = yearOfMonth1 + "-" + monthOfYear + "-" + dayOfMonth1;
            mday = mday.replaceAll("-","");
            try {
                mbeginday = Integer.parseInt(mday);
                mendday = Integer.parseInt(endday);
                if (mbeginday > mendday) {
                    btn_chooseDate1.setText(yearOfMonth1 + "-" + monthOfYear + "-" + dayOfMonth1);
                    btn_chooseDate.setText(yearOfMonth1 + "-" + monthOfYear + "-" + dayOfMonth1);
                } else {
                    btn_chooseDate.setText(yearOfMonth1 + "-" + monthOfYear + "-" + dayOfMonth1);
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        } else {
            String beginday = (String) btn_chooseDate.getText();
            String endday = (String) btn_chooseDate1.getText();
            int mbeginday, mendday;
            beginday = beginday.replaceAll("-","");
            endday = endday.replaceAll("-","");
            String mday = yearOfMonth1 + "-" + monthOfYear + "-" + dayOfMonth1;
            mday = mday.replaceAll("-","");
            try {
                mbeginday = Integer.parseInt(beginday);
                mendday = Integer.parseInt(mday);
                if (mbeginday > mendday) {
                    showTip("结束日期必须大于等于开始日期");
                } else {
                    btn_chooseDate1.setText(yearOfMonth1 + "-" + monthOfYear + "-" + dayOfMonth1);
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        // Cleared so the next date dialog updates the end date unless the begin field is clicked
        // again.
        chosdata = false;
    }


    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {//时间控件
        String hour = String.format("%02d", hourOfDay);
        String min = String.format("%02d", minute);
        // For the start field the end time is computed, not picked, from the stored length DTIME,
        // read as milliseconds.
        if (chosTime) {
            String beginday = (String) btn_chooseDate.getText();
            String endday = (String) btn_chooseDate1.getText();
            int mbeginday, mendday;
            beginday.replaceAll("-","");
            endday.replaceAll("-","");
            String mday = hour + ":" + min;
            String bufdate = btn_chooseTime1.getText().toString();
            mday = mday.replaceAll(":", "");
            bufdate = bufdate.replaceAll(":", "");
            mbeginday = Integer.parseInt(mday);
            mendday = Integer.parseInt(bufdate);
                // E.g. DTIME 150000 and circle 2 give 300000 ms; addminute = 300000/1000/60%60+1 =
                // 6; start 10:58 gives minutes 64, which wrap to 4 with hour 10+0+1 = 11, so end
                // "11:04". After Edit, DTIME is the whole span and is used without the multiply or
                // the extra minute: a 30-minute span adds exactly 30.
                if("1".equals(pref.getString("getmusicflag",null))){
                    int bdtime = Integer.parseInt(pref.getString("DTIME",null)) ;
                    int addminute;
                    if(!FlagofbufDtime){
                        bdtime = bdtime  * circle;
                        addminute = bdtime / 1000 / 60 % 60 +1;
                    }else{
                        FlagofbufDtime = false;
                        addminute = bdtime / 1000 / 60 % 60;
                    }
                    int etime = hourOfDay;
                    int minuteime = addminute+ minute;
                    int hourIme = bdtime / 1000 / 60 / 60 +etime;
                    // One carry is enough: addminute is at most 60 and minute at most 59, so the
                    // sum stays below 120.
                    if (minuteime  >= 60){
                        minuteime = minuteime %60;
                        hourIme = hourIme + 1;
                    }
                    // An end at or past midnight is refused and neither field changes; the flag is
                    // cleared here because the return skips the clearing at the end of the method.
                    if (hourIme >= 24){//结束时间过了当天 24 点
                        showTip("结束时间必须大于等于开始时间");
                        chosTime = false;
                        return;
                    }
                    String hourImes = String.format("%02d", hourIme);
                    String minImes = String.format("%02d", minuteime);

                    btn_chooseTime.setText(hour + ":" + min);
                    btn_chooseTime1.setText(hourImes + ":" + minImes);
                }else{
                    showTip("请选择音乐");
                }
        } else {
            // On the same day the times are compared as HHmm integers, e.g. begin "09:30" gives
            // 930 and end "10:05" gives 1005, which is accepted; on different days any end time is
            // accepted because onDateSet keeps the end date on or after the begin date.
            if (((String) btn_chooseDate.getText()).equals(btn_chooseDate1.getText())) {
                String begintime = btn_chooseTime.getText().toString();
                String endtime = hour + ":" + min;
                begintime = begintime.replaceAll(":", "");
                endtime = endtime.replaceAll(":", "");
                int mbegintime = Integer.parseInt(begintime);
                int mendtime = Integer.parseInt(endtime);
                if (mbegintime > mendtime) {
                    showTip("结束时间必须大于等于开始时间");
                } else {
                    btn_chooseTime1.setText(hour + ":" + min);
                }
            } else {
                btn_chooseTime1.setText(hour + ":" + min);
            }
        }
        // Cleared so a later time dialog is treated as the end field unless the start field is
        // clicked again.
        chosTime = false;
    }

    /**
     * Callback type for setListener, taking two strings.
     */
    public interface onListener {
        void OnListener(String point, String sign);
    }


    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views; msg.what 1 shows a text, 2 opens the task list, 3 the operator list, 5 and 6 refresh
     * the task count.
     */
    @SuppressLint({"HandlerLeak", "NotifyDataSetChanged", "UseValueOf"})
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is finishing are dropped, so no toast or
            // dialog is shown for a closing screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Besides showing the text, the add and delete success texts trigger a count
                    // reload, and a successful add also clears the task name.
                    if ("添加任务成功".equals(msg.obj.toString())) {
                        //清空数据
                        et_login_username.setText("");
                        //更新任务数量
                        getsizeoftask();
                    }
                    if ("删除任务成功".equals(msg.obj.toString())) {
                        //更新任务数量
                        getsizeoftask();
                    }

                    showTip(msg.obj.toString());
                    break;
                case 2:
                    // Rebuilds DingshiBean from the array under the operator key; an entry missing
                    // any field throws and ends the whole list with one JSON error toast.
                    try {
                        JSONObject betch = new JSONObject(msg.obj.toString());
                        JSONArray a = betch.getJSONArray(opername);
                        if (DingshiBean != null) {
                            DingshiBean.clear();
                        }
                        for(int i = 0;i<a.length();i++){
                            JSONObject object = a.getJSONObject(i);
                            Long taskbegintime = object.getLong("Begintime");
                            Long taskendtime = object.getLong("Endtime");
                            String taskname =object.getString("taskname");
                            JSONArray mode = object.getJSONArray("Mode");
                            JSONArray Musiclist = object.getJSONArray("Musiclist");
                            JSONArray IMEIS = object.getJSONArray("IMEIS");
                            int volume = object.getInt("volume");
                            int circle = object.getInt("circle");
                            DingshitasklistBean users = new DingshitasklistBean();
                            users.setBegintime(taskbegintime);
                            users.setEndtime(taskendtime);
                            users.setIMEIS(IMEIS);
                            users.settaskname(taskname);
                            users.setMode(mode);
                            users.setcircle(circle);
                            users.setvolume(volume);
                            users.setMusiclist(Musiclist);
                            DingshiBean.add(users);
                        }
                        // An empty array gets a toast, so showSingleAlertDialog is only called
                        // with at least one task.
                        if(DingshiBean.size() == 0){
                            showTip("当前没有任务");
                            break;
                        }else{
                            showSingleAlertDialog(DingshiBean);
                        }


                    } catch (JSONException e) {
                        showTip("JSON解析错误");
                    }
                    break;
                case 3:
                    // Labels each operator as name and username on two lines; opername starts at
                    // the first username, matching the preselected index 0, and an empty "data"
                    // array makes getString(0) throw into the JSON error toast.
                    try {
                        JSONObject logInfo = new JSONObject(msg.obj.toString());
                        JSONArray betch = logInfo.getJSONArray("data");
                        String[] userss = new String[betch.length()];
                        for (int i = 0; i < betch.length(); i++) {
                            JSONObject object = betch.getJSONObject(i);
                            String name = object.getString("name");
                            String username = object.getString("username");
                            userss[i] =name +"\r\n" + username+ "\r\n" ;
                            userArry.put(i, username);
                        }
                        opername = userArry.getString(0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(dingshi.this);
                        builder.setTitle("操作员列表");

                        builder.setSingleChoiceItems(userss, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击选项
                                try {
                                    opername = userArry.getString(which);
                                } catch (JSONException e) {
                                    showTip("JSON解析错误");
                                }
                            }
                        });
                        // Confirming resets the music and device marks and reloads the task count,
                        // so the save checks demand choices made under the newly chosen operator.
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                et_login_username.setEnabled(true);
                                adddevice.setTextColor(dingshi.this.getResources().getColor(R.color.white));
                                addmusic.setTextColor(dingshi.this.getResources().getColor(R.color.white));
                                editor.putString("getmusicflag", "0");//Music
                                editor.putString("cheakimei", "0");//设备
                                editor.commit();
                                getsizeoftask();
                                alertDialog1.dismiss();
                            }
                        });
                        // Closing leaves opername as last tapped, since the item click already
                        // stored it.
                        builder.setNeutralButton("关闭", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击中立按钮

                                alertDialog1.dismiss();
                            }
                        });
                        alertDialog1 = builder.create();
                        alertDialog1.show();

                    } catch (JSONException e) {
                        showTip("JSON解析错误");
                    }
                    break;
                case 5:
                    // Rebuilds the three index-aligned arrays from a fresh list and shows the
                    // count; the save path's duplicate-name check reads them.
                    try {
                        taskendtimeArry = new JSONArray();
                        taskbegintimeArry = new JSONArray();
                        tasknameArry = new JSONArray();

                        JSONObject userInfo = new JSONObject(msg.obj.toString());
                        JSONArray a = userInfo.getJSONArray(opername);
                        tasksize.setText("任务数量：" + a.length());
                        for(int i = 0;i<a.length();i++){
                            JSONObject object = a.getJSONObject(i);
                            String bufname = object.getString("taskname");
                            long bufBegintime = object.getLong("Begintime");
                            long bufEndtime = object.getLong("Endtime");
                            taskbegintimeArry.put(i, bufBegintime);
                            taskendtimeArry.put(i, bufEndtime);
                            tasknameArry.put(i, bufname);
                        }
                    } catch (JSONException e) {
                        showTip("JSON解析错误");
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    // The operator has no tasks: the count shows 0 and the arrays end null, which
                    // skips the duplicate-name check.
                    tasksize.setText("任务数量：" + "0");
                    taskendtimeArry = new JSONArray();
                    taskbegintimeArry = new JSONArray();
                    tasknameArry = new JSONArray();

                    taskendtimeArry = null;
                    taskbegintimeArry = null;
                    tasknameArry = null;
                    break;
                default:
                    // Any other code throws on the main thread, ending the app.
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
        }
    };


    /**
     * Labels each task with its name, begin and end; tasks whose Mode slot 0 is "1" show full date
     * and time, others only HH:mm. Times arrive in seconds and are multiplied by 1000 for
     * Calendar.
     */
    public void showSingleAlertDialog(List<DingshitasklistBean> DingshiBean) throws JSONException {
        String[] users = new String[DingshiBean.size()];
        for (int i = 0; i < DingshiBean.size(); i++) {
            if (i < DingshiBean.size()) {
                DingshitasklistBean object = DingshiBean.get(i);
                if("1".equals(object.getMode().getString(0))){
                    Calendar cal1 = Calendar.getInstance(); //获取日历实例
                    cal1.setTimeInMillis(object.getBegintime() * 1000); //指定时间
                    String bYear1 = String.format("%02d", cal1.get(Calendar.YEAR));
                    String bMonth1= String.format("%02d", cal1.get(Calendar.MONTH) + 1);
                    String bDate1 = String.format("%02d", cal1.get(Calendar.DATE));
                    String bHour1 = String.format("%02d", cal1.get(Calendar.HOUR_OF_DAY));
                    String bMinute1= String.format("%02d", cal1.get(Calendar.MINUTE));
                    String bglDate = bYear1 + "-" + bMonth1 + "-" + bDate1 + " " + bHour1 + ":" + bMinute1;

                    cal1.setTimeInMillis(object.getEndtime() * 1000); //指定时间
                    String bYear2 = String.format("%02d", cal1.get(Calendar.YEAR));
                    String bMonth2= String.format("%02d", cal1.get(Calendar.MONTH) + 1);
                    String bDate2 = String.format("%02d", cal1.get(Calendar.DATE));
                    String bHour2 = String.format("%02d", cal1.get(Calendar.HOUR_OF_DAY));
                    String bMinute2= String.format("%02d", cal1.get(Calendar.MINUTE));
                    String endData = bYear2 + "-" + bMonth2 + "-" + bDate2 + " " + bHour2 + ":" + bMinute2;
                    users[i] ="名称：" + object.gettaskname() +"\r\n" +"开始："+bglDate+ "\r\n" +"结束："+ endData +"\r\n";
                }else{
                    Calendar cal1 = Calendar.getInstance(); //获取日历实例
                    cal1.setTimeInMillis(object.getBegintime() * 1000); //指定时间
                    String bHour1 = String.format("%02d", cal1.get(Calendar.HOUR_OF_DAY));
                    String bMinute1= String.format("%02d", cal1.get(Calendar.MINUTE));
                    String bglDate = bHour1 + ":" + bMinute1;

                    cal1.setTimeInMillis(object.getEndtime() * 1000); //指定时间
                    String bHour2 = String.format("%02d", cal1.get(Calendar.HOUR_OF_DAY));
                    String bMinute2= String.format("%02d", cal1.get(Calendar.MINUTE));
                    String endData = bHour2 + ":" + bMinute2;

                    users[i] ="名称：" + object.gettaskname() +"\r\n" +"开始："+bglDate+ "\r\n" +"结束："+ endData +"\r\n";
                }
            }
        }


        // Preselects the first task so Edit and Delete act on it even if no row is tapped.
        taskname = DingshiBean.get(0).gettaskname();
        userBean = DingshiBean.get(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(dingshi.this);
        builder.setTitle("任务列表");

        builder.setSingleChoiceItems(users, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击选项
                taskname = DingshiBean.get(which).gettaskname();
                userBean = DingshiBean.get(which);
            }
        });
        // Edit copies the selected task into the form, locks the name field and sets
        // flagtasknameArry, so the next save resends the same name without the duplicate check.
        builder.setPositiveButton("编辑", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(userBean != null){
                    et_login_username.setText(userBean.gettaskname());
                    et_login_username.setEnabled(false);

                    Calendar cbegin = Calendar.getInstance(); //获取日历实例
                    Calendar cend = Calendar.getInstance(); //获取日历实例
                    cbegin.setTimeInMillis(userBean.getBegintime() * 1000); //指定时间
                    cend.setTimeInMillis(userBean.getEndtime() * 1000); //指定时间
                    String bglYear = String.format("%02d", cbegin.get(Calendar.YEAR));
                    String bglMonth= String.format("%02d", cbegin.get(Calendar.MONTH) + 1);
                    String bglDate = String.format("%02d", cbegin.get(Calendar.DATE));
                    String bglHour = String.format("%02d", cbegin.get(Calendar.HOUR_OF_DAY));
                    String bglMinute= String.format("%02d", cbegin.get(Calendar.MINUTE));
                    btn_chooseTime.setText(bglHour+":"+bglMinute);
                    btn_chooseDate.setText(bglYear+"-"+bglMonth+"-"+bglDate);

                    String bYear = String.format("%02d", cend.get(Calendar.YEAR));
                    String bMonth= String.format("%02d", cend.get(Calendar.MONTH) + 1);
                    String bDate = String.format("%02d", cend.get(Calendar.DATE));
                    String bHour = String.format("%02d", cend.get(Calendar.HOUR_OF_DAY));
                    String bMinute= String.format("%02d", cend.get(Calendar.MINUTE));
                    btn_chooseTime1.setText(bHour+":"+bMinute);
                    btn_chooseDate1.setText(bYear+"-"+bMonth+"-"+bDate);

                    int volumes = userBean.getvolume();
                    int circlee = userBean.getcircle();

                    myvolume = volumes;
                    // Reverse of the spinner mapping: above 55 picks position 2, above 45 position
                    // 1, else 0, so 63, 50 and 40 map back to 2, 1 and 0; the spinner listener may
                    // then set myvolume to that position's level.
                    if (volumes > 55) {
                        Ettext.setSelection(2,true);
                    } else if (volumes > 45) {
                        Ettext.setSelection(1,true);
                    } else {
                        Ettext.setSelection(0,true);
                    }

                    // Position is count minus one, the inverse of the tim listener.
                    tim.setSelection(circlee - 1,true);
                    circle  = circlee;

                    JSONArray Morder = userBean.getMode();
                    MusicArry = new JSONArray();
                    IMEIArry = new JSONArray();

                    MusicArry = userBean.getMusiclist();
                    IMEIArry = userBean.getIMEIS();
                    addmusic.setTextColor(dingshi.this.getResources().getColor(R.color.RED));
                    adddevice.setTextColor(dingshi.this.getResources().getColor(R.color.RED));
                    // Marks music and devices as chosen and stores the task's lists, so save
                    // passes its checks without reopening the pickers.
                    editor.putString("getmusicflag", "1");//Music
                    // Span in milliseconds from the end and begin hour and minute, e.g. 08:00 to
                    // 08:30 gives (0*60+30)*60000 = 1800000; FlagofbufDtime makes onTimeSet use it
                    // unchanged.
                    int bufdtime = ((Integer.parseInt(bHour) - Integer.parseInt(bglHour)) * 60 + (Integer.parseInt(bMinute) - Integer.parseInt(bglMinute))) * 1000 * 60;
                    editor.putString("DTIME", bufdtime + "");
                    FlagofbufDtime = true;
                    editor.putString("cheakimei", "1");//设备
                    editor.putString("IMEIArray", IMEIArry.toString());
                    editor.putString("Musicouarry", MusicArry.toString());
                    editor.commit();

                    // Restores the day boxes from the same Mode layout the save path writes: slot
                    // 1 is day7, slots 2 to 7 are day1 to day6.
                    try {
                        if("1".equals(Morder.getString(1))){
                            day7.setChecked(true);
                        }else{
                            day7.setChecked(false);
                        }
                        if("1".equals(Morder.getString(2))){
                            day1.setChecked(true);
                        }else{
                            day1.setChecked(false);
                        }
                        if("1".equals(Morder.getString(3))){
                            day2.setChecked(true);
                        }else{
                            day2.setChecked(false);
                        }

                        if("1".equals(Morder.getString(4))){
                            day3.setChecked(true);
                        }else{
                            day3.setChecked(false);
                        }

                        if("1".equals(Morder.getString(5))){
                            day4.setChecked(true);
                        }else{
                            day4.setChecked(false);
                        }

                        if("1".equals(Morder.getString(6))){
                            day5.setChecked(true);
                        }else{
                            day5.setChecked(false);
                        }

                        if("1".equals(Morder.getString(7))){
                            day6.setChecked(true);
                        }else{
                            day6.setChecked(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    flagtasknameArry = true;
                    // alertDialog1 refers to this dialog because it is assigned at the end of this
                    // method.
                    alertDialog1.dismiss();
                }

            }
        });
        builder.setNeutralButton("关闭", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击中立按钮

                alertDialog1.dismiss();
            }
        });
        // Sends a delete for taskname, the selected entry; a success reply makes handler reload
        // the task count.
        builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Http login = new Http();
                        JSONObject obj = new JSONObject();
                        try {
                            obj.accumulate("username", opername);
                            obj.accumulate("Del", 1);
                            obj.accumulate("taskname", taskname);
                        } catch (JSONException e) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "JSON解析错误";
                            handler.sendMessage(msg);
                        }
                        String str = login.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Clocktask", obj);
                        if (str == null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "网络错误";
                            handler.sendMessage(msg);
                        } else {
                            try {
                                JSONObject jsonobj = new JSONObject(str);
                                int error = jsonobj.getInt("error");
                                if (error == 0) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "删除任务成功";
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "删除任务失败";
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "JSON解析错误";
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }).start();
            }
        });
        alertDialog1 = builder.create();
        alertDialog1.show();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Caps the name at 11 characters, e.g. 13 typed characters keep the first 11 with the
        // cursor at the end; setText calls this method again, but the text then fits, so it stops.
        String stringBuffer = et_login_username.getText().toString().trim();
        int length = stringBuffer.length();
        if (length > 11) {
            String mString = stringBuffer.substring(0, 11);
            et_login_username.setText(mString);
            et_login_username.setSelection(et_login_username.getText().toString().length());
        }
    }


    @SuppressLint("HandlerLeak")
    void getsizeoftask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Http login = new Http();
                JSONObject obj = new JSONObject();
                try {
                    obj.accumulate("username", opername);
                    obj.accumulate("Getlist", 1);
                    obj.accumulate("OtherInfo", "22");
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "JSON解析错误";
                    handler.sendMessage(msg);
                }
                String str = login.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Clocktask", obj);
                if (str == null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "网络错误";
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject jsonobj = new JSONObject(str);
                        int error = jsonobj.getInt("error");
                        if (error == 0) {
                            if (jsonobj.has(opername)) {
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = jsonobj;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 6;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "获取任务数量失败";
                            handler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "JSON解析错误";
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    /**
     * 显示信息
     *
     * @param text 需要显示的消息
     */
    private void showTip(String text) {
        // Every caller here runs on the main thread, through handler, click listeners or dialog
        // buttons, which Toast needs.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns a checkbox state into the 1 or 0 stored in a Mode slot.
     */
    private int converboolentoint(boolean flag){
        if(flag){
            return 1;
        }else{
            return 0;
        }
    }

}
