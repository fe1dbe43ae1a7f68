/*
 * Checks XmlParser.parseItems on feeds built by AppTest.rss. A two-item windows-1251 feed must
 * give its items in order with every field, a feed without items must give an empty list, and
 * malformed XML must raise XmlPullParserException.
 */
package ru.eldedor.itnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    /**
     * Passes bytes, not text, so decoding the Cyrillic titles is left to the parser.
     */
    static List<XmlParser.Items> parse(byte[] feed) throws Exception {
        return new XmlParser().parseItems(new ByteArrayInputStream(feed));
    }

    @Test
    public void itemsComeInOrderWithTheirFieldsInTheFeedsEncoding() throws Exception {
        List<XmlParser.Items> items = parse(AppTest.rss("windows-1251", "Первая", "Вторая"));

        assertEquals(2, items.size());
        XmlParser.Items second = items.get(1);
        // For this feed, id comes back null.
        assertNull(second.id);
        assertEquals("Вторая", second.title);
        assertEquals("<p>Вторая text</p>", second.description);
        assertEquals("Wed, 16 Dec 2026 11:05:00 +0300", second.time);
        assertEquals("http://site/news/1", second.link);
        assertEquals("Первая", items.get(0).title);
    }

    @Test
    public void aFeedWithoutItemsGivesAnEmptyListAndBrokenXmlThrows() throws Exception {
        assertTrue(parse(AppTest.rss("utf-8")).isEmpty());
        try {
            // The title and item tags are never closed before </rss>, so the end tags don't match.
            parse("<rss><channel><item><title>x</rss>".getBytes());
            // Reached only if parsing returns, so a parser that tolerates the broken XML fails the
            // test.
            throw new AssertionError("no XmlPullParserException");
        } catch (XmlPullParserException expected) {
        }
    }
}
