package ru.eldedor.itnewsreader;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS feed. The encoding is the one the feed declares, so the windows-1251
 * feeds of the Russian sites are read as they are sent. The date is kept as the feed gives it.
 */
public class XmlParser {

    public static class Items {
        public final String id;
        public final String title;
        public final String description;
        public final String time;
        public final String link;

        public Items(String id, String title, String description, String time, String link) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.time = time;
            this.link = link;
        }
    }

    public List<Items> parseItems(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<Items> items = new ArrayList<>();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals(AppConstants.KEY_ITEM))
                items.add(readItem(parser));
            event = parser.next();
        }
        return items;
    }

    /** Reads one item up to its end tag; tags inside it other than ours are skipped whole. */
    private Items readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null, title = null, description = null, time = null, link = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name.equals(AppConstants.KEY_ID))
                id = parser.nextText();
            else if (name.equals(AppConstants.KEY_TITLE))
                title = parser.nextText();
            else if (name.equals(AppConstants.KEY_DESCRIPTION))
                description = parser.nextText();
            else if (name.equals(AppConstants.KEY_TIME))
                time = parser.nextText();
            else if (name.equals(AppConstants.KEY_LINK))
                link = parser.nextText();
            else
                skip(parser);
        }
        return new Items(id, title, description, time, link);
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
        }
    }
}
