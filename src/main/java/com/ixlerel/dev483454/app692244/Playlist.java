/*
 * Holds an ordered track list, a pointer to the current track and an optional permutation that
 * sets play order when shuffling. It moves that pointer on request or when a track ends.
 * PlaylistBuilder fills a new list from resource arrays, pulling the tracks of RSS feed entries
 * over HTTP on a worker thread. PlaylistLoader writes a list to the app's private files as JSON
 * and reads it back. The current index and shuffle order are not part of the JSON, so a loaded
 * list starts with no current track and in file order.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current track, a shuffle order and repeat/shuffle modes. The
 * service and the screen that owns the list share one instance, changed on the main thread only.
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** AUTOMATIC lists are made from the app's track arrays, MANUAL ones are put together by a screen. */
    public enum PlaylistType { AUTOMATIC, MANUAL }

    /** What moves to the next track: the user, or the end of the current track. */
    public enum PlaylistTrigger { MANUAL, AUTOMATIC }

    public String id;
    public String title;
    public String description;
    public String imageName;
    public String author;
    public String category;
    public String copyright;
    /** Part of the owner screen's class name, for a list whose owner class was not kept. */
    public String ownerTag;
    /** Folder of the asset tracks under the app's assets. */
    public String folder;
    /** Class name of the screen that shows this list, reopened from the playback notification. */
    public String ownerClass;
    public PlaylistType type = PlaylistType.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Maps play position to item index. It is used only while it has exactly as many entries as
     * items.
     */
    public List<Integer> shuffleOrder;
    public List<AudioItem> items = new ArrayList<>();
    /**
     * Mirrors the player's state for the screens; the adapter reads it to mark the current row.
     */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    /** When the tracks were expanded (epoch ms); kept through save and load. */
    public long timestamp;
    /**
     * -1 means no current track; setCurrentIndex keeps it either -1 or a valid index.
     */
    private int currentIndex = -1;

    /** Playlists are shared by the service and the screens, so only the main thread may touch them. */
    static void checkState() {
        // Looper.myLooper() is null on a thread without a looper, so such threads fail here too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Playlist used off the main thread");
        }
    }

    /** True when the track arrays hold an entry that must be expanded (a feed) before it can be played. */
    public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayRes);
        // Only pairs present in both arrays are looked at; a type without a file is ignored.
        int count = Math.min(types.length, resources.getStringArray(filesArrayRes).length);
        for (int i = 0; i < count; i++) {
            if (AudioItem.TrackType.fromToken(types[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String uriAt(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An index outside the list, such as 5 in a list of 3, clears the current track to -1
        // rather than being kept.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check makes isCurrentIndex(-1) false even while currentIndex is -1.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        // A null uri ends the loop at once and gives -1; items whose uri is null never match.
        for (int i = 0; uri != null && i < items.size(); i++) {
            if (uri.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The same logical list: equal ids. */
    public boolean isSameAs(Playlist other) {
        // Two lists without ids are never the same, and no list is the same as null.
        return other != null && id != null && id.equals(other.id);
    }

    /** The very same instance. */
    public boolean matches(Playlist other) {
        return this == other;
    }

    /** Makes a new random order, starting with the current track so playback goes on from it. */
    public void shuffle() {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            // Integer.valueOf makes remove() drop the value rather than the element at that
            // position. For example, order [3,0,2,1] with current 2 becomes [3,0,1] and then
            // [2,3,0,1].
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
        shuffleOrder = order;
    }

    private boolean shuffled() {
        // An order made for a different item count is ignored and play falls back to file order.
        // This keeps indexAt from reading past the order or returning indices that no longer
        // exist.
        return shuffleMode == ShuffleMode.SHUFFLE && shuffleOrder != null && shuffleOrder.size() == items.size();
    }

    private int positionOf(int index) {
        // indexOf also gives -1 when the current index is -1, so next() then starts at position 0.
        return shuffled() ? shuffleOrder.indexOf(index) : index;
    }

    private int indexAt(int position) {
        return shuffled() ? shuffleOrder.get(position) : position;
    }

    /**
     * Moves to the next track in play order. At the end a track's completion stops the list unless
     * all tracks repeat, while the user wraps to the first track; with ONE_TRACK a completion stays
     * on the track. Returns false when there is no next track.
     */
    public boolean next(PlaylistTrigger trigger) {
        if (items.isEmpty()) {
            return false;
        }
        // A completion while repeating one track returns true with the index unchanged, so the
        // same track comes next; a user skip still moves on.
        if (trigger == PlaylistTrigger.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // With no current track positionOf gives -1, so this becomes 0, the first track in play
        // order.
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            // For example, with three tracks in file order and current 2, position 3 is past the
            // end. A completion with repeat OFF then returns false and keeps index 2, while
            // ALL_TRACKS or a user skip wraps to 0.
            if (trigger == PlaylistTrigger.AUTOMATIC && repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /** Moves to the previous track in play order, wrapping from the first to the last. */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        int position = positionOf(currentIndex) - 1;
        // From the first position, or with no current track (-1 - 1 = -2), this goes to the last
        // position in play order.
        currentIndex = indexAt(position < 0 ? items.size() - 1 : position);
        return true;
    }

    /**
     * org.json drops a key whose value is null, so unset fields are left out and come back as null
     * through optString.
     */
    JSONObject toJson() throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            tracks.put(item.toJson());
        }
        return new JSONObject().put("id", id).put("title", title).put("description", description)
                .put("imageName", imageName).put("author", author).put("category", category)
                .put("copyright", copyright).put("folder", folder).put("ownerClass", ownerClass).put("type", type.name())
                .put("shuffleMode", shuffleMode.name()).put("repeatMode", repeatMode.name())
                .put("timestamp", timestamp).put("items", tracks);
    }

    static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        // optString with a null fallback turns an absent key back into null.
        playlist.id = json.optString("id", null);
        playlist.title = json.optString("title", null);
        playlist.description = json.optString("description", null);
        playlist.imageName = json.optString("imageName", null);
        playlist.author = json.optString("author", null);
        playlist.category = json.optString("category", null);
        playlist.copyright = json.optString("copyright", null);
        playlist.folder = json.optString("folder", null);
        // ownerTag is not stored in the JSON; it is rebuilt from the id.
        playlist.ownerTag = tagOf(playlist.id);
        playlist.ownerClass = json.optString("ownerClass", null);
        // The enum names and timestamp are required. A missing key throws JSONException and an
        // unknown name throws IllegalArgumentException, and PlaylistLoader.load treats both as a
        // failed file.
        playlist.type = PlaylistType.valueOf(json.getString("type"));
        playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.timestamp = json.getLong("timestamp");
        JSONArray tracks = json.getJSONArray("items");
        for (int i = 0; i < tracks.length(); i++) {
            playlist.items.add(AudioItem.fromJson(tracks.getJSONObject(i)));
        }
        return playlist;
    }

    /** The first part of an id such as "Screen_1/playlist_0": the screen's name. */
    static String tagOf(String id) {
        // String.valueOf turns a null id into the text "null", so split never sees null; an id
        // without a slash is returned whole.
        return String.valueOf(id).split("/")[0];
    }

    /**
     * Makes a playlist from track arrays. build() expands the feed entries into their tracks, which
     * may use the network, and can be cancelled from another thread.
     */
    public static class PlaylistBuilder {
        public String id;
        public String title;
        public PlaylistType type = PlaylistType.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClass;
        public String description;
        public String imageName;
        public String author;
        public String category;
        public String copyright;
        private final List<AudioItem> entries = new ArrayList<>();
        /**
         * These flags are volatile because build() runs on a worker thread while other threads
         * poll them and call cancel().
         */
        private volatile boolean running;
        private volatile boolean waiting;
        private volatile boolean cancelled;

        /** A list owned by the given screen. */
        public PlaylistBuilder(Context context) {
            // Only the owner class is set; id and title stay null unless assigned.
            ownerClass = context.getClass().getName();
        }

        public PlaylistBuilder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public PlaylistBuilder fromResources(Context context, int filesArr, int titlesArr, int descriptionsArr, int typesArr) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesArr), resources.getStringArray(titlesArr),
                    resources.getStringArray(descriptionsArr), resources.getStringArray(typesArr));
        }

        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // files sets the count, and types needs an entry for each file. Titles and
            // descriptions may be shorter, and the missing ones become null.
            for (int i = 0; i < files.length; i++) {
                entries.add(new AudioItem(files[i], i < titles.length ? titles[i] : null,
                        i < descriptions.length ? descriptions[i] : null, AudioItem.TrackType.fromToken(types[i])));
            }
            return this;
        }

        /** Returns the playlist, or null when cancelled or when a feed could not be read. */
        public Playlist build() {
            running = true;
            try {
                Playlist playlist = new Playlist();
                for (AudioItem entry : entries) {
                    // Checked before each entry; readFeed also stops reading once the flag is set.
                    if (cancelled) {
                        return null;
                    }
                    if (entry.type.isExpandable()) {
                        // A feed entry is replaced by all of its items in feed order. A feed that
                        // cannot be fetched or parsed ends the whole build with null.
                        playlist.items.addAll(readFeed(entry.uri));
                    } else {
                        playlist.items.add(entry);
                    }
                }
                // A cancel during the last feed leaves a partial list, so the flag is checked
                // again before anything is returned.
                if (cancelled) {
                    return null;
                }
                playlist.id = id;
                playlist.title = title;
                playlist.type = type;
                playlist.shuffleMode = shuffleMode;
                playlist.repeatMode = repeatMode;
                playlist.ownerClass = ownerClass;
                playlist.description = description;
                playlist.imageName = imageName;
                playlist.author = author;
                playlist.category = category;
                playlist.copyright = copyright;
                playlist.ownerTag = tagOf(id);
                playlist.folder = id;
                playlist.timestamp = System.currentTimeMillis();
                return playlist;
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
                return null;
            } finally {
                running = false;
            }
        }

        /**
         * The enclosures of an RSS feed's items, as remote files with their title, description,
         * pubDate and itunes:duration. The channel's author, description, image and copyright
         * fill the list's own fields where the builder has none.
         */
        private List<AudioItem> readFeed(String feedUrl) throws IOException, XmlPullParserException {
            List<AudioItem> tracks = new ArrayList<>();
            // waiting stays true from before the connection opens until finally closes it,
            // covering both the network wait and the parse.
            waiting = true;
            HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser take it from the XML declaration.
                parser.setInput(in, null);
                AudioItem track = null;
                // The loop also ends early on cancel, returning what was read so far. getName() is
                // null for text events, which the equals calls below handle.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
                    String name = parser.getName();
                    if (event == XmlPullParser.START_TAG && "item".equals(name)) {
                        // From here to the closing item tag, matching tags fill this track rather
                        // than the channel fields.
                        track = new AudioItem(null, null, null, AudioItem.TrackType.FILE);
                    } else if (event == XmlPullParser.START_TAG && track != null && "enclosure".equals(name)) {
                        track.uri = parser.getAttributeValue(null, "url");
                    } else if (event == XmlPullParser.START_TAG && track != null && "title".equals(name)) {
                        track.title = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && track != null && "description".equals(name)) {
                        track.description = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && track != null && "pubDate".equals(name)) {
                        track.pubDate = parser.nextText().trim();
                    } else if (event == XmlPullParser.START_TAG && track != null && "duration".equals(name)) {
                        track.duration = seconds(parser.nextText());
                    } else if (event == XmlPullParser.START_TAG && track == null && "author".equals(name) && author == null) {
                        author = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && track == null && "description".equals(name) && description == null) {
                        description = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && track == null && "copyright".equals(name) && copyright == null) {
                        copyright = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && track == null && "image".equals(name) && imageName == null) {
                        imageName = parser.getAttributeValue(null, "href");
                    } else if (event == XmlPullParser.END_TAG && "item".equals(name) && track != null) {
                        // An item without an enclosure url has nothing to play and is dropped.
                        if (track.uri != null) {
                            tracks.add(track);
                        }
                        track = null;
                    }
                }
            } finally {
                connection.disconnect();
                waiting = false;
            }
            return tracks;
        }

        /** An itunes:duration, "h:mm:ss", "mm:ss" or seconds, in seconds; 0 when unreadable. */
        static int seconds(String duration) {
            int seconds = 0;
            try {
                for (String part : duration.trim().split(":")) {
                    // Each colon-separated part shifts the total by 60: "1:02:03" gives
                    // (1*60+2)*60+3 = 3723 and "90" gives 90. An empty or non-numeric part gives
                    // 0.
                    seconds = seconds * 60 + Integer.parseInt(part);
                }
            } catch (NumberFormatException e) {
                return 0;
            }
            return seconds;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isWaiting() {
            return waiting;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            // Only sets the flag; build() and readFeed notice it at their next check, and build()
            // then returns null.
            cancelled = true;
        }
    }

    /**
     * Reads and writes a playlist as JSON in the app's files. Another thread may cancel a read by
     * setting cancelSignal.
     */
    public static class PlaylistLoader {
        public enum CancelSignal { NONE, CANCEL }

        /**
         * Set to CANCEL from any thread; load checks it before each 8 KB chunk.
         */
        public volatile CancelSignal cancelSignal = CancelSignal.NONE;
        /** When the loaded list was expanded (epoch ms). */
        public long timestamp;
        private Playlist playlist;
        private volatile boolean reading;
        private volatile boolean writing;
        /**
         * Set when the file's text is not a valid playlist, as opposed to an I/O error, which is
         * thrown.
         */
        private boolean failed;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Throws FileNotFoundException when the file does not exist; a file that is no playlist sets hasFailed(). */
        public void load(Context context, String fileName) throws IOException {
            reading = true;
            // openFileInput reads from the app's private files directory, the same one save writes
            // to.
            try (InputStream in = context.openFileInput(fileName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                if (isCancelled()) {
                    // A cancelled read keeps the previous playlist and timestamp and does not mark
                    // the load as failed.
                    return;
                }
                // A bad file sets failed and leaves playlist and timestamp unchanged; IOExceptions
                // from reading still propagate to the caller.
                playlist = fromJson(new JSONObject(out.toString("UTF-8")));
                timestamp = playlist.timestamp;
            } catch (JSONException | IllegalArgumentException e) {
                failed = true;
            } finally {
                reading = false;
            }
        }

        /** Writes to a temporary file first, so a failed write leaves the old file whole. */
        public void save(Context context, String fileName) throws IOException {
            writing = true;
            try {
                // playlist must already be set, from the constructor or an earlier load.
                File temp = new File(context.getFilesDir(), fileName + ".tmp");
                try (FileOutputStream out = new FileOutputStream(temp)) {
                    out.write(playlist.toJson().toString().getBytes("UTF-8"));
                }
                // If the rename fails, the new data stays in the .tmp file, the old file is not
                // touched and the caller gets an IOException.
                if (!temp.renameTo(new File(context.getFilesDir(), fileName))) {
                    throw new IOException("Cannot replace " + fileName);
                }
            } catch (JSONException e) {
                // Wrapped so that callers deal with a single exception type.
                throw new IOException(e);
            } finally {
                writing = false;
            }
        }

        public Playlist createPlaylist(Context context) {
            // The loaded or given playlist; null when neither happened, including a failed first
            // load.
            return playlist;
        }

        public boolean isCancelled() {
            return cancelSignal == CancelSignal.CANCEL;
        }

        public boolean hasFailed() {
            return failed;
        }

        public boolean isReading() {
            return reading;
        }

        public boolean isWriting() {
            return writing;
        }
    }
}
