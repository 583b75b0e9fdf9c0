package com.ixlerel.dev483454.app692244;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A podcast's RSS feed: the channel's author, description, artwork and copyright, and one episode
 * per {@code <item>} (enclosure URL, title, description, pubDate, itunes:duration in seconds).
 */
final class RssFeed {

    String author;
    String description;
    String artwork;
    String copyright;
    final List<AudioItem> episodes = new ArrayList<>();

    /** Fetches and parses the feed at the URL. */
    static RssFeed fetch(String feedUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        try (InputStream in = connection.getInputStream()) {
            RssFeed feed = new RssFeed();
            feed.parse(in);
            return feed;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    private void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        String url = null, title = null, text = null, pubDate = null;
        int duration = 0;
        boolean inItem = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                if (url != null) {
                    episodes.add(AudioItem.fromFeed(url, title, text, pubDate, duration));
                }
                inItem = false;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("item".equals(name)) {
                inItem = true;
                url = title = text = pubDate = null;
                duration = 0;
            } else if (inItem) {
                if ("enclosure".equals(name)) {
                    url = parser.getAttributeValue(null, "url");
                } else if ("title".equals(name)) {
                    title = parser.nextText().trim();
                } else if ("description".equals(name)) {
                    text = parser.nextText().trim();
                } else if ("pubDate".equals(name)) {
                    pubDate = parser.nextText().trim();
                } else if ("itunes:duration".equals(name)) {
                    duration = parseDuration(parser.nextText().trim());
                }
            } else if ("itunes:author".equals(name)) {
                author = parser.nextText().trim();
            } else if ("description".equals(name) && description == null) {
                description = parser.nextText().trim();
            } else if ("copyright".equals(name)) {
                copyright = parser.nextText().trim();
            } else if ("itunes:image".equals(name)) {
                artwork = parser.getAttributeValue(null, "href");
            } else if ("url".equals(name) && artwork == null) {
                artwork = parser.nextText().trim();
            }
        }
    }

    /** "h:mm:ss", "mm:ss" or plain seconds; 0 when unreadable. */
    static int parseDuration(String s) {
        int seconds = 0;
        try {
            for (String part : s.split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
