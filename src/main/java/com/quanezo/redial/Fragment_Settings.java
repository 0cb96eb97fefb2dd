/*
 * Runs the settings screen, which has two panels in one layout: a summary panel with action
 * buttons and a settings panel with a speaker checkbox. Views are found through the host activity
 * once it has been created, and Original_OnCreate then attaches every click handler. The settings
 * button swaps to the settings panel and loads the checkbox from PublicParam.g_SP_SPEAKERON. OK
 * copies the checkbox back to that global, while Cancel drops the edit; both return to the summary
 * panel. The other buttons start an email, the store page, a filtered share chooser or the
 * information dialog.
 */
package com.quanezo.redial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Settings extends Fragment {
	
	/**
	 * These view references are null until Original_OnCreate fills them from the activity's view
	 * hierarchy.
	 */
	ImageButton mImageButtonInformation;
	ImageButton mImageButtonShare;
	ImageButton mImageButtonScore;
	ImageButton mImageButtonEmailMe;
	ImageButton mImageButtonSetting;
	
	Button mButtonSettingOK;
	Button mButtonSettingCancel;
	
	LinearLayout mLinearLayoutSummary;
	LinearLayout mLinearLayoutSetting;
	
	/**
	 * While the settings panel is open, this checkbox holds an edited copy of
	 * PublicParam.g_SP_SPEAKERON. Only the OK handler copies it back.
	 */
	CheckBox mChkSpeakerOn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this point the inflated layout is part of the activity, so the
		// getActivity().findViewById lookups can find it. If they ran earlier they would return
		// null, and the setOnClickListener calls would throw.
		Original_OnCreate();
	}
	
	/**
	 * Binds every view field first and then attaches listeners to those fields, so the lookups
	 * must come first. Calling it again replaces each listener.
	 */
	public void Original_OnCreate() {
		
		mImageButtonInformation = getActivity().findViewById(R.id.imageButton_setting_information);
		mImageButtonShare = getActivity().findViewById(R.id.imageButton_setting_share);
		mImageButtonScore = getActivity().findViewById(R.id.imageButton_setting_score);
		mImageButtonEmailMe = getActivity().findViewById(R.id.imageButton_setting_email);
		mImageButtonSetting = getActivity().findViewById(R.id.imageButton_setting_setting);
		
		mLinearLayoutSummary = getActivity().findViewById(R.id.linearlayout_setting_summary);
		mLinearLayoutSetting = getActivity().findViewById(R.id.linearlayout_setting_setting);
		
		mButtonSettingOK = getActivity().findViewById(R.id.button_setting_ok);
		mButtonSettingCancel = getActivity().findViewById(R.id.button_setting_cancel);
		
		mChkSpeakerOn = getActivity().findViewById(R.id.chk_setspeakeron);
		
		mImageButtonSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().findViewById(R.id.linearlayout_setting_summary).setVisibility(View.GONE);
				getActivity().findViewById(R.id.linearlayout_setting_setting).setVisibility(View.VISIBLE);
				// The checkbox is reset from the global each time the panel opens, so a change
				// dropped by Cancel does not reappear.
				if (PublicParam.g_SP_SPEAKERON == true) {
					mChkSpeakerOn.setChecked(true);
				}
				else {
					mChkSpeakerOn.setChecked(false);
				}
			}
		});
		
		//OK button, set the setting and turn to summary
		mButtonSettingOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets only the static field in PublicParam, so the choice lives for as long as
				// the process does.
				if (mChkSpeakerOn.isChecked() == true) {
					PublicParam.g_SP_SPEAKERON = true;
				}
				else {
					PublicParam.g_SP_SPEAKERON = false;
				}
				
				getActivity().findViewById(R.id.linearlayout_setting_setting).setVisibility(View.GONE);
				getActivity().findViewById(R.id.linearlayout_setting_summary).setVisibility(View.VISIBLE);
			}
		});
		
		//turn to summary page
		mButtonSettingCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The global is left untouched, and the checkbox's edited state is overwritten the
				// next time the settings panel opens.
				getActivity().findViewById(R.id.linearlayout_setting_setting).setVisibility(View.GONE);
				getActivity().findViewById(R.id.linearlayout_setting_summary).setVisibility(View.VISIBLE);
			}
		});
		
		//email me
		mImageButtonEmailMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the
				// subject comes from a string resource.
				Uri uri = Uri.parse("mailto:support@mail.example");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailtitle));
				// If no email app is installed, the exception is swallowed and the click does
				// nothing.
				try {
					startActivity(it);
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
		
		//score this app
		mImageButtonScore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the app's listing through the market URI scheme. If nothing handles that
				// scheme, the catch below makes the click a no-op.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.quanezo.redial"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
		
		//share to friend
		mImageButtonShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This intent is used only to ask the package manager which activities accept
				// plain-text sends. It is never started.
				final Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				final List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(it, 0);
				if (!resInfo.isEmpty()) {
					List<Intent> targetedShareIntents = new ArrayList<Intent>();
					// Builds one intent for each accepted activity and pins it to that activity's
					// package with setPackage.
					for (ResolveInfo info : resInfo) {
						Intent targeted = new Intent(Intent.ACTION_SEND);
						targeted.setType("text/plain");
						ActivityInfo activityInfo = info.activityInfo;
						// only keep the known share channels
						if (activityInfo.packageName.contains("facebook") ||
								activityInfo.name.contains("gmail") ||
								activityInfo.name.contains("google") ||
								activityInfo.name.contains("twitter") ||
								activityInfo.name.contains("socialife") ||
								activityInfo.name.contains("skype") ||
								activityInfo.name.contains("naver") ||
								activityInfo.name.contains("wechat") ||
								activityInfo.name.contains("weibo")) {
							// The first test of the filter above checks the package name, while
							// the others check the activity class name. Only names that contain
							// "mail" get a subject.
							if (activityInfo.name.contains("gmail") ||
									activityInfo.name.contains("mail")) {
								targeted.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommandemailsubject));
							}
							// The text body is a string resource followed by a fixed store link.
							String strRecommend = getString(R.string.recommandcontent) + "  " + "\n https://market.android.com/details?id=com.quanezo.redial";
							targeted.putExtra(Intent.EXTRA_TEXT,strRecommend);
							targeted.setPackage(activityInfo.packageName);
							targetedShareIntents.add(targeted);
						}
					}
					// If no installed activity matched the filter, no chooser is shown.
					if (targetedShareIntents.isEmpty()) {
						return;
					}
					// The first targeted intent becomes the chooser's main target, and remove(0)
					// keeps it out of the extra list. With three matches, for example, there is
					// one main intent and two initial intents.
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.shareplease));
					if (chooserIntent == null) {
						return;
					}
					// EXTRA_INITIAL_INTENTS expects a Parcelable array, which is why the list is
					// converted with a Parcelable[] type.
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException ex) {
					}
				}
			}
		});
		
		//show information summary	
		mImageButtonInformation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Shows the dialog through this fragment's support fragment manager under the
					// tag "dialog_information".
					FragmentManager fm = getFragmentManager();
			        DialogInformation dialog = new DialogInformation();
			        dialog.show(fm, "dialog_information");
				}
				catch (ActivityNotFoundException e) {
				}
			}
		});
	}
}
