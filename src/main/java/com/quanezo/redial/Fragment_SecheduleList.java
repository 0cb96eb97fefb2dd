/*
 * Runs a screen that lists scheduled calls from the schedule table and lets the user add, edit,
 * check and delete them, keeping one AlarmManager alarm per entry in step with its row. onCreate
 * opens the shared DBScheduleDial first, because onActivityCreated then runs Original_OnCreate,
 * which looks up both forms' views, fills the list through setTheAdapter and wires every listener.
 * Each handler that switches screens shows one of three layouts (list, add form, modify form) and
 * hides the other two. Results from the date and time dialogs, the contact picker and MsgHandler
 * are written into the fields of both forms. Shared state lives in PublicParam: the database
 * helper, the list cursor and adapter, the checked map keyed by dial date-time, the locale and the
 * two time picker flags.
 */
package com.quanezo.redial;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class Fragment_SecheduleList extends Fragment{

    ImageButton mImageButtonAddNewEntry;
    /**
     * Items of this list are rows of PublicParam.g_mCursor, and the bulk select, clear and delete
     * handlers read them by position.
     */
    ListView m_lv;
    ImageButton mImageButtonDelete;
    ImageButton mImageButtonSelectAll;
    ImageButton mImageButtonClearAll;
    /**
     * Views of the modify form. They mirror the add form below and are filled from the tapped row
     * in onItemClick.
     */
    Button mButtonModify;
    Button mButtonCancel_Modify;
    ImageButton mImageButtonContact_modify;
    ImageButton mImageButtonDeleteEntry;
    EditText mEditTextPhoneNumber_modify;
    EditText mEditTextDate_modify;
    EditText mEditTextTime_modify;
    SeekBar mSeekBarRedialInterval_modify;
    TextView mTextViewRedialInterval_modify;
    SeekBar mSeekBarEachRoundDuration_modify;
    TextView mTextViewEachRoundDuration_modify;
    Switch mSwitchToNewTimePickerIfOn_modify;

    ImageButton mImageButtonContact;
    EditText mEditTextPhoneNumber;
    SeekBar mSeekBarRedialInterval;
    TextView mTextViewRedialInterval;
    SeekBar mSeekBarEachRoundDuration;
    TextView mTextViewEachRoundDuration;
    EditText mEditTextDate;
    EditText mEditTextTime;
    Button mButtonAdd;
    Button mButtonCancel;
    Switch mSwitchToNewTimePickerIfOn;

    /**
     * Last date picked in the date dialog. Only its yyyy-MM-dd text is used after that.
     */
    Date mSelectedDate;
    /**
     * Refers to this fragment so the anonymous listeners can pass it to the dialogs as their
     * target, since inside a listener this would mean the listener.
     */
    Fragment_SecheduleList mCurrentFragmentSchedule;
    /**
     * Date and time joined by one space as yyyy-MM-dd HH:mm:ss. The lookups use it as the
     * dialdatetime key, and SetADateTimeToSystem parses this same text.
     */
    String strSelectedDateTime;
    MsgHandler mHandler;
    String strSelectedYYMMDD;
    String strSelectedHHMM;

    /**
     * Identify the entry open in the modify form. onItemClick sets both from the row and
     * InitToEmpty clears them. The UUID selects the row to update and the request code selects the
     * alarm.
     */
    String strUUIDFromDB;
    String strRequestCodeFromDB;

    /**
     * Add form totals in seconds, committed when a drag ends, plus the minute and second split
     * shown in its labels.
     */
    int iProgressRedialInterval = 0;
    int iProgressEachRoundDuration = 0;
    int iRedialIntervalMinute;
    int iRedialIntervalSecond;
    int iEachRoundDurationMinute;
    int iEachRoundDurationSecond;
    /**
     * Last picked hour and minute. InitToEmpty resets them to 0.
     */
    int iSelectedHH = 0;
    int iSelectedMM = 0;

    /**
     * Add form seconds as decimal strings, passed to the database and to the alarm extras. Only
     * onStopTrackingTouch, InitToEmpty and Original_OnCreate set them, so they do not change while
     * a bar is being dragged.
     */
    String strSaveToDbSecondsOfRedialInterval;
    String strSaveToDbSecondsOfEachRoundDuration;

    /**
     * Modify form counterparts of the add form fields above.
     */
    int iProgressRedialInterval_modify = 0;
    int iProgressEachRoundDuration_modify = 0;
    int iRedialIntervalMinute_modify;
    int iRedialIntervalSecond_modify;
    int iEachRoundDurationMinute_modify;
    int iEachRoundDurationSecond_modify;

    /**
     * Modify form seconds. onItemClick copies them from the tapped row and onStopTrackingTouch
     * replaces them, so an edited entry keeps its stored values unless the user drags a bar.
     */
    String strSaveToDbSecondsOfRedialInterval_modify;
    String strSaveToDbSecondsOfEachRoundDuration_modify;

    /**
     * Creates the shared helper only when none exists and stores its writable database in it.
     * Calls made while the helper exists change nothing. The activity is passed as both
     * constructor arguments.
     */
    public void openDatabase(Activity activity)
    {
        if(PublicParam.g_DBScheduleDial == null)
        {
            PublicParam.g_DBScheduleDial = new DBScheduleDial(activity, activity);
            SQLiteDatabase db = PublicParam.g_DBScheduleDial.getWritableDatabase();
            PublicParam.g_DBScheduleDial.setDB(db);
        }
    }

    /**
     * Clearing the reference after close lets the next openDatabase build a new helper instead of
     * reusing a closed one.
     */
    private void closeDatabase()
    {
        if(PublicParam.g_DBScheduleDial != null) {
            PublicParam.g_DBScheduleDial.close();
            PublicParam.g_DBScheduleDial = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, openDatabase rebuilds the helper only if the shared
        // reference was cleared while it was hidden.
        if (!hidden) {
            // 重新啟動時(回復visible)執行的動作
            openDatabase(this.getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here, before onActivityCreated, because Original_OnCreate calls setFrg and
        // setTheAdapter on the helper.
        openDatabase(this.getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_schedulelist,
                container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists, because Original_OnCreate finds its views through the
        // activity.
        Original_OnCreate();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void sendResultDateTimeOldStyle(String strResult)
    {

    }

    /**
     * Callback for a picked date. The same text goes into both forms' date fields because either
     * form may have opened the dialog.
     */
    public void sendResultDate(Date date)
    {
        this.mSelectedDate = date;
        // Zero padded year, month and day keep dialdatetime text in time order, which the list's
        // sort in setTheAdapter depends on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", PublicParam.loc);
        strSelectedYYMMDD = sdf.format(mSelectedDate);

        mEditTextDate.setText(strSelectedYYMMDD);
        mEditTextDate_modify.setText(strSelectedYYMMDD);
    }

    /**
     * Callback for a picked time. Seconds are fixed at 00, so hour 9 and minute 5 give 09:05:00,
     * the hh:mm:ss part that SetADateTimeToSystem splits on colons.
     */
    public void sendResultTimeHHMM(int HH, int MM)
    {
        iSelectedHH = HH;
        iSelectedMM = MM;
        strSelectedHHMM = String.format(PublicParam.loc, "%02d:%02d:00", HH, MM);
        mEditTextTime.setText(strSelectedHHMM);
        mEditTextTime_modify.setText(strSelectedHHMM);
    }

    /**
     * Resets both forms. setProgress refreshes the labels through onProgressChanged; the add
     * form's second counts saved to the database are set here to match its bars.
     */
    public void InitToEmpty()
    {
        strSelectedDateTime = "";
        mEditTextPhoneNumber.setText("");
        // By the listeners' mapping of progress times 10 plus a minimum, progress 60 means 600 +
        // SEEKBAR_TIMEINTERVAL_MIN seconds and progress 6 means 60 + SEEKBAR_EACHROUND_MIN
        // seconds.
        mSeekBarRedialInterval.setProgress(60);
        mSeekBarEachRoundDuration.setProgress(6);
        strSaveToDbSecondsOfRedialInterval = String.valueOf(mSeekBarRedialInterval.getProgress()*10 + PublicParam.SEEKBAR_TIMEINTERVAL_MIN);
        strSaveToDbSecondsOfEachRoundDuration = String.valueOf(mSeekBarEachRoundDuration.getProgress()*10 + PublicParam.SEEKBAR_EACHROUND_MIN);
        iSelectedHH = 0;
        iSelectedMM = 0;
        mEditTextDate.setText("");
        mEditTextTime.setText("");

        // Clearing these ends any modify session, so no later action stays tied to the row that
        // was open.
        strUUIDFromDB = "";
        strRequestCodeFromDB = "";

        // The modify form's saved second strings are not reset here. onItemClick sets them again
        // from the next row that is opened.
        mEditTextPhoneNumber_modify.setText("");
        mEditTextDate_modify.setText("");
        mEditTextTime_modify.setText("");
        mEditTextPhoneNumber_modify.setText("");
        mSeekBarRedialInterval_modify.setProgress(60);
        mSeekBarEachRoundDuration_modify.setProgress(6);
    }

    /**
     * The order of steps matters here. Views are looked up first. The locale is stored before any
     * format call. setFrg and setTheAdapter use the helper that onCreate opened.
     * mCurrentFragmentSchedule and mHandler are set before any listener can run. Because views are
     * found through the activity, each id must be unique in the activity's whole hierarchy.
     */
    public void Original_OnCreate() {
        mImageButtonAddNewEntry = getActivity().findViewById(R.id.imageButton_addnewentry);
        m_lv = getActivity().findViewById(R.id.listview_entry);

        mImageButtonDelete = getActivity().findViewById(R.id.imagebutton_browse_delete);
        mImageButtonSelectAll = getActivity().findViewById(R.id.imagebutton_browse_selectall);
        mImageButtonClearAll = getActivity().findViewById(R.id.imagebutton_browse_clearall);

        mButtonModify = getActivity().findViewById(R.id.button_modify);
        mButtonCancel_Modify = getActivity().findViewById(R.id.button_modify_cancel);
        mImageButtonContact_modify = getActivity().findViewById(R.id.imageButton_modify_contact);
        mEditTextPhoneNumber_modify = getActivity().findViewById(R.id.edittext_modify_phonenumber);
        mEditTextDate_modify = getActivity().findViewById(R.id.edittext_modify_date);
        mEditTextTime_modify = getActivity().findViewById(R.id.edittext_modify_time);
        mSeekBarRedialInterval_modify = getActivity().findViewById(R.id.seekBar_modify_redial_interval);
        mTextViewRedialInterval_modify = getActivity().findViewById(R.id.texttview_modify_redial_interval);
        mSeekBarEachRoundDuration_modify = getActivity().findViewById(R.id.seekBar_modify_eachround_duration);
        mTextViewEachRoundDuration_modify = getActivity().findViewById(R.id.textview_modify_eachround_duration);
        mSwitchToNewTimePickerIfOn_modify = getActivity().findViewById(R.id.switch_useNewTimePicker_if_on_modify);

        mImageButtonContact = getActivity().findViewById(R.id.imageButton_addnewentry_contact);
        mEditTextPhoneNumber = getActivity().findViewById(R.id.edittext_addnewentry_phonenumber);
        mSeekBarRedialInterval = getActivity().findViewById(R.id.seekBar_addnewentry_redial_interval);
        mTextViewRedialInterval = getActivity().findViewById(R.id.texttview_addnewentry_redial_interval);
        mSeekBarEachRoundDuration = getActivity().findViewById(R.id.seekBar_addnewentry_eachround_duration);
        mTextViewEachRoundDuration = getActivity().findViewById(R.id.textview_addnewentry_eachround_duration);
        mEditTextDate = getActivity().findViewById(R.id.edittext_addnewentry_date);
        mEditTextTime = getActivity().findViewById(R.id.edittext_addnewentry_time);
        mButtonAdd = getActivity().findViewById(R.id.button_addnewentry_add);
        mButtonCancel = getActivity().findViewById(R.id.button_addnewentry_cancel);
        mSwitchToNewTimePickerIfOn = getActivity().findViewById(R.id.switch_useNewTimePicker_if_on);

        // Stored in PublicParam, and every String.format and SimpleDateFormat call in this
        // fragment uses it.
        PublicParam.loc = Locale.getDefault();
        PublicParam.g_DBScheduleDial.setFrg(this);
        // Shows the add form's starting label from the layout's initial progress. For example, a
        // total of 610 seconds gives 610 / 60 = 10 and 610 % 60 = 10, shown as 10:10.
        iProgressRedialInterval = mSeekBarRedialInterval.getProgress()*10 + PublicParam.SEEKBAR_TIMEINTERVAL_MIN;
        iRedialIntervalMinute = (iProgressRedialInterval / 60);
        iRedialIntervalSecond = (iProgressRedialInterval % 60);
        String strTimeInterval = String.format(PublicParam.loc, "%02d:%02d", iRedialIntervalMinute, iRedialIntervalSecond);
        mTextViewRedialInterval.setText(strTimeInterval);
        strSaveToDbSecondsOfRedialInterval = String.valueOf(iProgressRedialInterval);

        iProgressEachRoundDuration = mSeekBarEachRoundDuration.getProgress()*10 + PublicParam.SEEKBAR_EACHROUND_MIN;
        iEachRoundDurationMinute = (iProgressEachRoundDuration / 60);
        iEachRoundDurationSecond = (iProgressEachRoundDuration % 60);
        String strEachRoundDuration = String.format(PublicParam.loc, "%02d:%02d", iEachRoundDurationMinute, iEachRoundDurationSecond);
        mTextViewEachRoundDuration.setText(strEachRoundDuration);
        strSaveToDbSecondsOfEachRoundDuration = String.valueOf(iProgressEachRoundDuration);

        // Fills the list before the listeners are attached, so the list handlers below always find
        // an adapter in PublicParam.
        setTheAdapter();

        mCurrentFragmentSchedule = this;

        // Create Message Handler
        // The handler can be used to let a Thread update UI after the Thread finishes it's work.
        mHandler = new MsgHandler(this);

        // Prepare a intent to let user select a contact
        final Intent pickContat = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Check if the intent can be resolved by the application, if not, disable the button to avoid crash.
        if(getActivity().getPackageManager().resolveActivity(pickContat, PackageManager.MATCH_DEFAULT_ONLY) == null)
        {
            // Without an app that handles ACTION_PICK on contacts, the add form's contact button
            // is disabled; the click handlers also catch ActivityNotFoundException. The request code
            // must match the case in onActivityResult.
            mImageButtonContact.setEnabled(false);
        }

        // Stores the modify form's picker choice in a PublicParam flag, which the time field's
        // click reads, and changes the time prompt text to match.
        mSwitchToNewTimePickerIfOn_modify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PublicParam.g_SP_SWITCH_USENEWTIMEPICKERIFON_MODIFY = true;
                    TextView tv = getActivity().findViewById(R.id.textview_modify_time);
                    tv.setText(getResources().getString(R.string.string_inputtime));
                }
                else
                {
                    PublicParam.g_SP_SWITCH_USENEWTIMEPICKERIFON_MODIFY = false;
                    TextView tv = getActivity().findViewById(R.id.textview_modify_time);
                    tv.setText(getResources().getString(R.string.string_pleaseinputtime));
                }
            }
        });

        // Uses the same PICK_CONTACT_REQUEST code as the add form's contact button, so the picked
        // number later fills the phone fields of both forms.
        mImageButtonContact_modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    // Invoke contact from the system with the intent I prepared.
                    startActivityForResult(pickContat, PublicParam.PICK_CONTACT_REQUEST);
                }
                catch (ActivityNotFoundException e)
                {
                }
            }
        });

        // Each tap shows a new date dialog with this fragment set as its target.
        mEditTextDate_modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                DialogDate dd = new DialogDate();
                dd.setTarget(mCurrentFragmentSchedule);
                dd.show(manager, "dialog_date");
            }
        });

        // The shared flag is read on every tap, so flipping the switch takes effect on the next
        // tap. The two dialog kinds are shown under different tags.
        mEditTextTime_modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(PublicParam.g_SP_SWITCH_USENEWTIMEPICKERIFON_MODIFY)
                {
                    FragmentManager manager = getFragmentManager();
                    DialogTime dt = new DialogTime();
                    dt.setTarget(mCurrentFragmentSchedule);
                    dt.show(manager, "dialog_time");
                }
                else
                {
                    FragmentManager manager = getFragmentManager();
                    DialogTimeOldStyle dt = new DialogTimeOldStyle();
                    dt.setTarget(mCurrentFragmentSchedule);
                    dt.show(manager, "dialog_time_old_style");
                }
            }
        });

        // The label follows the bar on every progress change, including setProgress calls from
        // InitToEmpty and onItemClick. The value saved to the database changes only when a drag
        // ends.
        mSeekBarRedialInterval_modify.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last computed total in seconds, passed from onProgressChanged to
            // onStopTrackingTouch.
            int progressRedialInterval;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Progress p maps to p*10 + SEEKBAR_TIMEINTERVAL_MIN seconds. A total of 95 gives
                // 95 / 60 = 1 and 95 % 60 = 35, shown as 01:35.
                progressRedialInterval = progresValue * 10 + PublicParam.SEEKBAR_TIMEINTERVAL_MIN;
                iRedialIntervalMinute_modify = (progressRedialInterval / 60);
                iRedialIntervalSecond_modify = (progressRedialInterval % 60);
                String strTimeInterval = String.format(PublicParam.loc, "%02d:%02d", iRedialIntervalMinute_modify
                        , iRedialIntervalSecond_modify);
                mTextViewRedialInterval_modify.setText(strTimeInterval);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commits the final value of the drag. This string is what modifyARecord and
                // SetADateTimeToSystem receive.
                iProgressRedialInterval_modify = progressRedialInterval;
                iRedialIntervalMinute_modify = (iProgressRedialInterval_modify / 60);
                iRedialIntervalSecond_modify = (iProgressRedialInterval_modify % 60);
                String strTimeInterval = String.format(PublicParam.loc, "%02d:%02d", iRedialIntervalMinute_modify
                        , iRedialIntervalSecond_modify);
                mTextViewRedialInterval_modify.setText(strTimeInterval);
                strSaveToDbSecondsOfRedialInterval_modify = String.valueOf(iProgressRedialInterval_modify);
            }
        });

        // Works like the redial interval bar, with SEEKBAR_EACHROUND_MIN as the base and the round
        // duration fields as the output.
        mSeekBarEachRoundDuration_modify.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressEachRoundDuration = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progressEachRoundDuration = progresValue * 10 + PublicParam.SEEKBAR_EACHROUND_MIN;
                iEachRoundDurationMinute_modify = (progressEachRoundDuration / 60);
                iEachRoundDurationSecond_modify = (progressEachRoundDuration % 60);
                String strEachRoundDuration = String.format(PublicParam.loc, "%02d:%02d", iEachRoundDurationMinute_modify
                        , iEachRoundDurationSecond_modify);
                mTextViewEachRoundDuration_modify.setText(strEachRoundDuration);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                iProgressEachRoundDuration_modify = progressEachRoundDuration;
                iEachRoundDurationMinute_modify = (iProgressEachRoundDuration_modify / 60);
                iEachRoundDurationSecond_modify = (iProgressEachRoundDuration_modify % 60);
                String strEachRoundDuration = String.format(PublicParam.loc, "%02d:%02d", iEachRoundDurationMinute_modify
                        , iEachRoundDurationSecond_modify);
                mTextViewEachRoundDuration_modify.setText(strEachRoundDuration);
                strSaveToDbSecondsOfEachRoundDuration_modify = String.valueOf(iProgressEachRoundDuration_modify);
            }
        });

        // Saves the open entry and moves its alarm. It updates the row by UUID, re-reads the
        // request code stored under the new date-time, and reschedules only when that code is the
        // opened row's own.
        mButtonModify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The date and time need at least 2 characters each and the number at least 1. If
                // any is shorter, the edit is dropped, both forms are reset and the list is shown
                // again.
                if(mEditTextDate_modify.length() < 2 ||
                        mEditTextTime_modify.length() < 2 ||
                        mEditTextPhoneNumber_modify.length() < 1)
                {
                    String strWarnning = getResources().getString(R.string.string_warnning_mandatorydata);
                    Toast toast_tips = Toast.makeText(getContext(), strWarnning, Toast.LENGTH_SHORT);
                    toast_tips.show();
                    InitToEmpty();

                    getActivity().findViewById(R.id.linearlayout_addnewentry).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.linearlayout_modifyentry).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.linearlayout_listentry).setVisibility(View.VISIBLE);
                    return;
                }


                // This date-time is the lookup key for the reads below. modifyARecord finds the
                // row by strUUIDFromDB, not by this text.
                strSelectedDateTime = mEditTextDate_modify.getText().toString() + " " + mEditTextTime_modify.getText().toString();
                // Arguments are number, date-time, round duration, redial interval and UUID.
                // Duration comes before interval here, as in addARecord.
                PublicParam.g_DBScheduleDial.modifyARecord(mEditTextPhoneNumber_modify.getText().toString(),
                        strSelectedDateTime,
                        strSaveToDbSecondsOfEachRoundDuration_modify,
                        strSaveToDbSecondsOfRedialInterval_modify,
                        strUUIDFromDB);
                // Re-queries so both the list and the lookups below see the update.
                RefreshTheListView();

                // Request code of the row now stored under the edited date-time, compared below
                // with the code of the row that was opened.
                String strSameRequestCode = QueryAStringValueFromDB("requestcode", "dialdatetime", strSelectedDateTime);

                String strOldPhoneNumber = "123";
                String strOldEachRoundDurationInSecond = "10";
                String strOldRedialIntervalInSecond = "10";
                // A null lookup result is reported to the user as a database error.
                if(strSameRequestCode == null)
                {
                    String strWarnning = getResources().getString(R.string.string_error_db);
                    Toast toast_tips = Toast.makeText(getContext(), strWarnning, Toast.LENGTH_SHORT);
                    toast_tips.show();
                }
                else
                {
                    // Read after the update, so these hold the row's current values. They only
                    // fill the intent extras, which play no part in which alarm gets cancelled.
                    strOldPhoneNumber = QueryAStringValueFromDB("number", "dialdatetime", strSelectedDateTime);
                    strOldEachRoundDurationInSecond = QueryAStringValueFromDB("duration", "dialdatetime", strSelectedDateTime);
                    strOldRedialIntervalInSecond = QueryAStringValueFromDB("timeinterval", "dialdatetime", strSelectedDateTime);
                }

                // A different request code means another entry holds this date-time and the
                // entry was left unchanged, so neither entry's alarm is touched; nor is any after
                // the database error above.
                if (strSameRequestCode != null && strSameRequestCode.equals(strRequestCodeFromDB)) {
                    // The old alarm is cancelled under the row's own request code. A new alarm is
                    // then set under that same code with the new time, number and durations.
                    RemoveADateTimeFromSystem(strOldPhoneNumber,
                            strSelectedDateTime,
                            strOldEachRoundDurationInSecond,
                            strOldRedialIntervalInSecond,
                            strSameRequestCode);

                    SetADateTimeToSystem(mEditTextPhoneNumber_modify.getText().toString(),
                            strSelectedDateTime,
                            strSaveToDbSecondsOfEachRoundDuration_modify,
                            strSaveToDbSecondsOfRedialInterval_modify,
                            strSameRequestCode);
                }

                // Both forms are cleared and the list is shown, whether or not the alarm was
                // rescheduled.
                InitToEmpty();

                getActivity().findViewById(R.id.linearlayout_addnewentry).setVisibility(View.GONE);
                getActivity().findViewById(R.id.linearlayout_modifyentry).setVisibility(View.GONE);
                getActivity().findViewById(R.id.linearlayout_listentry).setVisibility(View.VISIBLE);
            }
        });

        // Discards the edit. Nothing is written and no alarm changes.
        mButtonCancel_Modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitToEmpty();

                getActivity().findViewById(R.id.linearlayout_addnewentry).setVisibility(View.GONE);
                getActivity().findViewById(R.id.linearlayout_modifyentry).setVisibility(View.GONE);
                getActivity().findViewById(R.id.linearlayout_listentry).setVisibility(View.VISIBLE);
            }
        });

        // Add form counterpart of the modify switch. The two forms keep separate flags in
        // PublicParam.
        mSwitchToNewTimePickerIfOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PublicParam.g_SP_SWITCH_USENEWTIMEPICKERIFON = true;
                    TextView tv = getActivity().findViewById(R.id.textview_addnewentry_time);
                    tv.setText(getResources().getString(R.string.string_inputtime));
                }
                else
                {
                    PublicParam.g_SP_SWITCH_USENEWTIMEPICKERIFON = false;
                    TextView tv = getActivity().findViewById(R.id.textview_addnewentry_time);
                    tv.setText(getResources().getString(R.string.string_pleaseinputtime));
                }
            }
        });

        // Stores a new entry and schedules its alarm. The request code comes from the clock, and
        // the alarm is set only if the table kept the row under that code.
        mButtonAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same mandatory field check as the modify button. A failed check also resets both
                // forms and returns to the list.
                if(mEditTextDate.length() < 2 ||
                        mEditTextTime.length() < 2 ||
                        mEditTextPhoneNumber.length() < 1)
                {
                    String strWarnning = getResources().getString(R.string.string_warnning_mandatorydata);
                    Toast toast_tips = Toast.makeText(getContext(), strWarnning, Toast.LENGTH_SHORT);
                    toast_tips.show();
                    InitToEmpty();

                    getActivity().findViewById(R.id.linearlayout_addnewentry).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.linearlayout_modifyentry).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.linearlayout_listentry).setVisibility(View.VISIBLE);
                    return;
                }

                strSelectedDateTime = mEditTextDate.getText().toString() + " " + mEditTextTime.getText().toString();
                // The request code is the epoch milliseconds modulo
                // FOR_GET_RANDOMNUMBER_FROM_UNIXTIME, so adds whose times differ by a multiple of
                // the divisor, the same millisecond included, get equal codes. The int cast keeps
                // the remainder unchanged only while the divisor is at most 2^31.
                long UnixTime = (System.currentTimeMillis()) % PublicParam.FOR_GET_RANDOMNUMBER_FROM_UNIXTIME;
                int RandomCode = (int) UnixTime;
                String strRequestCode = String.valueOf(RandomCode);
                // The fifth argument is null. The request code is stored with the row so that
                // later edits and deletes can rebuild the matching PendingIntent.
                PublicParam.g_DBScheduleDial.addARecord(mEditTextPhoneNumber.getText().toString(),
                        strSelectedDateTime,
                        strSaveToDbSecondsOfEachRoundDuration,
                        strSaveToDbSecondsOfRedialInterval,
                        null,
                        strRequestCode);
                RefreshTheListView();
                // A date-time that another entry holds is not stored, so it gets no alarm either.
                if (strRequestCode.equals(QueryAStringValueFromDB("requestcode", "dialdatetime", strSelectedDateTime))) {
                    // The alarm gets the same strings that were just stored, so a later cancel
                    // under this code, built from the row, matches it.
                    SetADateTimeToSystem(mEditTextPhoneNumber.getText().toString(),
                            strSelectedDateTime,
                            strSaveToDbSecondsOfEachRoundDuration,
                            strSaveToDbSecondsOfRedialInterval,
                            strRequestCode);
                }

                InitToEmpty();

                getActivity().findViewById(R.id.linearlayout_addnewentry).setVisibility(View.GONE);
                getActivity().findViewById(R.id.linearlayout_modifyentry).setVisibility(View.GONE);
                getActivity().findViewById(R.id.linearlayout_listentry).setVisibility(View.VISIBLE);
            }
        });

        // Discards the new entry. Nothing is stored and no alarm is set.
        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitToEmpty();

                getActivity().findViewById(R.id.linearlayout_addnewentry).setVisibility(View.GONE);
                getActivity().findViewById(R.id.linearlayout_modifyentry).setVisibility(View.GONE);
                getActivity().findViewById(R.id.linearlayout_listentry).setVisibility(View.VISIBLE);
            }
        });

        mImageButtonContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    // Invoke contact from the system with the intent I prepared.
                    startActivityForResult(pickContat, PublicParam.PICK_CONTACT_REQUEST);
                }
                catch (ActivityNotFoundException e)
                {
                }
            }
        });

        // Resets both forms before showing the add form, so values left from an earlier edit do
        // not appear in it.
        mImageButtonAddNewEntry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    InitToEmpty();

                    getActivity().findViewById(R.id.linearlayout_listentry).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.linearlayout_modifyentry).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.linearlayout_addnewentry).setVisibility(View.VISIBLE);
                }
                catch (ActivityNotFoundException e)
                {
                }
            }
        });

        mEditTextDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                DialogDate dd = new DialogDate();
                dd.setTarget(mCurrentFragmentSchedule);
                dd.show(manager, "dialog_date");
            }
        });

        // Picks the dialog the same way as the modify form's time field, but reads the add form's
        // own flag.
        mEditTextTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(PublicParam.g_SP_SWITCH_USENEWTIMEPICKERIFON)
                {
                    FragmentManager manager = getFragmentManager();
                    DialogTime dt = new DialogTime();
                    dt.setTarget(mCurrentFragmentSchedule);
                    dt.show(manager, "dialog_time");
                }
                else
                {
                    FragmentManager manager = getFragmentManager();
                    DialogTimeOldStyle dt = new DialogTimeOldStyle();
                    dt.setTarget(mCurrentFragmentSchedule);
                    dt.show(manager, "dialog_time_old_style");
                }
            }
        });

        // Same mapping as the modify bars, feeding the add form's fields. The starting label set
        // in Original_OnCreate uses the same formula.
        mSeekBarRedialInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progressRedialInterval;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progressRedialInterval = progresValue*10 + PublicParam.SEEKBAR_TIMEINTERVAL_MIN;
                iRedialIntervalMinute = (progressRedialInterval / 60);
                iRedialIntervalSecond = (progressRedialInterval % 60);
                String strTimeInterval = String.format(PublicParam.loc, "%02d:%02d", iRedialIntervalMinute
                                                                                  , iRedialIntervalSecond);
                mTextViewRedialInterval.setText(strTimeInterval);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a finished drag updates strSaveToDbSecondsOfRedialInterval. After
                // setProgress calls, the saved value comes from InitToEmpty recomputing it.
                iProgressRedialInterval = progressRedialInterval;
                iRedialIntervalMinute = (iProgressRedialInterval / 60);
                iRedialIntervalSecond = (iProgressRedialInterval % 60);
                String strTimeInterval = String.format(PublicParam.loc, "%02d:%02d", iRedialIntervalMinute
                                                                                  , iRedialIntervalSecond);
                mTextViewRedialInterval.setText(strTimeInterval);
                strSaveToDbSecondsOfRedialInterval = String.valueOf(iProgressRedialInterval);
            }
        });

        // Round duration counterpart, based on SEEKBAR_EACHROUND_MIN.
        mSeekBarEachRoundDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progressEachRoundDuration = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progressEachRoundDuration = progresValue*10 + PublicParam.SEEKBAR_EACHROUND_MIN;
                iEachRoundDurationMinute = (progressEachRoundDuration / 60);
                iEachRoundDurationSecond = (progressEachRoundDuration % 60);
                String strEachRoundDuration = String.format(PublicParam.loc, "%02d:%02d", iEachRoundDurationMinute
                        , iEachRoundDurationSecond);
                mTextViewEachRoundDuration.setText(strEachRoundDuration);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                iProgressEachRoundDuration = progressEachRoundDuration;
                iEachRoundDurationMinute = (iProgressEachRoundDuration / 60);
                iEachRoundDurationSecond = (iProgressEachRoundDuration % 60);
                String strEachRoundDuration = String.format(PublicParam.loc, "%02d:%02d", iEachRoundDurationMinute
                        , iEachRoundDurationSecond);
                mTextViewEachRoundDuration.setText(strEachRoundDuration);
                strSaveToDbSecondsOfEachRoundDuration = String.valueOf(iProgressEachRoundDuration);
            }
        });

        // Tapping a row opens it for editing instead of checking it. The row is fetched by its
        // displayed date-time, and its values fill the modify form.
        m_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                // The displayed text is the lookup key, so it must match the stored dialdatetime
                // exactly.
                TextView tv = v.findViewById(R.id.listview_entry_item_dialdatetime);
                String strTheSelectedDialDateTime = tv.getText().toString();
                SQLiteDatabase db = PublicParam.g_DBScheduleDial.getWritableDatabase();
                String strQuery = "select * from schedule where dialdatetime=?";
                // select * returns columns in the table's own order. The code below reads 1 as
                // number, 2 as dialdatetime, 3 as round duration, 4 as redial interval, 5 as the
                // UUID and 6 as the request code.
                Cursor cursor = db.rawQuery(strQuery, new String[] {strTheSelectedDialDateTime});

                if (cursor != null)
                {
                    // Clears the list's check state for the tapped position, so a tap never leaves
                    // the row marked.
                    m_lv.setItemChecked(position, false);

                    // Move to the first element
                    cursor.moveToFirst();
                    String strNumber = cursor.getString(1);
                    String strDialDateTime = cursor.getString(2);
                    String strEachRoundDuration = cursor.getString(3);
                    String strRedialInterval = cursor.getString(4);
                    strUUIDFromDB = cursor.getString(5);
                    strRequestCodeFromDB = cursor.getString(6);
                    // Closed once the values are copied out. Nothing later reads this cursor.
                    cursor.close();

                    // Splits yyyy-MM-dd HH:mm:ss at the space into the date and time fields.
                    StringTokenizer tokens = new StringTokenizer(strDialDateTime, " ");
                    String yyyymmdd = tokens.nextToken();
                    String hhmmss = tokens.nextToken();

                    mEditTextPhoneNumber_modify.setText(strNumber);
                    mEditTextDate_modify.setText(yyyymmdd);
                    mEditTextTime_modify.setText(hhmmss);

                    // The stored seconds become the value to save, so an untouched bar keeps the
                    // exact stored number even if it is not a multiple of 10.
                    strSaveToDbSecondsOfRedialInterval_modify = strRedialInterval;

                    int iTotalSecond = Integer.parseInt((strSaveToDbSecondsOfRedialInterval_modify));
                    int iMinute = iTotalSecond / 60;
                    int iSecond = iTotalSecond % 60;
                    String strTimeInterval = String.format(PublicParam.loc, "%02d:%02d", iMinute, iSecond);
                    mTextViewRedialInterval_modify.setText(strTimeInterval);
                    // This inverts the seekbar mapping, e.g. 70 seconds gives progress 6. Integer
                    // division drops any remainder under 10 seconds.
                    mSeekBarRedialInterval_modify.setProgress((iTotalSecond - PublicParam.SEEKBAR_TIMEINTERVAL_MIN) / 10);

                    strSaveToDbSecondsOfEachRoundDuration_modify = strEachRoundDuration;

                    iTotalSecond = Integer.parseInt((strSaveToDbSecondsOfEachRoundDuration_modify));
                    iMinute = iTotalSecond / 60;
                    iSecond = iTotalSecond % 60;
                    strTimeInterval = String.format(PublicParam.loc, "%02d:%02d", iMinute, iSecond);
                    mTextViewEachRoundDuration_modify.setText(strTimeInterval);
                    // As with the redial bar, a changed progress makes onProgressChanged redraw
                    // the label from the bar. The label then differs from the stored seconds only
                    // when those are off the 10 second steps. The saved string keeps the stored
                    // value either way.
                    mSeekBarEachRoundDuration_modify.setProgress((iTotalSecond - PublicParam.SEEKBAR_EACHROUND_MIN) / 10);

                    // Shows only the modify form.
                    getActivity().findViewById(R.id.linearlayout_addnewentry).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.linearlayout_modifyentry).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.linearlayout_listentry).setVisibility(View.GONE);
                }
            }
        });

        // Unchecks every row, both in the ListView's check state and in g_isCheckedMap, which is
        // keyed by each row's dial date-time.
        mImageButtonClearAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // Uncheck every item in the ListView.
                    for (int i = 0; i < m_lv.getCount(); i++) {
                        m_lv.setItemChecked(i, false);
                        // Each item is the list cursor moved to that position. Index 2 is
                        // dialdatetime in the projection of setTheAdapter.
                        Cursor walker = (Cursor) (m_lv.getItemAtPosition(i));
                        String strDialDateTime = walker.getString(2);
                        PublicParam.g_isCheckedMap.put(strDialDateTime, false);
                    }
                    // Redraws the rows after the map has changed.
                    PublicParam.g_Adapter.notifyDataSetChanged();
                }
                catch (ActivityNotFoundException e)
                {
                }


            }
        });

        // Marks every row true in g_isCheckedMap, which is the map the delete button reads.
        mImageButtonSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Check every item in the ListView.
                    for (int i = 0; i < m_lv.getCount(); i++) {
                        m_lv.setItemChecked(i, true);
                        Cursor walker = (Cursor) (m_lv.getItemAtPosition(i));
                        String strSelectedDialDateTime = walker.getString(2);
                        PublicParam.g_isCheckedMap.put(strSelectedDialDateTime, true);
                    }
                    PublicParam.g_Adapter.notifyDataSetChanged();
                }
                catch (ActivityNotFoundException e)
                {

                }
            }
        });

        // Deletes each row whose date-time is marked true in g_isCheckedMap, after cancelling its
        // alarm. Rows missing from the map or marked false stay.
        mImageButtonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RefreshTheListView runs only after the loop, so iTotal and every position come
                // from one query.
                int iTotal = m_lv.getCount();
                for(int i=0; i<iTotal; i++)
                {
                    Cursor walker = (Cursor)(m_lv.getItemAtPosition(i));
                    String strWalkerDialDateTime = walker.getString(2);

                    if(PublicParam.g_isCheckedMap.containsKey(strWalkerDialDateTime))
                    {
                        if (PublicParam.g_isCheckedMap.get(strWalkerDialDateTime))
                        {
                            // The request code is read from the table to rebuild the matching
                            // PendingIntent. If the lookup gives null, an error is shown and that
                            // row and its map key stay.
                            String strRequestCode = QueryAStringValueFromDB
                                                    ("requestcode", "dialdatetime", strWalkerDialDateTime);

                            if(strRequestCode == null)
                            {
                                String strWarnning = getResources().getString(R.string.string_error_db);
                                Toast toast_tips = Toast.makeText(getContext(), strWarnning, Toast.LENGTH_SHORT);
                                toast_tips.show();
                            }
                            else
                            {
                                String strEditTextPhoneNumber = QueryAStringValueFromDB("number", "dialdatetime", strWalkerDialDateTime);
                                String strEachRoundDurationInSecond = QueryAStringValueFromDB("duration", "dialdatetime", strWalkerDialDateTime);
                                String strRedialIntervalInSecond = QueryAStringValueFromDB("timeinterval", "dialdatetime", strWalkerDialDateTime);

                                // Cancelled before the row is deleted, because the values passed
                                // here are read from that row.
                                RemoveADateTimeFromSystem(strEditTextPhoneNumber,
                                                            strWalkerDialDateTime,
                                                            strEachRoundDurationInSecond,
                                                            strRedialIntervalInSecond,
                                                            strRequestCode);
                                // Deletes by date-time, then drops the key so the map no longer
                                // marks this date-time.
                                DeleteARecord(strWalkerDialDateTime);
                                PublicParam.g_isCheckedMap.remove(strWalkerDialDateTime);
                            }
                        }
                    }

                    PublicParam.g_Adapter.notifyDataSetChanged();
                }
                PublicParam.g_Adapter.notifyDataSetChanged();
                // Re-queries so the deleted rows disappear from the list.
                RefreshTheListView();
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch(reqCode) {
            case PublicParam.PICK_CONTACT_REQUEST:
                // The contact pick started from either form.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Start a thread to read contact's information according to the content
                    // data get from the Contact informations.
                    // Thread_ContactQuery can run Simultaneously.
                    Thread_ContactQuery ThreadContactQuery = new Thread_ContactQuery(getActivity());
                    // Each result gets its own thread, given the activity, the picked Intent and
                    // this fragment before it starts.
                    Thread thread = new Thread(ThreadContactQuery);
                    // Pass the Intent (data contain the content data) to the thread for
                    // database query. Because we use Simultaneously, the intent must be
                    // passed & kept before thread.start() because the intent data would be
                    // new data after another contact was selected.
                    ThreadContactQuery.SetIntentData(data);
                    ThreadContactQuery.SetFragment(this);
                    thread.start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to the shared helper. Callers here treat a null result as meaning no matching row.
     */
    public String QueryAStringValueFromDB(String strTargetColumnName, String strColumnName, String strColumnValue)
    {
        return PublicParam.g_DBScheduleDial.QueryAStringValueFromDB(strTargetColumnName, strColumnName, strColumnValue);
    }

    /**
     * Every row with this dialdatetime is deleted. Alarms are not touched here, so callers cancel
     * them first.
     */
    public void DeleteARecord(String strDialDateTimeToRemove)
    {
        SQLiteDatabase db = PublicParam.g_DBScheduleDial.getWritableDatabase();
        db.delete("schedule", "dialdatetime=?", new String[] {strDialDateTimeToRemove});
    }

    /**
     * Records a row's check state in g_isCheckedMap and redraws the list. Each of the three
     * branches stores IsChecked, so absent, false and true entries all end up with the same result
     * as a single put.
     */
    public void AnItemGotClicked(String strDialDateTime, boolean IsChecked)
    {
        if(PublicParam.g_isCheckedMap.get(strDialDateTime) == null)
        {
            PublicParam.g_isCheckedMap.put(strDialDateTime, IsChecked);
        }
        else if(PublicParam.g_isCheckedMap.get(strDialDateTime) == false)
        {
            PublicParam.g_isCheckedMap.put(strDialDateTime, IsChecked);
        }
        else {
            PublicParam.g_isCheckedMap.put(strDialDateTime, IsChecked);
        }
        PublicParam.g_Adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new adapter over a fresh query instead of re-querying the old cursor.
     */
    public void RefreshTheListView()
    {
        setTheAdapter();
    }

    /**
     * Rows are sorted by dialdatetime as text. Because dates and times are zero padded as
     * yyyy-MM-dd HH:mm:ss, text order matches time order, so month 09 sorts before month 10.
     */
    private void setTheAdapter() {

        SQLiteDatabase db = PublicParam.g_DBScheduleDial.getWritableDatabase();

        // The list's earlier cursor is done with once the new adapter takes its place below.
        if (PublicParam.g_mCursor != null) {
            PublicParam.g_mCursor.close();
        }
        // The projection order fixes the indexes other handlers read from list items. Index 2,
        // dialdatetime, is the key for the checked map and the lookups.
        PublicParam.g_mCursor = db.query("schedule",
                new String[] {"_id",
                                "number",
                                "dialdatetime",
                                "timeinterval",
                                "duration",
                                "requestcode"
                             }
                , null, null, null, null,
                "dialdatetime COLLATE NOCASE", null);


        if (PublicParam.g_mCursor != null) {
            PublicParam.g_mCursor.moveToFirst();
        }



        // A new adapter is made on every refresh and kept in PublicParam, where the select, clear,
        // delete and check handlers call notifyDataSetChanged on it.
        PublicParam.g_Adapter = new DBAdapter(getActivity(), PublicParam.g_mCursor, 0, this);
        m_lv.setAdapter(PublicParam.g_Adapter);
        // Multiple choice mode lets the list keep a check state for each position, which
        // setItemChecked sets.
        m_lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        if (m_lv != null && PublicParam.g_Adapter != null) {
            m_lv.setAdapter(PublicParam.g_Adapter);
        } else {
            m_lv = null;
        }

    }

    /**
     * Parses strDateTime as yyyy-MM-dd HH:mm:ss into a Calendar in the device's default time zone.
     * It then sets a one-shot RTC_WAKEUP alarm whose broadcast goes to ScheduleDialReceiver, with
     * the entry's values as string extras. A missing part makes nextToken throw
     * NoSuchElementException, and a non-numeric part or request code throws NumberFormatException.
     */
    public void SetADateTimeToSystem(String strEditTextPhoneNumber,
                                     String strDateTime,
                                     String strEachRoundDurationInSecond,
                                     String strRedialIntervalInSecond,
                                     String strRequestCode)
    {
        Calendar calendar = Calendar.getInstance();
        int iRequestCode = Integer.parseInt(strRequestCode);
        // Starting from the current time leaves MILLISECOND at its current value, because only
        // year through second are set below. The alarm can therefore fall up to 999 ms after the
        // given second.
        calendar.setTimeInMillis(System.currentTimeMillis());
        StringTokenizer tokens = new StringTokenizer(strDateTime, " ");
        String yyyymmdd = tokens.nextToken();
        String hhmmss = tokens.nextToken();
        StringTokenizer tokenForYYYYMMDD = new StringTokenizer(yyyymmdd, "-");
        String strYYYY = tokenForYYYYMMDD.nextToken();
        String strMM = tokenForYYYYMMDD.nextToken();
        String strDD = tokenForYYYYMMDD.nextToken();

        int Year = Integer.valueOf(strYYYY);
        int Month_real = Integer.valueOf(strMM);
        int Day_Of_Month = Integer.valueOf(strDD);

        /* For good result, when set the time to the calendar, the month
            int value must minus 1.

           Calendar.APRIL (the value is 3);
           Calendar.MAY (the value is 4);
        */

        int Month = Month_real - 1;

        // A time of 09:05:00 gives hour 9, minute 5 and second 0.
        StringTokenizer tokenForHHMMSS = new StringTokenizer(hhmmss, ":");
        String strHour = tokenForHHMMSS.nextToken();
        String strMinute = tokenForHHMMSS.nextToken();
        String strSS = tokenForHHMMSS.nextToken();

        int Hour_Of_Day = Integer.valueOf(strHour);
        int Minute = Integer.valueOf(strMinute);
        int Second = Integer.valueOf(strSS);

        //If the calendar was not set, the calender.set() would get the value from
        //System's current Date. So when we want to pass  a extract datetime
        //to the calendar, here is the calendars for date and so on.
        calendar.set(Calendar.YEAR, Year);
        calendar.set(Calendar.MONTH, Month);
        calendar.set(Calendar.DAY_OF_MONTH, Day_Of_Month);
        calendar.set(Calendar.HOUR_OF_DAY, Hour_Of_Day);
        calendar.set(Calendar.MINUTE, Minute);
        calendar.set(Calendar.SECOND, Second);

        //new Intent for alarmmanager to trigger the receiver & service
        Intent myIntent = new Intent(getActivity(), ScheduleDialReceiver.class);
        // All extras are strings, including the request code, the same form in which the database
        // holds them.
        myIntent.putExtra(PublicParam.MSG_DIALDATETIME, strDateTime);
        myIntent.putExtra(PublicParam.MSG_NUMBER, strEditTextPhoneNumber);
        myIntent.putExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND, strRedialIntervalInSecond);
        myIntent.putExtra(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND, strEachRoundDurationInSecond);
        myIntent.putExtra(PublicParam.MSG_REQUESTCODE, strRequestCode);

        // Every alarm here uses the same receiver Intent, and PendingIntent matching ignores
        // extras, so iRequestCode alone tells entries apart. FLAG_ONE_SHOT makes the PendingIntent
        // usable for one send.
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), iRequestCode, myIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        // A trigger time that has already passed fires right away. On newer Android versions,
        // set() lets the system deliver the alarm somewhat later than asked.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    /**
     * Cancels the alarm that SetADateTimeToSystem registered with the same request code. The
     * extras here do not affect which alarm matches. The PendingIntent is cancelled too, so that a
     * later SetADateTimeToSystem under this code gets a new one with its own extras.
     */
    public void RemoveADateTimeFromSystem(String     strEditTextPhoneNumber,
                                          String     strDateTime,
                                          String     strEachRoundDurationInSecond,
                                          String     strRedialIntervalInSecond,
                                          String     strRequestCode)
    {
        // Must be the code the alarm was set with, as read from the entry's row.
        int iRequestCode = Integer.parseInt(strRequestCode);

        //new Intent for alarmmanager to trigger the receiver & service
        Intent myIntent = new Intent(getActivity(), ScheduleDialReceiver.class);
        myIntent.putExtra(PublicParam.MSG_DIALDATETIME, strDateTime);
        myIntent.putExtra(PublicParam.MSG_NUMBER, strEditTextPhoneNumber);
        myIntent.putExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND, strRedialIntervalInSecond);
        myIntent.putExtra(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND, strEachRoundDurationInSecond);
        myIntent.putExtra(PublicParam.MSG_REQUESTCODE, strRequestCode);

        // Built like the one in SetADateTimeToSystem, with the same receiver and request code, so
        // it matches the registered alarm.
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), iRequestCode, myIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }

    /**
     * The class is static and keeps the fragment in a field, so it holds no implicit outer
     * reference. Original_OnCreate creates it on the main thread with no Looper argument, so
     * handleMessage runs on that thread and can update views.
     */
    static class MsgHandler extends Handler {

        Fragment_SecheduleList m_fragment;

        MsgHandler(Fragment_SecheduleList frag)
        {
            m_fragment = frag;
        }


        @Override
        public void handleMessage(Message msg) {



            // msg.what selects the case and unknown codes are ignored. Only GOT_PHONE_NUMBER reads
            // data, under the bundle key Key_CONTENT.
            switch (msg.what) {
                case PublicParam.GOT_PHONE_NUMBER:
                    // Get Phone Number in strGotPhoneNumber.
                    String strGotPhoneNumber = msg.getData().getString("Key_CONTENT");
                    // The number goes into both phone fields, because the pick may have come from
                    // either form.
                    m_fragment.mEditTextPhoneNumber.setText(strGotPhoneNumber);
                    m_fragment.mEditTextPhoneNumber_modify.setText(strGotPhoneNumber);
                    break;
                // These two codes only show warnings and change no data.
                case PublicParam.DB_ERROR_DATETIME_REDUNDANT:
                    String strWarnning = m_fragment.getResources().getString(R.string.string_warnning_redundantdatetime);
                    Toast toast_tips = Toast.makeText(m_fragment.getContext(), strWarnning, Toast.LENGTH_SHORT);
                    toast_tips.show();
                    break;
                case PublicParam.DIALOG_ERROR_TIME_FORMAT:
                    String strWarnningTime = m_fragment.getActivity().getString(R.string.string_pleaseinputtime_error);
                    Toast toast_tipsTime = Toast.makeText(m_fragment.getActivity(), strWarnningTime, Toast.LENGTH_SHORT);
                    toast_tipsTime.show();
                    break;
                default:
                    break;
            }
        }
    }
}
