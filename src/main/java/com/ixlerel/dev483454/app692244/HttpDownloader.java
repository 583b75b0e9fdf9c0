/*
 * Opens the connection and rejects bad statuses and refused content types before any file is
 * touched. It then copies the body into the file in 8 KB reads, calling onProgress once a chunk
 * has built up or a second has passed. The listener sets the chunk size after it learns the total,
 * and it can stop the copy by returning true. A stop or a read/write failure deletes the file, and
 * the connection is always disconnected.
 */
package com.ixlerel.dev483454.app692244;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Copies an HTTP resource into a file, reporting progress to a listener that can stop it.
 */
public class HttpDownloader {

    public interface DownloadListener {
        /** The Content-Length, or 0 when the server sends none; called before getChunkSize. */
        void setTotalBytes(long total);

        /** How many bytes to copy between progress reports. */
        int getChunkSize();

        /** Bytes copied so far; returns true to stop the download. */
        boolean onProgress(long bytes);
    }

    /** Progress is also reported after this long without a report, so a slow stream can stop. */
    private static final long REPORT_INTERVAL_MS = 1000;

    /**
     * Downloads url into file. An HTTP error status or a Content-Type starting with one of
     * refusedMimeTypes throws an IOException with a readable message. A download stopped by the
     * listener returns normally with the partial file deleted.
     */
    public static void download(String url, File file, String acceptHeader, Collection<String> refusedMimeTypes,
                                DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            // getResponseCode sends the request, so the Accept header has to be set before this
            // line.
            int code = connection.getResponseCode();
            // Only 2xx passes; a 404, for example, throws "HTTP 404 Not Found: " followed by the
            // url.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
            }
            String type = connection.getContentType();
            if (type != null && refusedMimeTypes != null) {
                for (String refused : refusedMimeTypes) {
                    // Case-insensitive prefix match, so a refused "text/html" also rejects
                    // "text/html; charset=UTF-8".
                    if (type.toLowerCase(Locale.US).startsWith(refused.toLowerCase(Locale.US))) {
                        throw new IOException("Refused content type " + type + ": " + url);
                    }
                }
            }
            // getContentLength is -1 when the length is unknown or too large for an int, and max
            // turns that into 0.
            listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
            int chunk = listener.getChunkSize();

            File dir = file.getParentFile();
            if (dir != null) {
                // The result of mkdirs is ignored; if the directory is still missing,
                // FileOutputStream throws and the catch below handles it.
                dir.mkdirs();
            }
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long bytes = 0, reported = 0, reportTime = System.currentTimeMillis();
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    bytes += n;
                    long now = System.currentTimeMillis();
                    // With a chunk of 65536, a report comes at the first 8 KB read that brings the
                    // unreported bytes to 64 KB, or sooner once a second has passed. A chunk of 0
                    // or less reports after every read.
                    if (bytes - reported >= chunk || now - reportTime >= REPORT_INTERVAL_MS) {
                        reported = bytes;
                        reportTime = now;
                        stopped = listener.onProgress(bytes);
                    }
                }
                // A final report lets the listener see the full count when the last read did not
                // fill a chunk. It is skipped when the loop's last report already covered every
                // byte.
                if (!stopped && reported != bytes) {
                    stopped = listener.onProgress(bytes);
                }
            } catch (IOException e) {
                // The partial file is removed before rethrowing, so a failed copy leaves no file
                // behind.
                file.delete();
                throw e;
            }
            if (stopped) {
                // Runs after the try block has closed both streams, so the file is no longer open
                // when it is deleted.
                file.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
