/*
 * Displays one schedule entry in a dialog: the number, the date-time, the interval and the
 * per-round duration. setParameters must be called before the dialog is created, because
 * onCreateDialog only copies the stored strings into the fields.
 */
package com.quanezo.redial;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class DialogShowEntry extends DialogFragment {

    String mNumber;
    String mDateTime;
    String mTimeInterval;
    String mEachRoundDuration;
    public void setParameters(String strNumber, String strDateTime, String strTimeInterval, String strEachRoundDuration) {
        mNumber = strNumber;
        mDateTime = strDateTime;

        // Both timing strings are taken as whole seconds and shown as minutes:seconds; parseInt
        // throws NumberFormatException on text that is not a decimal integer. Seconds are not
        // zero-padded, so 125 becomes "2:5" and 60 becomes "1:0".
        int iSecondsOfTimeInterval = Integer.parseInt(strTimeInterval);
        int iMinute = iSecondsOfTimeInterval / 60;
        int iSecond = iSecondsOfTimeInterval % 60;
        mTimeInterval = String.valueOf(iMinute) + ":" + String.valueOf(iSecond);

        int iSecondsOfEachRoundDuration = Integer.parseInt(strEachRoundDuration);
        iMinute = iSecondsOfEachRoundDuration / 60;
        iSecond = iSecondsOfEachRoundDuration % 60;
        mEachRoundDuration = String.valueOf(iMinute) + ":" + String.valueOf(iSecond);

    }
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_schedule_entry, null);

        EditText etNumber = v.findViewById(R.id.edittext_show_phonenumber);
        etNumber.setText(mNumber);

        EditText etDateTime = v.findViewById(R.id.edittext_show_datetime);
        etDateTime.setText(mDateTime);

        EditText etTimeInterval = v.findViewById(R.id.edittext_show_timeinterval);
        etTimeInterval.setText(mTimeInterval);

        EditText etEachRoundDuration = v.findViewById(R.id.edittext_show_eachroundduration);
        etEachRoundDuration.setText(mEachRoundDuration);

        // The OK button has no listener, so it only closes the dialog, and edits in the fields are
        // never read back.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
