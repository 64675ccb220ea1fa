/*
 * Drives the devices tab of `work` against a seeded backend: one logged-in admin account with two
 * devices, the second given state 1 and a playing path. Setup clears two static singletons by
 * reflection, the MqttAndroidClient field of DashboardFragment and EventBus's cached default
 * instance, and binds a real Paho MqttService so the app's client can connect in-process. Teardown
 * waits for each service connection to finish connecting and release its wake lock before
 * destroying the service. Helpers open the tab and wait for both rows, lay the list out at a fixed
 * size, and send a leftward drag so a row's menu item can be found by its title.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.myapplication.ui.dashboard.DashboardFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class DevicesTest extends AppTest {
    /**
     * Set by openDevices or directly by a test; text() reads views from it, so it must be assigned
     * before text is called.
     */
    private work tabs;
    /**
     * Created in setup and destroyed in teardown; its binder is what bindService hands back for
     * the MqttService component.
     */
    private ServiceController<MqttService> mqtt;

    @Before
    public void admin() throws Exception {
        // each test is a fresh start of the app: no MQTT client, and no device list on EventBus, left from an earlier one
        Field client = DashboardFragment.class.getDeclaredField("mqttAndroidClient");
        client.setAccessible(true);
        // The null target works only because the field is static; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException and setup fails.
        client.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the cached default cleared, the next EventBus.getDefault builds a new bus, so
        // subscribers and sticky events from an earlier test do not carry over.
        bus.set(null, null);
        // The account is added before loggedIn is called with the same credentials and profile
        // value.
        backend.addAccount(ADMIN, PASSWORD, "1", "管理员");
        backend.addDevice(ADMIN, "860000000000001", "设备甲", "一号楼");
        // addDevice returns the stored device, so its state field is set in place; the counts
        // asserted later depend on this second device being the one that is not idle.
        backend.addDevice(ADMIN, "860000000000002", "设备乙", "二号楼").state = 1;
        // Devices are keyed by IMEI, here and in every backend assert below.
        backend.devices.get("860000000000002").playing = "/Files/x/Music/歌.mp3";
        loggedIn(ADMIN, PASSWORD, "1");
        // Android binds MqttAndroidClient to the app's MqttService
        mqtt = Robolectric.buildService(MqttService.class).create();
        // Registers the binder from onBind for the service's component, so a bindService call for
        // MqttService receives this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(context(), MqttService.class), mqtt.get().onBind(new Intent()));
    }

    /** The app's process ends: its MQTT service disconnects its clients, once their connects are answered (the service's answer and a disconnect both release the client's wake lock). */
    @After
    public void stopMqtt() throws Exception {
        // connections is private to MqttService; reading it reflectively gives every client
        // connection the service holds.
        Field connections = MqttService.class.getDeclaredField("connections");
        connections.setAccessible(true);
        for (Object connection : ((Map<?, ?>) connections.get(mqtt.get())).values()) {
            Field connecting = connection.getClass().getDeclaredField("isConnecting");
            Field wakeLock = connection.getClass().getDeclaredField("wakelock");
            connecting.setAccessible(true);
            wakeLock.setAccessible(true);
            // A connection is settled once it is not mid-connect and its wake lock is absent or
            // released; only then is the service destroyed.
            waitFor(() -> {
                try {
                    PowerManager.WakeLock lock = (PowerManager.WakeLock) wakeLock.get(connection);
                    return !connecting.getBoolean(connection) && (lock == null || !lock.isHeld());
                } catch (IllegalAccessException e) {
                    // Both fields were opened above, so this only turns the checked exception into
                    // a test failure inside the lambda.
                    throw new AssertionError(e);
                }
            });
        }
        mqtt.destroy();
    }

    /**
     * Builds a new activity on every call and replaces tabs; the wait ends only when the adapter
     * holds exactly the two seeded devices, so callers can index rows 0 and 1.
     */
    private ListView openDevices() {
        tabs = Robolectric.buildActivity(work.class).setup().get();
        tabs.findViewById(R.id.tab_devices).performClick();
        ListView list = tabs.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    private TextView text(int id) {
        return tabs.findViewById(id);
    }

    private static void lay(View list) {
        // Exact 1080x1600 specs give the list a real size, so getChildAt returns row views with
        // usable tops and heights for touch coordinates.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
    }

    /**
     * Sends a down at x=900 and an up at x=500 100 ms later on the row's vertical centre, a
     * 400-pixel leftward drag with no move events between; the list is laid out again afterwards
     * so menuItem reads the rows as they stand after the gesture.
     */
    private void swipeLeft(ListView list, int row) {
        lay(list);
        View child = list.getChildAt(row);
        // Example: a row with top 0 and height 100 is touched at y=50.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, y, 0));
        lay(list);
    }

    private View menuItem(ListView list, int row, String title) {
        ViewGroup item = (ViewGroup) list.getChildAt(row);
        // Searches only the row's direct children; a title nested deeper is not found, and the
        // test fails with the title in the message.
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof TextView && title.equals(((TextView) item.getChildAt(i)).getText().toString())) {
                return item.getChildAt(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void listShowsStatesCountsAndFiltersAndGoesLiveOverMqtt() {
        ListView list = openDevices();
        // Online counts both devices, and the idle and playing counts split them one each.
        assertEquals("在线：2", text(R.id.onlinecount).getText().toString());
        assertEquals("空闲：1", text(R.id.kongxian).getText().toString());
        assertEquals("播放：1", text(R.id.bofang).getText().toString());
        // Row 1 is the second seeded device; its map's state text is checked rather than a view.
        assertEquals("正在广播", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("state"));
        ((EditText) tabs.findViewById(R.id.et_search)).setText("乙");
        // Typing a character only the second device's name contains leaves a single row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // mqttstart: connected to the broker, then asked the API to subscribe each device's topic
        waitFor(() -> backend.subscribed.size() >= 2);
        // The wait needs at least two subscriptions, one per device; index 0 assumes the first
        // device's topic was requested first.
        assertEquals("/860000000000001/TopicToServer", backend.subscribed.get(0).optString("topics"));
    }

    @Test
    public void tabsKeepTheirViews() {
        openDevices();
        // Index 1 is taken to be the devices fragment, the one whose tab was clicked.
        Fragment devices = tabs.getSupportFragmentManager().getFragments().get(1);
        // The view is kept to prove that switching tabs hides the fragment instead of rebuilding
        // its view.
        View view = devices.getView();
        tabs.findViewById(R.id.tab_mine).performClick();
        assertFalse(devices.isVisible());
        tabs.findViewById(R.id.tab_devices).performClick();
        assertSame(view, devices.getView());
        assertTrue(devices.isVisible());
        // Three fragments after switching away and back means no duplicate was added.
        assertEquals(3, tabs.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void addedDeviceAppearsInTheList() {
        ListView list = openDevices();
        tabs.findViewById(R.id.imageButton).performClick();
        // The add button's started intent is replayed into a real Qr activity.
        Intent add = shadowOf(tabs).getNextStartedActivity();
        Qr qr = Robolectric.buildActivity(Qr.class, add).setup().get();
        qr.findViewById(R.id.bt_save).performClick();
        // Saving with empty fields leaves the screen open.
        assertFalse(qr.isFinishing());
        later();
        ((EditText) qr.findViewById(R.id.et_imei)).setText("860000000000003");
        ((EditText) qr.findViewById(R.id.et_name)).setText("设备丙");
        ((EditText) qr.findViewById(R.id.et_address)).setText("三号楼");
        qr.findViewById(R.id.bt_save).performClick();
        // Finishing marks a successful save; the backend then holds the new device by IMEI, and
        // the list reloads to three rows with the online count following.
        waitFor(qr::isFinishing);
        assertEquals("三号楼", backend.devices.get("860000000000003").address);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("在线：3", text(R.id.onlinecount).getText().toString());
    }

    @Test
    public void searchBeforeTheListAReloadAndARecreatedViewLeaveTheListWorking() {
        System.setProperty("broadcast.host", "127.0.0.2");
        try {
            tabs = Robolectric.buildActivity(work.class).setup().get();
            tabs.findViewById(R.id.tab_devices).performClick();
            waitFor(() -> "网络异常".equals(toastText()));
            ((EditText) tabs.findViewById(R.id.et_search)).setText("乙");
        } finally {
            // Restored in finally so a failed wait cannot leave later tests pointed at the other
            // host.
            System.setProperty("broadcast.host", "127.0.0.1");
        }
        Fragment devices = tabs.getSupportFragmentManager().getFragments().get(1);
        // Detaching then attaching destroys and recreates the fragment's view while the fragment
        // object stays.
        tabs.getSupportFragmentManager().beginTransaction().detach(devices).commitNow();
        tabs.getSupportFragmentManager().beginTransaction().attach(devices).commitNow();
        // The posted string stands for the reload request; the recreated list must reach both rows
        // and every dialog shown must end closed.
        EventBus.getDefault().post("devicelist");
        ListView list = devices.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void recycledRowsDropAnEarlierExpiryDate() {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Two rows alike except the date: a real one first, the string NULL second.
        for (String date : new String[] {"2027-01-01", "NULL"}) {
            Map<String, Object> row = new HashMap<>();
            row.put("image", R.drawable.dev);
            row.put("status", "停机");
            row.put("state", "停机");
            row.put("checkbox", "0");
            row.put("expiryDate", date);
            rows.add(row);
        }
        ListView parent = new ListView(context());
        // Both adapters get the same rows and the same checks.
        for (BaseAdapter adapter : new BaseAdapter[] {new MyAdapter(context(), rows), new MyAdapter1(context(), rows)}) {
            View row = adapter.getView(0, null, parent);
            assertEquals(View.VISIBLE, row.findViewById(R.id.expiryDate).getVisibility());
            // Row 1 reuses the view built for row 0, so the expiry view must be hidden again
            // rather than left visible from the first bind.
            assertEquals(View.GONE, adapter.getView(1, row, parent).findViewById(R.id.expiryDate).getVisibility());
        }
    }

    @Test
    public void swipeEditOpensTheEditorThatSavesNameAndAddress() {
        ListView list = openDevices();
        // Swiping row 0 opens its menu, whose edit item starts Qr1 with the IMEI under IMEIname
        // and the address under Devicename.
        swipeLeft(list, 0);
        menuItem(list, 0, "编辑").performClick();
        Intent edit = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Qr1.class.getName(), edit.getComponent().getClassName());
        assertEquals("860000000000001", edit.getStringExtra("IMEIname"));
        assertEquals("一号楼", edit.getStringExtra("Devicename"));
        Qr1 qr1 = Robolectric.buildActivity(Qr1.class, edit).setup().get();
        // The name field shows the device's name although neither extra carries it.
        assertEquals("设备甲", ((EditText) qr1.findViewById(R.id.et_name)).getText().toString());
        ((EditText) qr1.findViewById(R.id.et_address)).setText("五号楼");
        qr1.findViewById(R.id.bt_save).performClick();
        waitFor(qr1::isFinishing);
        // the saved device list reloads: let it end before the next start
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Only the address was edited; the name must come back unchanged.
        assertEquals("五号楼", backend.devices.get("860000000000001").address);
        assertEquals("设备甲", backend.devices.get("860000000000001").name);
    }

    @Test
    public void swipeDeleteRemovesTheDevice() {
        ListView list = openDevices();
        swipeLeft(list, 0);
        menuItem(list, 0, "删除").performClick();
        // The latest dialog is taken as the delete confirmation, confirmed with its positive
        // button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertNull(backend.devices.get("860000000000001"));
        // Only the swiped device is gone; the other stays.
        assertTrue(backend.devices.containsKey("860000000000002"));
    }

    @Test
    public void longPressDeleteRemovesTheRowAndSaysSo() {
        ListView list = openDevices();
        // The listener is called directly for position 0 with no row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The long-press dialog's neutral button deletes: one row remains, a toast confirms it,
        // and the backend no longer holds the first device.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功", toastText());
        assertNull(backend.devices.get("860000000000001"));
    }
}
