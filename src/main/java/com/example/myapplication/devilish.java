/*
 * Shows the user's devices as a checkable, searchable list and passes the checked IMEIs on to the
 * next step, which is chosen by the "page" extra. onCreate reads the stored login through Getuser,
 * then GetDevicelist runs three chained HTTP calls on a worker thread: the device list, the live
 * status keyed by IMEI, and the card status keyed by CID. It merges them into one object per
 * device and posts it to handler, which sorts the rows and installs MyAdapter1 on the main thread.
 * Getuser must run before GetDevicelist, because the request is built from myusername and Info.
 * Confirm either stores the selection in the "UserInfo" preferences and finishes or opens another
 * screen, or, for page "2", posts it to the broadcast endpoint.
 */
package com.example.myapplication;

import android.app.assist.AssistStructure;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.Tool.CustomDialog;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.Tool.ToastUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.music.musiclist;
import com.example.myapplication.ui.SearchUI.EditText_Clear;
import com.example.myapplication.ui.dashboard.DashboardViewModel;
import com.example.myapplication.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as click listener for the buttons and the select-all box, and as text watcher for the
 * search field.
 */
public class devilish extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    private ToastUtils Utils = new ToastUtils();
    private Button cancel, confirm;
    private CheckBox allselcet;
    /**
     * IMEIs handed in by the caller as the "DIMEIArry" extra, set only for pages "7" and "9".
     * While it is null, no row starts checked.
     */
    private JSONArray DIMEIArray;
    public static final int DEFAULT_VIEW = 0x22;
    /**
     * Compared with each device's "Dtime": a device is online only when Dtime is below 15.
     */
    private static final int TIMEOUT = 15;
    private static final int REQUEST_CODE_SCAN = 0x01;
    /**
     * Stays null until the first successful list load. onClick and afterTextChanged return early
     * while it is null.
     */
    private MyAdapter1 Devadapter = null;
    private ListView listView = null;
    private CustomDialog customDialog;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String inpage, myusername;
    private JSONObject Deobj;
    private EditText_Clear etsh;
    public ImageButton Buton;
    private CheckBox selcet;
    private Object ImageView;
    private Intent intent;
    private SearchView searchView;
    private  String Info;
    private  String pwd;
    private DashboardViewModel DashboardViewModel;
    private  String filterstr;
    private  JSONArray arry;
    private AssistStructure.ViewNode lstres;
    /**
     * Replaced by handler with the merged "data" array on each successful load.
     */
    JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        inpage = intent.getStringExtra("page");
        Getuser();
        // For page "7" with a stored Info of "1", the names are swapped. Example: myusername "A"
        // and opername "B" give Info "A" and myusername "B", so the list is requested as B with A
        // as otherusername.
        if ("7".equals(inpage)) {
            String DIMEI = intent.getStringExtra("DIMEIArry");
            try {
                // If the extra does not parse, DIMEIArray stays null and no row is pre-checked.
                DIMEIArray = new JSONArray(DIMEI);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String usenamestr = intent.getStringExtra("opername");
            if ("1".equals(Info)) {
                Info = myusername;
                myusername = usenamestr;
            }
        }
        if ("9".equals(inpage)) {
            String DIMEI = intent.getStringExtra("DIMEIArry");
            try {
                DIMEIArray = new JSONArray(DIMEI);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        filterstr = null;
        // Starts before setContentView. The results reach the UI only through handler, whose
        // messages run after onCreate has returned and listView has been found.
        GetDevicelist();

        setContentView(R.layout.activity_deviceslist);
        listView = findViewById(R.id.delist);
        allselcet = findViewById(R.id.checkBox2);
        allselcet.setOnClickListener(this);
        cancel = findViewById(R.id.button2);
        confirm = findViewById(R.id.button1);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        etsh = findViewById(R.id.et_search);
        etsh.setSelectAllOnFocus(false);
        etsh.addTextChangedListener(this);
        // Page "8" only relabels the confirm button as "升级设备". Its click shows a tip and does
        // nothing else.
        if ("8".equals(inpage)) {
            confirm.setText("升级设备");
            ;
        }
    }

    /**
     * Loads the user name, password and "Info" from the private "UserInfo" preferences. It also
     * resets "cheakimei" to "0", so the value only reads "1" after a page "7" confirm.
     */
    private void Getuser() {
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = pref.edit();
        myusername = pref.getString("editUserName", null);
        pwd = pref.getString("password", null);
        Info = pref.getString("Info", null);
        editor.putString("cheakimei", "0");
        editor.commit();
    }

    /**
     * Runs the whole fetch on a new thread and reports through handler: what 1 carries the merged
     * list, and what 3 means any failure, which closes the screen. The loading dialog is shown
     * first and is dismissed by the handler.
     */
    private void GetDevicelist() {
        /*设备收集列表*/
        customDialog = new CustomDialog(devilish.this, "正在获取设备列表...");
        customDialog.show();
        pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = pref.edit();
        pwd = pref.getString("password", null);
        // The password is URI-encoded, but the user name and Info are appended as they are.
        final String getLightJson = "&password=" + Uri.encode(pwd) + "&username=" + myusername + "&CMD=2" + "&otherusername=" + Info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Http http = new Http();
                // The first call lists the user's devices with IMEI, Devicename and OtherInfo. A
                // null reply or a non-zero "error" ends in what 3.
                String result1 = http.getJsonParent(getLightJson, "http://" + ConstantUtils.host("203.0.113.1") + ":8090/BroadCast/MQTTDevlist?");
                if (result1 == null) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result1);
                        if (obj.getInt("error") == 0) {
                            JSONArray DIMEIArray = obj.getJSONArray("data");
                            JSONArray IMEIArry = new JSONArray();
                            for (int i2 = 0; i2 < DIMEIArray.length(); i2++) {
                                IMEIArry.put(DIMEIArray.getJSONObject(i2).getString("IMEI"));
                            }
                            JSONObject obj1 = new JSONObject();
                            obj1.accumulate("IMEIArry", IMEIArry);
                            // The second call returns an object keyed by IMEI. Each value may hold
                            // STATE, NAME, CSQ, VOL, Dtime and CID. Devices missing from it keep
                            // the defaults below.
                            String result = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.2") + ":8089/mqtttestq/mqtt", obj1);
                            if (result == null) {
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            } else {
                                JSONObject keySetObj = new JSONObject(result);
                                JSONObject resultObj = new JSONObject();
                                JSONArray jsonArray1 = new JSONArray();

                                //上面返回的msg通过当前的IMEI的CID去拿物联网卡到期时间
                                JSONArray cidList = new JSONArray();
                                Map<String, String> cidMap = new HashMap<String, String>();
                                Log.i("huahua", "result1: " + result);
                                // put(index, value) pads the array with nulls, so cidList stays
                                // aligned with the device positions. Example: if only devices 0
                                // and 2 have a CID, the list is [cid0, null, cid2]. cidMap maps
                                // each CID back to its IMEI, and a repeated CID keeps the last
                                // IMEI.
                                for (int i1 = 0; i1 < DIMEIArray.length(); i1++) {
                                    String imeiStr = DIMEIArray.getJSONObject(i1).getString("IMEI");
                                    if (keySetObj.has(imeiStr)) {
                                        String cidStr = keySetObj.getJSONObject(imeiStr).getString("CID");
                                        cidList.put(i1, cidStr);
                                        cidMap.put(cidStr, imeiStr);
                                    }
                                }
                                JSONArray cidArray = new JSONArray();
                                JSONObject cidobj = new JSONObject();
                                // If the card reply does not parse, cidArray stays empty. Every
                                // device with a CID then falls to "停机" below, because no entry
                                // matches.
                                try {
                                    cidobj.accumulate("cards", cidList);
                                    String result2 = http.MyPOST("http://" + ConstantUtils.host("cards.example") + "/lims/cards", cidobj);
                                    Log.i("huahua", "run: " + result2);
                                    cidArray = new JSONArray(result2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                for (int i = 0; i < DIMEIArray.length(); i++) {
                                    JSONObject retobj = new JSONObject();
                                    int online = 0;
                                    String IMEI = DIMEIArray.getJSONObject(i).getString("IMEI");
                                    String Devicename = DIMEIArray.getJSONObject(i).getString("Devicename");
                                    String OtherInfo = DIMEIArray.getJSONObject(i).getString("OtherInfo");
                                    int CSQ = 0;
                                    int VOL = 0;
                                    // Defaults for a device with no live entry: "IDLE1", CSQ 0,
                                    // VOL 0 and offline. STATE is also kept for any live STATE
                                    // other than 1.
                                    String STATE = "IDLE1";
                                    if (keySetObj.has(IMEI)) {
                                        JSONObject subObj = keySetObj.getJSONObject(IMEI);
                                        int state = subObj.getInt("STATE");
                                        String NAME_ALL = subObj.getString("NAME");
                                        // A playing device (STATE 1) becomes "Guangbo" when its
                                        // NAME contains "/live", and "PLAY" otherwise.
                                        if (state == 1) {
                                            if (NAME_ALL.indexOf("/live") != -1) {
                                                STATE = "Guangbo";

                                            } else {
                                                STATE = "PLAY";
                                            }
                                        }
                                        if (subObj.has("CSQ")) {
                                            CSQ = subObj.getInt("CSQ");
                                        } else {
                                            CSQ = 0;
                                        }
                                        if (subObj.has("VOL")) {
                                            VOL = subObj.getInt("VOL");
                                        } else {
                                            VOL = 0;
                                        }
                                        if (subObj.getInt("Dtime") < TIMEOUT) {
                                            online = 1;
                                        }
                                    }

                                    retobj.put("CSQ", CSQ);
                                    retobj.put("VOL", VOL);
                                    retobj.put("IMEI", IMEI);
                                    retobj.put("Devicename", Devicename);
                                    retobj.put("OtherInfo", OtherInfo);
                                    retobj.put("STATE", STATE);
                                    retobj.put("online", online);

                                    //判断设备的状态是正常，还是停机
                                    if(cidMap.containsValue(IMEI)){
                                        //设备存在物联网卡
                                        int flag =0;
                                        // Linear search for the card entry whose "cid" maps back
                                        // to this IMEI. Its status and expiryDate are copied, and
                                        // the search stops at the first hit.
                                        for(int j=0;j<cidArray.length();j++){
                                            if(cidArray.getJSONObject(j).has("cid")){
                                                if(IMEI.equals(cidMap.get(cidArray.getJSONObject(j).getString("cid")))){
                                                    retobj.put("status", cidArray.getJSONObject(j).getString("status"));
                                                    retobj.put("expiryDate",cidArray.getJSONObject(j).getString("expiryDate"));
                                                    flag = 1;
                                                    break;
                                                }
                                            }
                                        }
                                        // The CID was sent but no reply entry maps to this IMEI.
                                        // The device is marked "停机" and gets no expiryDate.
                                        if(flag ==0){
                                            //这里代表CID和IMEI不匹配
                                            retobj.put("status","停机");
                                        }
                                    }else{
                                        //这里代表设备不知道是否停机
                                        retobj.put("status","未知");
                                        // Putting null removes the key from an Android JSONObject,
                                        // so the handler sees no "expiryDate" and shows "NULL".
                                        retobj.put("expiryDate",null);
                                    }
                                jsonArray1.put(retobj);
                                }
                                // Wrapped in the same {data, error} shape as the first reply,
                                // which is what handler case 1 parses.
                                resultObj.put("data", jsonArray1);
                                resultObj.put("error", 0);
                                Message message = new Message();
                                message.what = 1;
                                message.obj = resultObj;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBox2:
                if (Devadapter == null) {
                    break;
                }
                // Sets each row's selection to match the select-all box, over the count the
                // adapter reports right now.
                if (allselcet.isChecked()) {
                    for (int i1 = 0; i1 < listView.getAdapter().getCount(); i1++) {
                        Devadapter.setItem(i1, true);
                    }
                } else {
                    for (int i1 = 0; i1 < listView.getAdapter().getCount(); i1++) {
                        Devadapter.setItem(i1, false);
                    }
                }
                Devadapter.notifyDataSetChanged();
                break;
            case R.id.button2:
                finish();
                break;
            case R.id.button1:
                // Final because the page "2" worker thread captures it.
                final JSONArray ouarry = new JSONArray();
                JSONArray showarr = new JSONArray();
                if (Devadapter == null) {
                    break;
                }
                for (int i1 = 0; i1 < listView.getAdapter().getCount(); i1++) {
                    try {
                        // Each row is read back by parsing its string form as JSON. A checked row
                        // has "checkbox" equal to "1", and rows that fail to parse are skipped.
                        JSONObject object = new JSONObject(listView.getAdapter().getItem(i1).toString());
                        if ("1".equals(object.getString("checkbox"))) {
                            ouarry.put(object.getString("IMEI"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Nothing is checked: a toast is shown and the screen stays open.
                if (ouarry.length() == 0) {
                    Utils.showToast(devilish.this, "您还未选择需要控制的设备");
                    break;
                }

                // The selection is posted with the stored credentials. On error 0 it is saved as
                // "IMEIArray" and Recode opens. A null reply is sent as what 2 with "网络异常", so the
                // handler shows it and finishes. Any other error code does nothing.
                if ("2".equals(inpage)) {//广播
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Http http = new Http();
                            JSONObject obj1 = new JSONObject();
                            String result = http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.1") + ":8090/BroadCast/PlayDev", ouarry, myusername, pwd, Info, obj1);
                            if (result == null) {
                                Message message = new Message();
                                message.what = 2;
                                message.obj = "网络异常";
                                handler.sendMessage(message);
                            } else {
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    int error = obj.getInt("error");
                                    if (error == 0) {
                                        editor.putString("IMEIArray", ouarry.toString());
                                        editor.commit();
                                        Intent intent = new Intent(devilish.this, Recode.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    break;
                }
                // Pages "1", "3" and "5" save the selection as "IMEIArray" and open RecordDialog,
                // convertospeek and musiclist.
                if ("1".equals(inpage)) {
                    editor.putString("IMEIArray", ouarry.toString());
                    editor.commit();
                    startActivity(new Intent(devilish.this, RecordDialog.class));
                    finish();
                    break;
                }
                if ("3".equals(inpage)) {
                    editor.putString("IMEIArray", ouarry.toString());
                    editor.commit();
                    startActivity(new Intent(devilish.this, convertospeek.class));
                    finish();
                    break;
                }
                if ("4".equals(inpage)) {

                    break;
                }
                if ("5".equals(inpage)) {
                    editor.putString("IMEIArray", ouarry.toString());
                    editor.commit();
                    startActivity(new Intent(devilish.this, musiclist.class));
                    finish();
                    break;
                }
                // Pages "6" and "9" store the selection under "addIMEIArray", set "Cho" to "1",
                // and finish without opening another screen.
                if ("6".equals(inpage)) {
                    editor.putString("Cho", "1");
                    editor.putString("addIMEIArray", ouarry.toString());
                    editor.commit();

                    finish();
                    break;
                }
                // Page "7" sets "cheakimei" to "1" next to "IMEIArray", the flag that Getuser
                // cleared.
                if ("7".equals(inpage)) {
                    editor.putString("cheakimei", "1");
                    editor.putString("IMEIArray", ouarry.toString());
                    editor.commit();
                    finish();
                    break;
                }
                if ("8".equals(inpage)) {//远程升级
                    showTip("<font color='#FF0000'>" + ("请谨慎操作！升级中...") + "</font>");
                    break;
                }
                if ("9".equals(inpage)) {
                    editor.putString("Cho", "1");
                    editor.putString("addIMEIArray", ouarry.toString());
                    editor.commit();

                    finish();
                    break;
                }
                // Any other page just closes.
                finish();
                break;
            default:
                break;
        }
    }

    /*查询列表*/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable e) {
        // Typing before the list has loaded is ignored. Text entered in that time is not applied
        // later.
        if (Devadapter == null) {
            return;
        }
        String newText = etsh.getText().toString().trim();
        boolean omega = TextUtils.isEmpty(newText);
        // Whitespace-only input counts as empty. Filtering on "" restores the full list, and any
        // other text is passed to the adapter's filter.
        if (omega) {
            listView.clearTextFilter();
            Devadapter.getFilter().filter("");

        } else {
            Log.e("onQueryTextChange", newText);
            Devadapter.getFilter().filter(newText);
        }
    }

    /**
     * On page "8" it always shows the red warning, rendered from the font tag by Html.fromHtml,
     * whatever msg holds. Otherwise it shows msg as plain text.
     */
    private void showTip(String msg) {
        if ("8".equals(inpage)) {//远程升级
            Toast.makeText(devilish.this, Html.fromHtml("<font color='#FF0000'>" + ("请谨慎操作！升级中...") + "</font>"), Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(devilish.this, msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Created with the activity's thread looper, so worker results are applied to views on the
     * main thread. Codes: 1 is a loaded list, 2 is a text message, 3 is a network failure that
     * also closes the screen, and 4 only hides the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogTools.loghua(msg.toString());
            LogTools.loghua(msg.obj + "");
            try {
                int ID = (int) msg.what;
                switch (ID) {
                    case 1:
                        // msg.obj is the JSONObject built by GetDevicelist. It is parsed again
                        // from its string form.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        if (obj.getInt("error") == 0) {
                            jsonArray = obj.getJSONArray("data");
                            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("title", jsonArray.getJSONObject(i).getString("Devicename"));
                                map.put("info", jsonArray.getJSONObject(i).getString("OtherInfo"));
                                map.put("IMEI", jsonArray.getJSONObject(i).getString("IMEI"));
                                map.put("checkbox", "0");
                                // The state label comes from MyUtils.getStringmap only when the
                                // status is "正常". "未知" keeps "未知", and every other status,
                                // including "停机", shows "停机".
                                String state_mui = jsonArray.getJSONObject(i).getString("STATE");
                                String status = jsonArray.getJSONObject(i).getString("status");
                                map.put("status",status);
                                if(jsonArray.getJSONObject(i).has("expiryDate")){
                                    map.put("expiryDate",jsonArray.getJSONObject(i).getString("expiryDate"));
                                }else{
                                    map.put("expiryDate","NULL");
                                }
                                String string = MyUtils.getStringmap(state_mui, jsonArray.getJSONObject(i).getInt("online"));
                                if(status.equals("正常")){
                                    map.put("state", string);
                                }else if(status.equals("未知")){
                                    map.put("state", "未知");
                                }else{
                                    map.put("state", "停机");
                                }

                                //解析上一个界面传过来的设备IMEI，选中设备。
                                if (DIMEIArray != null) {
                                    for (int j = 0; j < DIMEIArray.length(); j++) {
                                        // Substring match: the row is pre-checked when its IMEI
                                        // appears anywhere inside any string in DIMEIArray.
                                        if (DIMEIArray.getString(j).indexOf(jsonArray.getJSONObject(i).getString("IMEI")) != -1) {
                                            map.put("checkbox", "1");
                                            break;
                                        }
                                    }
                                }
                                list.add(map);
                            }
                            //以上循环结束添listview
                            List<Map<String, Object>> offline = new ArrayList<Map<String, Object>>();
                            List<Map<String, Object>> online = new ArrayList<Map<String, Object>>();
                            List<Map<String, Object>> muiall = new ArrayList<Map<String, Object>>();
                            List<Map<String, Object>> muiallgo = new ArrayList<Map<String, Object>>();

                            // 按在线、离线、停机、未知的顺序排列
                            for (int i2 = 0; i2 < list.size(); i2++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map = list.get(i2);
                                if ("离线".equals(map.get("state"))) {
                                    offline.add(map);
                                } else if ("未知".equals(map.get("state"))) {
                                    muiallgo.add(map);
                                } else if ("停机".equals(map.get("state"))) {
                                    muiall.add(map);
                                } else {
                                    online.add(map);
                                }
                            }
                            list.clear();
                            list.addAll(online);
                            list.addAll(offline);//线下
                            list.addAll(muiall);
                            list.addAll(muiallgo);

                            // Each load builds a new adapter, which drops any earlier check marks
                            // and filter.
                            Devadapter = new MyAdapter1(devilish.this, list);
                            listView.setAdapter(Devadapter);
                            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // A tap flips the row using its checkbox view's current state,
                                    // then redraws the list.
                                    CheckBox checkBox = view.findViewById(R.id.checkBox);
                                    if (checkBox.isChecked()) {
                                        Devadapter.setItem(position, false);
                                    } else {
                                        Devadapter.setItem(position, true);
                                    }

                                    Devadapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Dismissed whether or not "error" is 0. A non-zero error leaves the list
                        // empty.
                        customDialog.dismiss();
                        break;
                    case 2:
                        customDialog.dismiss();
                        showTip(msg.obj.toString());
                        // Only the "网络异常" text closes the screen. Other texts just show a toast.
                        if ("网络异常".equals(msg.obj.toString())) {
                            finish();
                        }
                        break;
                    case 3:
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        showTip("网络异常");
                        finish();
                        break;
                    case 4:
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        break;
                }

            } catch (JSONException e) {
                showTip("意外错误");

                e.printStackTrace();
            }

        }
    };
}
