// Stand-in for the device's contacts provider (authority com.android.contacts), registered by the
// tests: contact 7 has a home and a mobile number, contact 8 has none. It answers the picked
// contact's row and the phone rows of one contact.
package com.quanezo.redial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsStandIn extends ContentProvider {

    static final Uri CONTACT_WITH_PHONES = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
    static final Uri CONTACT_WITHOUT_PHONE = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8");
    /**
     * Phone rows come back in this order, so for contact 7 the home number comes before the mobile
     * one.
     */
    private static final Object[][] PHONES = {
            {"7", "0223456789", Phone.TYPE_HOME},
            {"7", "0912345678", Phone.TYPE_MOBILE},
    };

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only an exact match of the phone table URI takes this branch. Projection and selection
        // are ignored, and args[0] must hold the contact id, since rows are filtered on it alone.
        if (uri.equals(Phone.CONTENT_URI)) {
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE});
            for (Object[] row : PHONES) {
                if (row[0].equals(args[0])) {
                    phones.addRow(row);
                }
            }
            return phones;
        }
        // Any other URI is read as a contact lookup: its last segment becomes the id, and
        // HAS_PHONE_NUMBER is 1 only for 7, so 8 or any other id answers 0.
        String id = uri.getLastPathSegment();
        MatrixCursor contact = new MatrixCursor(new String[] {Phone._ID, Phone.HAS_PHONE_NUMBER});
        contact.addRow(new Object[] {id, id.equals("7") ? 1 : 0});
        return contact;
    }

    @Override
    public boolean onCreate() {
        // Returning true lets the provider load. Writes below change nothing: insert gives null,
        // and delete and update report zero rows.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
