package com.ixlerel.dev483454.app692244;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist. The uri is a file name in the playlist's assets folder, a remote file's
 * URL, a live stream's URL or a feed's URL, as its type says.
 */
public class AudioItem implements Parcelable {

    /** The kinds of entry in a track_types array; each is written there as its token. */
    public enum TrackType {
        ASSET("asset"), FILE("file"), LIVE_STREAM("live"), FEED("feed");

        /**
         * The text used in track_types arrays. It is separate from the constant's name, which JSON
         * and parcels use.
         */
        final String token;

        TrackType(String token) {
            this.token = token;
        }

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }

        /** A feed is not a track: building the playlist replaces it with the feed's tracks. */
        public boolean isExpandable() {
            return this == FEED;
        }

        /**
         * Matching ignores case, so "LIVE" and "live" both give LIVE_STREAM; unknown text throws.
         */
        static TrackType fromToken(String token) {
            for (TrackType type : values()) {
                if (type.token.equalsIgnoreCase(token)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown track type: " + token);
        }
    }

    /**
     * One shared instance, returned by empty(). Its uri is null, so isSameAs never matches it, but
     * areSame(empty(), empty()) is true by identity.
     */
    private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.FILE);

    public String title;
    public String track;
    public String artist;
    public String year;
    public String description;
    public String uri;
    public TrackType type;
    /** A feed episode's publication date, as the feed writes it. */
    public String pubDate;
    /** A feed episode's length in seconds; 0 when unknown. */
    public int duration;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        // Identity is checked first: areSame(null, null) is true, and a null on one side only is
        // false.
        return a == b || a != null && a.isSameAs(b);
    }

    public boolean isSameAs(AudioItem other) {
        // A null uri never matches, even against another item whose uri is null.
        return other != null && uri != null && uri.equals(other.uri) && type == other.type;
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** A file on the device: neither in the assets nor on a server. */
    public boolean isLocal() {
        return !isAsset() && uri != null && !isShareableUri();
    }

    public boolean isShareableUri() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** A remote file can be downloaded into the cache; a live stream never ends, so it cannot. */
    public boolean isDownloadable() {
        // LIVE_STREAM and FEED items with http(s) URLs are excluded by their type.
        return type == TrackType.FILE && isShareableUri();
    }

    JSONObject toJson() throws JSONException {
        // type is written by name(), e.g. LIVE_STREAM, not by its token. org.json drops a key
        // whose value is null, so optString(key, null) gives the null back.
        return new JSONObject().put("uri", uri).put("title", title).put("description", description)
                .put("type", type.name()).put("track", track).put("artist", artist).put("year", year)
                .put("pubDate", pubDate).put("duration", duration);
    }

    static AudioItem fromJson(JSONObject json) {
        AudioItem item = new AudioItem(json.optString("uri", null), json.optString("title", null),
                json.optString("description", null), TrackType.valueOf(json.optString("type")));
        item.track = json.optString("track", null);
        item.artist = json.optString("artist", null);
        item.year = json.optString("year", null);
        item.pubDate = json.optString("pubDate", null);
        // optInt falls back to 0 when the key is absent.
        item.duration = json.optInt("duration");
        return item;
    }

    protected AudioItem(Parcel in) {
        // Reads in exactly the order writeToParcel writes: uri, title, description, type, then the
        // tags and duration. A change must be made in both places.
        this(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        track = in.readString();
        artist = in.readString();
        year = in.readString();
        pubDate = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
        dest.writeString(track);
        dest.writeString(artist);
        dest.writeString(year);
        dest.writeString(pubDate);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
