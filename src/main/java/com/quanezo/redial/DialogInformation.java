/*
 * Shows a dialog with the app's version name and an OK button that only closes it. Before building
 * the view, it reads versionName from the package manager into the shared PublicParam.VERSIONNAME.
 */
package com.quanezo.redial;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DialogInformation extends DialogFragment {
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            PublicParam.VERSIONNAME = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_information, null);

        TextView tv = v.findViewById(R.id.textview_versionname);
        tv.setText(PublicParam.VERSIONNAME);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
