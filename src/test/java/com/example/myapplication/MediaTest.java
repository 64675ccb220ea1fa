package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.example.myapplication.music.Song;
import com.example.myapplication.music.frag3;
import com.example.myapplication.music.getmusiclist;
import com.example.myapplication.music.musiclist;
import com.example.myapplication.view.switc;
import com.example.server.Servers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MediaTest extends AppTest {
    /**
     * The same id is registered with the backend in admin() and written to IMEIArray, so the
     * device the screens read from preferences exists on the backend.
     */
    private static final String DEV = "860000000000021";

    @Before
    public void admin() throws Exception {
        backend.addAccount(ADMIN, PASSWORD, "1", "管理员");
        backend.addDevice(ADMIN, DEV, "食堂", "北区");
        loggedIn(ADMIN, PASSWORD, "1");
        // IMEIArray holds a JSON array string, here ["860000000000021"]; commit() writes it at
        // once, before any screen is built.
        prefs().edit().putString("IMEIArray", new JSONArray().put(DEV).toString()).commit();
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** An MP3 of 128 kbit/s frames: 32000 bytes last 2 s. */
    static File mp3(File file) throws Exception {
        // Creates folders such as <ADMIN>/Music under Servers.FILES first, because Files.write
        // throws when the parent directory is missing.
        file.getParentFile().mkdirs();
        byte[] data = new byte[32000];
        // Puts the three header bytes at every 418th offset and leaves every other byte zero. The
        // bound keeps a whole 418-byte span after each header, so the last header sits at 31350
        // and 76 are written. At 128 kbit/s, that is 16000 bytes a second, the 32000 bytes play
        // for 2 s, which the tests see as 00:02 and as 2000 ms.
        for (int i = 0; i + 417 < data.length; i += 418) {
            data[i] = (byte) 0xff;
            data[i + 1] = (byte) 0xfb;
            data[i + 2] = (byte) 0x90;
        }
        Files.write(file.toPath(), data);
        return file;
    }

    private JSONObject lastPayload() throws Exception {
        // Parses the payload string of the newest published message as JSON, so callers see only
        // the last command sent; a test must have published at least once before calling it.
        return new JSONObject(backend.published.get(backend.published.size() - 1).getString("payload"));
    }

    @Test
    public void textIsSynthesizedUploadedAsWavAndBroadcast() throws Exception {
        convertospeek screen = Robolectric.buildActivity(convertospeek.class).setup().get();
        EditText input = screen.findViewById(R.id.et_input);
        input.setText("欢迎光临");
        screen.findViewById(R.id.btn_startspeech).performClick();
        // Clicking start synthesizes the text and uploads it; the test waits for the
        // upload-success toast before reading the stored file.
        waitFor(() -> "文件上传成功".equals(toastText()));
        byte[] wav = Files.readAllBytes(new File(Servers.FILES, ADMIN + "/Wenzi/wenzi.wav").toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        // In the 44-byte WAV header, offset 24 holds the sample rate and offset 40 the size of the
        // data chunk.
        assertEquals(8000, header.getInt(24));
        //espeak-ng 自己读这段文字的长度（22050 Hz，44 字节头之后），换到 8000 Hz
        Process espeak = new ProcessBuilder("espeak-ng", "-v", "cmn", "--stdout", "欢迎光临").start();
        long samples = (espeak.getInputStream().readAllBytes().length - 44) / 2;
        // The expected data size is the espeak samples resampled from 22050 to 8000 Hz at two
        // bytes each, with integer division in this order: 22050 samples would give 8000 samples
        // and 16000 bytes.
        assertEquals(samples * 8000 / 22050 * 2, header.getInt(40));
        // Data size plus the 44-byte header equals the file length, so nothing follows the data
        // chunk.
        assertEquals(wav.length - 44, header.getInt(40));

        screen.findViewById(R.id.img_send).performClick();
        waitFor(() -> "广播播发成功".equals(toastText()));
        assertEquals("play", lastPayload().getString("cmd"));
        assertEquals(1, backend.devices.get(DEV).state);
    }

    @Test
    public void readAloudSpeaksAndLongTextIsCut() {
        convertospeek screen = Robolectric.buildActivity(convertospeek.class).setup().get();
        EditText input = screen.findViewById(R.id.et_input);
        TextView shown = screen.findViewById(R.id.showtext);
        input.setText("你好");
        screen.findViewById(R.id.btn_startspeektext).performClick();
        // Reading aloud ends by showing 播放完成 with a trailing space, and the wait matches that text
        // exactly.
        waitFor(() -> "播放完成 ".equals(shown.getText().toString()));

        StringBuilder text = new StringBuilder();
        // 501 characters are typed; the field keeps 500 and the label shows the over-limit
        // message, which pins the limit at exactly 500.
        for (int i = 0; i < 501; i++) {
            text.append('字');
        }
        input.setText(text);
        assertEquals(500, input.getText().length());
        assertEquals("文字超出最大输入", shown.getText().toString());

        // Only reading aloud ran on this screen, so send asks for an upload instead of
        // broadcasting.
        screen.findViewById(R.id.img_send).performClick();
        assertEquals("请上传文件", shown.getText().toString());
    }

    @Test
    public void musicListSendsTheChosenSongs() throws Exception {
        mp3(new File(Servers.FILES, ADMIN + "/Music/song1.mp3"));
        mp3(new File(Servers.FILES, ADMIN + "/Music/song2.mp3"));
        musiclist screen = Robolectric.buildActivity(musiclist.class).setup().get();
        ListView list = screen.findViewById(R.id.mylist);
        // Both MP3s must be in the list before the test touches it, so it waits for the adapter to
        // hold two rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View send = screen.findViewById(R.id.img_send);
        send.performClick();
        assertEquals("请选择要播放的音乐", toastText());

        Song first = (Song) list.getAdapter().getItem(0);
        // Setting ischoice on the Song marks it chosen without clicking the row's checkbox.
        first.ischoice = true;
        send.performClick();
        waitFor(() -> "广播播发成功".equals(toastText()));
        JSONObject play = lastPayload();
        assertEquals("play", play.getString("cmd"));
        // The published name joins the account name, the song field and .flv with no separator.
        assertEquals(ADMIN + first.song + ".flv", play.getJSONArray("name").getString(0));
        // Row 0's duration reads 00:02, matching the 2 s of a 32000-byte file from mp3().
        assertEquals("00:02", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.t_duration)).getText().toString());
    }

    @Test
    public void screensOpenBeforeDevicesArePickedOrTheirListArrives() {
        // With IMEIArray removed, each screen must still get through setup().
        prefs().edit().remove("IMEIArray").commit();
        Robolectric.buildActivity(Recode.class).setup();
        Robolectric.buildActivity(RecordDialog.class).setup();
        Robolectric.buildActivity(convertospeek.class).setup();
        Robolectric.buildActivity(musiclist.class).setup();
        // no list: the servers are not reached (the screens above keep their address from class load)
        System.setProperty("broadcast.host", "127.0.0.2");
        try {
            musiclist music = Robolectric.buildActivity(musiclist.class).setup().get();
            // Select-all and search run on lists with no songs: musiclist gets none because the
            // server is unreachable, and getmusiclist gets an empty MusicArry of []. Confirming
            // then only shows the choose-music toast.
            music.findViewById(R.id.checkBoxall).performClick();
            ((EditText) music.findViewById(R.id.et_search)).setText("国");
            getmusiclist songs = Robolectric.buildActivity(getmusiclist.class, new Intent().putExtra("MusicArry", "[]")).setup().get();
            songs.findViewById(R.id.checkBox2).performClick();
            ((EditText) songs.findViewById(R.id.et_search)).setText("国");
            songs.findViewById(R.id.button1).performClick();
            assertEquals("请选择要播放的音乐", toastText());
        } finally {
            System.setProperty("broadcast.host", "127.0.0.1");
        }
    }

    @Test
    public void uploadChecksTheFileThenStoresItAndTheListDeletesIt() throws Exception {
        // frag3 is the fragment in R.id.content1 of switc; its onActivityResult is called directly
        // with request code 1 as the file picker's answer.
        switc screen = Robolectric.buildActivity(switc.class).setup().get();
        frag3 add = (frag3) screen.getSupportFragmentManager().findFragmentById(R.id.content1);
        TextView file = screen.findViewById(R.id.tv_file);
        File dir = new File(context().getCacheDir(), "picked");
        dir.mkdirs();
        File wav = new File(dir, "a.wav");
        Files.write(wav.toPath(), new byte[10]);
        // A .wav file is refused with 请选择mp3文件 (choose an mp3 file).
        add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
        assertEquals("请选择mp3文件", file.getText().toString());
        // An MP3 whose name contains a space is refused with a rename request and is not kept, so
        // the upload button still asks for an mp3.
        add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3(new File(dir, "b c.mp3")))));
        assertEquals("请重新选择文件或更改文件名", file.getText().toString());
        screen.findViewById(R.id.bt_upload).performClick();
        assertEquals("请选择mp3文件", toastText());

        add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3(new File(dir, "国歌.mp3")))));
        // An accepted file shows 音乐名称： followed by its name.
        assertTrue(file.getText().toString().startsWith("音乐名称：国歌"));
        later();
        screen.findViewById(R.id.bt_upload).performClick();
        waitFor(() -> "已保存音乐列表中".equals(file.getText().toString()));
        File stored = new File(Servers.FILES, ADMIN + "/Music/国歌.mp3");
        // The stored file is 32000 bytes, the full size written by mp3().
        assertEquals(32000, stored.length());

        later();
        // Uploading the same name again first asks whether to continue, because the server already
        // has that file.
        screen.findViewById(R.id.bt_upload).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("发现服务器有相同文件是否继续上传？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // stored over FTP, but the backend does not take the transcoding task
        System.setProperty("broadcast.host", "127.0.0.2");
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Failure shows both in the label and as a toast.
            waitFor(() -> "文件上传失败".equals(file.getText().toString()));
            assertEquals("文件上传失败", toastText());
        } finally {
            System.setProperty("broadcast.host", "127.0.0.1");
        }

        musiclist songs = Robolectric.buildActivity(musiclist.class).setup().get();
        ListView shown = songs.findViewById(R.id.mylist);
        // The failed re-upload leaves a single stored copy, so the list holds one song, not two.
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
        ((Song) shown.getAdapter().getItem(0)).ischoice = true;
        songs.findViewById(R.id.img_send).performClick();
        waitFor(() -> "广播播发成功".equals(toastText()));
        assertEquals(ADMIN + "国歌.flv", lastPayload().getJSONArray("name").getString(0));

        screen.findViewById(R.id.menu22).performClick();
        // executePendingTransactions runs the fragment switch at once, so the list's views exist
        // before findViewById looks for them.
        screen.getSupportFragmentManager().executePendingTransactions();
        ListView list = screen.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A row click followed by a long click opens the delete dialog; confirming it removes the
        // stored file from the server folder.
        list.performItemClick(list, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !stored.exists());
    }
}
