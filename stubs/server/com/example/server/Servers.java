/*
 * Starts, once per JVM, the servers the app talks to, all on 127.0.0.1 at the app's ports:
 * the MQTT broker (Moquette, 1883), the FTP server (Debian's ProFTPD, 1026, user ftpadmin, rooted
 * at the folder that stands for the backend's C:/Files, GBK to the app), the RTMP server (Debian's
 * nginx with libnginx-mod-rtmp, 1935, recording what it receives) and the backend stand-in (Backend).
 * The tests and the start command (AppStart) call start(); the app reaches them when the system
 * property broadcast.host is 127.0.0.1.
 */
package com.example.server;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;


public class Servers {
    public static final File DIR = new File("target/servers").getAbsoluteFile();
    public static final File FILES = new File(DIR, "files");
    public static final File RTMP_RECORDS = new File(DIR, "rtmp");
    private static Backend backend;
    private static Server broker;

    /** Starts the servers once; later calls give the backend emptied and the FTP files removed. */
    public static synchronized Backend start() throws Exception {
        if (backend != null) {
            backend.reset();
            delete(FILES);
            FILES.mkdirs();
            return backend;
        }
        System.setProperty("broadcast.host", "127.0.0.1");
        FILES.mkdirs();
        RTMP_RECORDS.mkdirs();
        startBroker();
        startFtp();
        startRtmp();
        backend = new Backend(FILES, Servers::publish, Servers::connectedClients);
        backend.start();
        return backend;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static void startBroker() throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "1883");
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(props);
    }

    private static void publish(String topic, byte[] payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "backend");
    }

    private static Collection<String> connectedClients() {
        List<String> ids = new ArrayList<>();
        for (ClientDescriptor client : broker.listConnectedClients()) {
            ids.add(client.getClientID());
        }
        return ids;
    }

    //ProFTPD：ftpadmin 任意密码，根目录 FILES；控制连接 GBK，磁盘上 UTF-8
    private static void startFtp() throws Exception {
        File conf = configure("proftpd.conf");
        launch(1026, "proftpd.pid", new String[]{"pkill", "-x", "proftpd"}, "proftpd", "-c", conf.getPath());
    }

    //nginx 的 rtmp 应用 live，收到的流录到 RTMP_RECORDS
    public static void startRtmp() throws Exception {
        File conf = configure("nginx-rtmp.conf");
        launch(1935, "nginx.pid", new String[]{"pkill", "-f", "nginx-rtmp.conf"}, "nginx", "-p", DIR.getPath(), "-c", conf.getPath());
    }

    //stubs/ 下的配置模板填上这里的目录，写到 DIR
    private static File configure(String name) throws IOException {
        File conf = new File(DIR, name);
        String template = new String(Files.readAllBytes(Paths.get("stubs", name)), StandardCharsets.UTF_8);
        Files.write(conf.toPath(), template.replace("@DIR@", DIR.getPath()).replace("@FILES@", FILES.getPath())
                .replace("@RECORDS@", RTMP_RECORDS.getPath()).getBytes(StandardCharsets.UTF_8));
        return conf;
    }

    //端口上是别的目录留下的服务（DIR 里没有它的 pid 文件）：先用 kill 结束它，文件才会落在这里；再启动，等它监听
    private static void launch(int port, String pidFile, String[] kill, String... command) throws Exception {
        if (listening(port) && !new File(DIR, pidFile).isFile()) {
            new ProcessBuilder(kill).inheritIO().start().waitFor();
            waitClosed(port);
        }
        if (!listening(port)) {
            new ProcessBuilder(command).inheritIO().start().waitFor();
        }
        for (int i = 0; i < 50 && !listening(port); i++) {
            Thread.sleep(100);
        }
    }

    public static void stopRtmp() throws Exception {
        new ProcessBuilder("nginx", "-p", DIR.getPath(), "-c", new File(DIR, "nginx-rtmp.conf").getPath(), "-s", "stop")
                .inheritIO().start().waitFor();
        waitClosed(1935);
    }

    private static void waitClosed(int port) throws InterruptedException {
        for (int i = 0; i < 50 && listening(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
