/*
 * Turns a scheduled-dial broadcast into an activity launch. It copies four extras from the
 * broadcast, as strings, into the package's launch intent and starts that intent. A security
 * failure shows one toast, and any other failure shows a second one.
 */
package com.quanezo.redial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

public class ScheduleDialReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bData = intent.getExtras();
		
		try {
			
			PackageManager pmPackage = context.getPackageManager();
			// This is null if the package has no launch activity. The putExtra call below would
			// then throw, and the generic catch reports it.
			Intent mIntent = pmPackage.getLaunchIntentForPackage("com.quanezo.redial");
			
			//add data to intent
    		mIntent.putExtra(PublicParam.MSG_DIALDATETIME,bData.get(PublicParam.MSG_DIALDATETIME).toString());
    		// Each extra must be present. A missing key makes get return null, and toString then
    		// throws into the generic catch.
    		mIntent.putExtra(PublicParam.MSG_NUMBER,bData.get(PublicParam.MSG_NUMBER).toString());
    		mIntent.putExtra(PublicParam.MSG_TIMEINTERVAL_IN_SECOND,bData.get(PublicParam.MSG_TIMEINTERVAL_IN_SECOND).toString());
    		mIntent.putExtra(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND,bData.get(PublicParam.MSG_EACHROUNDDURATION_IN_SECOND).toString());
    		
    		context.startActivity(mIntent);
    		
		}
		catch (SecurityException e) {
			Toast.makeText(context.getApplicationContext(), "fail 1", Toast.LENGTH_LONG).show();
		}
		catch (Exception e) {
			Toast.makeText(context.getApplicationContext(), "Broadcast fail", Toast.LENGTH_LONG).show();
		}
	}
}
