/*
 * Robolectric tests of the account screens against the local backend that AppTest starts. They
 * cover the home tiles, the mine tab's pages for admins and sub-users, deleting one's own account,
 * an admin adding, editing and deleting sub-users, and starting at boot. Each test logs in by
 * writing preferences, drives activities by clicks, and waits on the main looper for replies
 * coming from worker threads.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.myapplication.ui.notifications.acadduser;
import com.example.myapplication.ui.notifications.manuman;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    private static final String SUB = "13800000029";

    @Before
    public void accounts() {
        // Two accounts per test: the admin with info "1", and a sub-user named 李四 whose info is
        // ADMIN, its parent.
        backend.addAccount(ADMIN, PASSWORD, "1", "管理员");
        backend.addAccount(SUB, "888888", ADMIN, "李四");
    }

    /**
     * Opens the main screen already on the mine tab for this login. "Otherness" holds the display
     * name, taken from the backend account.
     */
    private work mine(String user, String pwd, String info) {
        loggedIn(user, pwd, info);
        prefs().edit().putString("Otherness", backend.accounts.get(user).name).commit();
        work tabs = Robolectric.buildActivity(work.class).setup().get();
        tabs.findViewById(R.id.tab_mine).performClick();
        return tabs;
    }

    /**
     * getNextStartedActivity consumes the intent, so each call checks the next activity started
     * since the previous call.
     */
    private String started(work tabs) {
        return shadowOf(tabs).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps a button of the dialog on screen; its listener runs from the main looper. */
    private void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        tap(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void homeTilesOpenTheBroadcastScreens() {
        // The header joins the username and the "Otherness" name with a space.
        loggedIn(SUB, "888888", ADMIN);
        prefs().edit().putString("Otherness", "李四").commit();
        work tabs = Robolectric.buildActivity(work.class).setup().get();
        assertEquals(SUB + " 李四", ((TextView) tabs.findViewById(R.id.textView1)).getText().toString());
        // each page of tiles sits on its own page of the banner
        ViewPager pages = tabs.findViewById(R.id.xbanner_point);
        assertEquals(2, pages.getAdapter().getCount());
        View first = pages.getChildAt(0), second = pages.getChildAt(1);
        // Each banner page holds a single tile group.
        assertEquals(1, ((ViewGroup) first.findViewById(R.id.ll_parent)).getChildCount());
        assertEquals(1, ((ViewGroup) second.findViewById(R.id.ll_parent)).getChildCount());
        // A tile on the second page only shows a toast; waitFor runs the main looper until that
        // toast appears.
        second.findViewById(R.id.imageView28).performClick();
        waitFor(() -> "开发中......".equals(toastText()));
        // The same view ids exist on both pages, so first-page tiles are looked up from the first
        // page's view.
        View record = first.findViewById(R.id.imageView28), plan = first.findViewById(R.id.imageView9);
        record.performClick();
        // The record tile passes page "1" to the activity it opens.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("page"));
        plan.performClick();
        assertEquals("com.example.myapplication.view.dingshi", started(tabs));
        tabs.findViewById(R.id.imageView8).performClick();
        assertEquals("5", shadowOf(tabs).getNextStartedActivity().getStringExtra("page"));
    }

    @Test
    public void mineOpensItsPagesAndHidesAdminItemsFromSubUsers() {
        // An admin login (info "1") shows the add-user item; each item tap is checked by the class
        // of the activity it starts.
        work admin = mine(ADMIN, PASSWORD, "1");
        assertEquals(View.VISIBLE, admin.findViewById(R.id.adduser).getVisibility());
        admin.findViewById(R.id.about).performClick();
        assertEquals(about.class.getName(), started(admin));
        admin.findViewById(R.id.fuwu).performClick();
        assertEquals(yonghu.class.getName(), started(admin));
        admin.findViewById(R.id.adduser).performClick();
        assertEquals(acadduser.class.getName(), started(admin));
        admin.findViewById(R.id.changepwd).performClick();
        // Change password asks for confirmation first; confirming opens a screen with Forget set
        // to 2.
        confirm();
        assertEquals(2, shadowOf(admin).getNextStartedActivity().getIntExtra("Forget", 0));
        admin.findViewById(R.id.shengji).performClick();
        Intent upgrade = shadowOf(admin).getNextStartedActivity();
        assertEquals("8", upgrade.getStringExtra("page"));
        // The picker is built from the upgrade intent itself, so button1 shows the upgrade label.
        devilish picker = Robolectric.buildActivity(devilish.class, upgrade).setup().get();
        assertEquals("升级设备", ((TextView) picker.findViewById(R.id.button1)).getText().toString());

        // yinsi is built directly to check its text and its inherited back button.
        yinsi privacy = Robolectric.buildActivity(yinsi.class).setup().get();
        assertTrue(((TextView) privacy.findViewById(R.id.tv_content)).getText().toString().startsWith("隐私政策"));
        privacy.findViewById(R.id.ib_navigation_back).performClick();
        assertTrue(privacy.isFinishing());

        // A sub-user login hides add-user and upgrade; confirming log out finishes the screen.
        work sub = mine(SUB, "888888", ADMIN);
        assertEquals(View.GONE, sub.findViewById(R.id.adduser).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.shengji).getVisibility());
        sub.findViewById(R.id.log_out).performClick();
        confirm();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void deletingTheAccountRemovesItAndLeaves() {
        work sub = mine(SUB, "888888", ADMIN);
        // Requests go to an address with no server, so the first delete fails with the error toast
        // and the screen stays open. The finally block restores the host for later steps.
        System.setProperty("broadcast.host", "127.0.0.2");
        try {
            sub.findViewById(R.id.unregister).performClick();
            confirm();
            waitFor(() -> "网路错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(sub.isFinishing());
        } finally {
            System.setProperty("broadcast.host", "127.0.0.1");
        }
        // Lets time pass between the two taps on unregister, so the second tap is not dropped as a
        // repeat.
        later();
        sub.findViewById(R.id.unregister).performClick();
        confirm();
        waitFor(sub::isFinishing);
        // Only the logged-in sub-user is removed; the admin remains.
        assertNull(backend.accounts.get(SUB));
        assertTrue(backend.accounts.containsKey(ADMIN));
    }

    @Test
    public void adminAddsEditsAndDeletesSubUsers() throws Exception {
        loggedIn(ADMIN, PASSWORD, "1");
        // Page "3" opens the sub-user manager, whose list first shows the one preset sub-user.
        acadduser screen = Robolectric.buildActivity(acadduser.class, new Intent().putExtra("page", "3")).setup().get();
        ListView list = screen.findViewById(R.id.userlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((EditText) screen.findViewById(R.id.et_name)).setText("王五");
        ((EditText) screen.findViewById(R.id.et_username)).setText("1380000003");
        ((EditText) screen.findViewById(R.id.et_password)).setText("777777");
        screen.findViewById(R.id.bt_add).performClick();
        // A 10-digit number fails the local check, so the toast is already there without waiting.
        assertEquals("请填写姓名、11位手机号和6位密码", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_username)).setText("13800000039");
        // Separates the two taps on bt_add.
        later();
        screen.findViewById(R.id.bt_add).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("王五", backend.accounts.get("13800000039").name);
        // The new account's info is the admin, as with the preset sub-user.
        assertEquals(ADMIN, backend.accounts.get("13800000039").info);

        // ListView creates row views only during layout, so it is given an explicit 1080 by 1600
        // size before rows are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        View row = list.getChildAt(0);
        row.performLongClick();
        // The negative button of the row's dialog opens the editor. dusername carries the admin
        // and nameee the row's name.
        tap(DialogInterface.BUTTON_NEGATIVE);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ADMIN, edit.getStringExtra("dusername"));
        assertEquals("李四", edit.getStringExtra("nameee"));
        // The editor is built from that intent, so it sends exactly what the list passed to it.
        manuman editor = Robolectric.buildActivity(manuman.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_name)).setText("李四四");
        ((EditText) editor.findViewById(R.id.et_password)).setText("121212");
        editor.findViewById(R.id.bt_save).performClick();
        waitFor(editor::isFinishing);
        assertEquals("李四四", backend.accounts.get(SUB).name);
        assertEquals("121212", backend.accounts.get(SUB).password);

        // two deletions in quick succession (the backend answers the first one first): each reply removes its own row
        View second = list.getChildAt(1);
        // Both long-presses and neutral taps happen while this thread holds the backend's monitor,
        // 200 ms apart.
        synchronized (backend) {
            row.performLongClick();
            tap(DialogInterface.BUTTON_NEUTRAL);
            Thread.sleep(200);
            second.performLongClick();
            tap(DialogInterface.BUTTON_NEUTRAL);
        }
        // Reaching 0 rows, with both accounts gone, ties every removed row to a deleted account.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(backend.accounts.containsKey(SUB));
        assertFalse(backend.accounts.containsKey("13800000039"));
    }

    @Test
    public void bootStartsTheApp() {
        // idle runs the main looper so the boot receiver gets the broadcast; the next activity the
        // application started must be longoin.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(longoin.class.getName(), started.getComponent().getClassName());
    }
}
