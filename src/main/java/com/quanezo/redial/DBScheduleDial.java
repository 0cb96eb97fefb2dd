/*
 * Manages the schedule table, where each row holds a phone number, a dial date-time, a per-round
 * duration, an interval, a generated UUID and a request code, all stored as text. setDB must be
 * called before the query methods because they read m_db. addARecord inserts only when no row
 * already has the same date-time. modifyARecord finds a row by UUID and updates it only when
 * CheckDateTime finds no other row at the new date-time; a clash is reported through the
 * fragment's handler.
 */
package com.quanezo.redial;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Message;

import java.util.UUID;

public class DBScheduleDial extends SQLiteOpenHelper {

    SQLiteDatabase m_db;

    /**
     * Raising this number makes the helper call onUpgrade, which drops the table and all of its
     * rows.
     */
    private static final int DATABASE_VERSION = 1;

    Fragment_SecheduleList mFragment;
    public void setFrg(Fragment_SecheduleList out) {
        mFragment = out;
    }

    /**
     * The activity argument is not stored.
     */
    public DBScheduleDial(Context context, Activity parent) {
        super(context, PublicParam.DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void setDB(SQLiteDatabase db) {
        m_db = db;
        openNotesDb();
    }

    public void openNotesDb() {
    }

    /**
     * Builds a query that selects one column where another column equals a bound value, and
     * returns the first match's value, or "" when no row matches. Only the value is bound; both
     * column names are concatenated into the SQL. For example, ("number", "uuid", u) returns the
     * number of the row whose uuid is u.
     */
    public String QueryAStringValueFromDB(String strTargetColumnName,
                                          String strColumnName, String strColumnValue) {

        String mCount_number = "select " + strTargetColumnName + " from schedule where " + strColumnName
                + "=?";
        Cursor mCount = m_db.rawQuery(
                mCount_number, new String[]{String.valueOf(strColumnValue)});
        // moveToFirst fails on an empty result, so the count is checked before getString is
        // called.
        mCount.moveToFirst();
        int iCount = mCount.getCount();

        String strRet;
        if (iCount == 0) {
            strRet = "";
        } else {
            strRet = mCount.getString(0);
        }
        mCount.close();

        return strRet;
    }

    /**
     * Rewrites the four data columns of the row with a matching uuid and leaves _id and
     * requestcode unchanged. It writes through the db argument, not m_db.
     */
    public void updateRecord(SQLiteDatabase db
            , String strNUMBER
            , String strDateTime
            , String strDuration
            , String strInterval
            , String strUUID) {
        db.execSQL("UPDATE " + DBScheduleDialSchema.TABLENAME + " SET "
                        + DBScheduleDialSchema.Columns.NUMBER + "=?"
                        + ", " + DBScheduleDialSchema.Columns.DIALDATETIME + "=?"
                        + ", " + DBScheduleDialSchema.Columns.EACHROUNDDURATION + "=?"
                        + ", " + DBScheduleDialSchema.Columns.TIMEINTERVAL + "=?"

                        + " WHERE "
                        + DBScheduleDialSchema.Columns.UUID + "=?;",
                new Object[]{String.valueOf(strNUMBER), String.valueOf(strDateTime),
                        String.valueOf(strDuration), String.valueOf(strInterval), String.valueOf(strUUID)}
        );
    }

    public void InsertRecord(SQLiteDatabase db
            , String strNUMBER
            , String strDateTime

            , String strDuration
            , String strInterval
            , String strUUID
            , String strRequestCode) {
        // Every insert stores a freshly generated random UUID rather than the strUUID argument.
        String strGenUUID = UUID.randomUUID().toString();
        // String.valueOf turns a null String into the text "null", so null arguments still pass
        // the NOT NULL constraints.
        db.execSQL("INSERT INTO schedule (number,dialdatetime,duration,timeinterval,uuid,requestcode) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{String.valueOf(strNUMBER)
                        , String.valueOf(strDateTime)
                        , String.valueOf(strDuration)
                        , String.valueOf(strInterval)
                        , strGenUUID
                        , String.valueOf(strRequestCode)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // dialdatetime has no unique constraint; the one-row-per-date-time rule is enforced in
        // code by addARecord and CheckDateTime.
        db.execSQL(
                "CREATE TABLE schedule ( "
                        + "_id integer primary key autoincrement, "
                        + "number VARCHAR(30) NOT NULL, "
                        + "dialdatetime VARCHAR(20) NOT NULL, "
                        + "duration VARCHAR(8) NOT NULL, "
                        + "timeinterval VARCHAR(8) NOT NULL, "
                        + "uuid VARCHAR(40), "
                        + "requestcode VARCHAR(40) NOT NULL"
                        + " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS schedule");
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    public void addARecord(String strNUMBER, String strDateTime
            , String strDuration, String strInterval, String strUUID, String strRequestCode) {
        String mCount_number = "select count(*) from schedule where "
                + DBScheduleDialSchema.Columns.DIALDATETIME + "=?";
        Cursor mCount = m_db.rawQuery(
                mCount_number, new String[]{String.valueOf(strDateTime)});
        mCount.moveToFirst();
        // When the count is above zero, no row is inserted and no message is sent.
        int iCount = mCount.getInt(0);

        mCount.close();

        if (iCount <= 0) { // not existing
            PublicParam.g_DBScheduleDial.InsertRecord(m_db
                    , strNUMBER, strDateTime
                    , strDuration, strInterval, strUUID, strRequestCode);
            return;
        }
    }

    /**
     * Returns true when no row has strDateTime, or when exactly one row has it and that row's uuid
     * equals strUUID. It returns false for two or more rows, or for one row that belongs to a
     * different record.
     */
    public boolean CheckDateTime(String strDateTime, String strUUID) {
        boolean bOK = false;

        String UUID = "";
        String mCount_number = "select * from schedule where "
                + DBScheduleDialSchema.Columns.DIALDATETIME + "=?";
        Cursor mCount = m_db.rawQuery(
                mCount_number, new String[]{String.valueOf(strDateTime)});
        mCount.moveToFirst();
        int iCount = mCount.getCount();

        if (iCount > 1) {
            bOK = false;
        } else {
            if (iCount == 1) {
                // Column 5 is uuid in the onCreate layout: _id, number, dialdatetime, duration,
                // timeinterval, uuid.
                UUID = mCount.getString(5);
            }
            bOK = true;
        }

        mCount.close();

        // More than one record already at this datetime is never OK;
        // a single record is OK only if it is the one being modified.
        if (iCount > 1) {
            bOK = false;
        } else if (iCount <= 0) {
            bOK = true;
        } else {
            // strUUID must be non-null here, or compareTo throws.
            if (strUUID.compareTo(UUID) == 0)
                bOK = true;
            else
                bOK = false;
        }
        return bOK;
    }

    /**
     * Does nothing when no row has strUUID. A date-time clash sends DB_ERROR_DATETIME_REDUNDANT to
     * the fragment's handler, so setFrg must have been called.
     */
    public void modifyARecord(String strNUMBER, String strDateTime,
                              String strDuration, String strInterval, String strUUID) {

        // 1. get the outcome of UUID query.

        String mCount_number = "select count(*) from schedule where "
                + DBScheduleDialSchema.Columns.UUID + "=?";
        Cursor mCount = m_db.rawQuery(
                mCount_number, new String[]{String.valueOf(strUUID)});
        mCount.moveToFirst();
        // A count of zero means no row has this uuid, so nothing is updated or reported.
        int iCount = mCount.getInt(0);
        mCount.close();

        // 2.

        if (iCount > 0) {

            // 3. now check, whether there is the same datetime from other records!!
            boolean bOK = CheckDateTime(strDateTime, strUUID);

            if (bOK) {
                // 4. Safe. Proceed to modify ( update )
                PublicParam.g_DBScheduleDial.updateRecord(m_db
                        , strNUMBER
                        , strDateTime
                        , strDuration
                        , strInterval
                        , strUUID);
            } else {
                // 4. Not Safe. Cannot modify ( another entry already has this datetime )
                Message msgDBError = Message.obtain();
                Bundle bundleDBError = new Bundle();

                // Only what identifies the error; the content entry is null.
                bundleDBError.putString("Key_CONTENT", null);
                msgDBError.setData(bundleDBError);
                msgDBError.what = PublicParam.DB_ERROR_DATETIME_REDUNDANT;
                mFragment.mHandler.sendMessage(msgDBError);
            }
        }
    }


    /**
     * Six columns are selected, but only column 0, the number, is copied into the result. The
     * array holds one number per row in _id order and is empty when the table is empty. It reads
     * through getWritableDatabase, not m_db.
     */
    public String[] WalkThroughDB() {

        // only dump from database, nothing else.
        SQLiteDatabase db = PublicParam.g_DBScheduleDial.getWritableDatabase();

        String query = "select number, dialdatetime, duration, timeinterval, uuid, requestcode from schedule ORDER BY _id";
        Cursor cursor = db.rawQuery(query, null);

        String[] sNote = new String[cursor.getCount()];
        int rows_num = cursor.getCount();
        if (rows_num != 0) {
            cursor.moveToFirst();


            for (int i = 0; i < rows_num; i++) {
                sNote[i] = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return sNote;
    }

    public void ForTest_QueryAll() {
        String strResult[] = WalkThroughDB();
        if (strResult.length > 0) {}
        // fortest. to get all.
    }
}
