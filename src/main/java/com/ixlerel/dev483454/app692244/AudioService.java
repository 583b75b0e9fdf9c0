/*
 * Owns one MediaPlayer at a time and the state machine around it. It goes from Stopped to
 * Preparing while prepareAsync runs, then to Playing and Paused, and back to Stopped on stop,
 * failure or the end of the list. Start intents drive play, pause and stop; MediaPlayer callbacks
 * advance through the Playlist or retry streams. Each change of state, track, text or position is
 * sent as a local broadcast, which bound screens read alongside the getters. A playlist the
 * service lacks is requested through a PendingIntent and arrives through onPlaylistLoaded, posted
 * to the main thread where the service's other callbacks run.
 */
package com.ixlerel.dev483454.app692244;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of a playlist on a MediaPlayer: asset files from the playlist's folder, files in
 * the audio cache, remote files and live streams. Screens bind with START and send PLAY, PAUSE, STOP, PREVIOUS and NEXT;
 * the service tells them what happens through local broadcasts, and shows a notification while it
 * plays that reopens the playlist's screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String PREFIX = "com.ixlerel.dev483454.app692244.";
    public static final String ACTION_START = PREFIX + "audio.action.START";
    public static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    public static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    public static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    public static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    public static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    public static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    public static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
    public static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATE = PREFIX + "extra.STATE";
    public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    public static final String EXTRA_CURRENT_ITEM = PREFIX + "extra.CURRENT_ITEM";
    public static final String EXTRA_FILE = PREFIX + "extra.FILE";

    /** A failed stream is started again this many times before the error is reported. */
    private static final int MAX_RETRIES = 3;
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    /**
     * A main-thread handler, so work arriving from playlist worker threads runs on the thread that
     * owns the service's fields.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate and cleared in onDestroy. The static callbacks reach the running service
     * through it and do nothing while it is null.
     */
    private static AudioService instance;

    /** Starts of the current track that failed; screens reset it before each play they ask for. */
    public int retryCount;

    /**
     * Bound screens receive this binder and reach the service object through it.
     */
    private final ServiceBinder<AudioService> binder = new ServiceBinder<>(this);
    private LocalBroadcastManager broadcastManager;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * True only between onPrepared and release(); seekTo and the position getters depend on it.
     */
    private boolean prepared;
    /**
     * True when the data source is the item's own uri rather than an asset or a cached file; only
     * then does onError retry.
     */
    private boolean streaming;
    /**
     * Taken from bind and PLAY intents, keeping the old value when the extra is missing, and sent
     * back with every state broadcast.
     */
    int playerType;
    /**
     * The seek target for the next onPrepared; it also holds the target while a PLAY waits for its
     * playlist.
     */
    private int pendingSeek;
    private String nowPlayingText = "";
    /**
     * With pendingIndex, describes a PLAY waiting for its playlist; a null id means nothing is
     * waiting.
     */
    private String pendingPlaylistId;
    private int pendingIndex;
    /**
     * Null until the cache connection arrives and after it drops. Meanwhile play() treats every
     * non-asset track as uncached and streams it.
     */
    private AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
        }

        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /**
     * Called by a playlist manager's worker thread when it has read a playlist. A PLAY that waits
     * for this playlist (by id) now plays it.
     */
    public static void onPlaylistLoaded(final Playlist loaded) {
        mainHandler.post(new Runnable() {
            public void run() {
                AudioService service = instance;
                // A result for another id is ignored. So is one arriving after the waiting request
                // was cleared or replaced by a later PLAY.
                if (service != null && loaded != null && loaded.id != null && loaded.id.equals(service.pendingPlaylistId)) {
                    service.pendingPlaylistId = null;
                    service.setPlaylist(loaded);
                    service.play(service.pendingIndex, service.pendingSeek);
                }
            }
        });
    }

    /**
     * Called by a playlist manager's worker thread when the playlist with this id was expanded
     * again. A stopped service forgets its old copy, so the next screen to bind hands it the new one.
     */
    public static void onPlaylistExpanded(final Playlist expanded) {
        mainHandler.post(new Runnable() {
            public void run() {
                AudioService service = instance;
                // Only a stopped service lets go of its copy, so a track playing from the old copy
                // keeps going.
                if (service != null && service.state == PlaybackState.Stopped && expanded != null && expanded.isSameAs(service.playlist)) {
                    service.playlist = null;
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // BIND_AUTO_CREATE creates the cache service if needed, and the binding lasts until
        // onDestroy.
        bindService(new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // From API level O on, notifications need a channel. IMPORTANCE_LOW posts this one without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an unknown action such as ACTION_START, does nothing here.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, 0);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            // The playlist is fetched only when the request names one the service does not hold.
            // Otherwise, or without a load intent, the current playlist plays.
            if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // The playlist comes back through onPlaylistLoaded.
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                pendingSeek = seekTo;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent drops the request: nothing plays and no error is
                    // sent.
                    pendingPlaylistId = null;
                }
            } else {
                play(index, seekTo);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // When previous() or next() returns false, nothing is played and the state stays as it
            // is.
            if (playlist != null && playlist.previous()) {
                play(playlist.getCurrentIndex(), 0);
            }
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.next(Playlist.PlaylistTrigger.MANUAL)) {
                play(playlist.getCurrentIndex(), 0);
            }
        }
        // START_NOT_STICKY: after the process is killed, the service is not restarted to redo a
        // command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        unbindService(cacheConnection);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Plays the track at index, or the current track for -1. The paused current track goes on
     * from where it was.
     */
    private void play(int index, int seekTo) {
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            // A current index below 0 becomes 0, so -1 on a fresh playlist plays the first track.
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        AudioItem item = playlist.getItem(index);
        // When getItem returns null, nothing happens and the state stays as it is.
        if (item == null) {
            return;
        }
        // Both the item and its index must match, so the same uri at another position starts anew.
        boolean sameTrack = AudioItem.areSame(item, currentItem) && index == playlist.getCurrentIndex();
        // A resume keeps the prepared player, and a seek above 0 is applied before start.
        if (sameTrack && state == PlaybackState.Paused) {
            if (seekTo > 0) {
                seekTo(seekTo);
            }
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        // Every other case drops the old player first, so only one exists; release also removes
        // the foreground notification.
        release();
        playlist.setCurrentIndex(index);
        currentItem = item;
        pendingSeek = seekTo;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.folder;
                // Assets live under the playlist's folder when it has one: folder "music" and uri
                // "a.mp3" open "music/a.mp3". MediaPlayer lets the caller close the descriptor
                // once setDataSource returns, so closing it here is allowed.
                try (AssetFileDescriptor fd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri)) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
                streaming = false;
            } else if (cacheService != null && cacheService.isCached(item.uri)) {
                player.setDataSource(cacheService.getFilePath(item.uri));
                streaming = false;
            } else {
                player.setDataSource(item.uri);
                streaming = true;
            }
        } catch (IOException | RuntimeException e) {
            // A bad source stops playback with an error broadcast carrying the exception text.
            fail(e.toString());
            return;
        }
        setNowPlayingText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
        // Screens hear the new index before they hear the Preparing state.
        broadcast(new Intent(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index));
        setState(PlaybackState.Preparing);
        // prepareAsync returns at once; onPrepared or onError follows on the main thread.
        player.prepareAsync();
    }

    private void pause() {
        // A pause during Preparing, or when already paused or stopped, is ignored.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
        setNowPlayingText("");
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        // The true argument removes the notification as well; onPrepared puts it back for the next
        // track.
        stopForeground(true);
    }

    private void fail(String message) {
        // stop() sends Stopped and empty text first, so screens see the error after the stop.
        stop();
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before the seek, since seekTo does nothing until prepared is true.
        prepared = true;
        if (pendingSeek > 0) {
            seekTo(pendingSeek);
        }
        mp.start();
        setState(PlaybackState.Playing);
        // The service stays in the foreground with its notification until release() runs, and
        // pausing keeps it there.
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // next(AUTOMATIC) decides whether playback goes on. The new track starts with no retries
        // used.
        if (playlist != null && playlist.next(Playlist.PlaylistTrigger.AUTOMATIC)) {
            retryCount = 0;
            play(playlist.getCurrentIndex(), 0);
        } else {
            stop();
        }
    }

    /** A stream that fails is started again up to MAX_RETRIES times; anything else stops with an error. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // With MAX_RETRIES at 3, failures one to three restart the current stream and raise the
        // count to 1, 2 and 3. The fourth failure in a row is reported. Files and assets fail at
        // once.
        if (streaming && retryCount < MAX_RETRIES && playlist != null) {
            retryCount++;
            play(playlist.getCurrentIndex(), 0);
        } else {
            fail(getString(R.string.error_playing_track, currentItem != null ? currentItem.title : ""));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private android.app.Notification buildNotification() {
        Intent open = new Intent();
        if (playlist != null && playlist.ownerClass != null) {
            // The playlist's ownerClass names the screen the notification opens.
            open.setClassName(this, playlist.ownerClass);
        }
        open.putExtra("fromNotification", true);
        // NEW_TASK is needed to start an activity from a service. SINGLE_TOP hands the intent to
        // that screen when it is already on top.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each build.
        PendingIntent content = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(nowPlayingText)
                .setContentIntent(content)
                .setOngoing(true)
                .build();
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // The playlist object keeps a copy of the state, which setPlaylistChanged also
            // refreshes.
            playlist.playerState = newState;
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        // currentItem goes out as a Parcelable and is null until a track has been started.
        intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        broadcast(intent);
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text != null ? text : "";
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // Every broadcast gets CATEGORY_DEFAULT, which receivers' filters can match on.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    public void seekTo(int millis) {
        // Ignored until prepared. The broadcast names the file, so a screen can tell which track
        // moved.
        if (prepared) {
            player.seekTo(millis);
            Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, millis);
            intent.putExtra(EXTRA_FILE, currentItem.uri);
            broadcast(intent);
        }
    }

    public int getCurrentPosition() {
        // Both getters give -1 when not prepared, e.g. while Preparing or Stopped.
        return prepared ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public PlaybackState getState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** AudioItem.empty() while no track was started. */
    public AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    /** A screen handed over a new or changed list: it shows the player's state at once. */
    public void setPlaylistChanged(boolean changed) {
        if (changed && playlist != null) {
            playlist.playerState = state;
        }
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * The screens call this before each pause, stop, rewind and play they ask for; a PLAY of the
     * paused current track always goes on from where it paused, so nothing is kept.
     */
    public void setResuming(boolean resuming) {
    }

    public Playlist.RepeatMode getRepeatMode() {
        // Without a playlist the defaults are repeat OFF and shuffle SEQUENTIAL, and setRepeatMode
        // has no effect.
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        // The action getters return the constants, so screens build their command intents from the
        // service they hold.
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }
}
