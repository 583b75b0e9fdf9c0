/*
 * Drives AudioCacheService under Robolectric against a local StubServer and checks it only through
 * its local broadcasts and query methods. setUp registers one receiver for the cache's,
 * downloader's and saver's actions. It then creates the service and takes the instance from its
 * binder. StartedServices is given the four helper service classes that the cache hands work to;
 * tests call its await, hold and running methods around those helpers. Each test sends intents or
 * calls methods, then waits on the broadcast list or on statuses. tearDown stops the helpers, then
 * destroys the service and unregisters the receiver.
 */
package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev483454.app692244.CacheItem.CacheStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The audio cache service with its downloader, saver, updater and loader. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action and extra names are built from this prefix, so they must match the services' own
     * constants exactly.
     */
    private static final String P = "com.ixlerel.dev483454.app692244.";
    /**
     * The helper services the cache hands work to; await, hold and running below are used with
     * these classes.
     */
    private final StartedServices services = new StartedServices(
            FileDownloader.class, AudioCacheSaver.class, AudioCacheUpdater.class, AudioCacheLoader.class);
    /**
     * Every broadcast caught, in arrival order; sent() filters this list by action suffix.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService cache;
    private String base;
    /**
     * Records every intent unfiltered; the IntentFilter built in setUp decides what arrives.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        base = StubServer.start();
        IntentFilter filter = new IntentFilter();
        // Each short name expands to P + "AudioCache.broadcast." + name, e.g. P +
        // "AudioCache.broadcast.DELETED".
        for (String a : new String[]{"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED"}) {
            filter.addAction(P + "AudioCache.broadcast." + a);
        }
        filter.addAction(P + "FileDownloader.broadcast.PROGRESS");
        filter.addAction(P + "FileDownloader.broadcast.CANCELLED");
        filter.addAction(P + "AudioCacheSaver.broadcast.SAVED");
        filter.addAction(P + "AudioCacheSaver.broadcast.ERROR");
        // A filter matches only when it lists every category the intent carries, so broadcasts
        // sent with CATEGORY_DEFAULT need this line.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
        // create() runs onCreate only. The instance is read from the binder's weak reference, as a
        // bound client would get it, and the controller keeps it reachable for the whole test.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        cache = (AudioCacheService) ((ServiceBinder) controller.get().onBind(new Intent())).serviceRef.get();
    }

    @After
    public void tearDown() {
        services.stopAll();
        controller.destroy();
        // LocalBroadcastManager is one per application, so a receiver left registered would keep
        // collecting into this list during later work.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
    }

    /**
     * Starts the service with the action and the url in the FROM_URI extra, as a started command
     * with start id 1.
     */
    private void send(String action, String url) {
        controller.withIntent(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", url))
                .startCommand(0, 1);
    }

    /**
     * Matching is by suffix, so a bare "ERROR" would catch both AudioCache.broadcast.ERROR and
     * AudioCacheSaver.broadcast.ERROR. Callers include the class part wherever two senders share a
     * name.
     */
    private List<Intent> sent(String action) {
        List<Intent> list = new ArrayList<>();
        for (Intent i : broadcasts) {
            if (i.getAction().endsWith(action)) {
                list.add(i);
            }
        }
        return list;
    }

    @Test
    public void downloadsIntoCacheFindsItCachedAndDeletesIt() throws Exception {
        String url = base + "/media/remote1.wav";
        send("DOWNLOAD", url);
        // The broadcast list is checked repeatedly by services.await until DOWNLOADED appears.
        services.await(() -> !sent("AudioCache.broadcast.DOWNLOADED").isEmpty());
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(url));
        File file = new File(cache.getFilePath(url));
        // The cached file must have the same length as the served file, which is read from the
        // stubs folder relative to the working directory.
        assertEquals(new File("stubs/media/remote1.wav").length(), file.length());
        assertEquals(1, sent("AudioCache.broadcast.DOWNLOADING").size());
        assertFalse(sent("FileDownloader.broadcast.PROGRESS").isEmpty());
        // Once the download is done the service is no longer in the foreground.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        // A second request for a cached url is answered with ALREADY_IN_CACHE and no new
        // DOWNLOADING, and the status then reads READY.
        send("DOWNLOAD", url);
        services.await(() -> !sent("ALREADY_IN_CACHE").isEmpty());
        assertEquals(CacheStatus.READY, cache.getStatus(url));
        assertEquals(1, sent("AudioCache.broadcast.DOWNLOADING").size());
        assertTrue("no download runs in the foreground", shadowOf(controller.get()).isForegroundStopped());

        // Deleting must remove both the file on disk and the cache entry.
        send("DELETE", url);
        services.await(() -> !sent("DELETED").isEmpty());
        assertFalse(file.exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void missingFileAndRefusedTypeGiveErrorsWithTheirMessages() throws Exception {
        String missing = base + "/media/none.wav";
        String page = base + "/media/page.html";
        // downloadFile returns true for both requests, although both will fail later in the
        // downloader.
        assertTrue(cache.downloadFile(missing, false));
        assertTrue(cache.downloadFile(page, false));
        // The downloader handles requests one at a time, so the first ERROR belongs to the missing
        // file and the second to the page.
        services.await(() -> sent("AudioCache.broadcast.ERROR").size() == 2);
        assertEquals(CacheStatus.ERROR, cache.getStatus(missing));
        assertEquals(CacheStatus.ERROR, cache.getStatus(page));
        List<Intent> errors = sent("AudioCache.broadcast.ERROR");
        // The error messages carry the server's 404 status and the refused text/html content type.
        assertTrue(errors.get(0).getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        assertTrue(errors.get(1).getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        // A refused content type leaves no file behind.
        assertFalse(new File(cache.getFilePath(page)).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // The /live path serves without end, so this download stays DOWNLOADING until it is
        // cancelled.
        String live = base + "/live";
        cache.downloadFile(live, false);
        services.await(() -> cache.getStatus(live) == CacheStatus.DOWNLOADING);
        // The status must change at the cancel itself, before the worker notices it.
        cache.cancelDownload(live);
        services.await(() -> cache.getStatus(live) == CacheStatus.CANCELLED);
        // the worker stops at its next progress report and removes the partial file
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("IntentService[FileDownloader]")) {
                t.join(5000);
            }
        }
        services.await(() -> true);
        assertEquals(CacheStatus.CANCELLED, cache.getStatus(live));
        assertFalse(new File(cache.getFilePath(live)).exists());
        // Exactly one CANCELLED broadcast is sent for the one cancelled download.
        assertEquals(1, sent("FileDownloader.broadcast.CANCELLED").size());
    }

    @Test
    public void cancelsReachTheirTransferAndAreNoRequestsThemselves() throws Exception {
        // a cancel with no extras, handled before the transfer's reporter exists, stops that transfer
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        // The cancel is delivered through onStartCommand before any transfer starts. The transfer
        // is then run directly through onHandleIntent on the test thread, and it must still see
        // the cancel and stop.
        downloader.onStartCommand(new Intent(FileDownloader.ACTION_CANCEL), 0, 1);
        File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "episode3.wav");
        // The intent has no action, so it is handled as a transfer from FROM_URI to TO_PATH.
        downloader.onHandleIntent(new Intent().putExtra(FileDownloader.EXTRA_FROM_URI, base + "/media/episode3.wav")
                .putExtra(FileDownloader.EXTRA_TO_PATH, to.getPath()));
        services.await(() -> !sent("FileDownloader.broadcast.CANCELLED").isEmpty());
        assertFalse(to.exists());
        assertTrue(sent("DOWNLOADED").isEmpty());

        // the saver's cancel is not handled as a save without a file name
        cache.switchCache("one.dat");
        AudioCacheSaver saver = Robolectric.buildService(AudioCacheSaver.class).create().get();
        // If this cancel were handled as a save, it would have no FILENAME and send ERROR; the
        // assertion below checks that no ERROR was sent.
        saver.onStartCommand(new Intent(P + "AudioCacheSaver.action.CANCEL"), 0, 1);
        // Start id 2 keeps this save distinct from the cancel; only the file name is given.
        saver.onStartCommand(new Intent().putExtra(P + "extra.FILENAME", "one.dat"), 0, 2);
        services.await(() -> !sent("AudioCacheSaver.broadcast.SAVED").isEmpty());
        assertTrue(sent("AudioCacheSaver.broadcast.ERROR").isEmpty());
    }

    @Test
    public void cancelOfAQueuedDownloadShowsAtOnceAndSkipsIt() throws Exception {
        // behind a download that never ends, the queued one turns CANCELLED when it is cancelled
        String live = base + "/live";
        // The queued download can only run after live, since the downloader handles one request at
        // a time.
        String queued = base + "/media/remote1.wav";
        cache.downloadFile(live, false);
        services.await(() -> cache.getStatus(live) == CacheStatus.DOWNLOADING);
        cache.downloadFile(queued, false);
        // The request is cancelled while still waiting behind live, and its status must change
        // without waiting for its turn.
        cache.cancelDownload(queued);
        services.await(() -> cache.getStatus(queued) == CacheStatus.CANCELLED);
        // Cancelling the queued url must leave the running download untouched.
        assertEquals(CacheStatus.DOWNLOADING, cache.getStatus(live));
        cache.cancelDownload(live);
        // Cancelling live lets the downloader reach the skipped entry and then go idle, which
        // running() reports.
        services.await(() -> !services.running(FileDownloader.class));
        // Clearing the list makes the CANCELLED count below cover only the second round.
        broadcasts.clear();

        // when its turn comes, it is skipped: no file and no second CANCELLED
        String first = base + "/media/episode3.wav";
        // hold keeps the downloader from starting, so both requests and the cancel are queued
        // before either runs.
        services.hold(FileDownloader.class, true);
        cache.downloadFile(first, false);
        cache.downloadFile(queued, false);
        cache.cancelDownload(queued);
        services.hold(FileDownloader.class, false);
        services.await(() -> !services.running(FileDownloader.class));
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(first));
        assertEquals(CacheStatus.CANCELLED, cache.getStatus(queued));
        assertFalse(new File(cache.getFilePath(queued)).exists());
        // The one CANCELLED comes from this round's cancel; skipping the queued request sends
        // nothing more.
        assertEquals(1, sent("FileDownloader.broadcast.CANCELLED").size());
        assertTrue(sent("AudioCache.broadcast.ERROR").isEmpty());
    }

    @Test
    public void cacheMapsAreSavedUpdatedAndLoadedBack() throws Exception {
        String url = base + "/media/episode1.wav";
        String other = base + "/media/episode2.wav";
        cache.switchCache("one.dat");
        // Records a position and PAUSED status for other under one.dat, to check that both survive
        // saving and loading.
        cache.setPositionAndStatus(other, 1234, CacheStatus.PAUSED);
        // The download is held back so it is still pending when the cache switches files.
        services.hold(FileDownloader.class, true);
        cache.downloadFile(url, false);
        cache.switchCache("two.dat");
        // The switch to two.dat is followed by a SAVED broadcast, which must arrive before the
        // download is let go.
        services.await(() -> !sent("AudioCache.broadcast.SAVED").isEmpty());
        services.hold(FileDownloader.class, false);
        // finishes under one.dat, no longer current: the updater records it there
        services.await(() -> !sent("AudioCache.broadcast.DOWNLOADED").isEmpty());
        // Under two.dat the url is not available, because its record went to one.dat.
        assertFalse(cache.isAvailable(url));

        // Loading one.dat back must bring the finished download and the earlier position and
        // status with it.
        cache.preload("one.dat");
        services.await(() -> cache.isCached(url));
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(url));
        assertTrue(new File(cache.getFilePath(url)).exists());
        assertEquals(1234, cache.getPosition(other));
        assertEquals(CacheStatus.PAUSED, cache.getStatus(other));
    }
}
