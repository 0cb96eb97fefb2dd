/*
 * Hosts three fragments that take turns in one container, and handles launches from scheduled
 * dials. ProcessIntentData runs on create and on each new intent. A launch that carries a dial
 * date takes the usage lock in PublicParam, or shows a toast if the lock is already held. If the
 * dial fragment already exists, the activity sets an alarm to relaunch itself one second later
 * with the same extras and then ends its process. onStart adds the dial fragment once, and the
 * options menu switches between fragments with hide and show, tracking the visible one in
 * mfragment.
 */
package com.quanezo.redial;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Filled from the latest intent. The number starts as "", but the other three stay null until
	 * an intent with a dial date arrives.
	 */
	public String mstrEditTextPhoneNumber_FromIntent = "";
	public String mstrDateTime_FromIntent;
	public String mstrRedialIntervalInSecond_FromIntent;
	public String mstrEachRoundDurationInSecond_FromIntent;
	
	/**
	 * The fragment shown now. Each menu switch hides it and then points it at the new fragment.
	 */
	Fragment mfragment;
	Fragment_DialRightAway fragmentDialRightAway;
	Fragment_SecheduleList fragmentScheduleList;
	Fragment fragmentSetting;
	
	/**
	 * The date extra alone decides whether a launch counts as scheduled. The number, interval and
	 * duration are read only when that extra is present.
	 */
	public void ProcessIntentData() {
		Intent intent = getIntent();
		
		if(intent != null) {
			mstrDateTime_FromIntent = intent.getStringExtra(PublicParam.MSG_DIALDATETIME);
			if(mstrDateTime_FromIntent != null) {
				mstrEditTextPhoneNumber_FromIntent = intent.getStringExtra(PublicParam.MSG_NUMBER);
				if(mstrEditTextPhoneNumber_FromIntent !=null) {
				}
				
				mstrRedialIntervalInSecond_FromIntent = intent.getStringExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND);
				if(mstrRedialIntervalInSecond_FromIntent != null) {
					
				}
				
				mstrEachRoundDurationInSecond_FromIntent = intent.getStringExtra(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND);
				if(mstrEachRoundDurationInSecond_FromIntent != null) {
					
				}
				
				//check whether some one is using now
				if (PublicParam.g_UsageLock == PublicParam.NOW_FREE) {
					// Must be set before CheckFragmentIsShownOrNot, which tests it. Set only here,
					// so that a running dial's next round is not taken for this launch.
					PublicParam.g_iLaunchedBy = PublicParam.LAUNCHED_BY_INTENT;
					PublicParam.g_UsageLock = PublicParam.NOW_USE_BY_INTENT;
					CheckFragmentIsShownOrNot();
				}
				else {
					// The lock is already held, so this launch is refused with a toast. The fields
					// above still keep this intent's values.
					String strWarnning = getString(R.string.string_warnning_locked_is_not_available, mstrDateTime_FromIntent);
					Toast.makeText(this, strWarnning, Toast.LENGTH_SHORT).show();
				}
			}
			else {
				//launched by user
				PublicParam.g_iLaunchedBy = PublicParam.LAUNCHED_BY_USER;
			}
		}
		else {
			//launched by user
			PublicParam.g_iLaunchedBy = PublicParam.LAUNCHED_BY_USER;
		}
	}
	
	
	/**
	 * Starts a Thread_Init runnable on a new background thread and does not wait for it.
	 */
	public void CreateThreadForInit() {
		
		Thread_Init ThreadInit = new Thread_Init();
		Thread thread = new Thread(ThreadInit);
		thread.start();
	}
	
	/**
	 * Acts only for launches by intent when the dial fragment already exists. On a fresh onCreate
	 * the field is still null because onStart has not run yet, so nothing happens and onStart adds
	 * the fragment.
	 */
	public void CheckFragmentIsShownOrNot () {
		if (PublicParam.g_iLaunchedBy == PublicParam.LAUNCHED_BY_INTENT) {
			if (fragmentDialRightAway != null) {
				
				// An explicit intent back to this activity that carries the same four extras, so
				// the relaunched process repeats this launch.
				Intent intent = new Intent(this, MainActivity.class);
				
				intent.putExtra(PublicParam.MSG_DIALDATETIME, mstrDateTime_FromIntent);
				intent.putExtra(PublicParam.MSG_NUMBER, mstrEditTextPhoneNumber_FromIntent);
				intent.putExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND, mstrRedialIntervalInSecond_FromIntent);
				intent.putExtra(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND, mstrEachRoundDurationInSecond_FromIntent);
				
				//FLAG_CANCEL_CURRENT: 清除在此之前的PendingIntent
				//FLAG_NO_CREATE: 不要创建新的PendingIntent，只查询当前的非空的PendingIntent
				//FLAG_ONE_SHOT: 后面创建的相同的Intent(根据Intent.filterEquals判断)将会失败。不过多次启动同个参数的Intent，实例不会重用
				long UnixTime = System.currentTimeMillis() % PublicParam.FOR_GET_RANDOMNUMBER_FROM_UNIXTIME;
				// The request code is the current millis modulo 10,000,000, which always fits in
				// an int. For example, 123456789012 gives 6789012.
				int mPendingIntentId = (int)UnixTime; 
				PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
				// RTC fires one second from now at wall-clock time without waking the device.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, mPendingIntent);
				
				//restart the app through the alarm
				this.finish();  
				// Ending the process resets every static in PublicParam, so the relaunched process
				// starts with the usage lock back at NOW_FREE.
				System.exit(0);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in ProcessIntentData would still return the first launch
		// intent.
		setIntent(intent);
		ProcessIntentData();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments from before a recreation (a turned device, say) are not restored, since onStart
		// adds the dial fragment to a new activity anyway.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// This runs before onStart, so on a fresh creation CheckFragmentIsShownOrNot sees no dial
		// fragment and does not restart the app.
		ProcessIntentData();
		
		//add ad view
		AdView mAdView = findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	            .build();
	    mAdView.loadAd(adRequest);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();  
		// Back ends the whole process, which also clears the static state in PublicParam.
		System.exit(0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FragmentManager fm = getSupportFragmentManager();
		//add the first fragment only once
		if (mfragment == null) {
			fragmentDialRightAway = new Fragment_DialRightAway();
			mfragment = fragmentDialRightAway;
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.fragment_container, mfragment,"tag_fragment_DialRightAway");
			transaction.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		// All three menu resources are inflated into the same menu, so every item is always
		// present.
		getMenuInflater().inflate(R.menu.dialrightaway, menu);
		getMenuInflater().inflate(R.menu.schedulelist, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			FragmentManager fm = getSupportFragmentManager();
			// If onStart has not yet added the first fragment, the selection is ignored, but the
			// method still returns true.
			if (mfragment != null) {
				
				//create the fragment on first use
				if (fragmentSetting == null) {
					fragmentSetting = new Fragment_Settings();
				}
				
				FragmentTransaction transaction = fm.beginTransaction();
				// The first switch adds the fragment to the container, and later switches only
				// show it. Adding it again would fail or duplicate the fragment.
				if (!fragmentSetting.isAdded()) {
					transaction.hide(mfragment).add(R.id.fragment_container, fragmentSetting);
				}
				else {
					transaction.hide(mfragment).show(fragmentSetting);
				}
				transaction.commit();
				mfragment = fragmentSetting;
			}
			break;
		case R.id.menu_schedulelist:
			fm = getSupportFragmentManager();
			if (mfragment != null) {
				
				//create the fragment on first use
				if (fragmentScheduleList == null) {
					fragmentScheduleList = new Fragment_SecheduleList();
				}
				
				FragmentTransaction transaction = fm.beginTransaction();
				if (!fragmentScheduleList .isAdded()) {
					
					transaction.hide(mfragment).add(R.id.fragment_container, fragmentScheduleList );
				}
				else {
					transaction.hide(mfragment).show(fragmentScheduleList );
				}
				transaction.commit();
				mfragment = fragmentScheduleList ;
			}
			break;
		case R.id.menu_dialrightaway:
			fm = getSupportFragmentManager();
			if (mfragment != null) {
				//create the fragment on first use
				if (fragmentDialRightAway == null) {
					fragmentDialRightAway = new Fragment_DialRightAway();
				}
				
				FragmentTransaction transaction = fm.beginTransaction();
				if (!fragmentDialRightAway.isAdded()) {
					// Uses the same tag as onStart so the dial fragment is always registered under
					// one name.
					transaction.hide(mfragment).add(R.id.fragment_container, fragmentDialRightAway,"tag_fragment_DialRightAway");
				}
				else {
					transaction.hide(mfragment).show(fragmentDialRightAway);
				}
				transaction.commit();
				mfragment = fragmentDialRightAway;
			}
			break;
		default:
			// Items not handled here go to the default handling.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Keeps a reference to the activity, but handleMessage acts on no message.
	 */
	static class MsgHandler extends Handler {
		
		MainActivity m_activity;
		
		MsgHandler(MainActivity act) {
			m_activity = act;
		}
		
		@Override
		public void handleMessage(Message msg) {
		}
	}
}
