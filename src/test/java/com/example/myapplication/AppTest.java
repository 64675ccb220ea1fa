package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;



import com.example.server.Backend;
import com.example.server.Servers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Servers on 127.0.0.1 for the suite, the prefs a login leaves, and waiting for worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ADMIN = "13800000001";
    protected static final String PASSWORD = "123456";
    protected Backend backend;

    @Before
    public void startServers() throws Exception {
        backend = Servers.start();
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

    /** Runs the main looper (advancing its clock) until the condition holds, at most 15 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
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
