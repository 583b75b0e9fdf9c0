package com.ixlerel.dev483454.app692244;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class for downloading files.
 */
public class FileDownloader extends IntentService {

    public static final String ACTION_CANCEL = "com.ixlerel.dev483454.app692244.FileDownloader.action.CANCEL";
    public static final String BROADCAST_ACTION_DOWNLOADING = "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ACTION_DOWNLOADED = "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_ACTION_PROGRESS = "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_ACTION_ERROR = "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_ACTION_CANCELLED = "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.CANCELLED";

    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev483454.app692244.extra.ACCEPT_HEADER";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev483454.app692244.extra.OVERWRITE";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev483454.app692244.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev483454.app692244.extra.TIMESTAMP";
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev483454.app692244.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev483454.app692244.extra.TO_PATH";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev483454.app692244.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev483454.app692244.extra.TOTAL_BYTES";

    /**
     * 2097152 bytes is 2 MiB, the floor for the progress chunk size.
     */
    private static final int CHUNK_SIZE_MINIMUM = 2097152;
    
    /**
     * These three fields are written on the worker thread in onHandleIntent and read on the main
     * thread in onStartCommand, hence volatile.
     */
    private volatile String downloadUri;
    private volatile long timestamp;
    private volatile boolean cancelled;
    /** Cancels that matched no running download, by uri, with their timestamps. */
    private final Map<String, Long> queuedCancels = new ConcurrentHashMap<>();
    /**
     * Replaced for each download; cancel and onDestroy set its flag so the running transfer sees
     * the stop request. Volatile, as it is made on the worker thread and flagged on the main one.
     */
    volatile ProgressReporter progressReporter;
    LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags are raised before super so a download still running on the worker thread is told
        // to stop.
        cancelled = true;

        if (progressReporter != null) {
            progressReporter.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {

            final String action = intent.getAction();
            if (action != null) {
                // Cancel is handled here on the main thread, because intents queued for
                // onHandleIntent wait until the current download finishes.
                if (action.equals(ACTION_CANCEL)) {

                    final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                    final long cancelTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                    final boolean timestampGood = isCancelInTime(cancelTimestamp, timestamp);

                    // A null uri cancels whatever is running; an empty uri never matches.
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(downloadUri) && timestampGood)) {
                        cancelled = true;

                        if (progressReporter != null) {
                            progressReporter.cancelled = true;
                        }

                        //broadcast cancelled
                        broadcastCancelled(downloadUri, intent);

                        stopSelf();
                    } else if (fromUri.length() > 0) {
                        // A queued download of this uri is skipped when its turn comes; it shows
                        // as cancelled now.
                        queuedCancels.put(fromUri, cancelTimestamp);
                        broadcastCancelled(fromUri, intent);
                    }
                }
            }
        }

        // The intent is still passed on, so it is also queued for onHandleIntent, which skips a
        // cancel.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A zero timestamp on either side matches anything; otherwise the cancel must not be older
     * than the download, e.g. download 1000, cancel 900 is ignored.
     */
    private static boolean isCancelInTime(long cancelTimestamp, long downloadTimestamp) {
        return cancelTimestamp == 0 || downloadTimestamp == 0 || cancelTimestamp >= downloadTimestamp;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }

        // Recorded per intent so a later cancel can be matched against the active download.
        downloadUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);

        // Cancelled while queued, by a cancel not older than this request: nothing is written, and
        // CANCELLED already went out when the cancel arrived.
        final Long cancelledAt = downloadUri != null ? queuedCancels.remove(downloadUri) : null;
        if (cancelledAt != null && isCancelInTime(cancelledAt, timestamp)) {
            return;
        }

        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwriting is the default when the extra is absent.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (downloadUri == null || toPath == null) {
            //broadcast error
            broadcastError(downloadUri, getString(R.string.error_invalid_parameters), intent);
        } else {

            final File downloadedFile = downloadFile(downloadUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

            // Cancellation takes priority: no completion broadcast is sent once cancelled is set.
            // CANCELLED itself went out when the cancel was handled in onStartCommand.
            if (!cancelled) {

                // A null file means an error was already broadcast inside downloadFile.
                if (downloadedFile != null) {
                    //broadcast completion
                    broadcastDownloaded(downloadUri, downloadedFile.getAbsolutePath(), intent);
                }
            }
        }
    }

    /**
     * Downloads the contents of a provided URI to the specified path on the local file system.
     * If the specified path is a directory, the filename is determined by the URI.
     * @param fromUri The URI of the content to download.
     * @param toPath The path on the local filesystem where the downloaded file will be stored.
     * @param acceptableMimeTypes The MIME types to use in the Accept header.
     * @param unacceptableMimeTypes MIME types to consider unacceptable. Any downloads with a tag
     *                              indicating it is one of these types will be rejected.
     * @param overwrite Whether to overwrite an existing file at toPath.
     * @return A file containing the contents of the download, or null if the download fails.
     */
    private File downloadFile(final String fromUri, final String toPath, final String acceptableMimeTypes,
                              final Collection<String> unacceptableMimeTypes, final boolean overwrite, final Intent originalIntent) {

        if (fromUri == null || toPath == null)
            return null;

        File outputFile = new File(toPath);
        // When toPath is a directory, the file name is guessed from the uri.
        if (outputFile.isDirectory()) {
            // Determine filename from the download URI
            final String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename != null)
                outputFile = new File(outputFile, filename);
            else
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
        }

        // An existing file is returned without downloading, and the caller then broadcasts it as
        // downloaded.
        if (!overwrite && outputFile.exists()) {
            return outputFile;
        }

        // Hold a Wi-Fi lock so the connection stays up during the download
        final WifiManager.WifiLock lock =
                ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (lock != null) {
                // Not reference counted, so a single release frees the lock however often it was
                // acquired.
                lock.setReferenceCounted(false);

                try {
                    lock.acquire();
                } catch (final UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            final String toFilePath = outputFile.getAbsolutePath();

            //broadcast begin download
            {
                final Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_ACTION_DOWNLOADING);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) {
                    // The original extras go in first so the uri and resolved path put next
                    // replace any same-named values.
                    broadcast.putExtras(originalIntent.getExtras());
                }
                broadcast.putExtra(EXTRA_FROM_URI, fromUri);
                broadcast.putExtra(EXTRA_TO_PATH, toFilePath);
                broadcastManager.sendBroadcast(broadcast);
            }

            // Download the file, reporting progress
            progressReporter = new ProgressReporter(fromUri, new Intent(originalIntent));
            // A cancel handled before the reporter existed only raised the service's flag.
            if (cancelled) {
                progressReporter.cancelled = true;
            }
            // Blocks until the transfer ends; progress and the cancel flag pass through
            // progressReporter.
            HttpDownloader.download(fromUri, outputFile, acceptableMimeTypes, unacceptableMimeTypes, progressReporter);

        } catch (final IOException e) {
            e.printStackTrace();

            //broadcast error
            broadcastError(fromUri, e.getMessage(), originalIntent);
            return null;
        } finally {
            // isHeld guards the release because acquire may have failed or been skipped.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }

        return outputFile;
    }

    private void broadcastCancelled(final String fromUri, final Intent originalIntent) {

        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_CANCELLED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            // Copies nothing from a cancel that carries no extras.
            broadcast.putExtras(originalIntent);
        }

        broadcast.putExtra(EXTRA_FROM_URI, fromUri);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastDownloaded(final String fromUri, final String toPath, final Intent originalIntent) {

        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_DOWNLOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            broadcast.putExtras(originalIntent.getExtras());
        }

        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_TO_PATH, toPath);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(final String fromUri, final String errorMessage, final Intent originalIntent) {

        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            broadcast.putExtras(originalIntent.getExtras());
        }
        
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Reports download progress as local broadcasts and carries the cancel flag for the download.
     */
    final class ProgressReporter implements HttpDownloader.DownloadListener {

        /** Set on the main thread, read by the transfer on the worker thread. */
        volatile boolean cancelled;
        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;

        ProgressReporter(final String inFromUri, final Intent inOriginalIntent) {
            fromUri = inFromUri;
            originalIntent = inOriginalIntent;
        }

        @Override
        public final void setTotalBytes(final long inTotalBytes) {
            totalBytes = inTotalBytes;
        }

        @Override
        public final int getChunkSize() {
            // 5% of the total size, but at least the minimum chunk size
            return Math.max((int) (totalBytes * 0.05), CHUNK_SIZE_MINIMUM);
        }

        @Override
        public final boolean onProgress(final long inProgressBytes) {

            if (!cancelled) {

                //broadcast progress
                final Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_ACTION_PROGRESS);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) {
                    broadcast.putExtras(originalIntent.getExtras());
                }
                broadcast.putExtra(EXTRA_FROM_URI, fromUri);
                broadcast.putExtra(EXTRA_PROGRESS_BYTES, inProgressBytes);
                broadcast.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                broadcastManager.sendBroadcast(broadcast);
            }

            // Returns the cancel flag; once it is set, progress broadcasts stop.
            return cancelled;
        }
    }
}
