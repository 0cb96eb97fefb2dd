/*
 * Shows a 24-hour time picker in an alert dialog for the schedule list fragment. OK passes the
 * picked hour and minute to the target's sendResultTimeHHMM, and Cancel only closes the dialog.
 */
package com.quanezo.redial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TimePicker;

/**
 * setTarget must be called before the dialog is shown. OK hands the picked hour and minute to
 * sendResultTimeHHMM.
 */
public class DialogTime extends DialogFragment {
    Fragment_SecheduleList mTarget;
    public void setTarget(Fragment_SecheduleList out) {
        mTarget = out;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final TimePicker timePicker = new TimePicker(getActivity());
        // The picker shows hours 0 to 23 with no AM/PM toggle, and getCurrentHour reports 0 to 23
        // either way, so a picked 09:05 reaches the target as 9 and 5.
        timePicker.setIs24HourView(true);

        return new AlertDialog.Builder(getActivity())
                .setView(timePicker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both values are read when OK is pressed, not when the dialog is
                                // built.
                                mTarget.sendResultTimeHHMM(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                            }
                        })
                .create();
    }
}
