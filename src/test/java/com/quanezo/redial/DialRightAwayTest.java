/*
 * Drives the instant-redial screen as a user would: typing a number, moving the two bars, pressing
 * Start or Stop, and letting the phone's call state change. Each test begins with PublicParam
 * reset and checks results where a user or the device would see them: the call intents the
 * activity starts, the saved preferences, the button's drawable, the speakerphone, the floating
 * window in the window manager and the countdown fields. Time is moved on with the main looper's
 * idleFor, so the round and interval timers run without real waiting.
 */
package com.quanezo.redial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialRightAwayTest {

    private static final String NUMBER = "0987654321";

    @Before
    public void setUp() {
        AppDriver.resetPublicParam();
    }

    /** Types the number, sets a 60 s interval and a 30 s round, and presses Start. */
    private static MainActivity startDial() {
        MainActivity activity = AppDriver.start();
        ((EditText) activity.findViewById(R.id.edittext_phonenumber)).setText(NUMBER);
        // Steps 5 and 2 are what the screen shows as 01:00 and 00:30, while the untouched bars
        // read 10:00 and 01:00.
        AppDriver.moveBar(activity, R.id.seekBar_redial_interval, 5);
        AppDriver.moveBar(activity, R.id.seekBar_eachround_duration, 2);
        AppDriver.click(activity, R.id.imageButton_startinstantredial);
        return activity;
    }

    private static List<View> windows(Activity activity) {
        // These are the views the activity's window manager holds; the floating window shown
        // during a call is looked for here.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void assertDialled(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call to assertDialled
        // consumes one dial, and a new dial must be started before it passes again.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NUMBER, call.getDataString());
    }

    @Test
    public void startDialsSavesValuesAndTheyComeBackAtNextStart() {
        MainActivity activity = startDial();
        assertEquals("01:00", AppDriver.text(activity, R.id.texttview_redial_interval));
        assertEquals("00:30", AppDriver.text(activity, R.id.textview_eachround_duration));
        assertDialled(activity);
        assertEquals(PublicParam.PRESSTOSTOP, PublicParam.g_iPressFor);
        View button = activity.findViewById(R.id.imageButton_startinstantredial);
        assertEquals(R.drawable.imagebutton_instantredial_stop_selector,
                shadowOf(button.getBackground()).getCreatedFromResId());

        // The values are saved in seconds, 60 for the interval and 30 for the round, while the
        // screen shows them as mm:ss.
        SharedPreferences saved = activity.getSharedPreferences(PublicParam.SP_SECTION_PREFERENCE, Context.MODE_PRIVATE);
        assertEquals(NUMBER, saved.getString(PublicParam.SP_NUMBER, null));
        assertEquals(60, saved.getInt(PublicParam.SP_INTERVAL, 0));
        assertEquals(30, saved.getInt(PublicParam.SP_DURATION, 0));

        // Only the statics are reset and the preferences written above stay, so the next start
        // must show the same number and times.
        AppDriver.resetPublicParam();
        MainActivity next = AppDriver.start();
        assertEquals(NUMBER, AppDriver.text(next, R.id.edittext_phonenumber));
        assertEquals("01:00", AppDriver.text(next, R.id.texttview_redial_interval));
        assertEquals("00:30", AppDriver.text(next, R.id.textview_eachround_duration));
    }

    @Test
    public void barsTouchedAndLetGoWithoutMovingKeepTheirValues() {
        MainActivity activity = AppDriver.start();
        for (int id : new int[] {R.id.seekBar_redial_interval, R.id.seekBar_eachround_duration}) {
            // Each bar is set to the progress it already has, as a touch and release with no drag.
            AppDriver.moveBar(activity, id, ((SeekBar) activity.findViewById(id)).getProgress());
        }
        assertEquals("10:00", AppDriver.text(activity, R.id.texttview_redial_interval));
        assertEquals("01:00", AppDriver.text(activity, R.id.textview_eachround_duration));

        ((EditText) activity.findViewById(R.id.edittext_phonenumber)).setText(NUMBER);
        AppDriver.click(activity, R.id.imageButton_startinstantredial);
        SharedPreferences saved = activity.getSharedPreferences(PublicParam.SP_SECTION_PREFERENCE, Context.MODE_PRIVATE);
        // The untouched defaults, 10:00 and 01:00, are saved as 600 and 60 seconds.
        assertEquals(600, saved.getInt(PublicParam.SP_INTERVAL, 0));
        assertEquals(60, saved.getInt(PublicParam.SP_DURATION, 0));
    }

    @Test
    public void startWithoutNumberWarnsAndDialsNothing() {
        MainActivity activity = AppDriver.start();
        AppDriver.click(activity, R.id.imageButton_startinstantredial);
        assertEquals(activity.getString(R.string.string_warnning_nophonenumber), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(PublicParam.NOW_FREE, PublicParam.g_UsageLock);
    }

    @Test
    public void stopResetsTheButtonAndFreesTheApp() {
        MainActivity activity = startDial();
        // A second press on the same button stops the redial.
        AppDriver.click(activity, R.id.imageButton_startinstantredial);
        assertEquals(PublicParam.PRESSTOSTART, PublicParam.g_iPressFor);
        assertEquals(PublicParam.NOW_FREE, PublicParam.g_UsageLock);
        View button = activity.findViewById(R.id.imageButton_startinstantredial);
        assertEquals(R.drawable.imagebutton_instantredial_selector,
                shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void offHookShowsRoundTimeAndSpeakerThenIdleCountsDownAndDialsAgain() {
        // The preference is committed before startDial, so it is already stored when the call goes
        // off hook and the speaker is switched on.
        RuntimeEnvironment.getApplication().getSharedPreferences(PublicParam.SP_SECTION_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putBoolean(PublicParam.SP_SPEAKERON, true).commit();
        MainActivity activity = startDial();
        assertDialled(activity);
        Fragment_DialRightAway fragment = AppDriver.dialFragment(activity);

        AppDriver.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        String remained = activity.getString(R.string.string_floating_remainedtime);
        // The first tick comes a moment after the round starts, so it may already read 00:29.
        assertTrue(fragment.g_FloatingWindow.getText().toString().matches("(?s)" + remained + " 00:(30|29)\n.*"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // (?s) lets .* run over the line breaks after the first line. After 10 more seconds of the
        // 30 s round the first line reads 00:20, or 00:19 if the first tick was late.
        assertTrue(fragment.g_FloatingWindow.getText().toString().matches("(?s)" + remained + " 00:(20|19)\n.*"));

        View window = fragment.g_FloatingWindow;
        // Hanging up turns the speaker off, removes the floating window and shows the countdown to
        // the next dial.
        AppDriver.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(windows(activity).contains(window));
        assertTrue(AppDriver.shown(activity, R.id.linearlayout_countdown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // 15 s into the 60 s interval, 45 s remain and edittext_second1 reads 4, and no new call
        // has been started yet.
        assertEquals("4", AppDriver.text(activity, R.id.edittext_second1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Another 45 s completes the 60 s interval, so the number is dialled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertDialled(activity);
    }

    @Test
    public void deviceTurnedMidRoundLeavesNoWindowNoRoundsAndNoListenerOnTheOldScreen() {
        MainActivity activity = startDial();
        assertDialled(activity);
        AppDriver.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The window is kept so it can be looked for after the activity is recreated.
        View window = AppDriver.dialFragment(activity).g_FloatingWindow;
        MainActivity turned = AppDriver.rotate();
        assertFalse(windows(turned).contains(window));
        // 40 s runs past the 30 s round, and the later 70 s runs past the 60 s interval, so any
        // timer left from the old screen would have dialled by the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        AppDriver.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertNull(shadowOf(turned).getNextStartedActivity());
    }

    @Test
    public void doubleTapOnFloatingWindowCancelsTheRoundTimer() {
        MainActivity activity = startDial();
        Fragment_DialRightAway fragment = AppDriver.dialFragment(activity);
        AppDriver.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        View window = fragment.g_FloatingWindow;
        // Two down-up pairs 100 ms apart at the same spot make a double tap.
        for (int tap = 0; tap < 2; tap++) {
            long now = SystemClock.uptimeMillis();
            // obtain takes down time, event time, action, x, y and meta state, and both events
            // share the same instant.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The double tap clears the round timer reference and hides the window.
        assertNull(fragment.g_CountDownTimerEachRound);
        assertEquals(View.GONE, window.getVisibility());
    }

    @Test
    public void pickedContactFillsTheNumberWithItsMobileNumber() {
        AppDriver.installContacts();
        MainActivity activity = AppDriver.start();
        AppDriver.pickContact(activity, R.id.imageButton_contact, ContactsStandIn.CONTACT_WITH_PHONES);
        // waitFor keeps running the main looper until the field changes, since the number arrives
        // after the contact lookup. The contact has a home number listed first and a mobile
        // number, and the field must take the mobile one.
        AppDriver.waitFor(() -> AppDriver.text(activity, R.id.edittext_phonenumber).equals("0912345678"));

        // A contact without a phone number empties the field.
        AppDriver.pickContact(activity, R.id.imageButton_contact, ContactsStandIn.CONTACT_WITHOUT_PHONE);
        AppDriver.waitFor(() -> AppDriver.text(activity, R.id.edittext_phonenumber).isEmpty());
    }

    @Test
    public void contactButtonIsDisabledWithoutContactsApp() {
        MainActivity activity = AppDriver.start();
        // Without installContacts no activity answers ACTION_PICK, and the button starts disabled.
        assertFalse(activity.findViewById(R.id.imageButton_contact).isEnabled());
    }
}
