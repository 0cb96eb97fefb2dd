/*
 * Binds rows of the schedule table to list rows that show a number, a dial date-time and a
 * checkbox. getView is overridden and never calls newView or bindView; it runs its own query for
 * the row at the given position and takes the checkbox state from the fragment's ListView.
 * bindView keeps a shared map in PublicParam, keyed by dial date-time, of which rows are ticked.
 * Checkbox clicks go back to the fragment through AnItemGotClicked and the ListView's own checked
 * state.
 */
package com.quanezo.redial;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class DBAdapter extends CursorAdapter {

    Fragment_SecheduleList m_frag;
    Context m_context;
    SQLiteDatabase m_db;

    public DBAdapter(Context context, Cursor c, int flags,
                     Fragment_SecheduleList frag) {
        super(context, c, flags);
        m_frag = frag;
        m_context = context;
        // The database comes from the shared helper in PublicParam, so that helper must exist
        // before any adapter is built; getView queries it directly.
        m_db = PublicParam.g_DBScheduleDial.getWritableDatabase();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.layout_each_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // TextView
        TextView txtNumber = view
                .findViewById(R.id.listview_entry_item_number);
        TextView txtDialDateTime = view
                .findViewById(R.id.listview_entry_item_dialdatetime);

        CheckBox chkSelect = view
                .findViewById(R.id.listview_entry_item_checkbox);

        // Extract properties from cursor
        String strNumberFromDb = cursor.getString(cursor
                .getColumnIndexOrThrow("number"));
        // Extract properties from cursor
        String strDialDateTimeFromDb = cursor.getString(cursor
                .getColumnIndexOrThrow("dialdatetime"));

        // Populate fields with extracted properties
        txtNumber.setText(strNumberFromDb);
        txtDialDateTime.setText(strDialDateTimeFromDb);

        // Copies the checkbox's current state into g_isCheckedMap under the row's date-time and
        // adds the key the first time it is seen. The key is the date-time, so two rows with the
        // same date-time share one entry.
        if (chkSelect.isChecked()) {
            if (PublicParam.g_isCheckedMap.get(strDialDateTimeFromDb) == null) {
                PublicParam.g_isCheckedMap.put(strDialDateTimeFromDb, true);
            } else {
                if (!PublicParam.g_isCheckedMap.get(strDialDateTimeFromDb))
                    PublicParam.g_isCheckedMap.put(strDialDateTimeFromDb, true);
            }
        } else {
            if (PublicParam.g_isCheckedMap.get(strDialDateTimeFromDb) == null) {
                PublicParam.g_isCheckedMap.put(strDialDateTimeFromDb, false);
            } else {
                if (PublicParam.g_isCheckedMap.get(strDialDateTimeFromDb))
                    PublicParam.g_isCheckedMap.put(strDialDateTimeFromDb, false);
            }
        }

        // Sets the box from the map. After the step above it always matches the box's own state; a
        // missing key would mean unchecked.
        if (PublicParam.g_isCheckedMap.get(strDialDateTimeFromDb) == null) {
            chkSelect.setChecked(false);
        } else {
            if (!PublicParam.g_isCheckedMap.get(strDialDateTimeFromDb))
                chkSelect.setChecked(false);
            else
                chkSelect.setChecked(true);
        }

        PublicParam.g_Adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the three row views in the row's tag so that a recycled convertView skips
     * findViewById.
     */
    static class ViewHolder {
        TextView dialdatetime;
        TextView number;
        CheckBox selected;
    }

    @SuppressWarnings("null")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = m_frag.getActivity().getLayoutInflater();
        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.layout_each_list_row,
                    null);
            holder = new ViewHolder();

            holder.dialdatetime = convertView
                    .findViewById(R.id.listview_entry_item_dialdatetime);
            holder.number = convertView
                    .findViewById(R.id.listview_entry_item_number);
            holder.selected = convertView
                    .findViewById(R.id.listview_entry_item_checkbox);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new listener replaces the one left from the row's previous position on every call. The
        // click climbs from the checkbox to its parent and then to the grandparent, where it finds
        // the date-time text, and then to the ListView. It therefore depends on the checkbox
        // sitting exactly two LinearLayouts deep inside a row that is a direct child of the
        // ListView.
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;

                LinearLayout ll = (LinearLayout) v.getParent();
                LinearLayout ll2 = (LinearLayout) ll.getParent();
                TextView tvDateTime = ll2
                        .findViewById(R.id.listview_entry_item_dialdatetime);
                String strDialDateTime = tvDateTime.getText().toString();


                ListView listView = (ListView) ll2.getParent();
                int iRow = listView.getPositionForView(v);

                m_frag.AnItemGotClicked(strDialDateTime, cb.isChecked());
                m_frag.m_lv.setItemChecked(iRow, cb.isChecked());
            }
        });

        // Runs one query per row: OFFSET picks the position-th row in the order SQLite returns it,
        // since no ORDER BY is given. For position 3 it runs "select * from schedule LIMIT 1
        // OFFSET 3".
        String strQuery = "select * from schedule LIMIT 1 OFFSET " + position;
        Cursor c = this.m_db.rawQuery(strQuery, null);

        if (c != null) {
            c.moveToFirst();

            // Column indices follow the layout in DBScheduleDial.onCreate: 0 is _id, 1 is number
            // and 2 is dialdatetime.
            String strDialDateTime = c.getString(2);
            holder.dialdatetime.setText(strDialDateTime);
            String strNumber = c.getString(1);
            holder.number.setText(strNumber);
            // The box shows the ListView's checked state for this position, not the value in
            // g_isCheckedMap.
            holder.selected.setChecked(m_frag.m_lv.isItemChecked(position));



        }

        c.close();
        return convertView;
    }



}
