/*
 * Robolectric tests for the longoin splash screen. On first launch it shows an agreement dialog,
 * and agreeing opens MainActivity and finishes the splash; later launches go on without the
 * dialog. Pressing back during the splash must open neither the dialog nor another screen.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void agreeingOpensLoginAndIsAskedOnce() {
        longoin splash = Robolectric.buildActivity(longoin.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getWindow().findViewById(R.id.tv_agree)).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Clears the dialog record so the null check below sees only dialogs from the second
        // launch.
        ShadowDialog.reset();
        longoin again = Robolectric.buildActivity(longoin.class).setup().get();
        waitFor(() -> shadowOf(again).getNextStartedActivity() != null);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        longoin splash = Robolectric.buildActivity(longoin.class).setup().get();
        splash.onBackPressed();
        later();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
