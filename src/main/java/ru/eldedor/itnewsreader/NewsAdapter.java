package ru.eldedor.itnewsreader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The rows of a feed or of the saved news: each item's title and time. */
public class NewsAdapter extends ArrayAdapter<XmlParser.Items> {

    public NewsAdapter(Activity a, List<XmlParser.Items> d) {
        super(a, R.layout.news_row, R.id.title, d);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.title)).setText(getItem(position).title);
        ((TextView) view.findViewById(R.id.time)).setText(getItem(position).time);
        return view;
    }
}
