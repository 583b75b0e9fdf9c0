/*
 * Runs the audio player screen with AudioService, the cache service and the playlist manager under
 * Robolectric, against the same local StubServer. setUp registers real service instances as the
 * binders returned for the app's bind intents. run() idles the main looper and hands each started
 * service intent to the matching instance, for up to 50 rounds. Tests launch the screen, act
 * through clicks, menus and list rows, then check the service's state and the views. The
 * MediaPlayer shadow makes every source prepare at once with a 3000 ms duration, so playback time
 * moves only when a test idles the looper for a set span.
 */
package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.*;
import static com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce_PlaylistManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The 800dp screen height gives the list room to lay out all four rows, which the tests reach
 * through getChildAt up to index 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AudioPlayerTest {
    /**
     * The component for the playlist manager intents, used by ACTION_EXPAND, ACTION_SAVE and
     * ACTION_LOAD below.
     */
    static final Class<?> MANAGER = Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class;

    Application app;
    AudioService service;
    Audioplayer_1587552096_0a0a1333ce activity;
    /**
     * Every launched screen, so tearDown can take each one down in turn.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        try {
            // Started from the class path's StubServer, not the sandbox's copy, so the two don't
            // both try to take the port in one test run.
            ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName()).getMethod("start").invoke(null);
        } catch (ReflectiveOperationException e) {
            // The port is fixed: another build on this machine is serving the same stubs.
        }
        app = RuntimeEnvironment.getApplication();
        // The device stand-in: every source prepares at once and lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // The binders are registered for these intents, action and component, so a screen that
        // binds with matching intents gets these instances.
        bind(new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.START", null, app, AudioCacheService.class), cache.onBind(null));
        service = Robolectric.buildService(AudioService.class).create().get();
        bind(new Intent(AudioService.ACTION_START, null, app, AudioService.class), service.onBind(new Intent()));
    }

    /** LocalBroadcastManager outlives a test, so the screens must let go of its receivers. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Each screen passes through pause and stop, so it runs its own release code before
            // destroy.
            controller.pause().stop().destroy();
        }
    }

    private void bind(Intent intent, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Runs the main looper and hands every started service intent to its service. */
    void run() {
        // Capped at 50 rounds so that services which keep starting one another can't loop forever.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                // Returns after the first idle that leaves no started service intent waiting.
                return;
            }
            // Intents are routed by component class name; those for any other service are taken
            // from the queue and dropped.
            String target = next.getComponent().getClassName();
            if (target.equals(AudioService.class.getName())) {
                // AudioService is the one long-lived instance and gets onStartCommand. The manager
                // and SetRingtoneService are built fresh for each intent and run synchronously on
                // this thread through onHandleIntent.
                service.onStartCommand(next, 0, 1);
            } else if (target.equals(Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class.getName())) {
                Robolectric.buildService(Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class).create().get().onHandleIntent(next);
            } else if (target.equals(SetRingtoneService.class.getName())) {
                Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(next);
            }
        }
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 s in all, running the services between checks;
        // the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            run();
        }
        assertTrue(condition.getAsBoolean());
    }

    Audioplayer_1587552096_0a0a1333ce launch(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<Audioplayer_1587552096_0a0a1333ce> controller = Robolectric.buildActivity(Audioplayer_1587552096_0a0a1333ce.class, intent).setup();
        controllers.add(controller);
        activity = controller.get();
        run();
        // Lets 50 ms of delayed main-thread posts from startup run before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    String text(int id) {
        // Reads a view's current text from the screen launched last.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // run() after each click makes sure any service intents the click started are handled
        // before the test checks.
        run();
    }

    /** Opened from the start screen, the list shows the four tracks and plays the first. */
    @Test
    public void listShowsTheFourTracksAndAutoplays() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The screen is opened with the intent the start screen fires for the row with this title,
        // so the arrays' class entry must name this activity.
        launch(StartScreenTest.tapEntry(start, R.string.Audioplayer_1587552096_0a0a1333ce_activity_title));
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(4, list.getAdapter().getItemCount());
        String[] tracks = {"Tone A", "Tone B", "Remote Tone", "Live Radio"};
        for (int i = 0; i < 4; i++) {
            assertEquals(tracks[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // Without fromNotification the first track starts playing as soon as the screen opens.
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("Tone A", text(R.id.track_title));
    }

    /** Play, pause, next, previous, seek and stop drive the service and the controls. */
    @Test
    public void transportControlsDriveTheServiceAndTheScreen() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        // Pause swaps the buttons: play becomes visible and pause is gone.
        click(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        click(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        click(R.id.next);
        assertEquals("Tone B", text(R.id.track_title));
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        click(R.id.prev);
        assertEquals("Tone A", text(R.id.track_title));
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // The seek bar's max is the 3000 ms duration the media info provider gives every source.
        assertEquals(3000, seekBar.getMax());
        // fromUser true makes the listener treat it as a drag, which seeks the service; 2000 ms
        // shows as 0:02.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        run();
        assertEquals(2000, service.getCurrentPosition());
        assertEquals("0:02", text(R.id.time_current));
        click(R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        // After stop the title falls back to no_track and the time to 0:00.
        assertEquals(activity.getString(R.string.no_track), text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    /** Play after Pause goes on from where the track paused, also in the screen the notification reopens. */
    @Test
    public void playAfterPauseGoesOnFromWhereItPaused() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        // Moves the clock through 1.5 s of playback, so the pause lands at 1500 ms or later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        click(R.id.pause);
        int paused = service.getCurrentPosition();
        assertTrue(paused >= 1500);
        activity.finish();
        // The notification's content PendingIntent is unwrapped to its saved Intent, which is then
        // launched as a tap on the notification would.
        launch(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
        click(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        // The position must not go back to 0; >= allows for time moving on after play.
        assertTrue(service.getCurrentPosition() >= paused);
    }

    /** A list the playlist manager expands keeps its screen, which the notification reopens. */
    @Test
    public void expandedListKeepsItsOwnerScreen() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class).putExtra("fromNotification", true));
        // Refresh hands the list to the playlist manager for expansion, which run() then carries
        // out.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        run();
        // The expanded list must still name this screen as its owner.
        assertEquals(Audioplayer_1587552096_0a0a1333ce.class.getName(), getCurrentPlaylist().ownerClass);
        click(R.id.play);
        Intent reopen = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Audioplayer_1587552096_0a0a1333ce.class.getName(), reopen.getComponent().getClassName());
    }

    /** A tap plays that row; the notification reopens the screen, which then does not autoplay. */
    @Test
    public void tapPlaysTheRowAndTheNotificationReopensTheScreen() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class).putExtra("fromNotification", true));
        // With fromNotification the screen doesn't autoplay, so nothing plays until the tap.
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Row 2 is Remote Tone, which the service reports as streaming rather than playing from a
        // cached file.
        list.getChildAt(2).performClick();
        run();
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("Remote Tone", text(R.id.track_title));
        assertTrue(service.isStreaming());
        Intent reopen = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Audioplayer_1587552096_0a0a1333ce.class.getName(), reopen.getComponent().getClassName());
        // The reopen intent carries fromNotification, which is why the relaunch below doesn't
        // restart playback.
        assertTrue(reopen.getBooleanExtra("fromNotification", false));
        launch(reopen);
        // Relaunching starts no service intent and keeps the current index at 2.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertEquals("Remote Tone", text(R.id.track_title));
    }

    /** The buttons cycle shuffle and repeat with toasts; the modes reach the service and outlive the screen. */
    @Test
    public void shuffleAndRepeatCycleAndPersist() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        click(R.id.indicator_repeat);
        // The first tap moves repeat from OFF to one track, and the second moves it to all tracks.
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        click(R.id.indicator_shuffle);
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        // Turning shuffle on builds an order covering all four tracks.
        assertEquals(4, service.getPlaylist().shuffleOrder.size());
        activity.finish();
        // A fresh screen must read the modes back from the service.
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        Menu menu = shadowOf(activity).getOptionsMenu();
        // onPrepareOptionsMenu is called directly so the check marks reflect the current modes.
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        // The menu sets OFF directly, and one tap then goes on to ONE_TRACK as in the cycle above.
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
    }

    /** A finished track is followed by the next one as the repeat mode says; a failing stream is retried, then reported. */
    @Test
    public void serviceAdvancesByRepeatModeAndRetriesAFailedStream() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        // 3100 ms passes the 3000 ms end of Tone A, and with the default mode the service moves on
        // to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // With ONE_TRACK, Tone B restarts when it ends, so the index stays 1 and playback goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Row 3 is the live stream; under ALL_TRACKS its end wraps round to index 0.
        list.getChildAt(3).performClick();
        run();
        assertTrue(service.getCurrentItem().type.isLiveStream());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        final String live = activity.getString(R.string.audio_live_url);
        // From here the live url fails 500 ms into each playback, while other sources behave as
        // before.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
            if (source.equals(DataSource.toDataSource(live))) {
                info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        list.getChildAt(3).performClick();
        run();
        // Each 600 ms window covers one failure; the service retries, counts retryCount up to 3
        // and stays Playing.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(i + 1, service.retryCount);
            assertEquals(AudioService.PlaybackState.Playing, service.getState());
        }
        // The fourth failure goes past the retries, so the service stops and the title shows
        // error_playing_track with the track's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertEquals(activity.getString(R.string.error_playing_track, "Live Radio"), text(R.id.track_title));
    }

    /** Share sends the now-playing text; go to current track finds it; stop in the menu stops; a list built at once has no refresh. */
    @Test
    public void optionsShareNowPlayingAndStop() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh));
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        // No toast is shown because the current track is found in the list.
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.listening_to, "Tone A"), sent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.stop);
        run();
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
    }

    private MenuItem contextItem(int group, int row) {
        // ContextMenuBuilder is the platform's internal menu class, used here to get a real
        // ContextMenu without a long press.
        ContextMenu menu = new ContextMenuBuilder(activity);
        activity.onCreateItemContextMenu(menu, row);
        for (int i = 0; i < menu.size(); i++) {
            // Returns the first item of the given group; the test fails if no item has that group.
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    private String dialogText(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        // Hidden fields read as empty, so a tag the dialog hides compares equal to an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Track info shows a file's artist, album and year, and a live stream's status from its server; share sends the track. */
    @Test
    public void trackInfoShowsTagsAndStreamStatus() throws InterruptedException {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        String remote = activity.getString(R.string.audio_remote_url);
        // The metadata is keyed by the same DataSource the retriever is given, the url plus an
        // empty header map.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(remote, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stub Artist");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(remote, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Stub Album");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(remote, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        activity.onContextItemSelected(contextItem(6, 2));
        // waitFor runs the services and the looper until the info dialog is marked as showing.
        waitFor(() -> activity.showingTrackInfo);
        assertEquals("Remote Tone", dialogText(R.id.title_text));
        assertEquals("Stub Artist", dialogText(R.id.artist_text));
        assertEquals("Stub Album", dialogText(R.id.album_text));
        assertEquals("2020", dialogText(R.id.year_text));
        assertEquals("", dialogText(R.id.shoutcast_text));
        ShadowDialog.getLatestDialog().dismiss();
        // Clearing the flag makes the next waitFor wait for the second dialog, rather than pass at
        // once.
        activity.showingTrackInfo = false;
        activity.removeDialog(2); // Robolectric prepares a managed dialog only when it creates it
        activity.onContextItemSelected(contextItem(6, 3));
        waitFor(() -> activity.showingTrackInfo);
        assertEquals("", dialogText(R.id.artist_text));
        // For the live stream the shoutcast field holds the server status, starting with the
        // online text, and the artist stays empty.
        assertTrue(dialogText(R.id.shoutcast_text).startsWith(activity.getString(R.string.metadata_status_online)));
        assertTrue(dialogText(R.id.title_text).startsWith("Live Radio"));
        activity.onContextItemSelected(contextItem(4, 3));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // For a live stream the share text adds the stream url after the title.
        assertEquals(activity.getString(R.string.listening_to, "Live Radio " + activity.getString(R.string.audio_live_url)), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The device's MediaStore, as far as setting a sound needs it. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The values of the last insert, kept so the test can check what the service stored.
         */
        ContentValues inserted;

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Every insert gets row 7 under the uri it was given, so the expected default ringtone
            // is that uri plus /7.
            return ContentUris.withAppendedId(uri, 7);
        }

        public String getType(Uri uri) {
            return "audio/x-wav";
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** Set as ringtone copies the track to shared storage, adds it to MediaStore and makes it the default ringtone. */
    @Test
    public void setAsRingtoneSetsTheDefaultRingtone() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        // Shared storage must look mounted and writable for the copy to succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn mediaStore = new MediaStoreStandIn();
        // Registered under the media authority used by MediaStore's content uris, so the service's
        // insert reaches this provider.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        // The copy takes its name from Tone B's asset file, tone_b.wav.
        activity.onContextItemSelected(contextItem(1, 1));
        run();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "tone_b.wav");
        // The length is compared with the served file's, which shows the whole file was copied.
        assertEquals(16044, copy.length());
        assertEquals(copy.getAbsolutePath(), mediaStore.inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(mediaStore.inserted.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The expected value is getContentUriForPath for the copy plus /7, the uri insert
        // returned.
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()) + "/7",
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());
    }

    /**
     * The playlist manager expands the track arrays and saves them, loads them back, and
     * refuses them a day after the expansion however often they were saved since; a PLAY with a
     * playlist id has the service load that playlist and play from it.
     */
    @Test
    public void playlistManagerExpandsSavesAndLoadsThroughItsIntents() {
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"}) {
            filter.addAction(BROADCAST_PREFIX + "broadcast." + action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Keeps only the part after the last dot of each action, e.g. PLAYLIST_SAVED.
                heard.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        String file = "Audioplayer_1587552096_0a0a1333ce_playlist.json";
        // A current playlist with this id and no tracks, for the expansion to fill.
        setCurrentPlaylist(new Playlist.PlaylistBuilder("Audioplayer_1587552096_0a0a1333ce/playlist_0", "Tracks").build());
        // One EXPAND call passes the four parallel resource arrays and asks for the result to be
        // saved to file.
        app.startService(new Intent(ACTION_EXPAND, null, app, MANAGER)
                .putExtra(EXTRA_FILES_RES_ID, R.array.Audioplayer_1587552096_0a0a1333ce_track_files)
                .putExtra(EXTRA_TITLES_RES_ID, R.array.Audioplayer_1587552096_0a0a1333ce_track_titles)
                .putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1587552096_0a0a1333ce_track_descriptions)
                .putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1587552096_0a0a1333ce_track_types)
                .putExtra(EXTRA_FILENAME, file).putExtra(EXTRA_SAVE_AFTER_EXPANDING, true));
        run();
        // The expansion broadcast comes first and the save's broadcast second.
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), heard);
        assertEquals(4, getCurrentPlaylist().size());
        // Backdates the expansion by a day and a second, just past the one-day max age given to
        // the load below.
        getCurrentPlaylist().timestamp -= DateUtils.DAY_IN_MILLIS + 1000; // as if expanded a day ago
        // This second save must keep the old timestamp, so the load after it still finds the list
        // too old.
        app.startService(new Intent(ACTION_SAVE, null, app, MANAGER).putExtra(EXTRA_FILENAME, file));
        app.startService(new Intent(ACTION_LOAD, null, app, MANAGER).putExtra(EXTRA_FILENAME, file)
                .putExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS));
        run();
        // readStatus returns the status the manager stored, STALE here.
        assertEquals(PlaylistStatus.STALE, readStatus(app));
        // With no current playlist, the service has to load one by its id through the pending load
        // intent.
        setCurrentPlaylist(null);
        Intent play = new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 1).putExtra(AudioService.EXTRA_SEEK_TO, 1000)
                .putExtra(AudioService.EXTRA_PLAYLIST_ID, "Audioplayer_1587552096_0a0a1333ce/playlist_0")
                .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(app, 1, createLoadIntent(app, file), 0));
        service.onStartCommand(play, 0, 1);
        run();
        // The PLAY round adds NOT_LOADED and then LOADED after the three earlier broadcasts.
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "PLAYLIST_SAVED", "PLAYLIST_NOT_LOADED", "PLAYLIST_LOADED"), heard);
        assertEquals(4, getCurrentPlaylist().size());
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        // The track index 1 and seek 1000 from the PLAY extras are applied to the loaded list.
        assertEquals("Tone B", service.getCurrentItem().title);
        assertEquals(1000, service.getCurrentPosition());
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }
}
