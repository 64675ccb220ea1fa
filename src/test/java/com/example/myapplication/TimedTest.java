/*
 * Robolectric tests for the dingshi scheduling screen. accounts() registers an admin, a second
 * account SUB, one device and one 2-second morning.mp3, then logs in as the admin. The first test
 * walks the save checks in their order (operator, device, music) and saves a daily task. It then
 * checks what the backend stored for SUB and deletes the task from the task list dialog. The
 * second test, logged in as SUB, checks the name length and the date and time rules.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myapplication.music.Song;
import com.example.myapplication.music.getmusiclist;
import com.example.myapplication.view.dingshi;
import com.example.server.Servers;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TimedTest extends AppTest {
    private static final String SUB = "13800000019", DEV = "860000000000031";

    @Before
    public void accounts() throws Exception {
        backend.addAccount(ADMIN, PASSWORD, "1", "管理员");
        backend.addAccount(SUB, "999999", ADMIN, "张三");
        backend.addDevice(ADMIN, DEV, "礼堂", "南区");
        // Reuses MediaTest.mp3, so the song lasts 2 s.
        MediaTest.mp3(new File(Servers.FILES, ADMIN + "/Music/morning.mp3"));
        loggedIn(ADMIN, PASSWORD, "1");
    }

    private void save(dingshi screen) {
        later();
        screen.findViewById(R.id.save).performClick();
    }

    @Test
    public void adminSchedulesATaskForAnOperatorThenViewsAndDeletesIt() throws Exception {
        dingshi screen = Robolectric.buildActivity(dingshi.class).setup().get();
        EditText name = screen.findViewById(R.id.et_login_username);
        name.setText("早间广播");
        save(screen);
        // With only a name filled in, saving stops at the first check, which asks for an operator.
        assertEquals("请选择操作员", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.dousers).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "任务数量：0".equals(((TextView) screen.findViewById(R.id.tasksize)).getText().toString()));
        save(screen);
        assertEquals("请添加设备", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.adddevice).performClick();
        Intent devices = shadowOf(screen).getNextStartedActivity();
        // The device picker opens with page 7 and the chosen operator; checkBox2 selects its one
        // device, and button1 returns and finishes the picker.
        assertEquals("7", devices.getStringExtra("page"));
        assertEquals(SUB, devices.getStringExtra("opername"));
        devilish picker = Robolectric.buildActivity(devilish.class, devices).setup().get();
        ListView deviceList = picker.findViewById(R.id.delist);
        waitFor(() -> deviceList.getAdapter() != null && deviceList.getAdapter().getCount() == 1);
        picker.findViewById(R.id.checkBox2).performClick();
        picker.findViewById(R.id.button1).performClick();
        assertTrue(picker.isFinishing());
        save(screen);
        assertEquals("请添加音乐", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.addmusic).performClick();
        Intent music = shadowOf(screen).getNextStartedActivity();
        getmusiclist songs = Robolectric.buildActivity(getmusiclist.class, music).setup().get();
        ListView songList = songs.findViewById(R.id.mylist);
        waitFor(() -> songList.getAdapter() != null && songList.getAdapter().getCount() == 1);
        ((Song) songList.getAdapter().getItem(0)).ischoice = true;
        songs.findViewById(R.id.button1).performClick();
        // Choosing the song stores its length in DTIME as 2000 ms, the 2 s of the 32000-byte file.
        assertEquals("2000", prefs().getString("DTIME", null));

        // With dayil pressed, the saved Mode is eight 1s.
        screen.findViewById(R.id.dayil).performClick();
        save(screen);
        waitFor(() -> "添加任务成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject task = backend.tasks.get(SUB).getJSONObject(0);
        assertEquals("早间广播", task.getString("taskname"));
        assertEquals(new JSONArray().put(DEV).toString(), task.getJSONArray("IMEIS").toString());
        // org.json writes each / as \/, so the path /<ADMIN>/Music/morning.mp3 appears escaped.
        assertEquals("[\"\\/" + ADMIN + "\\/Music\\/morning.mp3\"]", task.getJSONArray("Musiclist").toString());
        assertEquals(new JSONArray("[1,1,1,1,1,1,1,1]").toString(), task.getJSONArray("Mode").toString());
        waitFor(() -> "任务数量：1".equals(((TextView) screen.findViewById(R.id.tasksize)).getText().toString()));

        later();
        // The task list dialog's negative button deletes the task, leaving SUB with none.
        screen.findViewById(R.id.look).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "任务列表".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "删除任务成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.tasks.get(SUB).length());
    }

    @Test
    public void namesDatesAndTimesAreChecked() {
        loggedIn(SUB, "999999", ADMIN);
        dingshi screen = Robolectric.buildActivity(dingshi.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_username)).setText("ab");
        save(screen);
        assertEquals("任务名称应该大于等于3个字", ShadowToast.getTextOfLatestToast());

        TextView begin = screen.findViewById(R.id.btn_chooseDate), end = screen.findViewById(R.id.btn_chooseDate1);
        begin.setText("2030-05-10");
        end.setText("2030-05-10");
        // Months here are zero-based, so 4 is May. Before the begin button is clicked, the date is
        // checked as an end date: 9 May is earlier than the 10 May start and is refused.
        screen.onDateSet(null, 2030, 4, 9);
        assertEquals("结束日期必须大于等于开始日期", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_chooseDate).performClick();
        // After the begin button, 12 May sets the start, and the end follows to 12 May.
        screen.onDateSet(null, 2030, 4, 12);
        assertEquals("2030-05-12", begin.getText().toString());
        assertEquals("2030-05-12", end.getText().toString());

        // start time: the end follows from the music length (2 min here) times the repeats
        TextView from = screen.findViewById(R.id.btn_chooseTime), to = screen.findViewById(R.id.btn_chooseTime1);
        screen.findViewById(R.id.btn_chooseTime).performClick();
        assertEquals("请选择音乐", ShadowToast.getTextOfLatestToast());
        // Marks music as chosen with a 120000 ms (2 min) length, written straight into
        // preferences.
        prefs().edit().putString("getmusicflag", "1").putString("DTIME", "120000").commit();
        later();
        screen.findViewById(R.id.btn_chooseTime).performClick();
        // 22:58 below gives an end of 23:01, so 23:58 would end at 00:01, earlier than the start;
        // it is refused and the start stays unchanged.
        screen.onTimeSet(null, 23, 58);
        assertEquals("结束时间必须大于等于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse("23:58".equals(from.getText().toString()));
        later();
        screen.findViewById(R.id.btn_chooseTime).performClick();
        screen.onTimeSet(null, 22, 58);
        assertEquals("22:58", from.getText().toString());
        assertEquals("23:01", to.getText().toString());
        // A second time set without clicking the start button goes to the end field; 22:00 is
        // before the 22:58 start, so it is refused and 23:01 stays.
        screen.onTimeSet(null, 22, 0);
        assertEquals("结束时间必须大于等于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals("23:01", to.getText().toString());
    }
}
