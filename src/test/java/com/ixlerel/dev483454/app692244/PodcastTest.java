/*
 * Drives the podcast feature end to end under Robolectric, with the feed, media files and cover
 * served by a local stub server. `setUp` creates the cache and audio services and registers their
 * binders, so screens that bind to them reach these same instances. `openList` then goes in
 * through the start screen and waits until three episodes are listed and the playlist is saved.
 * The tests work the list, episode and preference screens through clicks, menus and context menus.
 * Services answer asynchronously, so each step waits on the service or view state it should reach
 * through `services.await` before asserting.
 */
package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixlerel.dev483454.app692244.CacheItem.CacheStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.StubServer;

/** The podcast list, its episode screen, preferences and playlist manager. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    /**
     * Prefix of the package's intent actions, extras and broadcasts, and of the service actions
     * registered in setUp.
     */
    private static final String P = "com.ixlerel.dev483454.app692244.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tracks the services the tests start so that tearDown can stop them all. It is also what
     * await and use are called on.
     */
    private final StartedServices services = new StartedServices(Podcast_1587552096_49567cceb0_PlaylistManager.class,
            FileDownloader.class, AudioCacheSaver.class, AudioCacheUpdater.class, AudioCacheLoader.class);
    private AudioService audio;
    private AudioCacheService cache;
    private String base;
    /**
     * Controllers of every screen opened, newest first. `get(0)` is the last one opened, and
     * tearDown closes them in that order.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The returned base address is the root of every feed and media URL the tests build, as in
        // url().
        base = StubServer.start();
        // The cache maps live in a process-wide registry; each test starts as a fresh process.
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        AudioCacheService.putCacheMap("Podcast_1587552096_49567cceb0_cache.dat", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache service is created and bound before AudioService.create below, so the player's
        // bind during its creation finds a registered binder.
        cache = services.use(Robolectric.buildService(AudioCacheService.class).create());
        // Robolectric hands out a registered binder only for an equal intent, so the cache is
        // registered under both the action intent and the plain component intent.
        bind(AudioCacheService.class, new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class), cache);
        bind(AudioCacheService.class, new Intent(app, AudioCacheService.class), cache);
        // The player binds the cache service as it is created.
        audio = services.use(Robolectric.buildService(AudioService.class).create());
        // The player is registered under its start action, which is the intent screens use to bind
        // it.
        bind(AudioService.class, new Intent(P + "audio.action.START", null, app, AudioService.class), audio);
        // every source, streamed or cached, plays for a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // Stopped screens leave the process-wide LocalBroadcastManager, as they do on a device.
        for (ActivityController<? extends Activity> c : screens) {
            // Each controller is driven through the rest of its lifecycle before the services
            // stop, so no screen is left talking to a stopped service.
            c.pause().stop().destroy();
        }
        // Runs last, after every screen is destroyed.
        services.stopAll();
    }

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() runs create, start and resume, so the screen is live when returned.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        // Inserting at the front keeps `screens.get(0)` pointing at the newest screen. The tests
        // pause, stop and restart it through that index.
        screens.add(0, controller);
        return controller.get();
    }

    private void bind(Class<? extends Service> c, Intent intent, Service service) {
        // Makes bindService with this exact intent connect to the given service's own onBind
        // result rather than a new instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
    }

    private String url(int episode) {
        // Episode n is `<base>/media/episode<n>.wav`, for example url(2) ends in
        // /media/episode2.wav.
        return base + "/media/episode" + episode + ".wav";
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler);
        // The recycler is measured and laid out on every call. Without a layout pass,
        // findViewHolderForAdapterPosition returns null. 2000 px of height is enough room for all
        // three rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(Activity a, int row, int id) {
        // Lays out the list again first, so the row reflects the adapter's latest binding.
        return ((TextView) list(a).findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Opens the podcast from the start screen and waits for its episodes. */
    private Podcast_1587552096_49567cceb0 openList() throws Exception {
        StartActivity start = open(StartActivity.class, null);
        // The start screen's entry for this podcast yields the launch intent. That intent is then
        // opened by hand, because Robolectric records started activities but does not launch them.
        Intent opened = StartScreenTest.tapEntry(start, R.string.Podcast_1587552096_49567cceb0_activity_title);
        final Podcast_1587552096_49567cceb0 a = open(Podcast_1587552096_49567cceb0.class, opened);
        // Three rows is the stub feed's episode count. Waiting for SAVED as well means the
        // playlist file has been written before a test reads or replaces it.
        services.await(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 3
                && Podcast_1587552096_49567cceb0_PlaylistManager.readStatus(a) == PlaylistStatus.SAVED);
        return a;
    }

    /** The context menu a long press on the view opens. */
    private Menu contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(app);
        // The view's own context-menu listener fills the builder, as a long press would.
        view.createContextMenu(menu);
        return menu;
    }

    private MenuItem rowAction(Activity a, int row, int group) {
        // Actions are looked up by group id because the context menu's items are told apart by
        // their group.
        Menu menu = contextMenu(list(a).findViewHolderForAdapterPosition(row).itemView);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        // Null means the row's menu has no action in that group. Tests assert this when an action
        // should be absent.
        return null;
    }

    /** When the saved playlist was expanded, as its file says. */
    private long savedAt() {
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        try {
            // Any load failure, such as a missing or unreadable file, returns 0. A polling caller
            // then keeps waiting until the file holds the expected timestamp.
            loader.load(app, "Podcast_1587552096_49567cceb0_playlist.json");
        } catch (IOException e) {
            return 0;
        }
        return loader.timestamp;
    }

    private String label(CacheStatus status) {
        return status.getLabel(app);
    }

    private String shared(Activity a) {
        // Takes the next started activity off the queue. A test must call this right after the
        // share action, or an earlier start would be read instead.
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private Podcast_1587552096_49567cceb0_Episode openEpisode(Podcast_1587552096_49567cceb0 a, int row) throws Exception {
        // Clicking a row only records a start intent. The intent is checked to name the episode
        // screen and is then opened here.
        list(a).findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Podcast_1587552096_49567cceb0_Episode.class.getName(), next.getComponent().getClassName());
        Podcast_1587552096_49567cceb0_Episode e = open(Podcast_1587552096_49567cceb0_Episode.class, next);
        // The condition already holds, so the call returns after a single check by await.
        services.await(() -> true);
        return e;
    }

    @Test
    public void listExpandsTheFeedSavesItAndLoadsItOnTheNextOpen() throws Exception {
        // a saved file that is no playlist: the load says so, and the feed is expanded instead
        try (FileOutputStream out = app.openFileOutput("Podcast_1587552096_49567cceb0_playlist.json", 0)) {
            // A lone `{` is unreadable as a playlist, so this first open must fall back to
            // expanding the feed.
            out.write('{');
        }
        List<String> notLoaded = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notLoaded.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        };
        // Only the not-loaded broadcast for this podcast is collected, and only between this
        // registration and the unregister call just after the open.
        IntentFilter filter = new IntentFilter(P + "Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        Podcast_1587552096_49567cceb0 a = openList();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Exactly one not-loaded broadcast arrives, and its status extra is the ERROR_LOADING
        // name.
        assertEquals(Arrays.asList(PlaylistStatus.ERROR_LOADING.name()), notLoaded);
        Playlist expanded = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
        assertEquals("Stub Author", expanded.author);
        assertEquals(base + "/media/cover.png", expanded.imageName);
        assertEquals("Copyright 2024 Stub Author", expanded.copyright);
        // Episodes are listed newest first: item 0 is episode 3, and row r shows episode 3 − r.
        AudioItem first = expanded.getItem(0);
        assertEquals(url(3), first.uri);
        assertEquals("Episode 3", rowText(a, 0, R.id.title_text));
        assertTrue(first.duration > 0);
        // The total time shown in the row is the item's duration run through the same formatter.
        assertEquals(TimeFormatter.formatSeconds(first.duration), rowText(a, 0, R.id.time_total));
        assertNotNull(DateParser.parse(first.pubDate));
        assertTrue(new File(app.getFilesDir(), "Podcast_1587552096_49567cceb0_playlist.json").exists());

        // url(1) is episode 1, which sits at row 2. Its status label changes once the cache
        // reports the new status.
        cache.setStatus(url(1), CacheItem.CacheStatus.DOWNLOADED);
        services.await(() -> rowText(a, 2, R.id.status_text).equals(app.getString(R.string.status_downloaded)));

        // No launch intent this time. The open must load the file saved by the first screen
        // instead of expanding the feed again.
        Podcast_1587552096_49567cceb0 second = open(Podcast_1587552096_49567cceb0.class, null);
        services.await(() -> list(second).getAdapter() != null && list(second).getAdapter().getItemCount() == 3);
        Playlist loaded = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
        // A different object with the same timestamp proves the playlist was read back from the
        // file, not reused from memory.
        assertFalse(loaded == expanded);
        assertEquals(expanded.timestamp, loaded.timestamp);
        assertEquals("Episode 1", loaded.getItem(2).title);

        // saved two days ago: too old, so the next open expands the feed again
        long old = System.currentTimeMillis() - 2 * 86400000L;
        // Only the in-memory playlist is aged. Destroying the screen is what writes it out, and
        // savedAt is polled until the file holds the new value.
        loaded.timestamp = old;
        screens.remove(0).pause().stop().destroy();
        services.await(() -> savedAt() == old);
        Podcast_1587552096_49567cceb0 third = open(Podcast_1587552096_49567cceb0.class, null);
        services.await(() -> list(third).getAdapter() != null && list(third).getAdapter().getItemCount() == 3
                && Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist().timestamp > old + 86400000L);
    }

    @Test
    public void tapOpensTheEpisodeWithItsDetailsAndPlayStreamsIt() throws Exception {
        Podcast_1587552096_49567cceb0 a = openList();
        // Row 1 is episode 2, the second of three items, hence the track text 2 of 3.
        Podcast_1587552096_49567cceb0_Episode e = openEpisode(a, 1);
        assertEquals("Episode 2", text(e, R.id.title_text));
        assertEquals("2 of 3", text(e, R.id.track_text));
        assertEquals("Episode 2: a test tone.", text(e, R.id.description_text));
        assertFalse(text(e, R.id.date_text).isEmpty());
        // The date is drawn in the same color as the title.
        assertEquals(((TextView) e.findViewById(R.id.date_text)).getCurrentTextColor(),
                ((TextView) e.findViewById(R.id.title_text)).getCurrentTextColor());

        e.findViewById(R.id.play).performClick();
        services.await(() -> audio.isPlaying());
        // With the default preference, play streams the remote file, so the current item keeps the
        // remote URL.
        assertTrue(audio.isStreaming());
        assertEquals(url(2), audio.getCurrentItem().uri);
        assertEquals(View.VISIBLE, e.findViewById(R.id.pause).getVisibility());
        // paused, the time blinks while the screen shows, and again after it comes back
        e.findViewById(R.id.pause).performClick();
        View time = e.findViewById(R.id.time_current);
        services.await(() -> audio.isPaused() && time.getVisibility() == View.INVISIBLE);
        // With the screen stopped, six 200 ms steps must all see one and the same visibility: no
        // blinking.
        screens.get(0).pause().stop();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            seen.add(time.getVisibility());
        }
        assertEquals(1, seen.size());
        // After restart and resume, the set must gain the second visibility, showing the blink
        // started again.
        screens.get(0).restart().resume();
        for (int i = 0; i < 6; i++) {
            services.await(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            seen.add(time.getVisibility());
        }
        assertEquals(2, seen.size());
        // The player's foreground notification carries a pending intent whose saved intent reopens
        // the episode screen.
        Intent reopen = shadowOf(shadowOf(audio).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Podcast_1587552096_49567cceb0_Episode.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void listContextMenuDownloadsDeletesStreamsPausesRewindsStopsAndShares() throws Exception {
        Podcast_1587552096_49567cceb0 a = openList();
        // Row 2 is episode 1, which is not cached yet, so the menu has no action in this group
        // before a download.
        assertNull(rowAction(a, 2, 19));
        a.onContextItemSelected(rowAction(a, 2, 12));
        // The first action run downloads episode 1: the cache holds it, the row reads downloaded,
        // and the download action then disappears from the row's menu.
        services.await(() -> cache.isCached(url(1)) && rowText(a, 2, R.id.status_text).equals(label(CacheStatus.DOWNLOADED)));
        assertNull(rowAction(a, 2, 12));
        // offline, the list shown again keeps the downloaded episode
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline while the list screen goes through
        // stop and restart.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screens.get(0).pause().stop();
        screens.get(0).restart().resume();
        // For 1.5 s of wall time the cache is polled and must keep episode 1 the whole time. The
        // old network info is restored afterwards for the steps that follow.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            services.await(() -> true);
            assertTrue(cache.isCached(url(1)));
        }
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Deleting the download empties the cache entry and shows the deleted toast.
        a.onContextItemSelected(rowAction(a, 2, 19));
        services.await(() -> !cache.isCached(url(1)));
        assertEquals(app.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());

        // Row 1's actions are checked through the player states they lead to: playing episode 2,
        // paused, back at position 0 with the cache's saved position also 0, then stopped.
        a.onContextItemSelected(rowAction(a, 1, 14));
        services.await(() -> audio.isPlaying());
        assertEquals(url(2), audio.getCurrentItem().uri);
        audio.seekTo(3000);
        a.onContextItemSelected(rowAction(a, 1, 16));
        services.await(() -> audio.isPaused());
        a.onContextItemSelected(rowAction(a, 1, 18));
        services.await(() -> audio.getCurrentPosition() == 0);
        assertEquals(0, cache.getPosition(url(2)));
        a.onContextItemSelected(rowAction(a, 1, 17));
        services.await(() -> audio.isStopped());

        a.onContextItemSelected(rowAction(a, 2, 4));
        // The share text ends with the episode's URL.
        assertTrue(shared(a).endsWith(url(1)));
        a.onContextItemSelected(rowAction(a, 2, 11));
        // The last row action both caches episode 1 and plays it.
        services.await(() -> cache.isCached(url(1)) && audio.isPlaying());
        assertEquals(url(1), audio.getCurrentItem().uri);
    }

    @Test
    public void listOptionsAndPlayerButtons() throws Exception {
        Podcast_1587552096_49567cceb0 a = openList();
        a.findViewById(R.id.play).performClick();
        services.await(() -> audio.isPlaying());
        // Play on the list starts with the first item, episode 3.
        assertEquals(url(3), audio.getCurrentItem().uri);
        a.findViewById(R.id.next).performClick();
        services.await(() -> audio.isPlaying() && url(2).equals(audio.getCurrentItem().uri));
        // The row of the episode now playing, row 1 for episode 2, shows the playing label.
        services.await(() -> rowText(a, 1, R.id.status_text).equals(label(CacheStatus.PLAYING)));
        shadowOf(a).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        shadowOf(a).clickMenuItem(R.id.share);
        assertTrue(shared(a).startsWith(app.getString(R.string.listening_to, "Episode 2")));
        shadowOf(a).clickMenuItem(R.id.goto_current_track);
        // The current track is index 1, episode 2, and goes to the episode screen as TRACK_INDEX.
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        shadowOf(a).clickMenuItem(R.id.stop);
        services.await(() -> audio.isStopped());
        shadowOf(a).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        long expandedAt = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist().timestamp;
        MenuItem refresh = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        shadowOf(a).clickMenuItem(R.id.refresh);
        // While the refresh runs, its menu item carries an action view. When the action view is
        // cleared, the refresh has finished.
        assertNotNull(refresh.getActionView());
        services.await(() -> refresh.getActionView() == null);
        assertTrue(Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist().timestamp > expandedAt);
        // the refreshed list keeps the repeat mode chosen, and the button goes on from it
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist().repeatMode);
        // The repeat indicator steps on from the kept ALL_TRACKS to OFF.
        a.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.OFF, audio.getRepeatMode());
    }

    @Test
    public void playerBarFollowsTheListsEpisode() throws Exception {
        Podcast_1587552096_49567cceb0 a = openList();
        a.findViewById(R.id.play).performClick();
        services.await(() -> audio.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
        // The seek bar's maximum is the media duration in milliseconds, 60000 from setUp.
        assertEquals(60000, ((SeekBar) a.findViewById(R.id.seekbar)).getMax());
        View bar = a.findViewById(R.id.music_controls);
        assertEquals("1:00", ((TextView) bar.findViewById(R.id.time_total)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two seconds of main-looper time advance the shown position to 0:02.
        assertEquals("0:02", text(a, R.id.time_current));
        a.findViewById(R.id.pause).performClick();
        services.await(() -> audio.isPaused());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pause).getVisibility());
        // paused, the time blinks; playing again, it stays lit
        View time = a.findViewById(R.id.time_current);
        services.await(() -> time.getVisibility() == View.INVISIBLE);
        a.findViewById(R.id.play).performClick();
        services.await(() -> audio.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second of playing time later, the time is visible again, so blinking stopped with
        // playback.
        assertEquals(View.VISIBLE, time.getVisibility());
        // the times read light on the bar
        assertEquals(Color.WHITE, ((TextView) time).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) bar.findViewById(R.id.time_total)).getCurrentTextColor());
    }

    @Test
    public void episodeMenusDownloadDeleteRewindStopShareAndCancel() throws Exception {
        Podcast_1587552096_49567cceb0 a = openList();
        // Row 2 opens episode 1, so this screen's downloads and playback all concern url(1).
        Podcast_1587552096_49567cceb0_Episode e = openEpisode(a, 2);
        View play = e.findViewById(R.id.play);
        SeekBar seekBar = (SeekBar) e.findViewById(R.id.seekbar);
        shadowOf(e).clickMenuItem(R.id.download);
        services.await(() -> cache.isCached(url(1)) && text(e, R.id.status_text).equals(label(CacheStatus.DOWNLOADED)));
        Menu options = ((Toolbar) e.findViewById(R.id.toolbar)).getMenu();
        // The options menu is prepared by hand so that the delete item's visibility reflects the
        // finished download.
        e.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.delete).isVisible());
        // The delete is reached through the play button's context menu, by item id.
        e.onContextItemSelected(contextMenu(play).findItem(19));
        services.await(() -> !cache.isCached(url(1)));
        assertEquals(app.getString(R.string.status_deleted), text(e, R.id.status_text));

        play.performClick();
        services.await(() -> audio.isPlaying() && url(1).equals(audio.getCurrentItem().uri));
        audio.seekTo(4000);
        services.await(() -> seekBar.getProgress() == 4000);
        e.onContextItemSelected(contextMenu(e.findViewById(R.id.pause)).findItem(18));
        // The seek bar is reset at once, before the player's own position is awaited.
        assertEquals(0, seekBar.getProgress());
        services.await(() -> audio.getCurrentPosition() == 0);
        audio.seekTo(2000);
        // The rewind option item is checked from a position of 2000.
        shadowOf(e).clickMenuItem(R.id.rewind);
        services.await(() -> audio.getCurrentPosition() == 0);
        e.onContextItemSelected(contextMenu(e.findViewById(R.id.pause)).findItem(17));
        services.await(() -> audio.isStopped());
        play.performClick();
        services.await(() -> audio.isPlaying());
        shadowOf(e).clickMenuItem(R.id.stop);
        services.await(() -> audio.isStopped());
        shadowOf(e).clickMenuItem(R.id.share);
        String text = shared(e);
        // The share text holds the episode title followed by an opening parenthesis, and the
        // episode's URL.
        assertTrue(text, text.contains("Episode 1 (") && text.contains(url(1)));

        // an episode whose download runs until it is cancelled
        String live = base + "/live";
        // Pointing item 1 at the live address gives episode 2 a download that never finishes on
        // its own.
        Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist().getItem(1).uri = live;
        Podcast_1587552096_49567cceb0_Episode e2 = openEpisode(a, 1);
        e2.onContextItemSelected(contextMenu(e2.findViewById(R.id.play)).findItem(12));
        services.await(() -> cache.getStatus(live) == CacheStatus.DOWNLOADING);
        shadowOf(e2).clickMenuItem(R.id.cancel_download);
        // Cancelling turns the status from downloading to cancelled, and the screen shows that
        // label.
        services.await(() -> cache.getStatus(live) == CacheStatus.CANCELLED);
        assertEquals(label(CacheStatus.CANCELLED), text(e2, R.id.status_text));
    }

    @Test
    public void preferencesSetThePlayModeSoPlayQueuesADownload() throws Exception {
        Podcast_1587552096_49567cceb0 a = openList();
        Podcast_1587552096_49567cceb0_Episode e = openEpisode(a, 0);
        shadowOf(e).clickMenuItem(R.id.preferences);
        PodcastPreferences prefs = open(PodcastPreferences.class, shadowOf(e).getNextStartedActivity());
        // The preferences screen shows the up arrow and the preferences title.
        assertTrue((prefs.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(app.getString(R.string.options_menu_preferences), prefs.getSupportActionBar().getTitle());
        PodcastPreferencesFragment f = (PodcastPreferencesFragment) prefs.getSupportFragmentManager().findFragmentById(R.id.podcast_pref_content);
        ListPreference mode = (ListPreference) f.findPreference("DEFAULT_PLAY_MODE");
        // The summary shows the selected entry's text: streaming by default, then the download
        // entry after setValue.
        assertEquals("Stream", mode.getSummary().toString());
        mode.setValue(StreamSource.DOWNLOAD.name());
        assertEquals("Download, then play", mode.getSummary().toString());
        // The new value is stored where loadPlayMode reads it.
        assertEquals(StreamSource.DOWNLOAD, PodcastPreferences.loadPlayMode(app));
        shadowOf(prefs).clickMenuItem(android.R.id.home);
        // The home button finishes the screen.
        assertTrue(prefs.isFinishing());

        Podcast_1587552096_49567cceb0_Episode again = openEpisode(a, 1);
        again.findViewById(R.id.play).performClick();
        // In download mode, play first caches the episode.
        services.await(() -> cache.isCached(url(2)));
        // The player's item is then not the remote URL, unlike the streaming case where it equals
        // url(2).
        assertFalse(url(2).equals(audio.getCurrentItem().uri));
    }
}
