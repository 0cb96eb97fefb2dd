/*
 * Shows a date picker in an alert dialog for the schedule list fragment. OK turns the picked day
 * into a Date and passes it to the target's sendResultDate, while Cancel only closes the dialog.
 */
package com.quanezo.redial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * setTarget must be called before the dialog is shown. OK hands the picked date to
 * sendResultDate.
 */
public class DialogDate extends DialogFragment {
    Fragment_SecheduleList mTarget;
    public void setTarget(Fragment_SecheduleList out) {
        mTarget = out;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The picker is built in code with the activity as context, and it is final so the OK
        // listener can read its values at the moment OK is pressed.
        final DatePicker datePicker = new DatePicker(getActivity());

        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Calendar calendar = Calendar.getInstance();
                                // Only year, month and day are replaced, so the hour, minute,
                                // second and millisecond of the moment OK is pressed stay in the
                                // Date. DatePicker months are zero-based like Calendar's, so they
                                // pass straight through.
                                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                mTarget.sendResultDate(calendar.getTime());
                            }
                        })
                .create();
    }
}
