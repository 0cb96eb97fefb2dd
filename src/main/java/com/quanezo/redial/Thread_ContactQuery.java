package com.quanezo.redial;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

/**
 * Reads the picked contact's number off the UI thread and sends it to the fragment's mHandler as
 * GOT_PHONE_NUMBER under the key "Key_CONTENT". Serves the dial screen and the schedule list
 * alike. SetIntentData and SetFragment must both be called before run.
 */
public class Thread_ContactQuery implements Runnable {
	
	Intent mIntentData = null;
	Uri mContactUri;
	Fragment_DialRightAway mFragment;
	Handler mHandler;
	Activity mActivity;
	
	public Thread_ContactQuery(Activity ac) {
		mActivity = ac;
	}
	
	public void SetFragment(Fragment_DialRightAway fg) {
		this.mFragment = fg;
		mHandler = fg.mHandler;
	}
	
	public void SetFragment(Fragment_SecheduleList fg) {
		mHandler = fg.mHandler;
	}
	
	public void SetIntentData(Intent data) {
		this.mIntentData = data;
		mContactUri = data.getData();
	}

	/**
	 * Returns the number of the last row of type Phone.TYPE_MOBILE. It returns "" if the
	 * contact has no phone number or no such row.
	 */
	private String getContactPhone(Cursor cursor) {
		
		//取得電話號碼
		int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String phoneResult = "";
		if (phoneNum > 0) {
			// 這裡才是真正的讀取電話號碼
			// 取得聯絡人的ID索引值
			int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			String contactId = cursor.getString(idColumn);
			//使用ContentResolver查找聯絡人的電話號碼
			Cursor phones = mActivity.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[] { contactId }, null);
			//move what CURSOR has just selected.
			if (phones.moveToFirst()) {
				//這時候Cursor已經定位在剛剛找到的資料，所以可以讀取
				for (; !phones.isAfterLast(); phones.moveToNext()) {
					int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER); //取得欄位索引值
					int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);//取得電話號碼類型
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					switch (phone_type) {
					// Each later mobile row overwrites an earlier one, so with two mobile numbers
					// the second is returned.
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE://手機
						phoneResult = phoneNumber;
						break;
					}
				}
			}
			
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return phoneResult;
	}

	@Override
	public void run() {
		
		Cursor cursor = mActivity.getContentResolver().query(mContactUri, null, null, null, null);
		// getContactPhone reads from the current row, so the cursor must first be placed on the
		// picked contact.
		cursor.moveToFirst();

		// Retrieve the phone number of the picked contact
		String phoneNum = getContactPhone(cursor);
		cursor.close();
		
		Message msgGotPhoneNumber = Message.obtain();
		Bundle bundleGotPhoneNumber = new Bundle();
		bundleGotPhoneNumber.putString("Key_CONTENT", phoneNum);
		msgGotPhoneNumber.setData(bundleGotPhoneNumber);
		msgGotPhoneNumber.what = PublicParam.GOT_PHONE_NUMBER;
		// sendMessage hands the result to the handler's thread, where the fragment can update its
		// views.
		mHandler.sendMessage(msgGotPhoneNumber);
	}

}
