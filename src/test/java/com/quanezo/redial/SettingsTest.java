/*
 * Tests the settings screen that the menu opens: the information dialog, the share chooser, the
 * market and email buttons, the speaker option, and the entry dialog's formatting. Each test
 * resets PublicParam's static state and starts a new MainActivity. Apps able to receive a share
 * are simulated by registering ResolveInfo entries for a plain-text ACTION_SEND with the shadow
 * package manager.
 */
package com.quanezo.redial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set either by openSettings or directly by a test that does not need the settings screen.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        AppDriver.resetPublicParam();
    }

    private void openSettings() {
        activity = AppDriver.start();
        AppDriver.menu(activity, R.id.menu_settings);
    }

    /**
     * Throws if the dialog has no view with that id or the view is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Only the package and class names are filled in, which is all the package manager query
     * returns to the activity.
     */
    private static ResolveInfo app(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        return info;
    }

    @Test
    public void informationShowsTheVersionName() {
        openSettings();
        AppDriver.click(activity, R.id.imageButton_setting_information);
        // The test expects the build's versionName to be 1.0.
        assertEquals("1.0", text(ShadowDialog.getLatestDialog(), R.id.textview_versionname));
    }

    @Test
    public void shareOffersOnlyTheListedAppsAndNothingWhenNoneIsInstalled() {
        openSettings();
        AppDriver.click(activity, R.id.imageButton_setting_share);
        // With no sender registered, the share button must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        List<ResolveInfo> senders = new ArrayList<>();
        senders.add(app("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
        senders.add(app("com.example.notes", "com.example.notes.NoteActivity"));
        // Of the three registered senders, only the mail and Twitter packages are expected to be
        // offered; the notes app is left out.
        senders.add(app("com.twitter.android", "com.twitter.composer.ComposerActivity"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), senders);
        AppDriver.click(activity, R.id.imageButton_setting_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.shareplease), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The mail app becomes the chooser's main intent and carries the subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals(activity.getString(R.string.recommandemailsubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.recommandcontent)));
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // With three apps resolved, one taken as the main intent and one left out, exactly one
        // initial intent remains.
        assertEquals(1, others.length);
        Intent twitter = (Intent) others[0];
        assertEquals("com.twitter.android", twitter.getPackage());
        // Twitter gets no subject but the same body text as mail.
        assertNull(twitter.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(mail.getStringExtra(Intent.EXTRA_TEXT), twitter.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scoreOpensTheMarketPageAndEmailAMessageOrNothingWithoutSuchApps() {
        openSettings();
        // With activity checking on and nothing resolving market or mailto links, both buttons
        // must start nothing and must not crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppDriver.click(activity, R.id.imageButton_setting_score);
        AppDriver.click(activity, R.id.imageButton_setting_email);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With checking off, starts are recorded even though nothing resolves them.
        shadowOf(activity.getApplication()).checkActivities(false);

        AppDriver.click(activity, R.id.imageButton_setting_score);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.quanezo.redial", market.getDataString());

        AppDriver.click(activity, R.id.imageButton_setting_email);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the scheme is checked; the address is not.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.emailtitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void speakerSettingKeptByOkDroppedByCancelAndUsedByTheNextCall() {
        openSettings();
        CheckBox speaker = activity.findViewById(R.id.chk_setspeakeron);
        AppDriver.click(activity, R.id.imageButton_setting_setting);
        // The settings panel replaces the summary panel while it is open.
        assertTrue(AppDriver.shown(activity, R.id.linearlayout_setting_setting));
        assertFalse(AppDriver.shown(activity, R.id.linearlayout_setting_summary));
        assertFalse(speaker.isChecked());
        speaker.setChecked(true);
        // Cancel returns to the summary and discards the tick, which the unchecked box on
        // reopening confirms.
        AppDriver.click(activity, R.id.button_setting_cancel);
        assertTrue(AppDriver.shown(activity, R.id.linearlayout_setting_summary));

        AppDriver.click(activity, R.id.imageButton_setting_setting);
        assertFalse(speaker.isChecked());
        speaker.setChecked(true);
        // OK keeps the tick, so reopening shows it checked.
        AppDriver.click(activity, R.id.button_setting_ok);
        assertTrue(AppDriver.shown(activity, R.id.linearlayout_setting_summary));
        AppDriver.click(activity, R.id.imageButton_setting_setting);
        assertTrue(speaker.isChecked());

        // Returns to the dial screen, where the number field and start button live.
        AppDriver.menu(activity, R.id.menu_dialrightaway);
        ((EditText) activity.findViewById(R.id.edittext_phonenumber)).setText("0987654321");
        AppDriver.click(activity, R.id.imageButton_startinstantredial);
        AppDriver.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Going off-hook applies the saved setting by switching the speakerphone on.
        assertTrue(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    @Test
    public void entryDialogShowsTheEntrysValues() {
        activity = AppDriver.start();
        DialogShowEntry entry = new DialogShowEntry();
        // The arguments are number, date-time, interval seconds and round seconds.
        entry.setParameters("0912345678", "2031-01-15 09:05:00", "125", "600");
        entry.show(activity.getSupportFragmentManager(), "dialog_show_entry");
        // Idling commits the fragment transaction so that the dialog actually exists.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0912345678", text(dialog, R.id.edittext_show_phonenumber));
        assertEquals("2031-01-15 09:05:00", text(dialog, R.id.edittext_show_datetime));
        // 125 seconds is 2 minutes 5 seconds and is shown unpadded as "2:5", unlike the main
        // screen's 01:40; 600 seconds likewise becomes "10:0".
        assertEquals("2:5", text(dialog, R.id.edittext_show_timeinterval));
        assertEquals("10:0", text(dialog, R.id.edittext_show_eachroundduration));
    }
}
