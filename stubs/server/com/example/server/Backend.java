/*
 * Stand-in for the broadcast backend the app talks to (it commands networked broadcast devices,
 * so it is not rebuilt): one small HTTP server with in-memory state, answering on 127.0.0.1 at
 * the app's ports with the JSON shapes the app reads.
 *   8090 /BroadCast/...          accounts, devices, music, timed tasks, transcoding check
 *   8089 /mqtttestq/mqtt         device status, following the commands published to the devices
 *   8081 /api/v4/mqtt/...        the MQTT broker's HTTP API: publish_batch hands messages to the broker
 *     80 /lims/cards             SIM card status of the known devices
 * The devices themselves are played here too: a command on /<IMEI>/TopicToHardware changes the
 * device's state, and the device reports it on /<IMEI>/TopicToServer.
 */
package com.example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    public static final int[] PORTS = {8090, 8089, 8081, 80};

    public static class Account {
        public String username, password, info, name;
    }

    public static class Device {
        public String imei, owner, name, address, longitude = "0", latitude = "0";
        public int state = 0, volume = 4, dtime = 0;
        public String playing = "";
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, JSONArray> tasks = new LinkedHashMap<>();
    public final List<JSONObject> published = new ArrayList<>();
    public final List<JSONObject> subscribed = new ArrayList<>();
    private final File files;
    private final BiConsumer<String, byte[]> broker;
    private final Supplier<Collection<String>> connectedClients;
    private final List<HttpServer> servers = new ArrayList<>();
    private final Random random = new Random();

    /**
     * @param files            the folder that stands for the backend's C:/Files (the FTP root)
     * @param broker           publishes a payload to a topic on the MQTT broker
     * @param connectedClients the client ids connected to the broker now
     */
    public Backend(File files, BiConsumer<String, byte[]> broker, Supplier<Collection<String>> connectedClients) {
        this.files = files;
        this.broker = broker;
        this.connectedClients = connectedClients;
    }

    public void start() throws IOException {
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this::handle);
            server.start();
            servers.add(server);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    public synchronized void reset() {
        accounts.clear();
        devices.clear();
        tasks.clear();
        published.clear();
        subscribed.clear();
    }

    public synchronized Account addAccount(String username, String password, String info, String name) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.info = info;
        a.name = name;
        accounts.put(username, a);
        return a;
    }

    public synchronized Device addDevice(String owner, String imei, String name, String address) {
        Device d = new Device();
        d.owner = owner;
        d.imei = imei;
        d.name = name;
        d.address = address;
        devices.put(imei, d);
        return d;
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            synchronized (this) {
                reply = route(path.substring(path.lastIndexOf('/') + 1), path, query, body);
            }
        } catch (JSONException | RuntimeException e) {
            reply = "{\"error\":2,\"errordata\":\"缺少参数\"}";
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private String route(String name, String path, Map<String, String> q, String body) throws JSONException {
        JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        switch (name) {
            case "login":
                return login(q.get("username"), q.get("Password"));
            case "Registerd":
                return registerd(in);
            case "Register":
                return register(q);
            case "MQTTDevlist":
            case "Devlist":
                return devlist(q.get("username"), q.get("password"), q.get("otherusername"));
            case "PlayDev":
                return playDev(in);
            case "AddDev":
            case "EditDev":
            case "DelDev":
                return device(name, in);
            case "Deusers":
                return deusers(in);
            case "magelist":
                return magelist(in);
            case "Edituser":
                return edituser(in);
            case "Ffmpegtask":
                return ffmpegtask(in);
            case "musiclist":
                return musiclist(in);
            case "Clocktask":
                return clocktask(in);
            case "mqtt":
                return status(in.getJSONArray("IMEIArry"));
            case "cards":
                return cards(in.getJSONArray("cards"));
            case "publish_batch":
                return publishBatch(new JSONArray(body));
            case "subscribe_batch":
                return subscribeBatch(new JSONArray(body));
            default:
                return null;
        }
    }

    private static String error(int code) {
        return "{\"error\":" + code + "}";
    }

    private boolean auth(String username, String password) {
        Account a = username == null ? null : accounts.get(username);
        return a != null && a.password.equals(password);
    }

    //管理员自己的设备，子用户用管理员的设备
    private static String owner(String username, String info) {
        return info == null || "1".equals(info) ? username : info;
    }

    private String login(String username, String password) throws JSONException {
        Account a = username == null ? null : accounts.get(username);
        if (a == null) {
            return error(2);
        }
        if (!a.password.equals(password)) {
            return error(1);
        }
        return new JSONObject().put("error", 0).put("list", "[]").put("Info", a.info).put("name", a.name).toString();
    }

    private String registerd(JSONObject in) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        return new JSONObject().put("error", 0).put("username", in.getString("username")).put("Code", code).toString();
    }

    //建账号或改密码；otherusername 不为 0 时建的是它的子用户
    private String register(Map<String, String> q) {
        String username = q.get("username"), password = q.get("Password");
        if (username == null || password == null || !password.equals(q.get("Password1"))) {
            return error(1);
        }
        Account a = accounts.get(username);
        if (a == null) {
            String parent = q.get("otherusername");
            a = addAccount(username, password, parent == null || "0".equals(parent) ? "1" : parent, "");
        }
        a.password = password;
        if (q.containsKey("name")) {
            a.name = q.get("name");
        }
        return error(0);
    }

    private JSONObject toJson(Device d) throws JSONException {
        return new JSONObject().put("IMEI", d.imei).put("Devicename", d.name).put("OtherInfo", d.address)
                .put("Longitude", d.longitude).put("Latitude", d.latitude);
    }

    private String devlist(String username, String password, String info) throws JSONException {
        // an administrator lists an operator's devices with his own password (otherusername = him)
        if (!auth(username, password) && !(accounts.containsKey(username) && auth(info, password))) {
            return error(1);
        }
        JSONArray data = new JSONArray();
        for (Device d : devices.values()) {
            if (d.owner.equals(owner(username, info))) {
                data.put(toJson(d));
            }
        }
        return new JSONObject().put("error", 0).put("data", data).toString();
    }

    private String playDev(JSONObject in) throws JSONException {
        String username = in.optString("username");
        if (!auth(username, in.optString("password"))) {
            return new JSONObject().put("error", 1).put("Stop", 1).put("errordata", "账号错误").toString();
        }
        JSONArray imeis = in.optJSONArray("IMEIarry");
        for (int i = 0; imeis != null && i < imeis.length(); i++) {
            Device d = devices.get(imeis.getString(i));
            if (d == null || !d.owner.equals(owner(username, in.optString("Info")))) {
                return new JSONObject().put("error", 3).put("Stop", 1).put("errordata", "设备不存在").toString();
            }
        }
        return new JSONObject().put("error", 0).put("Stop", 0).toString();
    }

    //AddDev / EditDev / DelDev
    private String device(String cmd, JSONObject in) throws JSONException {
        String username = in.getString("username"), info = in.getString("Info");
        String owner = owner(username, info);
        Account a = accounts.get(owner);
        if (a == null || !passwordOfAccountOrSubuser(owner, in.getString("password"))) {
            return error(2);
        }
        String imei = in.getString("IMEI");
        Device d = devices.get(imei);
        if ("AddDev".equals(cmd)) {
            if (d != null) {
                return new JSONObject().put("error", 1).put("errordata", "设备已存在").toString();
            }
            addDevice(owner, imei, in.getString("Devicename"), in.getString("OtherInfo"));
            return error(0);
        }
        if (d == null || !d.owner.equals(owner)) {
            return new JSONObject().put("error", 3).put("errordata", "设备不存在").toString();
        }
        if ("DelDev".equals(cmd)) {
            devices.remove(imei);
        } else {
            d.name = in.getString("Devicename");
            d.address = in.getString("OtherInfo");
        }
        return error(0);
    }

    private boolean passwordOfAccountOrSubuser(String admin, String password) {
        for (Account a : accounts.values()) {
            if ((a.username.equals(admin) || admin.equals(a.info)) && a.password.equals(password)) {
                return true;
            }
        }
        return false;
    }

    //删除子用户 Info，或删除自己的账号（Info 为 1 或上级）
    private String deusers(JSONObject in) throws JSONException {
        String username = in.getString("username"), info = in.getString("Info");
        if (!auth(username, in.getString("password"))) {
            return error(2);
        }
        Account sub = accounts.get(info);
        if (sub != null && username.equals(sub.info)) {
            accounts.remove(info);
            return error(0);
        }
        accounts.remove(username);
        accounts.values().removeIf(a -> username.equals(a.info));
        devices.values().removeIf(d -> username.equals(d.owner));
        return error(0);
    }

    private String magelist(JSONObject in) throws JSONException {
        String username = in.getString("username");
        if (!auth(username, in.getString("password"))) {
            return error(2);
        }
        JSONArray data = new JSONArray();
        for (Account a : accounts.values()) {
            if (username.equals(a.info)) {
                data.put(new JSONObject().put("name", a.name).put("username", a.username));
            }
        }
        return new JSONObject().put("error", 0).put("data", data).toString();
    }

    private String edituser(JSONObject in) throws JSONException {
        String username = in.getString("username");
        if (!auth(username, in.getString("password"))) {
            return error(2);
        }
        for (Account a : accounts.values()) {
            if (username.equals(a.info) && a.name.equals(in.getString("name"))) {
                a.name = in.getString("newname");
                if (!in.optString("newpassword").isEmpty()) {
                    a.password = in.getString("newpassword");
                }
                return error(0);
            }
        }
        return error(3);
    }

    //转码任务：每个文件都在服务器上才算成功
    private String ffmpegtask(JSONObject in) throws JSONException {
        JSONArray task = in.getJSONArray("taskarry");
        for (int i = 0; i < task.length(); i++) {
            if (!new File(files, task.getString(i)).isFile()) {
                return "{\"errorn\":1}";
            }
        }
        return "{\"errorn\":0}";
    }

    private void listMusic(String user, int value, JSONArray data) throws JSONException {
        File[] list = new File(files, user + "/Music").listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            String filename = list[i].getName();
            data.put(new JSONObject().put("filename", filename).put("name", user).put("duration", mp3Seconds(list[i]))
                    .put("filepath", "C:/Files/" + user + "/Music/" + filename).put("value", value));
        }
    }

    //管理员的音乐（value 1）和自己的
    private String musiclist(JSONObject in) throws JSONException {
        String username = in.getString("username"), admin = owner(username, in.optString("Info"));
        JSONArray data = new JSONArray();
        listMusic(admin, 1, data);
        if (!admin.equals(username)) {
            listMusic(username, 0, data);
        }
        return new JSONObject().put("error", 0).put("data", data).toString();
    }

    //MPEG-1 Layer III：由第一帧的码率和文件大小算时长（秒）
    static int mp3Seconds(File file) {
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[(int) Math.min(raf.length(), 64 * 1024)];
            raf.readFully(head);
            for (int i = 0; i + 2 < head.length; i++) {
                if ((head[i] & 0xff) == 0xff && (head[i + 1] & 0xfe) == 0xfa) {
                    int rate = kbps[(head[i + 2] & 0xf0) >> 4];
                    if (rate > 0) {
                        return (int) ((raf.length() - i) * 8 / (rate * 1000L));
                    }
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    private String clocktask(JSONObject in) throws JSONException {
        String username = in.getString("username");
        JSONArray list = tasks.computeIfAbsent(username, k -> new JSONArray());
        int same = -1;
        for (int i = 0; in.has("taskname") && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("taskname").equals(in.getString("taskname"))) {
                same = i;
            }
        }
        if (in.has("add")) {
            //同名任务（编辑后保存）替换原任务
            JSONObject task = new JSONObject(in.toString());
            task.remove("add");
            list.put(same >= 0 ? same : list.length(), task);
        } else if (in.has("Del")) {
            if (same < 0) {
                return error(1);
            }
            list.remove(same);
        } else if (in.has("Getlist")) {
            JSONObject out = new JSONObject().put("error", 0);
            if (list.length() > 0) {
                out.put(username, list);
            }
            return out.toString();
        }
        return error(0);
    }

    /**
     * This derives a card id from the device's IMEI, e.g. IMEI 123456789012345 gives
     * "898689012345" (12 digits). A real ICCID is 19 or 20 digits read from the SIM and has no tie
     * to the IMEI.
     */
    static String cid(String imei) {
        return "8986" + imei.substring(Math.max(0, imei.length() - 8));
    }

    private String status(JSONArray imeis) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; i < imeis.length(); i++) {
            Device d = devices.get(imeis.getString(i));
            if (d != null) {
                // CSQ is always 25 here, whereas a real device reports the signal quality it
                // measures (0 to 31 on the AT+CSQ scale).
                out.put(d.imei, new JSONObject().put("CID", cid(d.imei)).put("STATE", d.state).put("NAME", d.playing)
                        .put("CSQ", 25).put("VOL", d.volume).put("VER", "1.0").put("Dtime", d.dtime));
            }
        }
        return out.toString();
    }

    private String cards(JSONArray cids) throws JSONException {
        // Every known card reads as normal and as expiring one year from today. A real card's
        // status and expiry come from its carrier.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime());
        JSONArray out = new JSONArray();
        for (int i = 0; i < cids.length(); i++) {
            for (Device d : devices.values()) {
                if (cid(d.imei).equals(cids.optString(i))) {
                    out.put(new JSONObject().put("cid", cid(d.imei)).put("status", "正常").put("expiryDate", date));
                }
            }
        }
        return out.toString();
    }

    //把消息交给 MQTT 服务器；发给设备的命令改变设备状态，设备再上报状态
    private String publishBatch(JSONArray messages) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            published.add(m);
            String topic = m.getString("topic");
            broker.accept(topic, m.getString("payload").getBytes(StandardCharsets.UTF_8));
            String[] parts = topic.split("/");
            Device d = parts.length == 3 && "TopicToHardware".equals(parts[2]) ? devices.get(parts[1]) : null;
            if (d != null) {
                // Here the device's new state and its report on TopicToServer follow at once,
                // inside the same request. A real device reports only after it has acted on the
                // command.
                command(d, new JSONObject(m.getString("payload")), m.optString("clientid"));
            }
        }
        return "{\"code\":0}";
    }

    private void command(Device d, JSONObject payload, String clientid) throws JSONException {
        String cmd = payload.optString("cmd");
        if ("play".equals(cmd)) {
            d.state = 1;
            d.playing = payload.getJSONArray("name").getString(0);
        } else if ("live".equals(cmd)) {
            d.state = 1;
            d.playing = "/live/" + clientid;
        } else if ("stop".equals(cmd)) {
            d.state = 0;
            d.playing = "";
        } else {
            return;
        }
        d.volume = payload.optInt("volume", d.volume);
        JSONObject report = new JSONObject().put("IMEI", d.imei).put("NAME", d.playing).put("STATE", String.valueOf(d.state)).put("VOL", d.volume);
        broker.accept("/" + d.imei + "/TopicToServer", report.toString().getBytes(StandardCharsets.UTF_8));
    }

    //订阅要求记下；客户端已连到 MQTT 服务器时成功
    private String subscribeBatch(JSONArray subs) throws JSONException {
        int code = 0;
        for (int i = 0; i < subs.length(); i++) {
            subscribed.add(subs.getJSONObject(i));
            if (!connectedClients.get().contains(subs.getJSONObject(i).getString("clientid"))) {
                code = 112;
            }
        }
        return "{\"code\":" + code + "}";
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }
}
