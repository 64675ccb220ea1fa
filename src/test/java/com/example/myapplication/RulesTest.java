package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTest {

    @Test
    public void pickerSortsOnlineFirstLabelsStatesAndFilters() {
        backend.addAccount(ADMIN, PASSWORD, "1", "");
        // Each device differs in one field: dtime on 041, state 1 with a live path for ADMIN on
        // 042, and nothing on 043. The picker must order them as the three labels checked below.
        backend.addDevice(ADMIN, "860000000000041", "一楼", "甲").dtime = 100;
        backend.addDevice(ADMIN, "860000000000042", "二楼", "乙").state = 1;
        backend.devices.get("860000000000042").playing = "/live/" + ADMIN;
        backend.addDevice(ADMIN, "860000000000043", "三楼", "丙");
        loggedIn(ADMIN, PASSWORD, "1");
        devilish picker = Robolectric.buildActivity(devilish.class, new Intent().putExtra("page", "1")).setup().get();
        ListView list = picker.findViewById(R.id.delist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("实时广播", state(list, 0));
        assertEquals("在线空闲", state(list, 1));
        assertEquals("离线", state(list, 2));
        TextView offline = list.getAdapter().getView(2, null, list).findViewById(R.id.state);
        // The offline label's background must be a plain ColorDrawable in R.color.RED.
        assertEquals(picker.getResources().getColor(R.color.RED), ((ColorDrawable) offline.getBackground()).getColor());

        ((EditText) picker.findViewById(R.id.et_search)).setText("二");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("二楼", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        ((EditText) picker.findViewById(R.id.et_search)).setText("");
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    /**
     * Rows are Maps; this reads the state label of one row.
     */
    private static String state(ListView list, int row) {
        return (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get("state");
    }

    @Test
    public void deadServerGivesTheNetworkErrorMessages() {
        loggedIn(ADMIN, PASSWORD, "1");
        System.setProperty("broadcast.host", "127.0.0.2");
        try {
            devilish picker = Robolectric.buildActivity(devilish.class, new Intent().putExtra("page", "1")).setup().get();
            // The picker finishes itself after the failed load and shows the network-error toast.
            waitFor(picker::isFinishing);
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

            // Clearing the toast record keeps the next wait from passing on the picker's earlier
            // toast.
            ShadowToast.reset();
            work tabs = Robolectric.buildActivity(work.class).setup().get();
            tabs.findViewById(R.id.tab_devices).performClick();
            waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));

            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            ((EditText) register.findViewById(R.id.et_register_username)).setText("13900000009");
            ShadowToast.reset();
            register.findViewById(R.id.tv_register_sms_call).performClick();
            waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            // A failed request stores no code.
            assertTrue(prefs().getString("CHEKCODE", null) == null);
        } finally {
            System.setProperty("broadcast.host", "127.0.0.1");
        }
    }
}
