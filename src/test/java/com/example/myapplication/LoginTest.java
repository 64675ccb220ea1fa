/*
 * Drives the login screen, MainActivity, against the test backend: fill builds a fresh activity,
 * types the user and password, and ticks the agreement box when asked. Tests check that a
 * successful login starts work and stores the account fields in preferences, that the remember box
 * decides whether the next screen is prefilled, and that an unagreed login, a wrong password or an
 * unreachable host starts nothing and shows a toast. Others cover the input length caps, the
 * submit colour for valid and invalid numbers, and the JNI greeting and version calls.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private MainActivity fill(String user, String pwd, boolean agree) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(pwd);
        if (agree) {
            // The agreement is ticked with a click, not setChecked, so the box's own click
            // handling runs.
            activity.findViewById(R.id.ac).performClick();
        }
        return activity;
    }

    @Test
    public void loginWithoutRememberOpensTabsAndKeepsTheAccount() {
        // '&' and '+' reach the server as typed
        backend.addAccount("13800000002", "65&3+1", "1", "管理员");
        // The password holds '&' and '+', so a login that encoded them wrongly would not match the
        // backend account.
        MainActivity activity = fill("13800000002", "65&3+1", true);
        ((CheckBox) activity.findViewById(R.id.cb_remember_login)).setChecked(false);
        activity.findViewById(R.id.bt_login_submit).performClick();
        // Waits for any started activity, then checks that it is work.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(work.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Saved keys: the user, the password, the two profile values given to addAccount, and
        // check "0" for not remembered.
        assertEquals("13800000002", prefs().getString("editUserName", null));
        assertEquals("65&3+1", prefs().getString("password", null));
        assertEquals("1", prefs().getString("Info", null));
        assertEquals("管理员", prefs().getString("Otherness", null));
        assertEquals("0", prefs().getString("check", null));
        // not remembered: the next login screen starts empty
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", ((EditText) next.findViewById(R.id.et_login_username)).getText().toString());
    }

    @Test
    public void rememberedCredentialsAreFilledInNextTime() {
        backend.addAccount("13800000003", "111111", "1", "");
        MainActivity activity = fill("13800000003", "111111", true);
        ((CheckBox) activity.findViewById(R.id.cb_remember_login)).setChecked(true);
        activity.findViewById(R.id.bt_login_submit).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A fresh activity must read the remembered user and password back and show the box
        // ticked.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("13800000003", ((EditText) next.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals("111111", ((EditText) next.findViewById(R.id.et_login_pwd)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cb_remember_login)).isChecked());
    }

    @Test
    public void wrongPasswordAndUnagreedLoginStayOnTheScreen() {
        backend.addAccount("13800000004", "222222", "1", "");
        // Without the agreement tick, submitting shows a toast and starts nothing.
        MainActivity unagreed = fill("13800000004", "222222", false);
        unagreed.findViewById(R.id.bt_login_submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(unagreed).getNextStartedActivity());

        // Cleared so the next wait sees a new toast, not the one from the first attempt.
        ShadowToast.reset();
        MainActivity wrong = fill("13800000004", "999999", true);
        wrong.findViewById(R.id.bt_login_submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void inputIsCappedAndSubmitLightsOnlyForAMobileNumberAndSixDigits() {
        // Twelve digits and seven digits are typed; the fields keep 11 and 6.
        MainActivity activity = fill("138000000059", "1234567", true);
        assertEquals("13800000005", ((EditText) activity.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals("123456", ((EditText) activity.findViewById(R.id.et_login_pwd)).getText().toString());
        Button submit = activity.findViewById(R.id.bt_login_submit);
        // White text for a number starting with 1 and a six-digit password.
        assertEquals(activity.getResources().getColor(R.color.white), submit.getCurrentTextColor());
        ((EditText) activity.findViewById(R.id.et_login_username)).setText("23800000005");
        // A number starting with 2 turns the text to the lock colour, and clicking then starts
        // nothing.
        assertEquals(activity.getResources().getColor(R.color.account_lock_font_color), submit.getCurrentTextColor());
        submit.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsNoScreen() {
        System.setProperty("broadcast.host", "127.0.0.2");
        try {
            backend.addAccount("13800000006", "333333", "1", "");
            MainActivity activity = fill("13800000006", "333333", true);
            activity.findViewById(R.id.bt_login_submit).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            System.setProperty("broadcast.host", "127.0.0.1");
        }
    }

    @Test
    public void nativeCallsReturnGreetingAndVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The JNI string need only be non-empty; the version must equal BuildConfig's.
        assertFalse(activity.stringFromJNI().isEmpty());
        assertEquals(BuildConfig.VERSION_NAME, activity.getVersion());
    }
}
