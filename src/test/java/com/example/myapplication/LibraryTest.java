/*
 * Exercises helper code used by the app outside any screen: PCM-to-WAV conversion and reading
 * back, microphone recording with volume callbacks, a static preferences wrapper, a WebSocket
 * client against a local server, FTP-style transfers against the backend's file store, and image
 * steps of a scanning library. The scan tests build grey images with dark columns or a dark square
 * and check which pixels of a row read as set, the crop sizes and transform values, and that
 * points in a crop map back to the whole image. Each test stands alone, sharing only AppTest's
 * context, its ADMIN account and its microphone helper.
 */
package com.example.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.audiorecorddemo.Recoder;
import com.example.audiorecorddemo.WaveUtils;
import com.example.myapplication.Tool.UploadFileUtils;
import com.example.myapplication.ftp.FtpUtils;
import com.example.myapplication.utils.BaseSPUtils;
import com.example.server.Servers;
import com.huawei.hms.scankit.p.aa;
import com.huawei.hms.scankit.p.ae;
import com.huawei.hms.scankit.p.ah;
import com.huawei.hms.scankit.p.ai;
import com.huawei.hms.scankit.p.aj;
import com.huawei.hms.scankit.p.f;
import com.huawei.hms.scankit.p.q;
import com.huawei.hms.scankit.p.z;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;

public class LibraryTest extends AppTest {

    @Test
    public void pcmBecomesAWaveFileAndReadsBack() throws Exception {
        File pcm = new File(context().getCacheDir(), "a.pcm"), wav = new File(context().getCacheDir(), "a.wav");
        // 1000 bytes all set to 7, so the data read back can be compared byte for byte.
        byte[] samples = new byte[1000];
        Arrays.fill(samples, (byte) 7);
        Files.write(pcm.toPath(), samples);
        // 16000 Hz and 2 channels; the header checks below follow the standard RIFF WAVE layout,
        // read little-endian.
        WaveUtils.Pcm2Wave(wav.getPath(), pcm.getPath(), 16000, (short) 2);
        byte[] out = Files.readAllBytes(wav.toPath());
        ByteBuffer b = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
        // The RIFF size is the file length minus 8: a 44-byte header plus 1000 data bytes is 1044,
        // minus 8 is 1036.
        assertEquals(1036, b.getInt(4));
        assertEquals("WAVEfmt ", new String(out, 8, 8, "US-ASCII"));
        // Offset 22 holds the channel count, 24 the sample rate and 28 the byte rate.
        assertEquals(2, b.getShort(22));
        assertEquals(16000, b.getInt(24));
        // 64000 = 16000 samples/s x 2 channels x 2 bytes, so the converter writes the header for
        // 16-bit samples.
        assertEquals(64000, b.getInt(28));
        assertEquals("data", new String(out, 36, 4, "US-ASCII"));
        // The data chunk size equals the raw PCM length, and readWav returns exactly those bytes
        // without the header.
        assertEquals(1000, b.getInt(40));
        assertArrayEquals(samples, WaveUtils.readWav(wav.getPath()));
    }

    @Test
    public void recorderQueuesMicrophoneAudioAndReportsVolume() {
        microphone();
        Recoder recoder = new Recoder();
        List<Integer> volumes = new ArrayList<>();
        recoder.setRecorderCallback(volumes::add);
        // start returns 0 when recording begins.
        assertEquals(0, recoder.start(8000, 1, 100));
        // Two buffers are popped before stop; only the first is checked.
        byte[] first = recoder.popAudio();
        recoder.popAudio();
        recoder.stop();
        assertEquals(4000, first.length);
        // Bytes 2 and 3 must not both be zero, so the queued buffer carries captured data rather
        // than zero fill near its start.
        assertTrue(first[2] != 0 || first[3] != 0);
        // The callback collects volume values; at least one must be positive.
        assertTrue(volumes.stream().anyMatch(v -> v > 0));
    }

    @Test
    public void settingsKeepObjectsListsAndMaps() {
        // The static helpers get the context before any put or get.
        BaseSPUtils.setContext(context());
        BaseSPUtils.putString("k", "v");
        BaseSPUtils.putObject("o", new ArrayList<>(Arrays.asList("a", "b")));
        BaseSPUtils.putList("l", Arrays.asList(1, 2, 3));
        HashMap<String, Integer> map = new HashMap<>();
        map.put("x", 9);
        BaseSPUtils.putHashMap("m", map);
        assertEquals("v", BaseSPUtils.getString("k"));
        // Compared with equals, so stored values need only match in content, not identity.
        assertEquals(Arrays.asList("a", "b"), BaseSPUtils.getObject("o"));
        assertEquals(Arrays.asList(1, 2, 3), BaseSPUtils.getList("l"));
        assertEquals(map, BaseSPUtils.getHashMap("m"));
        BaseSPUtils.clear();
        // After clear, a missing string reads back as the empty string rather than null.
        assertEquals("", BaseSPUtils.getString("k"));
    }

    @Test
    public void webSocketClientReachesAServer() throws Exception {
        // Capacity 1 because a single message is expected; a second add would throw on the server
        // thread.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system choose a free port.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onMessage(WebSocket conn, String message) {
                received.add(message);
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
            }
        };
        server.start();
        try {
            // getPort reports 0 until the server has bound, so this polls up to 50 times at 100
            // ms, about 5 s, before connecting.
            for (int i = 0; i < 50 && server.getPort() == 0; i++) {
                Thread.sleep(100);
            }
            JWebSocketClient client = new JWebSocketClient(new URI("ws://127.0.0.1:" + server.getPort()));
            // connectBlocking returns true only when the handshake completed.
            assertTrue(client.connectBlocking());
            client.send("设备状态");
            // poll waits up to 5 s and returns null on timeout, which fails the comparison.
            assertEquals("设备状态", received.poll(5, TimeUnit.SECONDS));
            client.closeBlocking();
        } finally {
            server.stop();
        }
    }

    @Test
    public void ftpTransfersUploadDownloadListAndDelete() throws Exception {
        File local = new File(context().getCacheDir(), "notice.mp3");
        byte[] data = new byte[5000];
        Arrays.fill(data, (byte) 3);
        Files.write(local.toPath(), data);
        List<Long> progress = new ArrayList<>();
        // The progress callback's size argument is collected; its last value must equal the whole
        // 5000-byte file.
        String result = UploadFileUtils.uploadfile("ftpadmin", "x", "Music", "notice.mp3", local.getPath(),
                (step, size, file) -> progress.add(size), ADMIN);
        assertEquals("上传成功", result);
        assertEquals(5000L, (long) progress.get(progress.size() - 1));
        // A missing local file yields a message string rather than an exception.
        assertEquals("上文件不存在", UploadFileUtils.uploadfile("ftpadmin", "x", "Music", "none.mp3", "/no/such.mp3", (s, n, f) -> { }, ADMIN));
        // The Music folder listing must include the uploaded name.
        assertTrue(Arrays.asList(UploadFileUtils.Getlist(ADMIN, "Music")).toString().contains("notice.mp3"));

        List<String> steps = new ArrayList<>();
        // uploadSingleFile reports its steps as strings; the file must land under Servers.FILES at
        // the same relative path.
        new FtpUtils().uploadSingleFile(local, "/" + ADMIN + "/Docs", (step, size, file) -> steps.add(step));
        assertTrue(steps.contains("文件上传成功"));
        assertTrue(new File(Servers.FILES, ADMIN + "/Docs/notice.mp3").isFile());

        File back = new File(context().getCacheDir(), "back");
        back.mkdirs();
        steps.clear();
        // The local directory, ending in a slash, and the file name are passed separately.
        new FtpUtils().downloadSingleFile("/" + ADMIN + "/Music/notice.mp3", back.getPath() + "/", "copy.mp3", (step, size, file) -> steps.add(step));
        assertTrue(steps.contains("文件下载成功"));
        assertArrayEquals(data, Files.readAllBytes(new File(back, "copy.mp3").toPath()));

        List<List<String>> pictures = new ArrayList<>();
        new FtpUtils().getPicFromFtpServer("/" + ADMIN + "/Docs", (step, all) -> pictures.add(all));
        // The listing callback yields HTTP URLs built from the host and remote path; the first
        // entry of the last callback is checked.
        assertEquals("http://127.0.0.1/file/" + ADMIN + "/Docs/notice.mp3", pictures.get(pictures.size() - 1).get(0));

        steps.clear();
        // The delete callback takes only a step, and exactly one step, the success message, is
        // reported.
        new FtpUtils().deleteSingleFile("/" + ADMIN + "/Music/notice.mp3", steps::add);
        assertEquals(Arrays.asList("文件删除成功"), steps);
        assertTrue(!new File(Servers.FILES, ADMIN + "/Music/notice.mp3").exists());
    }

    private static ai image(int width, int height, int[] darkColumns) {
        // Grey 200 everywhere, then every listed column set to 20 in each row, one byte per pixel
        // in row-major order (index y*width+x).
        byte[] pixels = new byte[width * height];
        Arrays.fill(pixels, (byte) 200);
        for (int y = 0; y < height; y++) {
            for (int x : darkColumns) {
                pixels[y * width + x] = 20;
            }
        }
        return new ai(new ah(new q(pixels, width, height)));
    }

    @Test
    public void scanRowsAreBinarisedAgainstTheirNeighbourhood() throws Exception {
        // Two rows of 100 pixels with dark columns 40, 41 and 60.
        ai img = image(100, 2, new int[]{40, 41, 60});
        aj local = img.a(0, 0);
        // Row 0 read with mode 0: the dark columns read as set, the light columns 30 and 50 do
        // not.
        assertTrue(local.a(40) && local.a(41) && local.a(60));
        assertTrue(!local.a(50) && !local.a(30));
        // the second mode's threshold rises with the contrast around the pixel
        aj contrast = img.a(0, 1);
        assertTrue(contrast.a(40) && contrast.a(60));
        // a flat row has nothing dark in it
        aj flat = image(100, 1, new int[0]).a(0, 1);
        for (int x = 0; x < 100; x++) {
            assertTrue(!flat.a(x));
        }
    }

    /** Crops a 200x200 image with a dark 5x5 mark at (85, 85) upright and maps the mark's centre in the crop back. */
    private static aa markMappedBack(aa... points) throws Exception {
        byte[] pixels = new byte[200 * 200];
        Arrays.fill(pixels, (byte) 200);
        // Rows and columns 85 to 89 are set to 20: a 5x5 mark whose centre is (87, 87).
        for (int y = 85; y < 90; y++) {
            Arrays.fill(pixels, y * 200 + 85, y * 200 + 90, (byte) 20);
        }
        // After the call, the loop below reads size[0] and size[1] as the crop's width and height,
        // and transform is reused to map the centre back.
        int[] size = new int[2];
        double[] transform = new double[6];
        byte[] cropped = ae.a(new ai(new ah(new q(pixels, 200, 200))), new HashMap<>(), new z(null, points, f.QR_CODE), size, transform);
        double sumX = 0, sumY = 0;
        int count = 0;
        for (int y = 0; y < size[1]; y++) {
            for (int x = 0; x < size[0]; x++) {
                int value = cropped[y * size[0] + x] & 255;
                // Only values strictly between 10 and 100 count, so 20 qualifies and 200 does not;
                // the mean x and y of those pixels give the mark's centre in the crop.
                if (value > 10 && value < 100) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        // If no pixel qualified, count is 0 and the centre becomes NaN, failing the callers'
        // checks.
        return ae.a(new aa[]{new aa((float) (sumX / count), (float) (sumY / count))}, 200, 200, transform)[0];
    }

    @Test
    public void turnedCropsMapTheirPointsBackToTheSamePlace() throws Exception {
        // points 0 -> 1 pointing right: the crop turns 90°; pointing down: 180°
        aa quarter = markMappedBack(new aa(80, 80), new aa(120, 80), new aa(120, 120));
        // Both crops must put the mark back at (87, 87) within one pixel.
        assertEquals(87, quarter.a(), 1.0);
        assertEquals(87, quarter.b(), 1.0);
        aa half = markMappedBack(new aa(120, 80), new aa(120, 120), new aa(80, 120));
        assertEquals(87, half.a(), 1.0);
        assertEquals(87, half.b(), 1.0);
    }

    @Test
    public void foundPointsAreCroppedAndMappedBack() throws Exception {
        // A single dark column at x=100 in a 200x200 image.
        ai img = image(200, 200, new int[]{100});
        aa[] points = {new aa(80, 120), new aa(80, 80), new aa(120, 80)};
        int[] size = new int[2];
        double[] transform = new double[6];
        HashMap<com.huawei.hms.scankit.p.h, Object> hints = new HashMap<>();
        byte[] cropped = ae.a(img, hints, new z(null, points, f.QR_CODE), size, transform);
        // The expected transform for these three points; with it, crop point (120, 60) maps back
        // to (100, 80) below.
        assertEquals(0.0, transform[0], 1e-9);
        assertEquals(60.0, transform[1], 1e-9);
        assertEquals(60.0, transform[2], 1e-9);
        assertEquals(3.0, transform[5], 1e-9);
        // The crop holds one byte per pixel, so its length is size[0] x size[1].
        assertEquals(size[0] * size[1], cropped.length);
        // a point of the scaled crop maps back to the whole image
        aa back = ae.a(new aa[]{new aa(120, 60)}, 200, 200, transform)[0];
        assertEquals(100, back.a(), 0.001);
        assertEquals(80, back.b(), 0.001);
        // The hints map must gain a POSSIBLE_FORMATS entry during the call.
        assertNotNull(hints.get(com.huawei.hms.scankit.p.h.POSSIBLE_FORMATS));
        // a decoded result needs no rotation: the whole image comes back
        assertEquals(40000, ae.a(img, null, new z("text", points, f.QR_CODE), size, transform).length);
    }
}
