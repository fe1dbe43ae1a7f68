/*
 * Fills category rows from string maps: ArrayAdapter inflates or reuses each row, then its text is
 * replaced by the map's title.
 */
package ru.eldedor.itnewsreader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** The rows of a site's categories: each one's "title". */
public class DataAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * No text view id is passed, so the row layout's root must itself be the TextView that getView
     * casts to.
     */
    public DataAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, R.layout.category_row, d);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).get("title"));
        return view;
    }
}
