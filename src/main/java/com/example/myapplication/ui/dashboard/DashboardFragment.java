/*
 * Shows the logged-in user's broadcast devices in a swipeable, searchable list, along with online,
 * offline, idle and playing counts. A worker thread reads credentials from SharedPreferences and
 * fetches the device list. It then opens an MQTT connection, asks one service for live device
 * status and another for SIM card status, merges everything per IMEI, and posts the result to the
 * fragment's handler. The handler turns that JSON into row maps and sorts them. On the first load
 * after a view is created, it also builds the adapter and wires the swipe-menu and long-press edit
 * and delete actions. Typing in the search box filters the adapter, and any String posted on
 * EventBus reloads the list.
 */
package com.example.myapplication.ui.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.myapplication.MyAdapter;
import com.example.myapplication.Qr;
import com.example.myapplication.Qr1;
import com.example.myapplication.R;
import com.example.myapplication.Tool.CustomDialog;
import com.example.myapplication.Tool.LogTools;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.Tool.ToastUtils;
import com.example.myapplication.http.Http;
import com.example.myapplication.mqtt.Mqttmessageevent;
import com.example.myapplication.ui.SearchUI.EditText_Clear;
import com.example.myapplication.utils.ConstantUtils;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher for the search box, so only afterTextChanged does any work; the
 * other two callbacks are empty.
 */
public class DashboardFragment  extends Fragment  implements TextWatcher {

    public  static final int  DEFAULT_VIEW=0x22;
    private DashboardViewModel DashboardViewModel;



    //请求二维码常量
    private static final int REQUEST_CODE_SCAN = 0x01;

    public ImageButton Buton;
    public TextView Buton11;
    private CustomDialog customDialog;
    private  SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String myusername;
    private TextView onlin;//在线数量
    private TextView offlin;//离线数量
    private TextView kongxian;
    private TextView bofang;
    private String Info;
    private String pwd;

    /**
     * Search box; its text drives the adapter's filter in afterTextChanged.
     */
    private EditText_Clear etsh;

    /**
     * Static, so one MQTT client is shared by every instance of this fragment; mqttstart closes
     * and disconnects the previous client before it creates a new one.
     */
    private static MqttAndroidClient mqttAndroidClient;
    private static final int TIMEOUT =15;//Dtime达到TIMEOUT即视为离线
    /**
     * A five-second timer whose onFinish starts it again, so once started it repeats every five
     * seconds with an empty onTick.
     */
    private TimeCount time=new TimeCount(5000, 5000);
    @Override
    public void onDestroyView() {
        // Unregisters from EventBus to balance the register call in onCreateView. Clearing the
        // adapter makes the next handler pass build a new MyAdapter and attach the swipe and
        // long-press listeners to the freshly inflated ListView.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        myAdapter = null;//新的视图重建列表
    }
    /**
     * Base MQTT client id. mqttstart appends to it in place and does not reset it first.
     */
    private String clientId ="user";
    @Override
    public View onCreateView(

            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Registration happens before the view is built. A pending sticky String is delivered to
        // onReceiveMsg right here on the main thread and starts a load; the explicit GetDevicelist
        // call below then starts a second one.
        EventBus.getDefault().register(this);
        DashboardViewModel =
                new ViewModelProvider(this).get(DashboardViewModel.class);

        // All view lookups must finish before GetDevicelist runs, because the handler writes to
        // these TextViews and the ListView when data arrives.
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        listView = root.findViewById(R.id.list);
        Buton=root.findViewById(R.id.imageButton);
        Buton11=root.findViewById(R.id.imageButton11);
        onlin=root.findViewById(R.id.onlinecount);
        offlin=root.findViewById(R.id.offlinecount);
        kongxian=root.findViewById(R.id.kongxian);
        bofang=root.findViewById(R.id.bofang);
        //根据输入内容模糊查询
        etsh= (EditText_Clear) root.findViewById(R.id.et_search); //EditText输入框
        etsh.setSelectAllOnFocus(false);
        // Registers this fragment as the watcher, which routes every edit to afterTextChanged.
        etsh.addTextChangedListener(this);
        // Starts the asynchronous load. The returned view is shown at once, with the progress
        // dialog over it, until the handler or the worker dismisses the dialog.
        GetDevicelist();

        return root;
    }

    /**
     * Default listener; both callbacks only log the title. setListener can replace it.
     */
    Mqttmessageevent event = new Mqttmessageevent() {
        @Override
        public void messageevent(String title, MqttMessage s) {
            LogTools.loghua(title);
        }

        @Override
        public void stateevent(String title) {
            LogTools.loghua(title);
        }
    };

    /**
     * Any String posted on EventBus, including a sticky one posted before this fragment
     * registered, triggers a full reload on the main thread. Priority 1 orders this subscriber
     * ahead of lower-priority subscribers for the same event.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(String title) {
        GetDevicelist();
    }

/**
 * Latest MQTT-reported name, state and volume per IMEI. messageArrived writes it on the MQTT
 * callback thread; the list shown on screen is built from the HTTP results, not from this map.
 */
Map<String,Object> mapall=new HashMap<>();
    /**
     * Called from the worker thread in GetDevicelist with the device array from the list service.
     * It connects asynchronously, and after a successful connect it subscribes to every device's
     * topic in one batch HTTP call. The arr argument is only read inside the success callback.
     */
    public void mqttstart(JSONArray arr) throws MqttException {
        long t = System.currentTimeMillis();
        long tt=t/1000;
        // Worked example: with t = 1234567 ms, tt is 1234, and for user "abc" a first call turns
        // "user" into "userabc1234". A later call appends again to that value.
        clientId+=myusername+tt;
        if(mqttAndroidClient!=null){
            // Shuts down any client left by an earlier load or an earlier fragment instance, since
            // the field is static.
            mqttAndroidClient.close();
            mqttAndroidClient.disconnect();
        }
        // Broker address is the host resolved by ConstantUtils.host on plain TCP port 1883.
        // getContext() must not be null here, so this assumes the fragment is still attached when
        // the worker thread gets this far.
        mqttAndroidClient = new MqttAndroidClient(getContext(),"tcp://" + ConstantUtils.host("203.0.113.10") + ":1883", clientId);
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                String msg="";
                // Decodes the payload bytes with the platform default charset. A payload that is
                // not JSON lands in the catch block and shows a "JSON" toast.
                msg= new String(message.getPayload());
                try {
                    JSONObject obj=new JSONObject(msg);
                    // Only messages carrying all four keys are recorded; any other JSON message is
                    // ignored without an error.
                    if(obj.has("IMEI")&&obj.has("NAME")&&obj.has("STATE")&&obj.has("VOL")){
                        String  imei=obj.getString("IMEI");
                        String  name=obj.getString("NAME");
                        String  state=obj.getString("STATE");
                        int   vol=obj.getInt("VOL");
                        JSONObject objs=new JSONObject();
                        String s=name.replace("//","");
                        s=s.substring(s.indexOf("/")+1);
                        s=s.substring(s.indexOf("/")+1);
                        objs.accumulate("NAME",s);
                        objs.accumulate("STATE", state);
                        objs.accumulate("VOL", vol);
                        // A later message for the same IMEI replaces the earlier entry.
                        mapall.put(imei,objs);
                    }
                } catch (JSONException e) {
                    makeToast("JSON");
                    e.printStackTrace();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });

        // Options apply to this connection only. Automatic reconnect lets the client retry after
        // connectionLost without this code calling connect again.
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setAutomaticReconnect(true); //断线是否重连
        // Usernames containing that digit string keep their broker session across reconnects
        // (clean session off). All other users start with a clean session each time.
        if(myusername.indexOf("10000000000")!=-1){
            connectOptions.setCleanSession(false);//不清除session
        }else{
            connectOptions.setCleanSession(true);//清除session
        }
        connectOptions.setConnectionTimeout(20); //连接超时，以秒为单位
        connectOptions.setKeepAliveInterval(60); //心跳包间隔，以秒为单位
        connectOptions.setUserName(myusername);

        try {
            // Connect is asynchronous: this call returns immediately, and the listener runs later
            // on a client callback thread. Success toasts and then starts the batch subscription;
            // failure only toasts and logs.
            mqttAndroidClient.connect(connectOptions, null,new IMqttActionListener() {//连接
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    makeToast("连接成功");
                    Log.i("mouse","连接成功");
                    //接下来批量订阅各设备的主题
                    Http http=new Http();
                    // Builds one subscription entry per device. Each entry has topic
                    // "/<IMEI>/TopicToServer" with QoS 1 and the current clientId, so the HTTP
                    // side subscribes this client's session to every device. A device whose IMEI
                    // cannot be read still adds an object, just without those keys.
                    JSONArray subscribeArray=new JSONArray();
                    for(int i=0;i<arr.length();i++){
                        JSONObject subscribeObj=new JSONObject();
                        try {
                            subscribeObj.accumulate("topics","/"+arr.getJSONObject(i).getString("IMEI")+"/TopicToServer");
                            subscribeObj.accumulate("qos",1);
                            subscribeObj.accumulate("clientid",clientId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        subscribeArray.put(subscribeObj);
                    }
                    // The HTTP call runs on its own thread because this callback must not block.
                    // The worker that called mqttstart may already have gone on to query device
                    // status.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String retu=http.MyPOST("http://" + ConstantUtils.host("203.0.113.10") + ":8081/api/v4/mqtt/subscribe_batch",subscribeArray);


                            // Message 4 goes out before the response is checked, so the loading
                            // dialog closes whatever the outcome. A null response also sends 3,
                            // which adds a network-error toast.
                            Message msgt=new Message();
                            msgt.what=4;
                            handler.sendMessage(msgt);
                            if(retu==null){
                                Message msg=new Message();
                                msg.what=3;
                                handler.sendMessage(msg);
                                return;
                            }
                            try {
                                JSONObject returnOBJ=new JSONObject(retu);
                                // A code of 0 is only logged. Any other code, or a response that
                                // is not valid JSON, is ignored without notice to the user.
                                if(returnOBJ.getInt("code")==0){
                                    //订阅成功
                                    LogTools.loghua("订阅成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    makeToast("连接失败");
                    Log.i("mouse", "连接失败！！！" + exception.getMessage());
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    //统一订阅一个主题
    public void subscribeToTopic() {
        // Subscribes the current client to the single shared topic at QoS 0. It needs mqttstart to
        // have created the client first; otherwise mqttAndroidClient is null.
        try {
            mqttAndroidClient.subscribe("/TopicToServer", 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogTools.loghua("成功订阅到服务器");
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogTools.loghua("订阅失败");
                    // The subscription could not be performed
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            LogTools.loghua("订阅失败");

        }
    }

    /**
     * Replaces the listener object held in event; the MQTT callbacks in mqttstart do not go
     * through it.
     */
    public void setListener(Mqttmessageevent x) {
        event = x;
    }



    /**
     * Assigned in onCreateView. The handler attaches the adapter, swipe menu and listeners to it
     * only when myAdapter is null.
     */
    private SwipeMenuListView listView = null;
    private JSONArray IMEIS=new JSONArray();
    private ToastUtils Utils = new ToastUtils();
    /**
     * Created on the thread that constructs the fragment, normally the main thread, so
     * handleMessage runs where views may be touched. Message codes: 1 carries the merged device
     * JSON in msg.obj, 3 signals a failed request, and 4 only closes the progress dialog.
     */
    private Handler handler=new Handler(){
        private List<Map<String, Object>> dataList;

        public void handleMessage(android.os.Message msg){
            LogTools.loghua(msg.toString());
            LogTools.loghua(""+msg.obj);
            try {
                switch (msg.what) {
                    case 1:
                        // msg.obj is the JSONObject built in GetDevicelist. It is round-tripped
                        // through toString so a fresh JSONObject is parsed here; a missing key in
                        // any device makes the whole pass jump to the catch block below.
                        JSONObject json=new JSONObject(msg.obj.toString());
                        // The worker always sets error to 0, so the else branch with the network
                        // toast is reached only if another sender posts code 1 with a non-zero
                        // error.
                        if(json.getInt("error")==0){
                            JSONArray JSONdata=json.getJSONArray("data");
                            dataList = new ArrayList<Map<String, Object>>();
                            int offlinecount=0;//离线数量
                            int onlinecount=0;//在线数量
                            int kongxiancount=0;//空闲数量
                            int bofangcount=0;//播放数量
                            for (int i = 0; i < JSONdata.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("image", R.drawable.dev);
                                // Display title: drop ".mp3" and keep at most 8 characters.
                                // Example: "HallSpeaker01.mp3" becomes "HallSpeaker01" and then
                                // "HallSpea".
                                String uuu=JSONdata.getJSONObject(i).getString("Devicename").replace(".mp3","");
                                if(uuu.length()>8){
                                    uuu=uuu.substring(0,8);
                                }
                                map.put("title",uuu);
                                map.put("info", JSONdata.getJSONObject(i).getString("OtherInfo"));
                                map.put("IMEI", JSONdata.getJSONObject(i).getString("IMEI"));
                                map.put("username", myusername);
                                map.put("password", pwd);
                                // Each row carries the login credentials and Info value, so the
                                // delete actions can rebuild the request from the row alone.
                                map.put("Info", Info);
                                String STATE=JSONdata.getJSONObject(i).getString("STATE");
                                int online=JSONdata.getJSONObject(i).getInt("online");
                                String NAME=JSONdata.getJSONObject(i).getString("NAME");
                                String VOL=JSONdata.getJSONObject(i).getString("VOL");
                                String Longitude=JSONdata.getJSONObject(i).getString("Longitude");
                                String Latitude=JSONdata.getJSONObject(i).getString("Latitude");
                                String status=JSONdata.getJSONObject(i).getString("status");
                                // The worker removes expiryDate when the card status is unknown,
                                // because org.json drops a key that is put with a null value. That
                                // case shows up here as the string "NULL".
                                if(JSONdata.getJSONObject(i).has("expiryDate")){
                                    map.put("expiryDate",JSONdata.getJSONObject(i).getString("expiryDate"));
                                }else{
                                    map.put("expiryDate","NULL");
                                }
                                map.put("Longitude", Longitude);
                                map.put("Latitude", Latitude);
                                map.put("status", status);
                                // Track name and volume are filled in only while playing; every
                                // other state gets empty strings, so the row shows nothing for
                                // them.
                                if("PLAY".equals(STATE)||"DINGSHI_PLAY".equals(STATE)){
                                    // Two recorded names get fixed labels: "wenzi.wav" is shown as
                                    // text broadcast and "record.wav" as recorded broadcast. Any
                                    // other name is shown with only ".wav" removed.
                                    String playid=NAME.replace(".wav","");
                                    if(playid.equals("wenzi")){
                                        playid="文字广播";
                                    }else if(playid.equals("record")){
                                        playid="录音广播";
                                    }
                                    map.put("playid", "音乐名称："+playid);
                                    String vvv="";
                                    // Maps the volume code to a label: "4" is medium, "1" is low,
                                    // and every other value, including "0" for devices with no
                                    // status record, is high.
                                    if("4".equals(VOL)){
                                        vvv="中";
                                    }else if("1".equals(VOL)){
                                        vvv="低";
                                    }else{
                                        vvv="高";
                                    }
                                    map.put("Volume", "音量："+vvv);
                                }else{
                                    map.put("playid", "");
                                    map.put("Volume","");
                                }
                                // The base label comes from MyUtils.getStringmap using the
                                // playback state and the online flag. Card status then takes
                                // precedence: "正常" keeps that label, "未知" forces unknown, and any
                                // other status, such as "停机", forces suspended.
                                String ssss= MyUtils.getStringmap(STATE,online);
                                if(!status.equals("正常")){
                                    ssss="未知";
                                    if(!status.equals("未知")){
                                        ssss="停机";
                                    }
                                }
                                // Firmware version is shown, prefixed with "kt/", only for devices
                                // counted as online by the worker's Dtime check.
                                if(online==1){
                                    map.put("Version","kt/"+JSONdata.getJSONObject(i).getString("Version"));
                                }
                                map.put("state",ssss);
                                // Counts are based on substrings of the final label. A label
                                // containing both substrings counts only as idle, and suspended or
                                // unknown devices count as neither.
                                if(ssss.indexOf("空闲")!=-1){
                                    kongxiancount+=1;
                                }else if(ssss.indexOf("播")!=-1){
                                    bofangcount+=1;//播放
                                }
                                dataList.add(map);
                            }
                            // dataList was just assigned, so this condition is always true; the
                            // block below runs on every successful pass.
                            if (dataList!=null){
                                //按在线、离线、停机、未知的顺序排列
                                List<Map<String, Object>> off_dataList=new ArrayList<Map<String, Object>>();
                                List<Map<String, Object>> on_dataList=new ArrayList<Map<String, Object>>();
                                List<Map<String, Object>> weizhi=new ArrayList<Map<String, Object>>();
                                List<Map<String, Object>> tingji=new ArrayList<Map<String, Object>>();
                                // Splits rows into four groups so the list shows online first,
                                // then offline, suspended and unknown. Rows whose label is none of
                                // the three named states count as online. Offline and suspended
                                // both add to the offline count, while unknown adds to no count.
                                // Example: labels [离线, 空闲, 未知, 停机] give online 1, offline 2.
                                for (int i = 0; i < dataList.size(); i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map=dataList.get(i);
                                    if("离线".equals(map.get("state"))){
                                        off_dataList.add(map);
                                        offlinecount+=1;
                                    }else if("未知".equals(map.get("state"))){
                                        weizhi.add(map);
                                    }else if("停机".equals(map.get("state"))){
                                        tingji.add(map);
                                        offlinecount+=1;
                                    }else{
                                        onlinecount+=1;//在线
                                        on_dataList.add(map);
                                    }
                                }
                                // Reuses the same list object, refilled in the new order; a reload
                                // replaces the adapter's data with it.
                                dataList.clear();
                                dataList.addAll(on_dataList);
                                dataList.addAll(off_dataList);
                                dataList.addAll(tingji);
                                dataList.addAll(weizhi);
                                onlin.setText("在线："+onlinecount);
                                offlin.setText("离线："+offlinecount);
                                kongxian.setText("空闲："+kongxiancount);
                                bofang.setText("播放："+bofangcount);
                            // After the first load only the data is swapped; the menu and
                            // listeners attached below stay in place, because they read rows
                            // through myAdapter at click time.
                            if(myAdapter!=null){
                                myAdapter.setData(dataList);
                            }else{
                                // First load for this view: attach the adapter and install the
                                // swipe menu and item listeners. This branch runs again after
                                // onDestroyView clears myAdapter.
                                myAdapter = new MyAdapter(getActivity(), dataList);
                                listView.setAdapter(myAdapter);
                                // 创建列表项，但不添加至列表中
                                SwipeMenuCreator creator = new SwipeMenuCreator() {
                                    @Override
                                    public void create(SwipeMenu menu) {
                                        // 创建“编辑”列表项
                                        SwipeMenuItem openItem = new SwipeMenuItem(getContext());
                                        openItem.setBackground(R.color.account_lock_bg);
                                        openItem.setTitle("编辑");
                                        openItem.setTitleColor(Color.WHITE);
                                        openItem.setTitleSize(16);
                                        openItem.setWidth(200);
                                        menu.addMenuItem(openItem);
                                        // 创建“删除”列表项
                                        SwipeMenuItem delItem = new SwipeMenuItem(getContext());
                                        delItem.setBackground(R.color.color_red);
                                        delItem.setTitle("删除");
                                        delItem.setTitleColor(Color.WHITE);
                                        delItem.setTitleSize(16);
                                        //重要！！！需要设置宽度
                                        delItem.setWidth(200);
                                        menu.addMenuItem(delItem);//添加
                                    }
                                };
                                // 设置菜单创建者
                                listView.setMenuCreator(creator);
                                // Swipe menus open only by swiping left; each row gets an edit
                                // item at index 0 and a delete item at index 1, each 200 px wide.
                                listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
                                // 为列表注册菜单项点击事件监听器
                                listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                                        // index is the menu item's position in the order created
                                        // above, so 0 means edit and 1 means delete.
                                        switch (index) {
                                            case 0:
                                                // Rows are read through myAdapter.getData() at click
                                                // time. position therefore refers to the adapter's
                                                // current list, which may be the filtered one while
                                                // a search is active.
                                                String IMEI = (String) myAdapter.getData().get(position).get("IMEI");
                                                String info = (String) myAdapter.getData().get(position).get("info");
                                                String title = (String) myAdapter.getData().get(position).get("title");
                                                String Latitude=(String) myAdapter.getData().get(position).get("Latitude");
                                                String Longitude=(String) myAdapter.getData().get(position).get("Longitude");
                                                //开启新页面
                                                Intent intent  = new Intent(getActivity(),Qr1.class);
                                                intent.putExtra("IMEIname", IMEI);
                                                intent.putExtra("Devicename", info);
                                                intent.putExtra("title", title);
                                                intent.putExtra("Latitude",Latitude);
                                                intent.putExtra("Longitude",Longitude);
                                                getActivity().startActivity(intent);
                                                // 打开
                                                break;
                                            case 1:
                                                // 删除
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setTitle("提示");
                                                // The confirmation shows the row's title and device
                                                // address so the user can check before the request
                                                // is sent.
                                                builder.setMessage("终端名称: "+myAdapter.getData().get(position).get("title")+"\n设备地址: "+myAdapter.getData().get(position).get("info")+"\n是否删除该设备？");
                                                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The row fields and the Activity are captured when
                                                        // the Runnable is created, still on the main thread.
                                                        // The background run() therefore neither touches the
                                                        // adapter's list nor calls getActivity() before it
                                                        // needs them.
                                                        new Thread(new Runnable() {
                                                            int pos=position;
                                                            String IMEI=(String) myAdapter.getData().get(pos).get("IMEI");
                                                            String password=(String) myAdapter.getData().get(pos).get("password");
                                                            String Info=(String) myAdapter.getData().get(pos).get("Info");
                                                            String username=(String) myAdapter.getData().get(pos).get("username");
                                                            Activity activity=getActivity();
                                                            @Override
                                                            public void run() {
                                                                Http http=new Http();
                                                                JSONObject obj=new JSONObject();
                                                                try {
                                                                    // When the stored Info is "1", the request names the
                                                                    // logged-in user. For any other value, Info itself
                                                                    // is sent as the username with Info set to "1". The
                                                                    // password is sent in both cases.
                                                                    if("1".equals(Info)){
                                                                        obj.accumulate("username",username);
                                                                        obj.accumulate("Info", Info);
                                                                    }else{
                                                                        obj.accumulate("username",Info);
                                                                        obj.accumulate("Info", "1");
                                                                    }
                                                                    obj.accumulate("password",password);
                                                                    obj.accumulate("IMEI", IMEI);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // Sends the delete request; a null result means the
                                                                // call failed, which becomes a network-error
                                                                // message.
                                                                String str=http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/DelDev",obj);
                                                                String mes="";
                                                                if(str==null){
                                                                    //网路错误
                                                                    mes="网路错误";
                                                                }else{
                                                                    try {
                                                                        JSONObject obj1=new JSONObject(str);
                                                                        int code=obj1.getInt("error");
                                                                        // Only code 0 removes the row, and the removal is
                                                                        // posted to the UI thread because the adapter backs
                                                                        // a visible list. Codes 2 and 3 report account and
                                                                        // unexpected errors; any other code shows the
                                                                        // success text but leaves the list unchanged.
                                                                        if(code==0){
                                                                            mes="删除成功";
                                                                            // The row is removed both by position and by IMEI,
                                                                            // and then the list is refreshed. The IMEI pass acts
                                                                            // on data the position alone may not cover, for
                                                                            // example the unfiltered list.
                                                                            activity.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    myAdapter.delItem(position);
                                                                                    myAdapter.delItem(IMEI);
                                                                                    myAdapter.notifyDataSetChanged();
                                                                                }
                                                                            });
                                                                        }else if(code==2){
                                                                            mes="账号错误";
                                                                        }else if(code==3){
                                                                            //意外错误
                                                                            mes="意外错误";
                                                                        }else{
                                                                            mes="删除成功";
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        mes="JSON意外错误";
                                                                    }
                                                                }
                                                                // mes is reassigned above, so a final copy is needed
                                                                // before the anonymous Runnable can capture it.
                                                                String finalMes = mes;
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Every outcome, including success, is shown with
                                                                        // the toast_error layout through Toaster.
                                                                        ToastParams params = new ToastParams();
                                                                        params.text= finalMes;
                                                                        params.style=new CustomToastStyle(R.layout.toast_error);
                                                                        Toaster.show(params);
                                                                    }
                                                                });
                                                            }}).start();

                                                    }
                                                });
                                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                                builder.show();
                                                break;
                                        }
                                        // Returning false lets the swipe list close the opened
                                        // menu after the click.
                                        return false;
                                    }
                                });
                                // A long press opens a second path to the same actions. The
                                // positive button only closes the dialog, the neutral button
                                // deletes, and the negative button edits.
                                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setTitle("提示信息");
                                        builder.setMessage("是否删除该设备？");
                                        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Builds the same delete request as the swipe menu.
                                                // Instead of changing the list here, it hands the
                                                // outcome to the adapter's own handler.
                                                new Thread(new Runnable() {
                                                    int pos=position;
                                                    String IMEI=(String) myAdapter.getData().get(pos).get("IMEI");
                                                    String password=(String) myAdapter.getData().get(pos).get("password");
                                                    String Info=(String) myAdapter.getData().get(pos).get("Info");
                                                    String username=(String) myAdapter.getData().get(pos).get("username");
                                                    @Override
                                                    public void run() {
                                                        Http http=new Http();
                                                        JSONObject obj=new JSONObject();
                                                        try {
                                                            if("1".equals(Info)){
                                                                obj.accumulate("username",username);
                                                                obj.accumulate("Info", Info);
                                                            }else{
                                                                obj.accumulate("username",Info);
                                                                obj.accumulate("Info", "1");
                                                            }
                                                            obj.accumulate("password",password);
                                                            obj.accumulate("IMEI", IMEI);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        String str=http.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/DelDev",obj);
                                                        String mes="";
                                                        if(str==null){
                                                            //网路错误
                                                            mes="网路错误";
                                                        }else{
                                                            try {
                                                                JSONObject obj1=new JSONObject(str);
                                                                int code=obj1.getInt("error");
                                                                if(code==0){
                                                                    mes="删除成功";
                                                                }else if(code==2){
                                                                    mes="账号错误";
                                                                }else if(code==3){
                                                                    //意外错误
                                                                    mes="意外错误";
                                                                }else{
                                                                    mes="删除成功";
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                mes="JSON意外错误";
                                                            }
                                                        }
                                                        // Packs the result text and the original row
                                                        // position as JSON text, the form sent to
                                                        // myAdapter.handler as message 1.
                                                        JSONObject obj1=new JSONObject();
                                                        try {
                                                            obj1.accumulate("mes",mes);
                                                            obj1.accumulate("position", pos);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        Message msg=new Message();
                                                        msg.what=1;
                                                        msg.obj=obj1.toString();
                                                        myAdapter.handler.sendMessage(msg);
                                                    }
                                                }).start();
                                            }
                                        });
                                        // Same edit navigation as the swipe menu's first item,
                                        // opening Qr1 with the row's IMEI, address, title and
                                        // coordinates.
                                        builder.setNegativeButton("编辑", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String IMEI = (String) myAdapter.getData().get(position).get("IMEI");
                                                String info = (String) myAdapter.getData().get(position).get("info");
                                                String title = (String) myAdapter.getData().get(position).get("title");
                                                String Latitude=(String) myAdapter.getData().get(position).get("Latitude");
                                                String Longitude=(String) myAdapter.getData().get(position).get("Longitude");
                                                //开启新页面
                                                Intent intent  = new Intent(getContext(),Qr1.class);
                                                intent.putExtra("IMEIname", IMEI);
                                                intent.putExtra("Devicename", info);
                                                intent.putExtra("title", title);
                                                intent.putExtra("Latitude",Latitude);
                                                intent.putExtra("Longitude",Longitude);
                                                getContext().startActivity(intent);
                                            }
                                        });
                                        builder.show();
                                        return false;
                                    }
                                });

                            }
                            }else{
                                // Also reached only when the parsed error field is non-zero.
                                Utils.showToast(getActivity(), "网络异常");
                            }
                        }
                        // Closes the loading dialog once the list has been applied, or after the
                        // error toast.
                        if (customDialog!=null){
                            customDialog.dismiss();
                        }
                        break;
                    // Sent when any of the requests fails or the worker's JSON parsing fails; it
                    // closes the dialog and shows the network-error toast.
                    case 3:
                        if (customDialog!=null){
                            customDialog.dismiss();
                        }
                        Utils.showToast(getActivity(), "网络异常");
                        break;
                    // Sent after the batch subscription request returns, whether or not it
                    // succeeded.
                    case 4:
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                }
            } catch (JSONException e) {
                // A malformed device entry aborts the whole update, so the list keeps its previous
                // contents and only the dialog closes.
                if (customDialog!=null){
                    customDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    };


    /**
     * Entry point for every refresh. It runs from onCreateView and from each EventBus String. Any
     * dialog still open from an earlier call is closed before a new one is shown, so only one is
     * visible at a time.
     */
    private  void GetDevicelist(){
        if (customDialog != null) {
            customDialog.dismiss();
        }
        customDialog = new CustomDialog(getActivity(), "正在获取设备列表...");
        customDialog.show();
        // Credentials are re-read on each load, so a change in SharedPreferences is picked up by
        // the next refresh. Missing keys come back as null and are sent as the text "null".
        pref = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = pref.edit();
        myusername = pref.getString("editUserName", null);
         pwd = pref.getString("password", null);
         Info=pref.getString("Info",null);
        // Query string appended to the list URL. Only the password is URI-encoded. CMD is fixed at
        // 2, and Info is sent as otherusername.
        String getLightJson = "&password=" + Uri.encode(pwd) + "&username=" + myusername + "&CMD=" + 2+"&otherusername="+Info;
        Log.i("hua", "getLightJson: username=" + myusername + "&CMD=" + 2 + "&otherusername=" + Info);
        // All network work runs on this thread. Results reach the UI only through handler
        // messages, apart from the dialog dismissal at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/MQTTDevlist?";
                Http http = new Http();
                // A null result means the list request failed, which sends message 3. A non-zero
                // error field sends nothing, so that case is closed only by the dismissal at the
                // end.
                String retu=http.getJsonParent(getLightJson,url);
                if(retu==null){
                    Message msg=new Message();
                    msg.what=3;
                    handler.sendMessage(msg);
                }else{
                    Log.i("hua", "run: "+retu);
                    try {
                        JSONObject obj=new JSONObject(retu);
                        int error=obj.getInt("error");
                        if(error==0){
                            //索要数据成功
                            JSONArray arr=obj.getJSONArray("data");
                            try {
                                // Starts MQTT for these devices without waiting; connection and
                                // subscription finish in the background while status is queried
                                // below.
                                mqttstart(arr);
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                            // Sends all IMEIs in one request. The reply is an object keyed by
                            // IMEI, holding live fields such as STATE, NAME, CSQ, VOL, VER, Dtime
                            // and CID.
                            JSONArray mqttarr=new JSONArray();//mqtt用的IMEI数组
                            for(int i=0;i<arr.length();i++){
                                mqttarr.put(arr.getJSONObject(i).getString("IMEI"));//用来给mqtt服务器来查询设备状态
                            }
                            JSONObject obj1=new JSONObject();
                            obj1.accumulate("IMEIArry",mqttarr);
                            // A separate host and port serve device status, as resolved by
                            // ConstantUtils.host.
                            String cabcollect ="http://" + ConstantUtils.host("203.0.113.20") + ":8089/mqtttestq/mqtt";
                            String mqttretu=http.GetSingleCabCollect(cabcollect,obj1);
                            if(mqttretu==null) {
                                Message msg=new Message();
                                msg.what=3;
                                handler.sendMessage(msg);
                            }else{
                                JSONObject mqttreturn=new JSONObject(mqttretu);
                                //获取状态成功
                                JSONObject data=new JSONObject();
                                JSONArray dataArr=new JSONArray();
                                JSONArray cardsArr=new JSONArray();
                                // Maps SIM card id to IMEI so the card service's reply, keyed by
                                // cid, can be matched back to devices. Devices missing from the
                                // status reply have no entry here.
                                Map<String,String> map=new HashMap<>();
                                Log.i("huahua", "***************************** ");
                                for(int i=0;i<arr.length();i++) {
                                    Log.i("obj",arr.getJSONObject(i).toString());
                                    Log.i("huahua", "***************************** ");
                                    String IMEI = arr.getJSONObject(i).getString("IMEI");
                                    if (mqttreturn.has(IMEI)) {
                                        String CID = mqttreturn.getJSONObject(IMEI).getString("CID");
                                        map.put(CID,IMEI);
                                        // Writes each CID at the device's own index, so cardsArr
                                        // stays aligned with arr. Positions for devices without a
                                        // status record are padded by JSONArray.
                                        cardsArr.put(i,CID);
                                    }
                                }
                                JSONArray arrss=new JSONArray();
                                JSONObject obj2=new JSONObject();
                                try {
                                    obj2.accumulate("cards",cardsArr);
                                    // A null or non-array reply from the card service throws into
                                    // the catch. Clearing map then sends every device to the
                                    // unknown branch below.
                                    String ky=http.MyPOST("http://" + ConstantUtils.host("www.cards.example") + "/lims/cards",obj2);
                                    Log.i("huahua", "run: "+ky);
                                    arrss=new JSONArray(ky);
                                } catch (JSONException | NullPointerException e) {
                                    e.printStackTrace();
                                    map.clear();//卡状态未知

                                }
                                // Merges three sources per device: base fields from the list
                                // reply, live state from the status reply, and card state from the
                                // card reply. The result has the keys the handler reads for each
                                // row.
                                for(int i=0;i<arr.length();i++){
                                    //组合一个数据
                                    JSONObject obj111=new JSONObject();
                                    String IMEI=arr.getJSONObject(i).getString("IMEI");
                                    String Devicename=arr.getJSONObject(i).getString("Devicename");
                                    String OtherInfo=arr.getJSONObject(i).getString("OtherInfo");
                                    String Longitude=arr.getJSONObject(i).getString("Longitude");
                                    String Latitude=arr.getJSONObject(i).getString("Latitude");
                                    // Defaults describe a device with no status record: idle
                                    // state, zero signal and volume, offline, and no version or
                                    // track name.
                                    String STATE="IDLE1";
                                    int CSQ=0;
                                    int VOL=0;
                                    boolean CONNECT=false;
                                    String NAME="";
                                    int online=0;
                                    String Version="";
                                    if (mqttreturn.has(IMEI)) {
                                        JSONObject obj123=mqttreturn.getJSONObject(IMEI);
                                        int ACTSTATE=obj123.getInt("STATE");//ACTSTATE==1表示有音频在播放
                                        NAME=obj123.getString("NAME");
                                        // A status of 1 means audio is playing. Names containing
                                        // "/live" are labeled as a live broadcast ("Guangbo"), and
                                        // all others as "PLAY"; any other value keeps the idle
                                        // default.
                                        if(ACTSTATE==1){
                                            if(NAME.indexOf("/live")!=-1){
                                                STATE="Guangbo";
                                            }else{
                                                STATE="PLAY";
                                            }
                                        }
                                        if(obj123.has("CSQ")){
                                            CSQ=obj123.getInt("CSQ");
                                        }
                                        if(obj123.has("VOL")){
                                            VOL =obj123.getInt("VOL");
                                        }
                                        if(obj123.has("VER")){
                                            Version=obj123.getString("VER");
                                        }
                                        // Dtime is compared with TIMEOUT of 15. Example: Dtime 14
                                        // marks the device online and 15 marks it offline. Devices
                                        // with a record but a stale Dtime still have CONNECT set
                                        // to true.
                                        if (obj123.getInt("Dtime")<TIMEOUT) {
                                            online=1;
                                        }else{
                                            online=0;
                                        }
                                        CONNECT=true;
                                    }
                                    obj111.put("Latitude",Latitude);
                                    obj111.put("Longitude",Longitude);
                                    obj111.put("CSQ",CSQ);
                                    obj111.put("VOL",VOL);
                                    obj111.put("IMEI",IMEI);
                                    obj111.put("Devicename",Devicename);
                                    obj111.put("OtherInfo",OtherInfo);
                                    obj111.put("STATE",STATE);
                                    obj111.put("online",online);
                                    obj111.put("Version",Version);
                                    // Looks for the card entry whose cid maps back to this IMEI
                                    // and copies its status and expiry date. If the loop ends
                                    // without a match, j equals the array length and the device is
                                    // marked suspended.
                                    if(map.containsValue(IMEI)) {
                                        int j=0;
                                        for ( j = 0; j < arrss.length(); j++) {
                                            if (arrss.getJSONObject(j).has("cid")) {
                                                String s = arrss.getJSONObject(j).getString("cid");
                                                if (IMEI.equals(map.get(s))) {
                                                    obj111.put("status", arrss.getJSONObject(j).getString("status"));
                                                    obj111.put("expiryDate", arrss.getJSONObject(j).getString("expiryDate"));
                                                    break;
                                                }
                                            }
                                        }
                                        if(j==arrss.length()){
                                            //设备停机
                                            obj111.put("status", "停机");
                                        }
                                    }else{
                                        // Putting null removes expiryDate from the object, so the
                                        // handler takes its "NULL" branch for these devices.
                                        obj111.put("status","未知");
                                        obj111.put("expiryDate",null);
                                    }
                                    if(CONNECT){//设备连接着MQTT
                                        String s=NAME.replace("//","");
                                        s=s.substring(s.indexOf("/")+1);
                                        s=s.substring(s.indexOf("/")+1);
                                        s=s.replace(".flv","");
                                        if(s.length()>11){
                                            s=s.substring(11);
                                        }
                                        obj111.put("NAME", s);
                                    }else{
                                        obj111.put("NAME","");
                                    }
                                    dataArr.put(obj111);
                                }
                                // Wrapped with error 0 so it matches the shape the handler's case
                                // 1 expects.
                                data.put("data",dataArr);
                                data.put("error",0);
                                Log.i("data", "run: "+data.toString());
                                Message msg=new Message();
                                msg.what=1;
                                msg.obj=data;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        Message msg=new Message();
                        msg.what=3;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
                // Closes the loading dialog on every path, including the ones that sent no handler
                // message.
                customDialog.dismiss();
            }
        }).start();
    }

    /**
     * Set by the handler on the first load for each view and cleared in onDestroyView. The search
     * watcher and the row actions all depend on it.
     */
    MyAdapter myAdapter;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both buttons open the Qr activity. The switch throws if the listener is ever attached to
        // a view with another id.
        Buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imageButton:
                         startActivity(new Intent(getActivity(), Qr.class));
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + v.getId());
                }
            }
        });
        Buton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imageButton11:
                                startActivity(new Intent(getActivity(), Qr.class));
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + v.getId());
                }
            }
        });
    }

    /**
     * Returns 20 fixed rows with an image, a numbered title and numbered info. The device list
     * shown on screen is built by the handler instead.
     */
    public List<Map<String, Object>> getData() {
        //自己定义数据类
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < 20; i++) {
            //map中存放数据：key-value值
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.drawable.sound_system);
            map.put("title", "这是一个标题" + i);
            map.put("info", "这是一个详细信息" + i);
            list.add(map);
        }
        return list;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 当内容改变的时候回调此方法
        String keyword=etsh.getText().toString().trim();
        // Text typed before the first load finishes is ignored until the adapter exists. The next
        // edit after that applies the filter.
        if (myAdapter == null) {
            return;
        }
        // An empty or all-space keyword clears the ListView's text filter and filters with an
        // empty string, which is handled by the adapter's Filter. Any other keyword is passed to
        // that Filter as is.
        if (TextUtils.isEmpty(keyword))
        {//说明为空
            listView.clearTextFilter();
            myAdapter.getFilter().filter("");
        }
        else
        {
            Log.e("onQueryTextChange",keyword);
            myAdapter.getFilter().filter(keyword);
        }
    }

    /**
     * CountDownTimer with equal total time and tick interval, so onTick fires at most once per
     * cycle before onFinish.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restarts the outer time field rather than this instance; the two are the same
            // object, which makes the cycle repeat indefinitely.
            time.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
        }
    }

    /**
     * Uses the hosting Activity as context with a long duration; it is called from the MQTT
     * connect and message callbacks.
     */
    private void makeToast(String m) {
        Toast.makeText(getActivity(), m, Toast.LENGTH_LONG).show();
    }
}
