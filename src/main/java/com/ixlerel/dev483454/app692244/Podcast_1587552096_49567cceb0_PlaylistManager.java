/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, one intent at a
 * time. It reports results through local broadcasts and records progress as a PlaylistStatus name
 * in private shared preferences. LOAD reads a file through a PlaylistLoader and stores the result
 * in the static currentPlaylist. EXPAND rebuilds currentPlaylist with tracks from string-array
 * resources through a PlaylistBuilder and may then save it, and SAVE writes currentPlaylist to a
 * file. Every status change goes through setStatus, which persists it so the static isLoading,
 * isSaving and isExpanding helpers can read it from any context. CANCEL is acted on in
 * onStartCommand, which flags the running loader or builder.
 */
package com.ixlerel.dev483454.app692244;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1587552096_49567cceb0_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance and by static callers. A successful LOAD or EXPAND
     * sets it, as does setCurrentPlaylist, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the main thread reads it in onDestroy while onHandleIntent writes it on the
     * worker thread; it holds the same value last persisted by saveStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand on a CANCEL intent; once set, later LOAD and EXPAND intents
     * handled by this instance end as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Volatile so onStartCommand and onDestroy on the main thread see the loader that the worker
     * thread is currently using and can signal it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    public Podcast_1587552096_49567cceb0_PlaylistManager() {
        super("Podcast_1587552096_49567cceb0_PlaylistManager");
    }

    /**
     * The max age of 0 switches off the staleness check in loadPlaylist, which applies only when
     * the age limit is above zero.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.LOAD", null,
                context, Podcast_1587552096_49567cceb0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null after recording why: NOT_FOUND, STALE, ERROR_LOADING,
     * or no change when cancelled. On success it sets FRESH and hands the playlist to AudioService
     * before returning.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                long loadTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled load returns null without setting a status, so the status stays as
                // the caller set it; a file that is no playlist gives ERROR_LOADING.
                if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else if (!playlistLoader.isCancelled()) {
                    // The age is measured from the saved timestamp to the start of the load. For
                    // example, with a limit of 86,400,000 ms and a timestamp 90,000,000 ms before
                    // loadTime, the age exceeds the limit and the result is STALE. A timestamp
                    // later than loadTime gives a negative age and is also treated as stale.
                    long ageInMilliSecs = loadTime - playlistLoader.timestamp;
                    if (maxAgeInMilliSecs > 0 && (ageInMilliSecs < 0 || ageInMilliSecs > maxAgeInMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    // The playlist is only built after the age check passes, so a stale file never
                    // reaches AudioService.
                    playlist = playlistLoader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status for use outside the service. It gives UNKNOWN when nothing has
     * been stored yet, and valueOf throws IllegalArgumentException if the stored string is not a
     * constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(
                "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            String statusStr = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    /**
     * Every action and broadcast action string used here begins with this prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Podcast_1587552096_49567cceb0_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an error
     * broadcast, as does an IOException. Success sets SAVED and broadcasts PLAYLIST_SAVED. The
     * loader is replaced by one wrapping the playlist, so a CANCEL from onStartCommand reaches it.
     * onDestroy leaves it alone while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so readStatus in another context sees the new value as soon as
     * this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(
                "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum name so readStatus can turn it back with valueOf.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(
                "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the current field, so callers set the failure status before
     * calling. The filename and playlist id extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(
                "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The broadcast manager must exist before onHandleIntent runs, and IntentService only starts
     * handling intents after onCreate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader still reading or writing is signalled to cancel unless a save is in progress, so a
     * save is not interrupted here. A builder that is running or waiting is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isReading() || playlistLoader.isWriting())) {
                playlistLoader.cancelSignal = Playlist.PlaylistLoader.CancelSignal.CANCEL;
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isWaiting())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME");
                // Without the extra the max age is one day (DAY_IN_MILLIS, 86,400,000 ms).
                // createLoadIntent always passes 0.
                long maxAgeInMilliSecs = intent.getLongExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename never reaches the loader; it ends as ERROR_LOADING
                // with an error broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMilliSecs);
                    // Any of the three cancel signals turns the outcome into CANCELLED_LOADING,
                    // overriding whatever status loadPlaylist set. Otherwise a null playlist is
                    // reported as PLAYLIST_NOT_LOADED, carrying the status loadPlaylist left, such
                    // as NOT_FOUND, STALE or ERROR_LOADING.
                    if (!cancelRequested && !(playlistLoader != null && playlistLoader.isCancelled()) && !(playlistBuilder != null && playlistBuilder.isCancelled())) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(
                                    "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast is sent, so a
                            // receiver calling getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        } else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(
                                    "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on currentPlaylist; if none is set it ends as ERROR_EXPANDING with
                // an error broadcast carrying no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    String[] files;
                    String[] titles;
                    String[] descriptions;
                    String[] trackTypes;
                    Playlist expandedPlaylist = null;
                    // All four resource ids must be supplied, because the default 0 is not a valid
                    // resource and getStringArray would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME");
                    // An empty filename turns off saving. A null filename passes this test,
                    // because "".equals(null) is false, and savePlaylist then ends with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // Cancellation is checked before any resources are read or a builder is
                    // created.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder takes the id and title, then copies the remaining
                            // metadata from the current playlist, and adds tracks from the four
                            // parallel arrays.
                            playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (playlistBuilder != null) {
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descriptions = res.getStringArray(descriptionsResId);
                                trackTypes = res.getStringArray(trackTypesResId);
                                playlistBuilder.author = playlist.author;
                                playlistBuilder.description = playlist.description;
                                playlistBuilder.imageName = playlist.imageName;
                                playlistBuilder.copyright = playlist.copyright;
                                playlistBuilder.ownerClass = playlist.ownerClass;
                                expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled builder takes precedence over a null result, so cancellation is
                    // reported as CANCELLED_EXPANDING and not as ERROR_EXPANDING.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // After EXPANDED, AudioService is notified, currentPlaylist is replaced
                        // and PLAYLIST_EXPANDED is broadcast. An optional save then moves the
                        // status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                    "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE always writes currentPlaylist; with no current playlist or no filename it
                // ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL reach work that the
     * worker thread is busy with. The CANCEL intent is still passed to super, so onHandleIntent
     * later receives it and does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (playlistLoader != null) {
                    playlistLoader.cancelSignal = Playlist.PlaylistLoader.CancelSignal.CANCEL;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
