/*
 * Tests the stub server over HTTP: it opens the live audio stream and checks that the
 * comma-separated status page counts the listener while connected and drops it after close. It
 * then checks that each podcast feed enclosure's length matches both the file on disk and the
 * served Content-Length.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class StubServerTest {
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String[] status(String base) throws Exception {
        // Strips the html and body tags and splits into at most seven fields, so any further
        // commas stay inside the last field.
        return get(base + "/7.html").replaceAll("</?(html|body)>", "").split(",", 7);
    }

    @Test
    public void liveListenerShowsInStatusAndFeedListsRealEnclosures() throws Exception {
        String base = StubServer.start();
        int before = Integer.parseInt(status(base)[0]);
        URLConnection live = new URL(base + "/live").openConnection();
        InputStream in = live.getInputStream();
        assertEquals("audio/wav", live.getContentType());
        assertTrue(in.readNBytes(2000).length == 2000); // more than one file-chunk: it streams
        String[] s = status(base);
        assertEquals(before + 1, Integer.parseInt(s[0]));
        assertEquals("1", s[1]);
        assertTrue(Integer.parseInt(s[2]) >= before + 1);
        assertEquals(String.valueOf(StubServer.BITRATE), s[5]);
        in.close();
        // Polls for up to five seconds (50 tries at 100 ms), since the server may notice the
        // closed connection only after a delay.
        for (int i = 0; i < 50 && Integer.parseInt(status(base)[0]) > before; i++) Thread.sleep(100);
        assertEquals(before, Integer.parseInt(status(base)[0])); // the listener left

        // Quoting base makes its dots and colon match literally.
        Matcher m = Pattern.compile("<enclosure url=\"" + Pattern.quote(base)
                + "/media/(episode\\d\\.wav)\" type=\"audio/wav\" length=\"(\\d+)\"").matcher(get(base + "/podcast/feed.xml"));
        int n = 0;
        for (; m.find(); n++) {
            long length = Long.parseLong(m.group(2));
            // The file path is relative to the working directory, so this needs the tests run from
            // the directory that holds stubs/media.
            assertEquals(new File("stubs/media", m.group(1)).length(), length);
            assertEquals(length, new URL(base + "/media/" + m.group(1)).openConnection().getContentLengthLong());
        }
        assertEquals(3, n);
    }
}
