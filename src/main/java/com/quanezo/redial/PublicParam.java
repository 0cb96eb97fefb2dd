/*
 * Holds constants and mutable static globals shared by the activity, fragments, receiver and
 * threads. Many fields without final are changed at run time, such as the usage lock, the launch
 * source and the settings values. All of it lives only as long as the process, and MainActivity
 * ends the process on back and on restart, so every value returns to the defaults written here.
 */
package com.quanezo.redial;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.widget.CursorAdapter;

import java.util.HashMap;
import java.util.Locale;

public final class PublicParam {
	
	public static int VERSION;
	public static String VERSIONNAME;
	
	/**
	 * Distinct codes from 100 to 103, kept apart from the single-digit request and message codes
	 * below.
	 */
	public static final int DB_ERROR_DATETIME_REDUNDANT = 100;
	public static final int DIALOG_ERROR_TIME_FORMAT = 101;
	public static final int INIT_AD = 102;
	public static final int INIT_FRAGMENTDIALRIGHTAWAY = 103;
	
	public static Locale loc;
	
	/**
	 * Used as Message.what by Thread_ContactQuery when it sends back a picked contact's number.
	 */
	public static final int GOT_PHONE_NUMBER = 1;
	public static final int PICK_CONTACT_REQUEST = 2;
	
	// which aplication open this application
	public static int g_iLaunchedBy = PublicParam.LAUNCHED_BY_USER;
	/**
	 * This is a compile-time constant, so g_iLaunchedBy above already starts at 3 even though this
	 * line comes after it.
	 */
	public static final int LAUNCHED_BY_USER = 3;
	public static final int LAUNCHED_BY_INTENT = 4;
	
	// which button has pressed in dialright away
	public static int PRESSTOSTART = 5;
	public static int PRESSTOSTOP = 6;
	/**
	 * Starts at 5 because PRESSTOSTART is declared, and therefore initialised, before this line.
	 */
	public static int g_iPressFor = PRESSTOSTART;			//for dialrightaway, which button is pressed by user
	
	// for schedule dial, who trigger the application 
	public static int NOTYETTRIGERRED =7;					//not yet triggered
	public static int TRIGGEREDBYINSTANT = 8;
	public static int TRIGGEREDBYSCHEDULE = 9;
	
	public static int SEEKBAR_EACHROUND_MIN = 10;
	public static int SEEKBAR_TIMEINTERVAL_MIN = 10;
	
	//database parameters
	public static String DATABASE_NAME = "ScheduleDial.db";
	public static DBScheduleDial g_DBScheduleDial = null;
	
	public static CursorAdapter g_Adapter = null;
	@SuppressLint("UseSparseArrays")
	public static HashMap<String, Boolean> g_isCheckedMap = new HashMap<String, Boolean>();
	
	public static Cursor g_mCursor = null;
	
	public static int NOW_FREE = 30;
	public static int NOW_USE_BY_USER = 31;
	public static int NOW_USE_BY_INTENT = 32;
	/**
	 * MainActivity takes the lock for an intent launch only when it equals NOW_FREE. Any other
	 * value makes it refuse the scheduled launch.
	 */
	public static int g_UsageLock = NOW_FREE;		//who is using the fragment or main activity
	
	//for random number get
	public static long FOR_GET_RANDOMNUMBER_FROM_UNIXTIME = 10000000;
	
	//message key
	public static String MSG_DIALDATETIME = "MSG_DIALDATETIME";
	public static String MSG_NUMBER = "MSG_NUMBER";
	public static String MSG_TIMEINTERVAL_IN_SECOND = "MSG_TIMEINTERVAL_IN_SECOND";
	public static String MSG_EACHROUNDDURATION_IN_SECOND = "MSG_EACHROUNDDURATION_IN_SECOND";
	public static String MSG_REQUESTCODE = "MSG_REQUESTCODE";
	
	//SP for shared preference
	public static String SP_SECTION_PREFERENCE = "PREFERENCE";
	public static String SP_NUMBER = "NUMBER";
	public static String SP_INTERVAL = "INTERVAL";
	public static String SP_DURATION = "DURATION";
	public static String g_SP_NUMBER = "";								//value
	/**
	 * The interval and duration default to the seek bar minimum of 10.
	 */
	public static int g_SP_INTERVAL = PublicParam.SEEKBAR_TIMEINTERVAL_MIN;
	public static int g_SP_DURATION = PublicParam.SEEKBAR_EACHROUND_MIN;
	
	//SP for available dial method
	public static String SP_SWITCH_USENEWTIMEPICKERIFON = "USENEWTIMEPICKERIFON";
	public static boolean g_SP_SWITCH_USENEWTIMEPICKERIFON = true;
	
	public static String SP_SWITCH_USENEWTIMEPICKERIFON_MODIFY = "USENEWTIMEPICKERIFON_MODIFY";
	public static boolean g_SP_SWITCH_USENEWTIMEPICKERIFON_MODIFY = true;
	
	public static String SP_SPEAKERON = "SPEAKERON";
	/**
	 * Fragment_Settings reads this flag when its settings panel opens and writes it when OK is
	 * pressed.
	 */
	public static boolean g_SP_SPEAKERON = false;
}
