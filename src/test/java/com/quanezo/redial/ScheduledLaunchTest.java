/*
 * Tests the path from a scheduled alarm to a dial. A broadcast carrying an entry's date-time,
 * number, interval, round duration and request code is sent to ScheduleDialReceiver, and the
 * launch intent that receiver starts is captured. That intent is then handed to MainActivity,
 * either as a fresh start or through onNewIntent into a running instance. The cases covered are a
 * fresh start that dials, a broadcast missing an extra that starts nothing, a launch while dialing
 * that is refused, and a launch into an idle running instance that ends the process and
 * reschedules itself.
 */
package com.quanezo.redial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScheduledLaunchTest {

    /**
     * One value serves as the broadcast extra, the forwarded extras and the argument formatted
     * into the refusal toast, so all three must match.
     */
    private static final String DATE_TIME = "2031-01-15 09:05:00";
    private Application app;

    @Before
    public void setUp() {
        // PublicParam holds static state such as g_iPressFor, which would otherwise carry one
        // test's dialing state into the next.
        AppDriver.resetPublicParam();
        app = RuntimeEnvironment.getApplication();
    }

    /** The broadcast an alarm of the schedule list delivers. */
    private Intent alarmBroadcast() {
        // The request code is sent but never checked by assertExtras.
        return new Intent(app, ScheduleDialReceiver.class)
                .putExtra(PublicParam.MSG_DIALDATETIME, DATE_TIME)
                .putExtra(PublicParam.MSG_NUMBER, "0912345678")
                .putExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND, "100")
                .putExtra(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND, "40")
                .putExtra(PublicParam.MSG_REQUESTCODE, "1234");
    }

    /** Delivers the broadcast to the receiver the manifest registers and returns the launch it starts. */
    private Intent launchFrom(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // The receiver runs on the main looper, so it must be drained before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started nothing, which the missing-extra test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * These are the four extras that both the receiver's launch and the one-second relaunch must
     * forward unchanged.
     */
    private static void assertExtras(Intent intent) {
        assertEquals(DATE_TIME, intent.getStringExtra(PublicParam.MSG_DIALDATETIME));
        assertEquals("0912345678", intent.getStringExtra(PublicParam.MSG_NUMBER));
        assertEquals("100", intent.getStringExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND));
        assertEquals("40", intent.getStringExtra(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND));
    }

    @Test
    public void alarmStartsTheAppWhichDialsTheEntry() {
        Intent launch = launchFrom(alarmBroadcast());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertExtras(launch);

        MainActivity activity = AppDriver.start(launch);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0912345678", call.getDataString());
        assertEquals("0912345678", AppDriver.text(activity, R.id.edittext_phonenumber));
        // Seconds are shown as mm:ss, so "100" becomes 01:40 (1 × 60 + 40) and "40" becomes 00:40.
        assertEquals("01:40", AppDriver.text(activity, R.id.texttview_redial_interval));
        assertEquals("00:40", AppDriver.text(activity, R.id.textview_eachround_duration));
        // Once the dial has started, the shared flag says the start button now stops it.
        assertEquals(PublicParam.PRESSTOSTOP, PublicParam.g_iPressFor);
    }

    @Test
    public void broadcastMissingAnExtraFailsAndStartsNothing() {
        Intent broadcast = alarmBroadcast();
        // Dropping any one of the extras is enough to make the receiver fail.
        broadcast.removeExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND);
        assertNull(launchFrom(broadcast));
        assertEquals("Broadcast fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchWhileDialingNamesTheDateTimeAndDialsNothing() {
        MainActivity activity = AppDriver.start();
        ((EditText) activity.findViewById(R.id.edittext_phonenumber)).setText("0987654321");
        AppDriver.moveBar(activity, R.id.seekBar_redial_interval, 0);
        AppDriver.click(activity, R.id.imageButton_startinstantredial);
        // Drains the manual call so that the later null check sees only what the alarm launch
        // started.
        shadowOf(activity).getNextStartedActivity();

        activity.onNewIntent(launchFrom(alarmBroadcast()));
        assertEquals(activity.getString(R.string.string_warnning_locked_is_not_available, DATE_TIME),
                ShadowToast.getTextOfLatestToast());
        // Runs anything the activity posted, so a delayed start would also be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The running dial's next round still calls its own number.
        AppDriver.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Going from off-hook back to idle ends a round and sets up the next one.
        AppDriver.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The test relies on 11 seconds covering the wait that the interval bar at position 0
        // gives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("tel:0987654321", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchWhileRunningAndFreeRelaunchesAfterOneSecond() throws PackageManager.NameNotFoundException {
        MainActivity activity = AppDriver.start();
        ActivityInfo info = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        // singleTask is why the alarm's launch reaches this instance through onNewIntent instead
        // of creating a second activity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        Intent launch = launchFrom(alarmBroadcast());

        SecurityManager previous = System.getSecurityManager();
        // Permits every check but turns System.exit into an exception, so the JVM survives the
        // activity ending the process.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // before and after bracket the call, so the alarm's trigger time can be checked against a
        // window.
        long before = System.currentTimeMillis();
        try {
            activity.onNewIntent(launch);
            fail("the process was not ended");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored even on failure, so later tests do not run under this manager.
            System.setSecurityManager(previous);
        }
        long after = System.currentTimeMillis();

        // finish() has already been called by the time exit is reached.
        assertTrue(activity.isFinishing());
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // For example, with before 5000 and after 5020, the alarm must fire between 6000 and 6020.
        assertTrue(alarm.triggerAtTime >= before + 1000 && alarm.triggerAtTime <= after + 1000);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The PendingIntent must start the activity directly, not deliver another broadcast.
        assertTrue(shadowOf(alarm.operation).isActivity());
        assertExtras(relaunch);
    }
}
