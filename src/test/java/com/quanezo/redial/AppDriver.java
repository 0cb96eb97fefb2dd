package com.quanezo.redial;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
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

    private static ActivityController<MainActivity> controller;

    /** Launches MainActivity and waits until the splash has given way to the dial screen. */
    static MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return dialScreen(controller.get());
    }

    /** Turns the device: the last started activity is destroyed and created again from its saved state. */
    static MainActivity rotate() {
        return dialScreen(controller.recreate().get());
    }

    private static MainActivity dialScreen(MainActivity activity) {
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

    /** Lets a frame pass, so that views such as the list lay out their children. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A contacts app that takes ACTION_PICK, and the contacts provider's stand-in. */
    static void installContacts() {
        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        ResolveInfo contactsApp = new ResolveInfo();
        contactsApp.activityInfo = new ActivityInfo();
        contactsApp.activityInfo.packageName = "com.android.contacts";
        contactsApp.activityInfo.name = "com.android.contacts.Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, contactsApp);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    /** Presses the contact button and picks the given contact in the contacts app. */
    static void pickContact(MainActivity activity, int buttonId, Uri contact) {
        click(activity, buttonId);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(started.getAction())) {
            fail("contact button started " + started);
        }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(contact));
    }

    /** The phone's call state changes, as the device reports it to the app's listener. */
    static void setCallState(int state) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** The first view of the given type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
