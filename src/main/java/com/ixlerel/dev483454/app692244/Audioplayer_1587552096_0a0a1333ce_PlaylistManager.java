/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, chosen by the
 * action string of each queued intent, and reports each outcome as a local broadcast. Each step
 * records a PlaylistStatus twice: in the volatile field and in private SharedPreferences under
 * "STATUS". Other components read the stored copy through readStatus and the is* helpers without
 * needing the service. The playlist in memory is a static field: load and expand replace it and
 * notify AudioService, and save writes it to a file. Cancel intents are handled in onStartCommand
 * on the main thread, where they can signal the loader or expander that is running.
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

/**
 * Intents are handled one at a time on a single worker thread, so load, expand and save never
 * overlap inside one instance.
 */
public class Audioplayer_1587552096_0a0a1333ce_PlaylistManager extends IntentService {

    /**
     * onHandleIntent matches these action strings exactly, and onStartCommand also checks for
     * ACTION_CANCEL.
     */
    public static final String ACTION_PREFIX = "com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Broadcasts reuse the action prefix, so each broadcast action differs from an action only by
     * its "broadcast." segment.
     */
    public static final String BROADCAST_PREFIX = ACTION_PREFIX;
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev483454.app692244.PlaylistManager.extra.";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Name of the private SharedPreferences file that saveStatus writes and readStatus reads,
     * always under the key "STATUS".
     */
    private static final String PREFS_NAME = "com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager";

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread writes it while onDestroy on the main thread reads it.
     * broadcastError and the not-loaded broadcast copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a service instance and is shared with the static accessors below;
     * load and expand replace it only after they succeed.
     */
    private static Playlist currentPlaylist;

    /**
     * Replaced on every load and save, and read from the main thread by onStartCommand and
     * onDestroy, so a cancel reaches the operation that is currently running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a cancel intent in onStartCommand. The load path checks it after loading, and
     * the expand path checks it before building.
     */
    private volatile boolean cancelled;

    public Audioplayer_1587552096_0a0a1333ce_PlaylistManager() {
        super("Audioplayer_1587552096_0a0a1333ce_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * whatever its age.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // An explicit intent aimed at this service class, so delivery does not depend on intent
        // resolution.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class);
        intent.putExtra(Audioplayer_1587552096_0a0a1333ce_PlaylistManager.EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the staleness test in loadPlaylist, because that test runs only
        // when maxAgeMillis > 0.
        intent.putExtra(Audioplayer_1587552096_0a0a1333ce_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null after setting NOT_FOUND, ERROR_LOADING or STALE. After
     * a cancel it returns null and leaves the status at LOADING for onHandleIntent to replace.
     * Example: with maxAgeMillis 86,400,000 and a timestamp 25 hours old, age is 90,000,000 ms,
     * which is over the limit, so the result is STALE and null. A timestamp in the future gives a
     * negative age and is also STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // Taken before load so that the time spent reading the file does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled()) {
                    // A file that is no playlist gives ERROR_LOADING, not a LOADING left behind.
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    } else {
                        // Uses the timestamp the loader holds after reading the file.
                        long ageMillis = now - loader.timestamp;
                        if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService learns of the playlist here, before onHandleIntent stores
                        // it as current and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first or a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the current lifecycle status of PlaylistManager
     *
     * @return the current lifecycle status of PlaylistManager
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN when the key is absent. saveStatus stores enum names, and valueOf turns
        // them back into constants.
        final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                return PlaylistStatus.valueOf(prefs.getString("STATUS", defaultStatus.name()));
            }
        }
        return defaultStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Gets the playlist that is currently held in memory
     *
     * @return the playlist currently in memory
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist
     *
     * @param playlist the playlist to hold in memory
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Determines if playlist expansion is currently in progress
     *
     * @return true if PlaylistManager is currently in the process of expanding a playlist
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the stored status rather than the instance field, so it works from any component
        // with a context.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines if playlist retrieval is currently in progress
     *
     * @return true if PlaylistManager is currently retrieving a playlist or expanding one
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading as well.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines if playlist saving is currently in progress
     *
     * @return true if PlaylistManager is currently saving a playlist or expanding one
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as saving too, because an expand may end with a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * commit() writes synchronously, so the stored status is in place before the broadcast that
     * follows and before any readStatus call made in reaction to it.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Every status change goes through here so that the field and the stored copy stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast is sent. onCreate runs before the first onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not interrupted: the loader is signalled only when the status is
        // not SAVING. The expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isReading() || loader.isWriting()) {
                    loader.cancelSignal = Playlist.PlaylistLoader.CancelSignal.CANCEL;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isWaiting()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                //sanity check parameters
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is one day: DAY_IN_MILLIS =
                // 86,400,000 ms.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist playlist;
                // A missing or empty name ends as ERROR_LOADING with an error broadcast that
                // carries no file name.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                playlist = loadPlaylist(fileName, maxAgeMillis);

                // A cancel that arrived during the load takes priority over any result the load
                // returned.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // The expander term also covers a builder left over from an earlier expand in this
                // instance. If either was cancelled, the flow falls through to CANCELLED_LOADING.
                if (!(
                        loader != null && loader.isCancelled() ||
                                (expander != null && expander.isCancelled())
                )) {
                    // The playlist becomes current before the loaded broadcast is sent, so
                    // receivers calling getCurrentPlaylist get the new one.
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    } else {
                        // EXTRA_STATUS carries STALE, NOT_FOUND or ERROR_LOADING, which lets
                        // receivers tell why nothing was loaded.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                }

                // Reached only when the loader or expander reported a cancellation.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);


            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getCurrentPlaylist();
                final Playlist expandedPlaylist;

                // check playlist
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    expandedPlaylist = null;
                }
                final String playlistId = playlist.id;

                // Each of the four ids defaults to 0 when absent, and each is passed straight to
                // getStringArray below.
                int filesResId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                        0);
                int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null name passes this test, but savePlaylist then rejects it and sets
                // ERROR_SAVING.
                boolean saveOnComplete = !"".equals(fileName) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist resultPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder is kept in the field so that a cancel from onStartCommand or
                        // onDestroy can reach it while tracks are added.
                        this.expander = new Playlist.PlaylistBuilder(
                                playlist.id, playlist.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(
                                    titlesResId);
                            String[] descriptions = resources.getStringArray(
                                    descriptionsResId);
                            String[] trackTypes = resources.getStringArray(
                                    trackTypesResId);

                            // Copies the remaining metadata from the current playlist, so the
                            // result differs from it only by the tracks added here.
                            Playlist.PlaylistBuilder builder = this.expander;
                            builder.description = playlist.description;
                            builder.imageName = playlist.imageName;
                            builder.author = playlist.author;
                            builder.category = playlist.category;
                            builder.ownerClass = playlist.ownerClass;
                            resultPlaylist = builder.addTracks(files, titles, descriptions,
                                            trackTypes)
                                    .build();
                        }
                    }

                } else {
                    resultPlaylist = expandedPlaylist;
                }
                // Checked after build() returns, so a cancel during building discards the result
                // even if one was produced.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (resultPlaylist != null) {
                    // The order is status, then AudioService, then the new current playlist and
                    // the broadcast, and only then the optional save. That save moves the status
                    // on to SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(resultPlaylist);
                    if (resultPlaylist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent
                                .setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(resultPlaylist);
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                resultPlaylist.id);
                        broadcastManager
                                .sendBroadcast(expandedIntent);
                    }
                    if (saveOnComplete) {
                        savePlaylist(resultPlaylist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current. A null playlist or a missing name ends in
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {

                // do nothing here, onStartCommand takes care of cancelling
            }
        }
    }

    /**
     * On success it stores SAVED and broadcasts the file name. A null playlist, a null or empty
     * name, or an IOException all lead to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null) {
            if (!(
                    fileName == null
                            || "".equals(fileName)
            )) {
                // Set here as well because the expand path calls this method without setting
                // SAVING first; onDestroy depends on this value to leave the save running.
                setStatus(PlaylistStatus.SAVING);
                // A loader wrapping the playlist replaces the field, so a cancel signal goes to
                // this save.
                this.loader = new Playlist.PlaylistLoader(playlist);
                if (this.loader == null) {
                    return;
                }
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Broadcasts locally that the playlist was saved
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent
                .setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent
                .addCategory(Intent.CATEGORY_DEFAULT);
        // set result in the Intent
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        // broadcast the completion
        broadcastManager
                .sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts an error locally
     */
    private void broadcastError(String fileName, String playlistId) {
        // Reads the status at send time, so callers must call setStatus before calling this
        // method.
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        // Each extra is added only when present, so receivers have to allow for either one being
        // missing.
        if (fileName != null)
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID,
                    playlistId);
        broadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.cancelSignal = Playlist.PlaylistLoader.CancelSignal.CANCEL;
            if (expander != null)
                expander.cancel();
            // Stops the service. onDestroy then signals the loader and expander again by the rules
            // shown there.
            stopSelf();
        }
        // The super call still queues the cancel intent, and onHandleIntent ignores it when it
        // reaches that intent.
        return super.onStartCommand(intent, flags, startId);
    }

}
