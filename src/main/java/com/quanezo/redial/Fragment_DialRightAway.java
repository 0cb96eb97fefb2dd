/*
 * Runs an automatic redial loop: from a phone number, a per-round call length and a wait between
 * rounds, it places a call, shows a draggable overlay counting down the round, ends the call when
 * the round timer finishes, then counts down the wait on four digit fields and dials again. Setup
 * is split: CreateThreadForInit starts a Thread_Init runnable on a new thread, and MsgHandler's
 * INIT_FRAGMENTDIALRIGHTAWAY case runs Original_OnCreate, which wires the widgets. MyPhoneListener
 * joins call states to the timers. On OFFHOOK for a call this fragment placed, it starts the round
 * timer and overlay. On IDLE after such a call, it removes them and starts the interval timer,
 * whose onFinish calls StartATask again. Launch source, button mode, the usage lock and the saved
 * settings are static fields of PublicParam shared with the rest of the app, and StopATask resets
 * them and cancels both timers and the task.
 */
package com.quanezo.redial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Holds the redial loop's state and the two CountDownTimers that alternate between a live call and
 * the wait before the next dial.
 */
public class Fragment_DialRightAway extends Fragment {
    ImageButton mImageButtonContact;
    ImageButton mImageButtonStartInstantRedial;
    EditText mEditTextPhoneNumber;
    SeekBar mSeekBarRedialInterval;
    SeekBar mSeekBarEachRoundDuration;
    TextView mTextViewRedialInterval;
    TextView mTextViewEachRoundDuration;
    /**
     * Committed interval in seconds, equal to seekbar progress times 10 plus
     * SEEKBAR_TIMEINTERVAL_MIN; it only changes when a drag ends or an intent launch sets it.
     */
    int iProgressRedialInterval=0;
    /**
     * Committed round length in seconds, on the same 10-second-step scale as the interval but
     * offset by SEEKBAR_EACHROUND_MIN.
     */
    int iProgressEachRoundDuration=0;

    /**
     * Current task; replaced by a fresh one on each StartATask and set to null by StopATask, so
     * null means no loop is running.
     */
    CReDialTask g_ReDialTask;
    int iEachRoundDurationMinute,iEachRoundDurationSecond;
    int iRedialIntervalMinute,iRedialIntervalSecond;
    /**
     * Ends the current call when it finishes; it is set to null wherever it is cancelled early so
     * later checks see that no round is live.
     */
    CountDownTimer g_CountDownTimerEachRound=null;
    CountDownTimer g_CountDownTimerInterval=null;
    /**
     * Set at OFFHOOK for a call this fragment placed and read at IDLE, so the interval countdown
     * starts only after one of its own calls, not after unrelated calls.
     */
    boolean g_bCallOut=false;
    /**
     * Raised just before the dial intent is sent and lowered on dial failure or when OFFHOOK
     * consumes it, so only the next OFFHOOK after a dial counts as ours.
     */
    boolean g_bThisCallIsTriggeredByMe=false;

    MyPhoneListener mPhoneListener;
    Button g_FloatingWindow;

    /**
     * Created in onCreate on the main thread, so its messages are handled there and may touch
     * views.
     */
    MsgHandler   mHandler;
    Fragment_DialRightAway mCurrentFragmentDialRightAway;

    EditText edittextSecond0;
    EditText edittextSecond1;
    EditText edittextMinute0;
    EditText edittextMinute1;
    /**
     * Last tens-of-seconds, units-of-minutes and tens-of-minutes digits shown; a digit slides in
     * only when its new value differs from these, while the units-of-seconds digit animates on
     * every tick and needs no stored value.
     */
    long longSecond_1 = 0;
    long longMinute_0 = 0;
    long longMinute_1 = 0;
    Animation animSlideIn;


    /**
     * Builds nothing on the UI thread: hands this fragment to a Thread_Init runnable and runs it
     * on a new thread.
     */
    public void CreateThreadForInit() {
        Thread_Init ThreadInit= new Thread_Init();
        ThreadInit.SetFragment(this);

        Thread thread = new Thread(ThreadInit);
        thread.start();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved settings are read only for a user launch; an intent launch takes its number and
        // times from MainActivity's intent strings in InitDialTask_Intent instead.
        if (PublicParam.g_iLaunchedBy==PublicParam.LAUNCHED_BY_USER) {
            ReadData();
        } else if (PublicParam.g_iLaunchedBy==PublicParam.LAUNCHED_BY_INTENT) {

        }

        // The handler must exist before onActivityCreated starts the init thread, which happens
        // after this method returns.
        mHandler = new MsgHandler(this);
        mCurrentFragmentDialRightAway = this;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v= inflater.inflate(R.layout.fragment_dialrightaway, container, false);
        // Loaded once here and reused for every digit change during the interval countdown.
        animSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        return v;
    }

    /**
     * Must run on the main thread, as it reaches views through the activity and registers the
     * call-state listener; MsgHandler calls it after the init thread is started.
     */
    public void Original_OnCreate() {
        mImageButtonContact=getActivity().findViewById(R.id.imageButton_contact);
        mImageButtonStartInstantRedial=getActivity().findViewById(R.id.imageButton_startinstantredial);
        mEditTextPhoneNumber=getActivity().findViewById(R.id.edittext_phonenumber);
        mSeekBarRedialInterval=getActivity().findViewById(R.id.seekBar_redial_interval);
        mTextViewRedialInterval=getActivity().findViewById(R.id.texttview_redial_interval);
        mSeekBarEachRoundDuration=getActivity().findViewById(R.id.seekBar_eachround_duration);
        mTextViewEachRoundDuration=getActivity().findViewById(R.id.textview_eachround_duration);

        mEditTextPhoneNumber.requestFocus();

        PublicParam.loc = Locale.getDefault();

        if (PublicParam.g_iLaunchedBy==PublicParam.LAUNCHED_BY_USER) {
            // Converts stored seconds back to seekbar steps of 10 seconds; integer division rounds
            // down any value that is not a whole number of steps above the minimum.
            mSeekBarRedialInterval.setProgress( (PublicParam.g_SP_INTERVAL-PublicParam.SEEKBAR_TIMEINTERVAL_MIN)/10);
            mSeekBarEachRoundDuration.setProgress((PublicParam.g_SP_DURATION-PublicParam.SEEKBAR_EACHROUND_MIN)/10);
            mEditTextPhoneNumber.setText( PublicParam.g_SP_NUMBER);
        }

        // Reads the seekbar back as seconds; for example a total of 610 seconds gives 610/60 = 10
        // minutes and 610%60 = 10 seconds, shown as "10:10".
        iProgressRedialInterval=mSeekBarRedialInterval.getProgress()*10+PublicParam.SEEKBAR_TIMEINTERVAL_MIN;
        iRedialIntervalMinute=iProgressRedialInterval/60;
        iRedialIntervalSecond=iProgressRedialInterval%60;

        String strTimeInterval;
        strTimeInterval=String.format(PublicParam.loc, "%02d:%02d", iRedialIntervalMinute, iRedialIntervalSecond);
        mTextViewRedialInterval.setText(strTimeInterval);

        iProgressEachRoundDuration=mSeekBarEachRoundDuration.getProgress()*10+PublicParam.SEEKBAR_EACHROUND_MIN;
        iEachRoundDurationMinute=iProgressEachRoundDuration/60;
        iEachRoundDurationSecond=iProgressEachRoundDuration%60;

        String strEachRoundDuration;
        strEachRoundDuration=String.format(PublicParam.loc, "%02d:%02d", iEachRoundDurationMinute, iEachRoundDurationSecond);
        mTextViewEachRoundDuration.setText(strEachRoundDuration);

        // The listener is registered for call-state events here and unregistered with LISTEN_NONE
        // in onDestroy.
        mPhoneListener = new MyPhoneListener(mCurrentFragmentDialRightAway);
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The four interval digit fields start at zero so the first countdown tick has a known
        // display to compare against.
        edittextSecond0 = getActivity().findViewById(R.id.edittext_second0);
        edittextSecond1 = getActivity().findViewById(R.id.edittext_second1);
        edittextMinute0 = getActivity().findViewById(R.id.edittext_mimute0);
        edittextMinute1 = getActivity().findViewById(R.id.edittext_minute1);
        edittextSecond0.setText("0");
        edittextSecond1.setText("0");
        edittextMinute0.setText("0");
        edittextMinute1.setText("0");


        // Its resolution is checked once at setup; with no contacts app on the device the contact
        // button stays disabled.
        final Intent pickContat = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        //确保电话上面有可用的联系人应用，否则就disable按钮
        if (getActivity().getPackageManager().resolveActivity(pickContat, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            mImageButtonContact.setEnabled(false);
        }



        //【联系人】
        mImageButtonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Started from the fragment, so the picked contact comes back to this
                    // fragment's onActivityResult with PICK_CONTACT_REQUEST.
                    startActivityForResult(pickContat, PublicParam.PICK_CONTACT_REQUEST);
                } catch (ActivityNotFoundException e) {
                }
            }
        });


        //响应用户的拖动SeekBar
        mSeekBarRedialInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Working copy of the interval during a drag, seeded from the committed value when the
            // listener is created.
            int progressRedialInterval = iProgressRedialInterval;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

                // Updates the label and the minute and second fields live on every change,
                // including programmatic setProgress calls; iProgressRedialInterval is not changed
                // until the drag ends.
                progressRedialInterval=progresValue*10+PublicParam.SEEKBAR_TIMEINTERVAL_MIN;
                iRedialIntervalMinute=progressRedialInterval/60;
                iRedialIntervalSecond=progressRedialInterval%60;

                String strTimeInterval;
                strTimeInterval=String.format(PublicParam.loc, "%02d:%02d", iRedialIntervalMinute, iRedialIntervalSecond);
                mTextViewRedialInterval.setText(strTimeInterval);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Committing only here means a drag that is still in progress does not change the
                // interval a starting task would read.
                iProgressRedialInterval=progressRedialInterval;
                iRedialIntervalMinute=iProgressRedialInterval/60;
                iRedialIntervalSecond=iProgressRedialInterval%60;

                String strTimeInterval;
                strTimeInterval=String.format(PublicParam.loc, "%02d:%02d", iRedialIntervalMinute, iRedialIntervalSecond);
                mTextViewRedialInterval.setText(strTimeInterval);
            }
        });

        mSeekBarEachRoundDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Working copy of the round length during a drag, committed to
            // iProgressEachRoundDuration only in onStopTrackingTouch.
            int progressEachRoundDuration = iProgressEachRoundDuration;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progressEachRoundDuration = progresValue * 10 + PublicParam.SEEKBAR_EACHROUND_MIN;
                iEachRoundDurationMinute = progressEachRoundDuration / 60;
                iEachRoundDurationSecond = progressEachRoundDuration % 60;

                String strEachRoundDuration;
                strEachRoundDuration = String.format(PublicParam.loc, "%02d:%02d", iEachRoundDurationMinute, iEachRoundDurationSecond);
                mTextViewEachRoundDuration.setText(strEachRoundDuration);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                iProgressEachRoundDuration = progressEachRoundDuration;
                iEachRoundDurationMinute = iProgressEachRoundDuration / 60;
                iEachRoundDurationSecond = iProgressEachRoundDuration % 60;

                String strEachRoundDuration;
                strEachRoundDuration = String.format(PublicParam.loc, "%02d:%02d", iEachRoundDurationMinute, iEachRoundDurationSecond);
                mTextViewEachRoundDuration.setText(strEachRoundDuration);
            }
        });


        //点击【开始/结束】一个定时定格的回拨呼叫
        mImageButtonStartInstantRedial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles between start and stop, chosen by PublicParam.g_iPressFor,
                // which InitDialTask and InitDialTask_Intent set to stop and StopATask sets back
                // to start.
                if (PublicParam.g_iPressFor==PublicParam.PRESSTOSTART) {
                    // The lock is taken before any check, and the empty-number branch hands it
                    // back so the user can try again; StopATask also releases it.
                    if (PublicParam.g_UsageLock==PublicParam.NOW_FREE) { //防止用户在UI上过快点击
                        PublicParam.g_UsageLock=PublicParam.NOW_USE_BY_USER;

                        if (mEditTextPhoneNumber.getText().length()==0) {
                            String strWarnning = getResources().getString(R.string.string_warnning_nophonenumber);
                            Toast.makeText(getContext(), strWarnning, Toast.LENGTH_SHORT).show();

                            PublicParam.g_UsageLock=PublicParam.NOW_FREE;
                        } else if (g_ReDialTask==null) {
                            StartATask();
                        }

                    }

                } else if (PublicParam.g_iPressFor==PublicParam.PRESSTOSTOP) {
                    StopATask();
                }

            }
        });

        // An intent launch starts dialing as soon as the widgets are wired, with no button press.
        if (PublicParam.g_iLaunchedBy==PublicParam.LAUNCHED_BY_INTENT) {
            StartATask();
        }

        getActivity().findViewById(R.id.layout_splash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.layout_dialrightaway).setVisibility(View.VISIBLE);
    }


    /**
     * Entry point for each round, from the button, an intent launch or the end of the interval
     * timer; the button is disabled until the call reaches OFFHOOK or the round timer is set up.
     */
    public void StartATask() {
        mImageButtonStartInstantRedial.setEnabled(false);

        if (PublicParam.g_iLaunchedBy==PublicParam.LAUNCHED_BY_INTENT) {
            // g_iLaunchedBy stays at the intent value until StopATask resets it, so every round of
            // an intent-started loop re-reads the intent strings.
            InitDialTask_Intent();
        } else if (PublicParam.g_iLaunchedBy==PublicParam.LAUNCHED_BY_USER) {
            InitDialTask();
        }
        DialOut();
    }

    //通过Intent启动时
    public void InitDialTask_Intent() {
        // Puts the button into stop mode and swaps its image so the next press calls StopATask.
        PublicParam.g_iPressFor=PublicParam.PRESSTOSTOP;
        mImageButtonStartInstantRedial.setBackgroundResource(R.drawable.imagebutton_instantredial_stop_selector);

        // Any earlier task is cancelled before it is replaced, so at most one task object is held
        // at a time.
        if (g_ReDialTask!=null) {
            g_ReDialTask.cancelMission();
            g_ReDialTask=null;
        }
        g_ReDialTask=new CReDialTask();
        g_ReDialTask.setDuringMission();
        g_ReDialTask.setTriggerredBy(PublicParam.TRIGGEREDBYSCHEDULE);

        MainActivity mainActivity= (MainActivity)getActivity();

        // The intent strings must hold decimal seconds, as Integer.parseInt throws on anything
        // else.
        iProgressEachRoundDuration=Integer.parseInt(mainActivity.mstrEachRoundDurationInSecond_FromIntent);
        g_ReDialTask.setEachRoundTimeout(iProgressEachRoundDuration);

        int iMinute=iProgressEachRoundDuration/60;
        int iSecond =iProgressEachRoundDuration%60;
        String strTimeInterval;
        strTimeInterval=String.format(PublicParam.loc, "%02d:%02d", iMinute, iSecond);
        mTextViewEachRoundDuration.setText(strTimeInterval);
        // Moves the seekbar to match the intent value; this fires onProgressChanged, which
        // rewrites the label with the same minutes and seconds.
        mSeekBarEachRoundDuration.setProgress((iProgressEachRoundDuration-PublicParam.SEEKBAR_EACHROUND_MIN)/10);

        iProgressRedialInterval=Integer.parseInt(mainActivity.mstrRedialIntervalInSecond_FromIntent);
        g_ReDialTask.setRedialInterval(iProgressRedialInterval);

        iMinute=iProgressRedialInterval/60;
        iSecond =iProgressRedialInterval%60;
        strTimeInterval=String.format(PublicParam.loc, "%02d:%02d", iMinute, iSecond);
        mTextViewRedialInterval.setText(strTimeInterval);
        mSeekBarRedialInterval.setProgress((iProgressRedialInterval-PublicParam.SEEKBAR_TIMEINTERVAL_MIN)/10);

        mEditTextPhoneNumber.setText(mainActivity.mstrEditTextPhoneNumber_FromIntent);

        // The number is read back from the text field after setting it, so the task dials exactly
        // what the field shows.
        g_ReDialTask.setNumber(mEditTextPhoneNumber.getText().toString());
    }

    //用户手工启动时
    public void InitDialTask() {
        // User start path: takes the committed seekbar values and the typed number, then stores
        // them as the settings the next user launch restores.
        PublicParam.g_iPressFor=PublicParam.PRESSTOSTOP;
        mImageButtonStartInstantRedial.setBackgroundResource(R.drawable.imagebutton_instantredial_stop_selector);

        if (g_ReDialTask!=null) {
            g_ReDialTask.cancelMission();
            g_ReDialTask=null;
        }
        g_ReDialTask=new CReDialTask();
        g_ReDialTask.setDuringMission();
        g_ReDialTask.setTriggerredBy(PublicParam.TRIGGEREDBYINSTANT);

        g_ReDialTask.setEachRoundTimeout(iProgressEachRoundDuration);

        g_ReDialTask.setRedialInterval(iProgressRedialInterval);

        g_ReDialTask.setNumber(mEditTextPhoneNumber.getText().toString());

        PublicParam.g_SP_INTERVAL =iProgressRedialInterval;
        PublicParam.g_SP_DURATION =iProgressEachRoundDuration;
        PublicParam.g_SP_NUMBER=mEditTextPhoneNumber.getText().toString();
        // Persists the values copied into PublicParam just above, so ReadData on a later user
        // launch sees this run's settings.
        SaveData();

    }

    /**
     * Does nothing without a task; otherwise it sends ACTION_CALL for the task's number, and the
     * OFFHOOK event that follows drives the rest of the round.
     */
    public void DialOut() {

        if (g_ReDialTask!=null) {
            try {
                // Raised before startActivity so the flag is already set when the resulting
                // OFFHOOK event reaches the listener.
                g_bThisCallIsTriggeredByMe=true;
                String uri="tel:" + g_ReDialTask.getNumber();
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                startActivity(callIntent);
            } catch (SecurityException ee) {
                g_bThisCallIsTriggeredByMe=false;
                Toast.makeText(getContext(), "Permission failed...", Toast.LENGTH_LONG).show();
                ee.printStackTrace();
            } catch (Exception e) {
                g_bThisCallIsTriggeredByMe=false;
                String strWarnning = getResources().getString(R.string.string_error_failtodial);
                Toast.makeText(getContext(), strWarnning, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
    

    //每一次呼出的倒计时，到时挂断电话
    void StartCoundDownForThisRound() {
        mImageButtonStartInstantRedial.setEnabled(false);
        if (g_ReDialTask!=null) {
            // Round timeout is in seconds, turned into milliseconds with one tick per second; for
            // example 60 seconds gives a 60000 ms timer.
            g_CountDownTimerEachRound=new CountDownTimer(g_ReDialTask.getEachRoundTimeout()*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (g_FloatingWindow!=null) {

                        // Splits remaining time into four digits; for example 75000 ms gives 75
                        // seconds, minute 1, second 15, shown as "01:15".
                        long secondTotal=millisUntilFinished/1000;
                        long minute=secondTotal/60;
                        long minute_1=minute/10;
                        long minute_0=minute%10;
                        long second=secondTotal%60;
                        long second_1=second/10;
                        long second_0=second%10;

                        String strMinute1 = String.format(PublicParam.loc, "%d", minute_1);
                        String strMinute0 = String.format(PublicParam.loc, "%d", minute_0);
                        String strSecond1 = String.format(PublicParam.loc, "%d", second_1);
                        String strSecond0 = String.format(PublicParam.loc, "%d", second_0);
                        String strRemainedTime = getString(R.string.string_floating_remainedtime);
                        String strDblClick=getString(R.string.string_floating_dblclick);
                        String strRemainTime = strRemainedTime+" "+
                            strMinute1+strMinute0+":"+strSecond1+strSecond0 + "\n\n"
                            +strDblClick;

                        g_FloatingWindow.setText(strRemainTime);
                    }
                }
                @Override
                public void onFinish() {
                    // Ends the live call through the telephony manager's getITelephony method,
                    // reached by reflection; if any step throws, the exception is printed and the
                    // call continues until hung up.
                    TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    Class <?> c = null;
                    try {
                        c = Class.forName(tm.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephonyService = (ITelephony) m.invoke(tm);
                        telephonyService.endCall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            g_CountDownTimerEachRound.start();
        }

        // CountDownTimer.start returns at once, so the button is enabled again right after the
        // timer is set up.
        mImageButtonStartInstantRedial.setEnabled(true);
    }

    //两个回拨之间的 等待
    void StartCoundDownForInterval() {
        mImageButtonStartInstantRedial.setEnabled(false);
        if (g_ReDialTask!=null) {

            g_CountDownTimerInterval = new CountDownTimer(g_ReDialTask.getRedialInterval()*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Same digit split as the round timer; for example 125000 ms gives 125
                    // seconds, minutes 0 and 2, seconds 0 and 5.
                    long secondTotal=millisUntilFinished/1000;
                    long minute=secondTotal/60;
                    long minute_1=minute/10;
                    long minute_0=minute%10;
                    long second=secondTotal%60;
                    long second_1=second/10;
                    long second_0=second%10;

                    // A digit slides in only when it differs from the value last shown; an
                    // unchanged digit has its animation cleared.
                    if (Long.valueOf(longMinute_1).compareTo(minute_1)!=0) {
                        String strMinute1 = String.format(PublicParam.loc, "%d", minute_1);
                        edittextMinute1.setText(strMinute1);
                        edittextMinute1.startAnimation(animSlideIn);
                        longMinute_1=minute_1;
                    } else {
                        edittextMinute1.clearAnimation();
                    }

                    if (Long.valueOf(longMinute_0).compareTo(minute_0)!=0) {
                        String strMinute0 = String.format(PublicParam.loc, "%d", minute_0);
                        edittextMinute0.setText(strMinute0);
                        edittextMinute0.startAnimation(animSlideIn);
                        longMinute_0=minute_0;
                    } else {
                        edittextMinute0.clearAnimation();
                    }

                    if (Long.valueOf(longSecond_1).compareTo(second_1)!=0) {
                        String strSecond1 = String.format(PublicParam.loc, "%d", second_1);
                        edittextSecond1.setText(strSecond1);
                        edittextSecond1.startAnimation(animSlideIn);
                        longSecond_1=second_1;
                    } else {
                        edittextSecond1.clearAnimation();
                    }

                    // The units-of-seconds digit changes on every one-second tick, so it is set
                    // and animated without a comparison.
                    String strSecond0 = String.format(PublicParam.loc, "%d", second_0);
                    edittextSecond0.setText(strSecond0);
                    edittextSecond0.startAnimation(animSlideIn);
                }
                @Override
                public void onFinish() {
                    // Sets the units digit to 0 because the last tick may not land on zero before
                    // onFinish runs.
                    String strZero = String.format(PublicParam.loc, "%d", 0);
                    edittextSecond0.setText(strZero);
                    edittextSecond0.startAnimation(animSlideIn);

                    // Loops back into a new round; the task and number are built again by the
                    // matching init method before dialing.
                    StartATask();
                }
            };
            g_CountDownTimerInterval.start();
        }

        mImageButtonStartInstantRedial.setEnabled(true);
    }


    //重置全部Widget
    public void StopATask() {
        mImageButtonStartInstantRedial.setEnabled(false);

        PublicParam.g_iPressFor=PublicParam.PRESSTOSTART;
        mImageButtonStartInstantRedial.setBackgroundResource(R.drawable.imagebutton_instantredial_selector);

        getActivity().findViewById(R.id.linearlayout_countdown).setVisibility(View.INVISIBLE);

        if (g_CountDownTimerEachRound!=null) {
            g_CountDownTimerEachRound.cancel();
            g_CountDownTimerEachRound=null;
        }
        if (g_CountDownTimerInterval!=null) {
            g_CountDownTimerInterval.cancel();
            g_CountDownTimerInterval=null;
        }
        if (g_ReDialTask!=null) {
            g_ReDialTask.cancelMission();
            g_ReDialTask=null;
        }
        // Resetting to a user launch makes a later start read the seekbars and text field instead
        // of the intent strings.
        PublicParam.g_iLaunchedBy = PublicParam.LAUNCHED_BY_USER;

        PublicParam.g_UsageLock=PublicParam.NOW_FREE;
        mImageButtonStartInstantRedial.setEnabled(true);
    }


    /*
    从联系人列表选择一个号码后，查询对应的电话号码
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case PublicParam.PICK_CONTACT_REQUEST:
                if (resultCode == Activity.RESULT_OK && data!=null) {
                    //点User，开始查询电话号码
                    Thread_ContactQuery ThreadContactQuery= new Thread_ContactQuery(getActivity());
                    Thread thread = new Thread(ThreadContactQuery);

                    ThreadContactQuery.SetIntentData(data);
                    ThreadContactQuery.SetFragment(this);

                    thread.start();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the inflated layout exists when the deferred setup looks up
        // its views.
        CreateThreadForInit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // A destroyed screen hears no more calls, runs no more rounds and leaves no floating window.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPhoneListener!=null) {
            ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
        if (g_CountDownTimerEachRound!=null) {
            g_CountDownTimerEachRound.cancel();
        }
        if (g_CountDownTimerInterval!=null) {
            g_CountDownTimerInterval.cancel();
        }
        if (g_FloatingWindow!=null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(g_FloatingWindow);
        }
    }

    //响应对Floating Window的双击
    public void FloatingWindowDoubleClick() {
        if (g_CountDownTimerEachRound!=null) {
            g_CountDownTimerEachRound.cancel();
            g_CountDownTimerEachRound=null;
        }
        if (g_FloatingWindow!=null) {
            g_FloatingWindow.setVisibility(View.GONE);
        }
    }

    //悬浮窗口，和窗口上面的响应
    public void SystemOverlayWindow() {
        if (g_FloatingWindow==null) {
            g_FloatingWindow=new Button(getContext());
        }

        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params=new WindowManager.LayoutParams();

        // FLAG_NOT_FOCUSABLE keeps key input going to whatever window is behind the overlay; the
        // size is 550 by 350 pixels.
        params.type             = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; //必须添加权限 SYSTEM_ALERT_WINDOW
        params.format           = PixelFormat.RGBA_8888;
        params.flags            = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width            = 550;
        params.height           = 350;

        g_FloatingWindow.setBackgroundResource(R.drawable.button_floating_selector);

        g_FloatingWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        g_FloatingWindow.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last touch-down, used to detect a double tap.
            long g_LastTouchTime=0;
            int lastX, lastY;
            int paramX, paramY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        // The window origin is saved at touch-down so each move adds the total
                        // drag offset to it, not a per-event delta.
                        paramX = params.x;
                        paramY = params.y;

                        long thisTime=System.currentTimeMillis();
                        // Two touch-downs within 250 ms count as a double tap; storing -1 makes
                        // the next touch-down start a new pair rather than count as another double
                        // tap.
                        if (thisTime-g_LastTouchTime<250) {
                            g_LastTouchTime=-1;
                            FloatingWindowDoubleClick();
                        } else {
                            g_LastTouchTime = thisTime;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offset from the touch-down point in raw screen coordinates; for example
                        // a window at 100,200 dragged 30 right and 10 up moves to 130,190.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        params.x=paramX + dx;
                        params.y=paramY + dy;

                        wm.updateViewLayout(g_FloatingWindow, params);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own handling still
                // runs.
                return false;
            }
        });
        wm.addView(g_FloatingWindow, params);
    }

    /**
     * Writes the four settings from PublicParam; each key goes through its own editor and is
     * applied asynchronously.
     */
    public void SaveData() {
        SharedPreferences settings = getActivity().getSharedPreferences(PublicParam.SP_SECTION_PREFERENCE, Context.MODE_PRIVATE);

        settings.edit().putString(PublicParam.SP_NUMBER, PublicParam.g_SP_NUMBER).apply();
        settings.edit().putInt(PublicParam.SP_INTERVAL, PublicParam.g_SP_INTERVAL).apply();
        settings.edit().putInt(PublicParam.SP_DURATION, PublicParam.g_SP_DURATION).apply();
        settings.edit().putBoolean(PublicParam.SP_SPEAKERON, PublicParam.g_SP_SPEAKERON).apply();

    }

    public void ReadData() {
        SharedPreferences settings = getActivity().getSharedPreferences(PublicParam.SP_SECTION_PREFERENCE, Context.MODE_PRIVATE);
        PublicParam.g_SP_NUMBER = settings.getString(PublicParam.SP_NUMBER, "");
        // Defaults for a first run: an empty number, a 600-second interval, a 60-second round and
        // speakerphone off.
        PublicParam.g_SP_INTERVAL =settings.getInt(PublicParam.SP_INTERVAL, 600);
        PublicParam.g_SP_DURATION =settings.getInt(PublicParam.SP_DURATION, 60);
        PublicParam.g_SP_SPEAKERON=settings.getBoolean(PublicParam.SP_SPEAKERON, false);

    }

    /**
     * Turns call-state changes into steps of the redial loop, using the outer fragment's flags and
     * timers.
     */
    private class MyPhoneListener extends PhoneStateListener {
        Fragment_DialRightAway out;
        public MyPhoneListener(Fragment_DialRightAway outer) {out=outer;}


        /**
         * Switches audio to in-call mode with speakerphone on, only when the speaker setting is
         * enabled.
         */
        public void checkMicOnOff() {
            if (PublicParam.g_SP_SPEAKERON) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            }
        }

        /**
         * Undoes checkMicOnOff in reverse order, speakerphone off then normal mode, again only
         * when the speaker setting is enabled.
         */
        public void TurnOffMic() {
            if (PublicParam.g_SP_SPEAKERON) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch(state)

            {
                // Any hang-up removes the overlay and cancels the round timer; the overlay
                // reference is nulled so the next OFFHOOK builds a new button.
                case TelephonyManager.CALL_STATE_IDLE//挂机
                        :
                    TurnOffMic();

                    if (g_FloatingWindow!=null) {
                        g_FloatingWindow.setVisibility(View.GONE);
                        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(g_FloatingWindow);
                        g_FloatingWindow = null;
                    }

                    if (g_CountDownTimerEachRound!=null) {
                        g_CountDownTimerEachRound.cancel();
                        g_CountDownTimerEachRound=null;
                    }

                    // The interval countdown starts only if the call now ending reached OFFHOOK as
                    // one of this fragment's own calls; the flag is cleared first so a second IDLE
                    // does not restart it.
                    if (g_bCallOut) {
                        g_bCallOut=false;

                        getActivity().findViewById(R.id.linearlayout_countdown).setVisibility(View.VISIBLE);
                        StartCoundDownForInterval();
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:// ringing 响铃
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:// offhook 摘机

                    // Both conditions keep answered incoming calls and repeated OFFHOOK events
                    // from starting a second overlay or round timer.
                    if (!g_bCallOut && g_bThisCallIsTriggeredByMe) {
                        g_bThisCallIsTriggeredByMe=false;

                        checkMicOnOff();

                        SystemOverlayWindow();   //添加悬浮窗的显示
                        StartCoundDownForThisRound(); //悬浮窗显示每一次呼出的剩余时间
                        g_bCallOut=true;

                        mImageButtonStartInstantRedial.setEnabled(true);
                    }
                    break;
            }

        }

    }


    /**
     * Static handler that keeps a strong reference to the fragment and runs its messages on the
     * main thread.
     */
    static class MsgHandler extends Handler {
        Fragment_DialRightAway m_fragment;
        MsgHandler(Fragment_DialRightAway frag) {m_fragment=frag;}

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Runs the deferred widget setup, then keeps the screen on so the countdown stays
                // visible during a loop.
                case PublicParam.INIT_FRAGMENTDIALRIGHTAWAY: {
                    m_fragment.Original_OnCreate();

                    m_fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ); //不要自动锁屏
                break; }
                case PublicParam.GOT_PHONE_NUMBER: {

                    // The number arrives in the message bundle under "Key_CONTENT" and replaces
                    // the text field's content.
                    String strGotPhoneNumber=msg.getData().getString("Key_CONTENT");
                    m_fragment.mEditTextPhoneNumber.setText(strGotPhoneNumber);

                    break;
                }
            }
        }
    }



}
