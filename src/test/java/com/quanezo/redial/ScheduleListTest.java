/*
 * Drives the schedule list through its add, modify and browse forms, then checks the rows the list
 * shows, the values PublicParam.g_DBScheduleDial holds and the alarms the AlarmManager shadow
 * keeps. Each test begins with PublicParam reset, the default zone set to America/New_York and the
 * activity on the schedule list, and tearDown puts the zone back. Entries are tied to their alarms
 * through the request code stored with each row, so alarmOf reads the database first and then
 * searches the alarms. Helpers type into fields directly or press dialog buttons, idling the main
 * looper after each click so posted work has run before a check.
 */
package com.quanezo.redial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    private static final String FIRST = "2031-01-15 09:05:00";
    private static final String SECOND = "2031-01-16 10:00:00";
    private static final String THIRD = "2031-01-17 11:00:00";

    /**
     * The zone is read before setUp changes it, so tearDown can put back the JVM-wide default and
     * later tests are not left in another zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private MainActivity activity;

    @Before
    public void setUp() {
        AppDriver.resetPublicParam();
        // Any zone but GMT+8, the one the alarm used to be read in.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        activity = AppDriver.start();
        // Every test begins on the schedule list screen.
        AppDriver.menu(activity, R.id.menu_schedulelist);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    private List<ScheduledAlarm> alarms() {
        // Only the alarms still set, as the AlarmManager shadow holds them.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private ScheduledAlarm alarmOf(String dateTime) {
        // The request code stored with the entry ties it to its alarm's PendingIntent. It is
        // compared as text because the database returns a string, and null comes back when no
        // alarm carries that code.
        String requestCode = stored("requestcode", dateTime);
        for (ScheduledAlarm alarm : alarms()) {
            if (String.valueOf(shadowOf(alarm.operation).getRequestCode()).equals(requestCode)) {
                return alarm;
            }
        }
        return null;
    }

    private static long secondsOf(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Month is zero-based, seconds are set to 0 and the zone is the default set in setUp. The
        // current moment's milliseconds remain, which is why this result and the alarm's trigger
        // time are both compared in whole seconds.
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private AlertDialog dialog(String tag) {
        // Looks up the dialog fragment by the tag it was shown with and returns its AlertDialog,
        // so the buttons and views inside can be reached.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets anything posted by the OK handler run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return AppDriver.text(activity, id);
    }

    private static String stored(String column, String dateTime) {
        // Reads one column of the row whose dialdatetime equals the given value.
        return PublicParam.g_DBScheduleDial.QueryAStringValueFromDB(column, "dialdatetime", dateTime);
    }

    /** Adds an entry through the add form, its date and time put in as the dialogs put them. */
    private void add(String number, String dateTime) throws InterruptedException {
        AppDriver.click(activity, R.id.imageButton_addnewentry);
        type(R.id.edittext_addnewentry_phonenumber, number);
        // A value such as FIRST splits at the space: its first 10 characters are the date, and
        // from index 11 on comes the HH:mm:ss time.
        type(R.id.edittext_addnewentry_date, dateTime.substring(0, 10));
        type(R.id.edittext_addnewentry_time, dateTime.substring(11));
        AppDriver.click(activity, R.id.button_addnewentry_add);
        // The request code comes from the clock's milliseconds.
        Thread.sleep(2);
    }

    private List<String> listed() {
        // A frame lets the list lay out its rows. Only laid-out children are read, each as the
        // number, a space and the date and time.
        AppDriver.frame();
        ListView list = activity.findViewById(R.id.listview_entry);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.listview_entry_item_number)).getText() + " "
                    + ((TextView) row.findViewById(R.id.listview_entry_item_dialdatetime)).getText());
        }
        return rows;
    }

    private View row(String dateTime) {
        AppDriver.frame();
        ListView list = activity.findViewById(R.id.listview_entry);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row is matched by its shown date and time, which test 818 shows cannot be shared
            // by two entries.
            if (((TextView) row.findViewById(R.id.listview_entry_item_dialdatetime)).getText().toString().equals(dateTime)) {
                return row;
            }
        }
        throw new AssertionError(dateTime + " not listed");
    }

    private void open(String dateTime) {
        View row = row(dateTime);
        ListView list = activity.findViewById(R.id.listview_entry);
        int position = list.getPositionForView(row);
        // Clicks the item with its adapter position and id as a tap would, then idles so the
        // modify form appears.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addStoresTheEntryAndSetsItsAlarmAtTheShownValues() {
        AppDriver.click(activity, R.id.imageButton_addnewentry);
        assertTrue(AppDriver.shown(activity, R.id.linearlayout_addnewentry));
        type(R.id.edittext_addnewentry_phonenumber, "0912345678");
        AppDriver.click(activity, R.id.edittext_addnewentry_date);
        AlertDialog date = dialog("dialog_date");
        // The picker is found inside the dialog's view tree and set to FIRST's day, with January
        // as Calendar's 0.
        AppDriver.find(date.getWindow().getDecorView(), DatePicker.class).updateDate(2031, Calendar.JANUARY, 15);
        ok(date);
        AppDriver.click(activity, R.id.edittext_addnewentry_time);
        AlertDialog time = dialog("dialog_time");
        TimePicker picker = AppDriver.find(time.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(9);
        // 9 and 5 make FIRST's 09:05:00 once OK is pressed.
        picker.setCurrentMinute(5);
        ok(time);
        // The add form starts from 10:10 and 01:10, which are stored below as 610 and 70 seconds.
        assertEquals("10:10", text(R.id.texttview_addnewentry_redial_interval));
        assertEquals("01:10", text(R.id.textview_addnewentry_eachround_duration));
        AppDriver.click(activity, R.id.button_addnewentry_add);

        assertTrue(AppDriver.shown(activity, R.id.linearlayout_listentry));
        assertEquals(List.of("0912345678 " + FIRST), listed());
        assertEquals("610", stored("timeinterval", FIRST));
        assertEquals("70", stored("duration", FIRST));

        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarmOf(FIRST);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm fires at 09:05 in the test's default zone, to the second.
        assertEquals(secondsOf(2031, Calendar.JANUARY, 15, 9, 5), alarm.triggerAtTime / 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent is addressed to ScheduleDialReceiver and carries the entry's date and
        // time, number, interval and round length as strings.
        assertEquals(ScheduleDialReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(FIRST, fired.getStringExtra(PublicParam.MSG_DIALDATETIME));
        assertEquals("0912345678", fired.getStringExtra(PublicParam.MSG_NUMBER));
        assertEquals("610", fired.getStringExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND));
        assertEquals("70", fired.getStringExtra(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND));
    }

    @Test
    public void addWithMissingDataWarnsAndStoresNothing() throws InterruptedException {
        // FIRST's first 11 characters end with the space, so add types the date and an empty time.
        add("0912345678", FIRST.substring(0, 11));
        assertEquals(activity.getString(R.string.string_warnning_mandatorydata), ShadowToast.getTextOfLatestToast());
        // An empty number with a full date and time is refused as well, and neither attempt leaves
        // a row or an alarm.
        add("", FIRST);
        assertEquals(List.of(), listed());
        assertEquals(List.of(), alarms());
    }

    @Test
    public void addAtATakenDateTimeKeepsTheFirstEntryAndItsAlarmAlone() throws InterruptedException {
        add("0911111111", FIRST);
        add("0922222222", FIRST);
        // The second add at the same date and time stores nothing, and the first row, its number
        // and its single alarm stay as they were.
        assertEquals(List.of("0911111111 " + FIRST), listed());
        assertEquals(1, alarms().size());
        assertEquals("0911111111", shadowOf(alarmOf(FIRST).operation).getSavedIntent().getStringExtra(PublicParam.MSG_NUMBER));
    }

    @Test
    public void oldStyleTimeOutOfRangeShowsTheErrorToast() {
        AppDriver.click(activity, R.id.imageButton_addnewentry);
        // The new-picker switch is on after resetPublicParam, so this click turns to the old-style
        // HH and MM dialog, and the time label shows its input prompt.
        AppDriver.click(activity, R.id.switch_useNewTimePicker_if_on);
        assertEquals(activity.getString(R.string.string_pleaseinputtime), text(R.id.textview_addnewentry_time));
        String error = activity.getString(R.string.string_pleaseinputtime_error);
        // Hour 24, minute 60 and a non-numeric hour must each raise the error toast, while 7 and
        // 30 is accepted with no toast.
        for (String[] time : new String[][] {{"24", "00"}, {"7", "60"}, {"-", "00"}, {"7", "30"}}) {
            // The toast is cleared each round so one from an earlier case cannot satisfy the next
            // check.
            ShadowToast.reset();
            AppDriver.click(activity, R.id.edittext_addnewentry_time);
            AlertDialog dialog = dialog("dialog_time_old_style");
            ((EditText) dialog.findViewById(R.id.edittext_time_old_style_HH)).setText(time[0]);
            ((EditText) dialog.findViewById(R.id.edittext_time_old_style_MM)).setText(time[1]);
            ok(dialog);
            if (time[1].equals("30")) {
                assertNull(ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(error, ShadowToast.getTextOfLatestToast());
            }
        }
        // The accepted time is written with a zero-padded hour and seconds of 00.
        assertEquals("07:30:00", text(R.id.edittext_addnewentry_time));
    }

    @Test
    public void modifyMovesTheEntryAndItsAlarm() throws InterruptedException {
        add("0911111111", FIRST);
        add("0922222222", SECOND);
        // Taken before the change, to show that the moved entry keeps its request code.
        String requestCode = stored("requestcode", FIRST);
        ScheduledAlarm second = alarmOf(SECOND);

        open(FIRST);
        assertTrue(AppDriver.shown(activity, R.id.linearlayout_modifyentry));
        assertEquals("0911111111", text(R.id.edittext_modify_phonenumber));
        assertEquals("2031-01-15", text(R.id.edittext_modify_date));
        // The modify form splits the stored value back into date and time.
        assertEquals("09:05:00", text(R.id.edittext_modify_time));
        assertEquals("10:10", text(R.id.texttview_modify_redial_interval));
        type(R.id.edittext_modify_phonenumber, "0933333333");
        type(R.id.edittext_modify_time, "12:30:00");
        AppDriver.click(activity, R.id.button_modify);

        String moved = "2031-01-15 12:30:00";
        assertEquals(List.of("0933333333 " + moved, "0922222222 " + SECOND), listed());
        assertEquals(requestCode, stored("requestcode", moved));
        // There are still two alarms: with the same request code, the moved entry's alarm takes
        // the place of its old one, now at 12:30 with the new number, while SECOND's alarm is
        // untouched.
        assertEquals(2, alarms().size());
        assertEquals(secondsOf(2031, Calendar.JANUARY, 15, 12, 30), alarmOf(moved).triggerAtTime / 1000);
        assertEquals("0933333333", shadowOf(alarmOf(moved).operation).getSavedIntent().getStringExtra(PublicParam.MSG_NUMBER));
        assertEquals(second, alarmOf(SECOND));
    }

    @Test
    public void modifyToAnotherEntrysDateTimeWarnsAndCancelReturns() throws InterruptedException {
        add("0911111111", FIRST);
        add("0922222222", SECOND);
        ScheduledAlarm second = alarmOf(SECOND);
        open(FIRST);
        type(R.id.edittext_modify_phonenumber, "0933333333");
        type(R.id.edittext_modify_date, SECOND.substring(0, 10));
        type(R.id.edittext_modify_time, SECOND.substring(11));
        // Moving onto SECOND's date and time is refused with a warning; FIRST keeps its number and
        // neither alarm changes.
        AppDriver.click(activity, R.id.button_modify);
        assertEquals(activity.getString(R.string.string_warnning_redundantdatetime), ShadowToast.getTextOfLatestToast());
        assertEquals("0911111111", stored("number", FIRST));
        assertEquals(2, alarms().size());
        assertEquals(second, alarmOf(SECOND));
        assertEquals("0922222222", shadowOf(second.operation).getSavedIntent().getStringExtra(PublicParam.MSG_NUMBER));

        open(FIRST);
        // Cancel on the modify form goes back to the list and hides the form.
        AppDriver.click(activity, R.id.button_modify_cancel);
        assertTrue(AppDriver.shown(activity, R.id.linearlayout_listentry));
        assertFalse(AppDriver.shown(activity, R.id.linearlayout_modifyentry));
    }

    @Test
    public void selectAllClearAllAndDeleteChecked() throws InterruptedException {
        add("0911111111", FIRST);
        add("0922222222", SECOND);
        add("0933333333", THIRD);
        ScheduledAlarm second = alarmOf(SECOND);

        AppDriver.click(activity, R.id.imagebutton_browse_selectall);
        // Select all then clear all leaves nothing checked, so the delete that follows removes no
        // rows.
        AppDriver.click(activity, R.id.imagebutton_browse_clearall);
        AppDriver.click(activity, R.id.imagebutton_browse_delete);
        assertEquals(3, listed().size());

        row(FIRST).findViewById(R.id.listview_entry_item_checkbox).performClick();
        row(THIRD).findViewById(R.id.listview_entry_item_checkbox).performClick();
        // Only the two checked rows go, together with their alarms, and SECOND's alarm object is
        // the one still held.
        AppDriver.click(activity, R.id.imagebutton_browse_delete);
        assertEquals(List.of("0922222222 " + SECOND), listed());
        assertEquals(List.of(second), alarms());

        AppDriver.click(activity, R.id.imagebutton_browse_selectall);
        // Select all now covers the one remaining row, and delete leaves no rows and no alarms.
        AppDriver.click(activity, R.id.imagebutton_browse_delete);
        assertEquals(List.of(), listed());
        assertEquals(List.of(), alarms());
    }

    @Test
    public void contactPickedFromEitherFormFillsTheNumber() throws InterruptedException {
        AppDriver.installContacts();
        // The activity is started again after installContacts, so its screens are built with a
        // contacts app present.
        activity = AppDriver.start();
        AppDriver.menu(activity, R.id.menu_schedulelist);
        AppDriver.click(activity, R.id.imageButton_addnewentry);
        AppDriver.pickContact(activity, R.id.imageButton_addnewentry_contact, ContactsStandIn.CONTACT_WITH_PHONES);
        // The mobile number fills the add form's field, and waitFor runs the looper until it
        // arrives.
        AppDriver.waitFor(() -> text(R.id.edittext_addnewentry_phonenumber).equals("0912345678"));
        // add then types its own number, so the modify step below starts from a stored entry.
        add("0911111111", FIRST);

        open(FIRST);
        AppDriver.pickContact(activity, R.id.imageButton_modify_contact, ContactsStandIn.CONTACT_WITH_PHONES);
        // The modify form's contact button fills its own number field the same way.
        AppDriver.waitFor(() -> text(R.id.edittext_modify_phonenumber).equals("0912345678"));
    }
}
