package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;



import com.example.myapplication.ftp.Const;
import com.example.myapplication.utils.ConstantUtils;
import com.example.server.Backend;
import com.example.server.Servers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Servers on 127.0.0.1 for the suite, the prefs a login leaves, and waiting for worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ADMIN = "13800000001";
    protected static final String PASSWORD = "123456";
    protected Backend backend;

    @Before
    public void startServers() throws Exception {
        // Runs before each test; the returned backend is what tests seed and inspect.
        backend = Servers.start();
        // these keep their server addresses from class load: load them before a test points the host elsewhere
        Class.forName(ConstantUtils.class.getName());
        Class.forName(Const.class.getName());
        ShadowEnvironment.addExternalDir("sdcard");
        // the user has given the app "all files access", which RecordDialog and convertospeek ask for
        shadowOf(context().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.strOpToOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE),
                context().getApplicationInfo().uid, context().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return context().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** The prefs MainActivity leaves after a login of this account. */
    protected void loggedIn(String username, String password, String info) {
        prefs().edit().putString("editUserName", username).putString("password", password).putString("Info", info).commit();
    }

    /**
     * A microphone hearing a 440 Hz tone at the pace of real audio (44.1 kHz, 16 bit); a read of
     * shorts gets at most 100 ms of it, as a read may return less than asked.
     */
    protected static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            private short next() {
                // 440 Hz sine at amplitude 10000 of 32767. sample keeps counting across reads, so
                // the wave stays continuous.
                return (short) (Math.sin(2 * Math.PI * 440 * sample++ / 44100) * 10000);
            }

            private void pace(int samples) {
                try {
                    // Sleeps as long as the samples last in real time, at least 1 ms. 4410 samples
                    // take 100 ms.
                    Thread.sleep(Math.max(1, samples * 1000L / 44100));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // 16-bit little-endian, low byte first. With an odd size the last byte stays
                // unwritten, but size is still returned.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short s = next();
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                pace(size / 2);
                return size;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // 4410 samples is 100 ms at 44.1 kHz.
                int read = Math.min(size, 4410);
                for (int i = offset; i < offset + read; i++) {
                    data[i] = next();
                }
                pace(read);
                return read;
            }
        });
    }

    /** The text of the latest toast, a plain one or one drawn from a layout (Toaster). */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a custom view carries its text in android.R.id.message.
        if (toast.getView() != null && toast.getView().findViewById(android.R.id.message) != null) {
            return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Lets time pass, as a user does between two taps on the same control. */
    protected void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Runs the main looper (advancing its clock) until the condition holds, at most 15 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 50 ms, and the 20 ms real sleep gives worker
            // threads time. The 15 s limit is real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
