package ru.eldedor.itnewsreader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The rows of a feed or of the saved news: each item's title and time. */
public class NewsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<XmlParser.Items> data;

    public NewsAdapter(Activity a, List<XmlParser.Items> d) {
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
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.news_row, parent, false);
        XmlParser.Items item = data.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        ((TextView) view.findViewById(R.id.time)).setText(item.time);
        return view;
    }
}
