/*
 * Checks that MainActivity comes up on the dial screen with the splash gone, and that the options
 * menu moves between the dial, schedule list and settings screens. After the device is turned,
 * only one fragment may be present and switching must still work.
 */
package com.quanezo.redial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppDriver.resetPublicParam();
    }

    @Test
    public void startShowsDialScreenAndMenuSwitchesScreens() {
        MainActivity activity = AppDriver.start();
        assertFalse(AppDriver.shown(activity, R.id.layout_splash));

        Menu menu = new RoboMenu(activity);
        // onCreateOptionsMenu fills the RoboMenu, so findItem returns the real items with their
        // ids.
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_schedulelist));
        AppDriver.waitFor(() -> AppDriver.shown(activity, R.id.linearlayout_listentry));
        // Each switch waits for the new screen and then checks that the previous one is no longer
        // shown.
        assertFalse(AppDriver.shown(activity, R.id.layout_dialrightaway));

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        AppDriver.waitFor(() -> AppDriver.shown(activity, R.id.linearlayout_setting_summary));
        assertFalse(AppDriver.shown(activity, R.id.linearlayout_listentry));

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_dialrightaway));
        AppDriver.waitFor(() -> AppDriver.shown(activity, R.id.layout_dialrightaway));
        assertFalse(AppDriver.shown(activity, R.id.linearlayout_setting_summary));
        assertTrue(AppDriver.shown(activity, R.id.imageButton_startinstantredial));
    }

    @Test
    public void turnedDeviceShowsOneDialScreenAndStillSwitches() {
        AppDriver.start();
        MainActivity activity = AppDriver.rotate();
        // A count of one shows the dial fragment was not added twice when the activity was
        // recreated.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        AppDriver.menu(activity, R.id.menu_schedulelist);
        assertTrue(AppDriver.shown(activity, R.id.linearlayout_listentry));
        assertFalse(AppDriver.shown(activity, R.id.layout_dialrightaway));
    }
}
