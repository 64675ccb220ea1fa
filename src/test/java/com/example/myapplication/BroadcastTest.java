/*
 * Robolectric tests of broadcasting against the local servers. They cover choosing devices, a
 * refused device list, recording, uploading and playing a file, live streaming to the RTMP server,
 * and a live start with no RTMP server. Each test starts as the admin with two devices, audio and
 * storage permissions and a simulated microphone. Results are checked against the backend's record
 * of published commands and device states.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.server.Servers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BroadcastTest extends AppTest {
    /**
     * Two device IMEIs, both registered to ADMIN before each test.
     */
    private static final String DEV1 = "860000000000011", DEV2 = "860000000000012";

    @Before
    public void admin() {
        backend.addAccount(ADMIN, PASSWORD, "1", "管理员");
        backend.addDevice(ADMIN, DEV1, "大门", "东区");
        backend.addDevice(ADMIN, DEV2, "操场", "西区");
        loggedIn(ADMIN, PASSWORD, "1");
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        microphone();
    }

    /**
     * Opens the device picker for the given page and returns once both devices are listed.
     */
    private devilish pick(String page) {
        Intent intent = new Intent(context(), devilish.class).putExtra("page", page);
        devilish picker = Robolectric.buildActivity(devilish.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.delist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return picker;
    }

    /**
     * Scans every published message and keeps the last one on the device's command topic; returns
     * null when there is none.
     */
    private JSONObject lastCommand(String imei) throws Exception {
        JSONObject last = null;
        for (JSONObject m : backend.published) {
            if (m.getString("topic").equals("/" + imei + "/TopicToHardware")) {
                last = m;
            }
        }
        return last;
    }

    @Test
    public void pickingDevicesHandsThemToTheBroadcastScreen() throws Exception {
        devilish picker = pick("1");
        picker.findViewById(R.id.button1).performClick();
        // Sending with nothing chosen only shows a toast.
        assertEquals("您还未选择需要控制的设备", toastText());
        picker.findViewById(R.id.checkBox2).performClick();
        picker.findViewById(R.id.button1).performClick();
        assertEquals(RecordDialog.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        JSONArray picked = new JSONArray(prefs().getString("IMEIArray", null));
        // One tap on checkBox2 leaves both devices in IMEIArray.
        assertEquals(2, picked.length());
    }

    @Test
    public void aRefusedDeviceListClosesThePicker() {
        // A wrong stored password gets the list refused; the picker then closes and its dialog is
        // no longer showing.
        loggedIn(ADMIN, "000000", "1");
        devilish picker = Robolectric.buildActivity(devilish.class, new Intent(context(), devilish.class).putExtra("page", "1")).setup().get();
        waitFor(picker::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recordUploadThenSendPlaysOnTheDevices() throws Exception {
        // Sets the chosen device directly instead of going through the picker.
        prefs().edit().putString("IMEIArray", new JSONArray().put(DEV1).toString()).commit();
        RecordDialog screen = Robolectric.buildActivity(RecordDialog.class).setup().get();
        TextView status = screen.findViewById(R.id.tv_recording);
        screen.findViewById(R.id.img_send).performClick();
        // Send before any upload only changes the status text.
        assertEquals("请上传录音", status.getText().toString());

        // a paused recording that is stopped does not keep the next one paused
        TextView start = screen.findViewById(R.id.tv_start_recording);
        start.performClick();
        later();
        start.performClick();
        // The second tap on the start control pauses, and the label shows 继续.
        assertEquals("继续", start.getText().toString());
        screen.findViewById(R.id.tv_stop_recording).performClick();
        later();
        start.performClick();
        // After stop and a new start the label is 暂停, so the new recording is not paused.
        assertEquals("暂停", start.getText().toString());
        long end = System.currentTimeMillis() + 1200;
        // Waits 1.2 s of real time, so the timer shows between 1 and 9 seconds.
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(((TextView) screen.findViewById(R.id.tv_record_time)).getText().toString().matches("00:00:0[1-9]"));
        screen.findViewById(R.id.tv_stop_recording).performClick();
        View upload = screen.findViewById(R.id.tv_start_upload);
        waitFor(() -> upload.getVisibility() == View.VISIBLE);
        upload.performClick();
        waitFor(() -> "文件上传完成".equals(toastText()));
        File stored = new File(Servers.FILES, ADMIN + "/Record/record.pcm");
        // The upload lands under the user's Record directory on the test file server.
        assertTrue(stored.length() > 44100);
        // stored over FTP, but the backend does not take the transcoding task
        System.setProperty("broadcast.host", "127.0.0.2");
        try {
            later();
            upload.performClick();
            waitFor(() -> "文件上传失败".equals(status.getText().toString()));
        } finally {
            System.setProperty("broadcast.host", "127.0.0.1");
        }

        // the device listens on the broker
        BlockingQueue<String> heard = new ArrayBlockingQueue<>(10);
        // A real MQTT client on the local broker stands in for DEV1, queueing each payload it
        // hears.
        MqttClient device = new MqttClient("tcp://127.0.0.1:1883", "device-" + DEV1, new MemoryPersistence());
        device.connect();
        device.subscribe("/" + DEV1 + "/TopicToHardware", (topic, message) -> heard.add(new String(message.getPayload(), "UTF-8")));
        later();
        screen.findViewById(R.id.img_send).performClick();
        waitFor(() -> "广播播发成功".equals(toastText()));
        // lastCommand reads the backend's log, while heard checks the order in which the device
        // received the commands: stop, then play.
        JSONObject play = new JSONObject(lastCommand(DEV1).getString("payload"));
        assertEquals("play", play.getString("cmd"));
        assertEquals("stop", new JSONObject(heard.poll(5, TimeUnit.SECONDS)).getString("cmd"));
        assertEquals("play", new JSONObject(heard.poll(5, TimeUnit.SECONDS)).getString("cmd"));
        device.disconnect();
        // State is 1 while playing; cancel sets it back to 0.
        assertEquals(1, backend.devices.get(DEV1).state);

        later();
        screen.findViewById(R.id.img_cancel).performClick();
        waitFor(() -> "广播停止成功".equals(toastText()));
        assertEquals(0, backend.devices.get(DEV1).state);
    }

    @Test
    public void liveBroadcastStreamsMp3ToTheRtmpServerAndCommandsTheDevices() throws Exception {
        // Page "2" leads to the live screen, Recode.
        devilish picker = pick("2");
        picker.findViewById(R.id.checkBox2).performClick();
        picker.findViewById(R.id.button1).performClick();
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent live = shadowOf(picker).getNextStartedActivity();
        assertEquals(Recode.class.getName(), live.getComponent().getClassName());

        File record = new File(Servers.RTMP_RECORDS, ADMIN + ".flv");
        // Deleted first, so the file read below can only come from this run.
        record.delete();
        Recode screen = Robolectric.buildActivity(Recode.class, live).setup().get();
        screen.findViewById(R.id.btnRecord).performClick();
        waitFor(() -> backend.devices.get(DEV2).state == 1);
        // DEV2 plays the stream named after the user under /live/.
        assertEquals("/live/" + ADMIN, backend.devices.get(DEV2).playing);
        // Commands to the devices go out with QoS 1.
        assertEquals(1, lastCommand(DEV1).getInt("qos"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_record_time)).getText().toString().matches("00:00:0\\d"));
        screen.findViewById(R.id.btnStop).performClick();
        waitFor(() -> backend.devices.get(DEV1).state == 0 && backend.devices.get(DEV2).state == 0);

        // what arrived is FLV whose audio tags carry MP3 (sound format 2)
        byte[] flv = Files.readAllBytes(record.toPath());
        // The FLV header is 9 bytes and a 4-byte previous-tag size follows, so the first tag
        // starts at 13. Each tag is an 11-byte header, its data, then a 4-byte size: a tag at 13
        // with size 261 puts the next at 13 + 11 + 261 + 4 = 289.
        int at = 9 + 4, audioTags = 0;
        // The loop stops when fewer than 12 bytes remain, keeping the header and first data byte
        // inside the array.
        while (at + 11 < flv.length) {
            int size = (flv[at + 1] & 0xff) << 16 | (flv[at + 2] & 0xff) << 8 | (flv[at + 3] & 0xff);
            // Only audio tags (type 8) with more than one byte of data are counted; the top four
            // bits of the first data byte give the sound format.
            if (flv[at] == 8 && size > 1) {
                assertEquals(2, (flv[at + 11] & 0xf0) >> 4);
                audioTags++;
            }
            at += 11 + size + 4;
        }
        // More than ten audio tags shows that audio actually streamed, beyond a bare connection.
        assertTrue(audioTags > 10);
    }

    @Test
    public void liveBroadcastWithoutRtmpServerTellsTheUser() throws Exception {
        prefs().edit().putString("IMEIArray", new JSONArray().put(DEV1).toString()).commit();
        // With the RTMP server down, the push connection fails.
        Servers.stopRtmp();
        try {
            Recode screen = Robolectric.buildActivity(Recode.class).setup().get();
            screen.findViewById(R.id.btnRecord).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // No command is published, so no device is told to play a stream that never connected.
            assertEquals(0, backend.published.size());
        } finally {
            // Restarted in finally so later tests have an RTMP server.
            Servers.startRtmp();
        }
    }
}
