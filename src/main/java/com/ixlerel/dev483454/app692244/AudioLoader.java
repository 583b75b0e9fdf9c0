/*
 * Fetches a live stream's status page in doInBackground, keeping the bytes until the end or a
 * cancel, and hands the text to LoadResult.parse. onPostExecute then calls the listener: onError
 * comes first for a failure, and onResult always comes last. uri and errorCode are filled in on
 * the background side and read by onPostExecute.
 */
package com.ixlerel.dev483454.app692244;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTCAST status page, /7.html on the stream's server. A failure is
 * reported with the stream URI and a code (-1 no answer, -2 HTTP error, -3 not a status line) and
 * is followed by an empty result.
 */
public class AudioLoader extends MetadataTask<String, LoadResult> {

    public interface LoadListener {
        void onError(String uri, int code);

        void onResult(LoadResult result);
    }

    private final LoadListener listener;
    private String uri;
    private int errorCode;

    public AudioLoader(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected LoadResult doInBackground(String... uris) {
        uri = uris[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(uri), "/7.html").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // SHOUTCAST v1 servers answer /7.html only to a browser-like agent.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any final status other than 200 counts as an HTTP error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = -2;
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                // A cancel stops the reading, but whatever has arrived is still parsed.
                for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            LoadResult result = LoadResult.parse(out.toString("UTF-8"));
            if (result == null) {
                errorCode = -3;
            }
            return result;
        } catch (IOException e) {
            errorCode = -1;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        if (result == null) {
            listener.onError(uri, errorCode);
            result = LoadResult.empty();
        }
        listener.onResult(result);
    }
}
