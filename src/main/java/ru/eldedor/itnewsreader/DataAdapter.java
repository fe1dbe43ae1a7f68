package ru.eldedor.itnewsreader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** The rows of a site's categories: each one's "title". */
public class DataAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> data;

    public DataAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        data = d;
        inflater = a.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null)
            view = (TextView) inflater.inflate(R.layout.category_row, parent, false);
        view.setText(data.get(position).get("title"));
        return view;
    }
}
