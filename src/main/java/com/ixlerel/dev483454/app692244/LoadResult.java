/*
 * Turns the text of a stream's status page into six numbers and a title. One shared instance
 * stands for "no status". parse() strips markup and splits on commas. It gives null for anything
 * that is not a full status line, so callers can tell a bad page from an empty result.
 */
package com.ixlerel.dev483454.app692244;

/**
 * The seven values of a SHOUTCAST v1 status line (/7.html): current listeners, stream status,
 * peak listeners, max listeners, unique listeners, bitrate and song title.
 */
public class LoadResult {
    private static final LoadResult EMPTY = new LoadResult();

    public int currentListeners;
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    private String songTitle = "";

    /** The one result that means "no status"; callers compare it by identity. */
    public static LoadResult empty() {
        return EMPTY;
    }

    /**
     * Parses the body of a /7.html page, e.g. "&lt;body&gt;3,1,9,100,2,128,Artist - Song&lt;/body&gt;".
     * The title may itself hold commas. Returns null when the body is not such a line.
     */
    static LoadResult parse(String html) {
        // Drops every tag, across line breaks too, so only the comma line remains. A page of tags
        // alone becomes an empty string, which splits into one value and returns null below.
        String line = html.replaceAll("(?s)<[^>]*>", "").trim();
        // The limit of 7 keeps any further commas inside the title: "3,1,9,100,2,128,A, B" gives
        // values[6] = "A, B".
        String[] values = line.split(",", 7);
        if (values.length < 6) {
            return null;
        }
        LoadResult result = new LoadResult();
        try {
            result.currentListeners = Integer.parseInt(values[0].trim());
            result.status = Integer.parseInt(values[1].trim());
            result.peakListeners = Integer.parseInt(values[2].trim());
            result.maxListeners = Integer.parseInt(values[3].trim());
            result.uniqueListeners = Integer.parseInt(values[4].trim());
            result.bitrate = Integer.parseInt(values[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // Exactly six values means the page had no title, which becomes "" rather than null.
        result.songTitle = values.length > 6 ? values[6].trim() : "";
        return result;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
