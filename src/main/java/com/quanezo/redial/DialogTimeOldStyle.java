package com.quanezo.redial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * setTarget must be called before the dialog is shown. Valid times go to sendResultTimeHHMM, and
 * any invalid entry is reported as DIALOG_ERROR_TIME_FORMAT.
 */
public class DialogTimeOldStyle extends DialogFragment {
    Fragment_SecheduleList mTarget;
    public void setTarget(Fragment_SecheduleList out) {
        mTarget = out;
    }

    EditText mEditTextHH;
    EditText mEditTextMM;

    /**
     * Sends DIALOG_ERROR_TIME_FORMAT with no data attached to the target fragment's handler.
     */
    public void TriggerErrorMessage() {
        Message msgTimeError = Message.obtain();

        msgTimeError.what = PublicParam.DIALOG_ERROR_TIME_FORMAT;

        mTarget.mHandler.sendMessage(msgTimeError);
    }
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_time_old_style, null);

        mEditTextHH = v.findViewById(R.id.edittext_time_old_style_HH);
        mEditTextMM = v.findViewById(R.id.edittext_time_old_style_MM);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // non empty from both.
                                if(    mEditTextHH.getText().length() > 0
                                        && mEditTextMM.getText().length() > 0) {

                                    // ensure that range is good.
                                    int HH, MM;
                                    try {
                                        HH = Integer.valueOf(mEditTextHH.getText().toString());
                                        MM = Integer.valueOf(mEditTextMM.getText().toString());
                                    } catch (NumberFormatException e) {
                                        // Text that is not a decimal integer, such as a lone "-".
                                        TriggerErrorMessage();
                                        return;
                                    }

                                    // Accepts hours 0–23 and minutes 0–59. For example, 24:00 or
                                    // 7:60 produces DIALOG_ERROR_TIME_FORMAT.
                                    if(HH>=0 && HH<=23) {
                                        if(MM>=0 && MM<=59) {

                                            // good entry! pass it on to the target fragment.
                                            mTarget.sendResultTimeHHMM(HH, MM);
                                        } else {
                                            TriggerErrorMessage();
                                        }
                                    } else {
                                        TriggerErrorMessage();
                                    }
                                } else {
                                    TriggerErrorMessage();
                                }

                            }
                        })
                        .create();
    }
}
