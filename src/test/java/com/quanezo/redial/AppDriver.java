package com.quanezo.redial;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.function.BooleanSupplier;

/** Starts the app as the launcher would and drives it the way a user does. */
final class AppDriver {

    private AppDriver() {
    }

    /** PublicParam's statics outlive one test in Robolectric's reused sandbox. */
    static void resetPublicParam() {
        PublicParam.g_iLaunchedBy = PublicParam.LAUNCHED_BY_USER;
        PublicParam.g_iPressFor = PublicParam.PRESSTOSTART;
        PublicParam.g_UsageLock = PublicParam.NOW_FREE;
        PublicParam.g_SP_SPEAKERON = false;
        PublicParam.g_SP_SWITCH_USENEWTIMEPICKERIFON = true;
        PublicParam.g_SP_SWITCH_USENEWTIMEPICKERIFON_MODIFY = true;
        PublicParam.g_DBScheduleDial = null;
        PublicParam.g_isCheckedMap.clear();
    }

    /** Launches MainActivity and waits until the splash has given way to the dial screen. */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> shown(activity, R.id.layout_dialrightaway));
        return activity;
    }

    static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main looper until the condition holds; background threads post to it. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    static boolean shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    static void menu(MainActivity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a bar to the given step and lets go of it. */
    static void moveBar(MainActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    static Fragment_DialRightAway dialFragment(MainActivity activity) {
        return (Fragment_DialRightAway) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_DialRightAway");
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
