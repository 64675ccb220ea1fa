/*
 * Robolectric tests for registration in two steps. RegisterActivity takes the phone number and
 * asks the backend for an SMS code, which the app stores in the CHEKCODE preference. It starts
 * RegisterActivity1, with the number as the username extra, only when the typed code matches.
 * RegisterActivity1 takes a password and its repeat, creates the account on the backend and opens
 * MainActivity. The Forget extra is 1, 0 or 2 in these tests; with 2 and a logged-in account, step
 * one shows the stored number and locks the field.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    @Test
    public void codeThenPasswordCreatesAnAccountThatLogsIn() {
        Intent start = new Intent(context(), RegisterActivity.class).putExtra("Forget", 1);
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        ((EditText) step1.findViewById(R.id.et_register_username)).setText("13900000001");
        TextView getCode = step1.findViewById(R.id.tv_register_sms_call);
        getCode.performClick();
        // The test reads the sent code from CHEKCODE so it can type it in later; the get-code view
        // stays disabled once the code is out.
        waitFor(() -> prefs().getString("CHEKCODE", null) != null);
        assertFalse(getCode.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        ((EditText) step1.findViewById(R.id.et_register_auth_code)).setText("000");
        step1.findViewById(R.id.bt_register_submit).performClick();
        // A wrong code such as 000 starts no activity.
        assertEquals(null, shadowOf(step1).getNextStartedActivity());
        ((EditText) step1.findViewById(R.id.et_register_auth_code)).setText(prefs().getString("CHEKCODE", null));
        step1.findViewById(R.id.bt_register_submit).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals("13900000001", next.getStringExtra("username"));

        RegisterActivity1 step2 = Robolectric.buildActivity(RegisterActivity1.class, next).setup().get();
        ((EditText) step2.findViewById(R.id.et_register_username)).setText("246810");
        ((EditText) step2.findViewById(R.id.et_register_pwd_input)).setText("246810");
        step2.findViewById(R.id.bt_register_submit).performClick();
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("246810", backend.accounts.get("13900000001").password);
        assertEquals("1", backend.accounts.get("13900000001").info);
    }

    @Test
    public void wrongCodeIsRefusedAndMismatchedPasswordsAreNotSent() {
        Intent start = new Intent(context(), RegisterActivity.class).putExtra("Forget", 0);
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        ((EditText) step1.findViewById(R.id.et_register_username)).setText("13900000002");
        step1.findViewById(R.id.tv_register_sms_call).performClick();
        waitFor(() -> prefs().getString("CHEKCODE", null) != null);
        // Picks a code that cannot match: 2222 when the sent code is 1111, otherwise 1111.
        String wrong = prefs().getString("CHEKCODE", null).equals("1111") ? "2222" : "1111";
        ((EditText) step1.findViewById(R.id.et_register_auth_code)).setText(wrong);
        step1.findViewById(R.id.bt_register_submit).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code also clears the code field.
        assertEquals("", ((EditText) step1.findViewById(R.id.et_register_auth_code)).getText().toString());

        Intent next = new Intent(context(), RegisterActivity1.class).putExtra("username", "13900000002");
        RegisterActivity1 step2 = Robolectric.buildActivity(RegisterActivity1.class, next).setup().get();
        ((EditText) step2.findViewById(R.id.et_register_username)).setText("1357911");
        ((EditText) step2.findViewById(R.id.et_register_pwd_input)).setText("135790");
        // The password field keeps only 6 characters, so 1357911 becomes 135791.
        assertEquals("135791", ((EditText) step2.findViewById(R.id.et_register_username)).getText().toString());
        step2.findViewById(R.id.bt_register_submit).performClick();
        // 135791 and 135790 differ, so the form is refused with 请按规则填写密码 and no account is
        // created.
        assertEquals("请按规则填写密码", ShadowToast.getTextOfLatestToast());
        assertTrue(!backend.accounts.containsKey("13900000002"));
    }

    @Test
    public void changePasswordKeepsTheStoredNumber() {
        backend.addAccount("13900000003", "111111", "1", "");
        loggedIn("13900000003", "111111", "1");
        Intent start = new Intent(context(), RegisterActivity.class).putExtra("Forget", 2);
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        EditText number = step1.findViewById(R.id.et_register_username);
        assertEquals("13900000003", number.getText().toString());
        assertFalse(number.isEnabled());
    }
}
