/*
 * Shows a podcast's episodes in a RecyclerView above a player bar, and drives playback through a
 * bound AudioService and downloads through a bound AudioCacheService. onCreate either builds the
 * playlist from resource arrays or asks the playlist manager service to load or expand it, and
 * expanded results come back as local broadcasts. onStart binds both services and registers four
 * local receivers, and onStop saves, unbinds and unregisters them, so the playlist, audioService
 * and audioCacheService fields are only filled between those two calls. Because the playlist and
 * the audio service may arrive in either order, refreshPlaylistView and onServiceConnected both
 * call autoPlay once both are present. Track info, ringtone setting and download requests each run
 * as chains of dialogs, permission results and service intents that keep their progress in fields.
 */
package com.ixlerel.dev483454.app692244;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Passes itself three times to the PlaylistAdapter constructor in refreshPlaylistView, and
 * View.OnClickListener receives the seven player bar buttons wired in onCreate.
 */
public class Podcast_1587552096_49567cceb0 extends AndromoActivity
        implements View.OnClickListener,
        ListActionListener.EpisodeClickListener,
        ListActionListener.ContextMenuListener,
        PlaylistAdapter.PlaylistChangeListener,
        PlaylistAdapter.PlaylistItemListener
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The names come from a string array resource, so they can be changed without touching
        // this class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    /**
     * Whether download actions are offered in the item context menu.
     */
    private static boolean showCacheActions = true;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1587552096_49567cceb0_activity_title);
    }

    /**
     * Decides whether the parent activity can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * -1 means not resolved yet; onCreate resolves it once through AppHelper, and both share paths
     * use it for the app label when no episode text is available.
     */
    int appLabelId = -1;

    @Override
    protected void setContentView() {
        // The layout must provide recycler, the music_controls ViewStub and contentAdLayout, which
        // onCreate looks up right after this call.
        setContentView(R.layout.audio_main);
    }

    /**
     * Both are set in onCreate; saveListState and restoreListScrollPosition use the layout manager
     * to keep the scroll position across reloads.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The list shown on screen. It is replaced whenever the playlist manager broadcasts a loaded
     * or expanded playlist, and after onServiceConnected it may be the very instance the audio
     * service plays.
     */
    private Playlist playlist;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy; every use checks it
     * for null because clicks and broadcasts can come before the connection.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Holds the most recently started sync task so onStop can cancel it; each service connection
     * and each cache LOADED broadcast starts a fresh one.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheManager cacheManager;

    /**
     * 1 stands for ringtone, 2 for notification sound, 3 for alarm sound, and -1 for nothing
     * pending. The same number is used as the permission request code, which lets
     * onRequestPermissionsResult map the result back to the ringtone type. pendingItemId is the
     * playlist index of the chosen episode.
     */
    private int pendingPermissionType = -1;
    private int pendingItemId = -1;
    /**
     * Reloaded from PodcastPreferences on every onStart, so a change made on the preferences
     * screen is picked up when the user returns.
     */
    private StreamSource playMode = StreamSource.STREAM;

    /**
     * A single toast is reused so that quickly repeated repeat-mode taps replace the text on
     * screen instead of queueing several toasts.
     */
    private Toast toast = null;
    private boolean audioServiceBound = false;

    /** The mode setRepeatMode stored, OFF until one is chosen. */
    private Playlist.RepeatMode getRepeatMode() {
        // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name,
        // so only setRepeatMode should write this key.
        return Playlist.RepeatMode.valueOf(getSharedPreferences("com.ixlerel.dev483454.app692244.SoundBoardActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Applies the mode to the service and to the shown playlist, then stores it so getRepeatMode
     * returns it on the next launch. A null or empty message shows no toast, which is why the
     * options menu passes null and onClick passes a text.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = getSharedPreferences(
                "com.ixlerel.dev483454.app692244.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes to storage before returning; its boolean result is not checked.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    // Made once with empty text; setText followed by show changes the message even
                    // while the earlier toast is still visible.
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Set as soon as bindService is called so a second onStart, or playTrack, does not bind again
     * before onServiceConnected arrives; onStop clears it together with the binding.
     */
    private boolean serviceBindRequested = false;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes the service's onBind returns a ServiceBinder; any other binder type
            // throws ClassCastException here.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioServiceBound = true;

            // When the service has no playlist, it gets this one. When it already plays an equal
            // playlist, the activity adopts the service's instance so both share one current index
            // and state. A service playing some other list is left alone.
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // The player type 2 matches the PLAYER_TYPE extra on every intent this screen
                    // sends to the audio service.
                    audioService.playerType = 2;
                    audioService.setPlaylistChanged(true);
                } else {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setPlaylistChanged(true);
                        // The adapter must show the adopted instance as well, or the rows would
                        // keep showing the old object's current index.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // Started here because the sync compares every cached item with the service's
                // current item, which is only known once the service is connected.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }

                // The same rule as in refreshPlaylistView, which runs when the playlist arrives
                // after the service.
                autoPlay();
            }
            // Runs even without a playlist so the bar leaves its default look as soon as the
            // service is known.
            updatePlayerBar();
            // The goto_current_track item depends on audioService, so the menu is rebuilt to
            // reevaluate onPrepareOptionsMenu.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; onStop still unbinds because serviceBindRequested stays
            // set.
            audioServiceBound = false;
        }
    };

    /**
     * cacheServiceStarting is set when onStart requests the binding and cacheServiceBound when it
     * arrives; onStop unbinds if either is set and clears both.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarting;

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;

            // The shared cache file is selected first and then this screen's own cache file is
            // preloaded; onStart repeats the pair when the binding already exists, and the LOADED
            // broadcast for either name starts a new sync.
            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.preload("Podcast_1587552096_49567cceb0_cache.dat");

            // When the service is playing this list, it is told the playlist changed so it looks
            // at the items again now that cache data is available.
            if (audioService != null && playlist != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.isSameAs(servicePlaylist)) {
                    audioService.setPlaylistChanged(true);
                }
            }

            // recyclerView is set in onCreate, but the adapter exists only after
            // refreshPlaylistView has run, so it can still be null here.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheManager(audioCacheService);
            }

            // Cache entries are now readable, so their states are brought in line with the files
            // and the player.
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        // With the cache service gone, the cache manager is dropped and the adapter stops reading from
        // it.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheManager = null;

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheManager(null);
            }
        }
    };

    /**
     * Computed by Playlist.isExpandable from the track type and file arrays. It decides whether
     * onCreate loads or expands through the manager, whether onStop saves, and whether onRestart
     * reloads. It is saved in the instance state.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from a notification; autoPlay clears it after
     * its first decision.
     */
    private boolean autoPlayOnStart;
    /**
     * Index from the AutoPlayTrack intent extra, or -1 when none was given; autoPlay uses it once
     * and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * These gate the ringtone, notification and alarm groups (1, 2 and 3) in
     * onContextItemSelected; all three start false.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * True when the service's playlist is equal to the shown one by isSameAs, whether the service
     * is playing, paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * The type and index are stored first because the permission dialog and the settings screen
     * answer through callbacks that only have these fields. Without WRITE_EXTERNAL_STORAGE it
     * either shows a rationale dialog or asks directly, with the type as request code, and the
     * answer arrives in onRequestPermissionsResult. With the permission the ringtone is set at
     * once; for example type 2 starts startSetRingtone with RingtoneManager.TYPE_NOTIFICATION.
     */
    private void handleStoragePermission(final int permissionType, final int id) {
        pendingPermissionType = permissionType;
        pendingItemId = id;
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingPermissionType still holds permissionType here,
                                        // so the request code is the ringtone type as in the
                                        // direct request below.
                                        ActivityCompat.requestPermissions(Podcast_1587552096_49567cceb0.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    // Cancel, or any button other than OK, drops the pending
                                    // request so a later result cannot act on a stale index.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingItemId = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingItemId = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionType);
            }
        } else {
            switch (permissionType) {
                case 1:
                    startSetRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startSetRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startSetRingtone(id, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Cleared after a direct start so onActivityResult cannot run the same request a
            // second time.
            pendingPermissionType = -1;
            pendingItemId = -1;
        }
    }

    /**
     * Rotation of the default display recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Runs before each showDialog call. For DIALOG_TRACK_INFO it copies the trackInfo fields into
     * the dialog view, hiding the heading, divider line and text of every section whose value is
     * empty. For DIALOG_PLEASE_WAIT it starts the metadata lookup for pendingTrackItem, which is
     * how a restored please-wait dialog resumes its lookup after rotation.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // trackInfoView comes from onCreateDialog, and showingTrackInfo is false once the
            // dialog was dismissed, so a dismissed dialog is not refilled.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String title = trackInfoTitle;
                    // A null or empty title is shown as the track_has_no_title string rather than
                    // as a blank line.
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    textView.setText(title);
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);
                textView = trackInfoView.findViewById(R.id.artist_text);
                // Same rule for each of the five sections: a non-empty value shows heading, line
                // and text; an empty or null value hides all three with GONE so no gap is left.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                textView = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                textView = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                textView = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout, when the description has
                        // its height; trackInfoScrollY comes from onSaveInstanceState, so a
                        // rotation reopens the dialog at the same place.
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_PLEASE_WAIT) {
            // pendingTrackItem is set by context menu group 6 or restored in onCreate; without it
            // there is nothing to look up and the failure runnable below runs instead.
            if (pendingTrackItem != null) {
                final AudioItem item = pendingTrackItem;
                if (item.type.isLiveStream()) {
                    // A live stream is queried only when its URL differs from lastBadUrl;
                    // otherwise its info is shown without stream data.
                    if (isNewUrl(item.uri)) {
                        pendingTrackItem = item;
                        // The listener passes the status on to showTrackInfo and keeps the URL of a
                        // stream without a status page in lastBadUrl.
                        AudioLoader loader = new AudioLoader(new Podcast_1587552096_49567cceb0_TrackLoadListener(this, item));
                        metadataTask = loader;
                        loader.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, LoadResult.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    // The tags arrive on the UI thread; the listener shows them with the item.
                    TrackInfoListener listener = new Podcast_1587552096_49567cceb0_TrackInfoLoadedListener(this, item);
                    // Tags of a bundled asset are read from a file descriptor, and the asset path
                    // is prefixed with the playlist folder when it has one; for example folder
                    // "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                    if (item.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(listener);
                        metadataTask = task;
                        try {
                            String url = item.uri;
                            String folder = playlist.folder;
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(url)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Podcast_1587552096_49567cceb0_ItemInfoRunnable(this, item));
                            }
                        }
                    } else {
                        // Any other item that is not a live stream is read over HTTP with the
                        // item's uri.
                        HttpMetadataTask task = new HttpMetadataTask(listener);
                        metadataTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Posted to the UI handler so it runs after onPrepareDialog has returned.
                if (uiHandler != null) {
                    uiHandler.post(new Podcast_1587552096_49567cceb0_TrackInfoFailedRunnable(this));
                }
            }
        }
    }

    /**
     * The single lookup in flight. It is cancelled when the please-wait dialog is cancelled and in
     * onDestroy, and cleared by endTrackInfoLookup and showTrackInfo.
     */
    private MetadataTask metadataTask;

    // Steps of the track info flow, called by its listener classes.

    /** The lookup has ended: no task runs and no item waits for its info. */
    void endTrackInfoLookup() {
        metadataTask = null;
        pendingTrackItem = null;
    }

    /** The info dialog opens scrolled to the top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** Drops the info dialog of an earlier track, so showDialog builds it anew. */
    void removeTrackInfoDialog() {
        removeDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Each run flips the current time view between visible and invisible. blinkVisible starts
     * false, so the first run hides the time and the second shows it. updatePlayerBar starts the
     * timer while paused, and stopBlinking stops it and makes the time visible again.
     */
    private RepeatingTask blinkTimer = new RepeatingTask(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Looked up again by every updatePlayerBar call and set to null in onStop; progressRunnable
     * and the POSITION_CHANGED handler do nothing while it is null.
     */
    private SeekBar seekBar;

    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;

    private TextView currentTimeView;
    private TextView titleView;
    /**
     * shareEnabled gates the share entry in the item context menu and its handler;
     * shareMenuVisible keeps or removes the toolbar share item in onCreateOptionsMenu.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    private boolean blinkVisible = false;

    /**
     * When the refresh item exists, it shows the progress action view at once and the pending flag
     * is cleared. Otherwise refreshAnimating stays true so onCreateOptionsMenu starts the progress
     * once the item exists. For example, onCreate may call this before the menu is inflated; the
     * menu then calls it again and the flag becomes false.
     */
    private void startRefreshProgress() {
        boolean started = false;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            started = true;
        }
        refreshAnimating = !started;
    }

    /**
     * Clears the pending flag too, so a menu created later does not start the progress again.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        refreshAnimating = false;
    }

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Puts the service position on the seek bar and the time view. A position of -1 shows "0:00",
     * and the -1 progress is clamped to the bar's minimum by SeekBar. It reposts itself one second
     * later only while the service is playing, so the chain ends on pause or stop; updatePlayerBar
     * removes pending runs before starting it, so only one chain exists.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(TimeFormatter.format(position));
                        }
                    } else {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
                    }
                }
            }
        }
    };

    /**
     * The player bar follows the service while it plays this list: Pause shows while it plays and
     * Play otherwise, and the seek bar and times show the episode, moved on by progressRunnable.
     * For another list the bar is at rest.
     */
    private void updatePlayerBar() {
        boolean current = isCurrentPlaylistPlaying();
        boolean playing = current && audioService.isPlaying();
        // Play and Pause take turns: one is VISIBLE while the other is GONE, so the bar always
        // offers one of them.
        findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
        findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
        seekBar = findViewById(R.id.seekbar);
        // A negative duration from the service becomes 0; for example -1 gives a maximum of 0 and
        // a total time formatted from 0.
        int duration = current ? Math.max(audioService.getDuration(), 0) : 0;
        seekBar.setMax(duration);
        // The rows have a time_total of their own.
        View bar = findViewById(R.id.music_controls);
        ((TextView) bar.findViewById(R.id.time_total)).setText(TimeFormatter.format(duration));
        // Removing the pending callbacks first keeps a second one-second chain from starting on
        // every state broadcast.
        seekBar.removeCallbacks(progressRunnable);
        if (current) {
            progressRunnable.run();
        } else {
            seekBar.setProgress(0);
            ((TextView) findViewById(R.id.time_current)).setText("0:00");
        }
        // The time blinks while this list's episode is paused.
        stopBlinking();
        if (current && audioService.getState() == AudioService.PlaybackState.Paused) {
            blinkTimer.start();
        }
    }

    /**
     * Leaves the time visible.
     */
    private void stopBlinking() {
        // Also called from onStop, so the time is never left invisible when the screen comes back.
        blinkTimer.stop();
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Option menu
     */

    private MenuItem refreshMenuItem;

    /**
     * refreshAnimating means the refresh progress should show once the menu item exists, and is
     * saved as StartProgressWhenActionReady. needRefreshAction is true for an expandable playlist
     * and keeps the refresh item in the menu.
     */
    private boolean refreshAnimating;
    private boolean needRefreshAction;

    /**
     * Runs on every menu rebuild, including supportInvalidateOptionsMenu. The refresh item is kept
     * only when needRefreshAction is set, and its reference is kept for the progress view; any
     * pending progress is started now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item shows only when the service plays this list and the list has a current index,
        // the same test goto_current_track applies when selected.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                final boolean playing = playlist.isSameAs(audioService.getPlaylist());
                final int playingTrack = playlist.getCurrentIndex();
                if (playing && playingTrack != -1) {
                    visible = true;
                }
            }
            menuItem.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so only the default case and the guarded branches fall back to the
        // superclass; an intent set by a case is started after the switch.
        boolean handled = true;
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.goto_current_track:
                // The episode screen opens at the playing track, and the playlist is handed to the
                // manager's static slot. If the service is not on this list, or the list has no
                // current index, a toast is shown instead.
                boolean ok = false;
                if (playlist != null && audioService != null) {
                    final boolean playing = playlist.isSameAs(audioService.getPlaylist());
                    final int playingTrack = playlist.getCurrentIndex();
                    if (playing && playingTrack != -1) {
                        ok = true;
                        intent = new Intent(this, Podcast_1587552096_49567cceb0_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", playingTrack);
                        Podcast_1587552096_49567cceb0_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }
                if (!ok) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshPlaylistView can restore it when
                // PLAYLIST_EXPANDED arrives.
                saveListState();
                expandPlaylist();
                String analyticsEvent = analyticsEventName();
                String activityTitle = getActivityTitleForAnalytics();
                break;
            case R.id.stop:
                // Stop is sent as a service intent with the service's own stop action rather than
                // as a direct call.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                break;
            case R.id.shuffle_mode_on:
                Playlist.ShuffleMode shuffleOn = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleOff = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Without a playlist the mode is not stored and the item goes to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.share:
                // Preference order: the service's now playing text plus the active item's uri;
                // otherwise the shown list's current item through buildNowPlayingText; otherwise
                // the listening_to text with the app label.
                String msg = "";
                if (audioService != null && audioService.getNowPlayingText().length() > 0) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }
                    AudioItem activeItem = audioService.getCurrentItem();
                    if (activeItem != null) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += activeItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, AppHelper.getAppLabel(this, appLabelId));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                break;
            default:
                handled = false;
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }

        // A case that set handled to true keeps the superclass from seeing the item.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Package-private like the dialog ids and the track-info steps, so other classes in this
     * package can reach them. They hold the texts the info dialog shows and are all saved in
     * onSaveInstanceState.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; it is saved as a parcelable, and a non-null value on
     * restore tells onCreate that a please-wait dialog was open.
     */
    AudioItem pendingTrackItem;

    /**
     * Ids for showDialog, removeDialog and the managed-dialog callbacks onCreateDialog and
     * onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_PLEASE_WAIT = 3;

    /**
     * Declared volatile, so a write made on any thread is seen by isNewUrl on the main thread; it
     * is saved under the key LastBad7Html.
     */
    volatile String lastBadUrl;

    View trackInfoView;
    /**
     * True from showTrackInfo until OK or cancel, and saved so onPrepareDialog refills the dialog
     * after a restore.
     */
    boolean showingTrackInfo;

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // A managed dialog is built once per id and reused until removeDialog, which is why the
        // track-info steps remove it before showing another track.
        Dialog dlg = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dlg = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so onPrepareDialog and
                                // onSaveInstanceState stop treating the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_PLEASE_WAIT:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling only acts while a lookup is in flight: the task is cancelled
                        // with interruption and the dialog is removed, so the next showDialog
                        // builds it again.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_PLEASE_WAIT);
                        }
                    }
                });
                dlg = progressDialog;
                break;
            default:
                dlg = super.onCreateDialog(id);
        }
        return dlg;
    }

    /**
     * Toolbar coloring
     */

    private int toolbarSwatch;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int toolbarColor) {
        // -1 is ignored, so an earlier swatch is kept when the callback has none.
        if (swatch != -1) {
            toolbarSwatch = swatch;
        }
    }

    /**
     * The last status message; it is saved with the instance state and shown again in track_title
     * on restore.
     */
    private String statusText;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: views first, then saved state, then the playlist decision,
        // which may call refreshPlaylistView and so needs the recycler and layout manager. The
        // services are bound later, in onStart.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        /**
         * Views
         */

        setToolbarTitle(R.string.Podcast_1587552096_49567cceb0_activity_title);

        recyclerView = findViewById(R.id.recycler);

        // The player controls below the list send their clicks to onClick.
        ViewStub controls = findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id from its own layout instead of taking one
            // from the stub.
            controls.setInflatedId(View.NO_ID);
            controls.inflate();
            // All seven controls route to onClick, which tells them apart by view id.
            for (int id : new int[] {R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next,
                    R.id.indicator_shuffle, R.id.indicator_repeat}) {
                findViewById(id).setOnClickListener(this);
            }
        }

        // Rows do not change the RecyclerView's own size, so adapter changes do not force a full
        // relayout.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        /**
         * State
         */

        boolean showingDialog = false;

        if (appLabelId == -1) {
            appLabelId = AppHelper.getAppLabelId(this);
        }

        // Every key read here is written in onSaveInstanceState; a change to one name has to be
        // made in both places.
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadUrl =
                    savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                showingDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The text goes straight back into the title view.
                setStatusText(statusText);
            }

            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // For example a launch from the home screen gives true, a rotation (saved state present)
        // gives false, and opening from the notification gives false.
        autoPlayOnStart = (savedInstanceState == null && !fromNotification);

        // When the manager is already loading, from an earlier instance for example, no second
        // load starts; its result still reaches the receiver registered in onStart.
        if (!Podcast_1587552096_49567cceb0_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1587552096_49567cceb0_track_types,
                    R.array.Podcast_1587552096_49567cceb0_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is one day. While a track-info or please-wait dialog is being
                // restored, 0 is passed instead.
                loadPlaylist(showingTrackInfo || showingDialog ? 0L : DateUtils.DAY_IN_MILLIS);
            } else {
                // The same id, type, owner class and modes as in expandPlaylist, so both paths
                // describe one playlist; the four resource arrays are read as parallel lists.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1587552096_49567cceb0/podcast_playlist_1";
                Playlist.PlaylistBuilder trackBuilder = builder.fromResources(this,
                        R.array.Podcast_1587552096_49567cceb0_track_files,
                        R.array.Podcast_1587552096_49567cceb0_track_titles,
                        R.array.Podcast_1587552096_49567cceb0_track_descriptions,
                        R.array.Podcast_1587552096_49567cceb0_track_types);
                trackBuilder.type = Playlist.PlaylistType.MANUAL;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                trackBuilder.ownerClass = "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0_Episode";
                playlist = trackBuilder.build();
                // The service is usually not bound yet, so this sets the adapter and returns
                // before autoPlay; onServiceConnected does the rest.
                refreshPlaylistView();
            }
        } else {
            // Flags are only recomputed on a fresh start; after a restore they keep their saved
            // values.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1587552096_49567cceb0_track_types,
                        R.array.Podcast_1587552096_49567cceb0_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast_1587552096_49567cceb0_PlaylistManager.isExpanding(this)) {
                // The refresh item may not exist yet, so startRefreshProgress only marks the
                // progress as pending.
                startRefreshProgress();
            }
        }

        // Volume keys on this screen change the music stream rather than the ringer.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adContentLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, adContentLayout, AdConfig.Placement.CONTENT);

        // remember display orientation rotation
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The playlist goes to the manager's static slot before the SAVE intent starts the service.
     * The same JSON file name is used by loadPlaylist, expandPlaylist and buildPlayIntent, and all
     * four must stay in step.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.SAVE", null,
                this, Podcast_1587552096_49567cceb0_PlaylistManager.class);
        String filename = "Podcast_1587552096_49567cceb0_playlist.json";
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", filename);

        // set the playlist directly into the manager
        Podcast_1587552096_49567cceb0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * The answer comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver expands the
     * playlist on the second.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.LOAD", null,
                this, Podcast_1587552096_49567cceb0_PlaylistManager.class);
        String filename = "Podcast_1587552096_49567cceb0_playlist.json";
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", filename);
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * The manager gets an empty playlist carrying the id, type, modes and owner class, together
     * with the resource ids it builds from, and saves the result itself because of
     * SAVE_AFTER_EXPANDING. PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops the progress
     * started at the end.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast_1587552096_49567cceb0_PlaylistManager.class);

        // first give the playlist manager the parameters it requires
        // to function properly
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1587552096_49567cceb0/podcast_playlist_1";
        builder.type = Playlist.PlaylistType.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0_Episode";
        Podcast_1587552096_49567cceb0_PlaylistManager.setCurrentPlaylist(builder.build());

        // now set the necessary parameters to make the playlist manager
        // (re-)generate the playlist according to the param values
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1587552096_49567cceb0_track_files);
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1587552096_49567cceb0_track_titles);
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1587552096_49567cceb0_track_descriptions);
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1587552096_49567cceb0_track_types);
        String filename = "Podcast_1587552096_49567cceb0_playlist.json";
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", filename);
        i.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);

        startRefreshProgress();
    }

    /**
     * The adapter is created once with the cache service, which may still be null; later calls
     * swap in the playlist and, when bound, the cache service. The player bar and autoPlay need
     * both the playlist and the service, so they run here only when the playlist arrives after the
     * service.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, this, playlist, audioCacheService));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheManager(audioCacheService);
                }
            }
        }

        restoreListScrollPosition();

        if (playlist == null || audioService == null) {
            return;
        }
        updatePlayerBar();
        autoPlay();
    }

    /**
     * autoPlayTrack wins over autoPlayOnStart and clears both, so one launch starts at most one
     * track. Needs both the playlist and the service.
     */
    private void autoPlay() {
        if (autoPlayTrack >= 0) {
            final boolean playing = playlist.isSameAs(audioService.getPlaylist());
            // Playback starts only when the service is stopped, or paused on another list; playing
            // audio, or audio paused on this list, is never interrupted. For example autoPlayTrack
            // 3 with the service paused on this list plays nothing, but the 3 is still cleared.
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !playing)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (autoPlayOnStart) {
            final boolean playing = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !playing)) {
                playTrack(0);
            }
        } else {
            return;
        }
        autoPlayOnStart = false;
    }

    /**
     * getPreferences uses a file private to this activity. When no item is completely visible, as
     * with an empty list, NO_POSITION is stored as 0.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // Player state and current index are stored beside the scroll index when a
                    // playlist exists.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the stored index, or to 0 when none was stored.
     */
    private void restoreListScrollPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, so a playlist that reloads or expands later can return to the same
        // rows.
        saveListState();
        retainingInstance = false;
    }

    /**
     * Request code for the system write-settings screen; onActivityResult looks for it.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    private boolean canWriteSettings() {
        // From API 23 (M) changing system settings needs a special grant; below that it is always
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is only stored while a lookup is pending, so onCreate reads null afterwards and
        // knows no please-wait dialog was open.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read from the live dialog only while it is open; otherwise the last value
        // is saved.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        // Each binding and receiver is guarded by a flag or a null check, so a repeated onStart
        // neither binds twice nor registers a receiver twice; onStop resets all of them.
        super.onStart();

        playMode = PodcastPreferences.loadPlayMode(this);

        // start and bind to the audio service
        if (!audioServiceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent i = new Intent("com.ixlerel.dev483454.app692244.audio.action.START", null,
                    this, AudioService.class);
            // The intent carries player type 2, as every other intent from this screen to the
            // audio service.
            i.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 2);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // start and bind to the audio cache service
        if (!cacheServiceBound && !cacheServiceStarting) {
            // The cache service is started as well as bound, so it keeps running as a started
            // service after onStop unbinds.
            cacheServiceStarting = true;
            Intent i = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(i);
            bindService(i, cacheServiceConnection, Context.BIND_AUTO_CREATE |
                    Context.BIND_ADJUST_WITH_ACTIVITY);
        } else if (cacheServiceBound && audioCacheService != null) {
            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.preload("Podcast_1587552096_49567cceb0_cache.dat");
        }
        // Cache events update rows, reload state after a cache file is loaded, and show errors.
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev483454.app692244.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        // broadcast
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev483454.app692244.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev483454.app692244.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev483454.app692244.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev483454.app692244.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev483454.app692244.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev483454.app692244.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Manager events replace the shown playlist or stop the refresh progress.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        // The order below matters: the adapter is detached from the cache service before the
        // binding is dropped and audioCacheService set to null, so rows never read from a service
        // that is gone.
        super.onStop();

        // Only an expandable playlist is saved, and not while the manager is already saving.
        if (playlistExpandable && !Podcast_1587552096_49567cceb0_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            // Cancelling with interruption stops the loop at its next isCancelled check.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // serviceBindRequested is cleared together with the binding, so the next onStart binds
        // again. A binding whose connection has not arrived, or was lost, is released too.
        if (audioServiceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            serviceBindRequested = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheManager(null);
        }
        // The cache is asked to save before unbinding; audioCacheService is null here when the
        // binding never arrived.
        AudioCacheService.requestSave(this, audioCacheService);
        if (cacheServiceBound || cacheServiceStarting) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceStarting = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are looked up again after the next start; a null seekBar also ends any pending
        // progressRunnable chain.
        titleView = null;
        seekBar = null;

        stopBlinking();
        stopRefreshProgress();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only called when the activity is kept across a configuration change, such as a rotation.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Brings the cache states of the playlist items in line with the files on disk
     * and the player state.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // playlist and audioService are read from the activity on this background thread.
            boolean cacheChanged = false;
            // Read once: onStop nulls the field on the main thread while this pass may still run.
            final AudioCacheService audioCacheService = Podcast_1587552096_49567cceb0.this.audioCacheService;
            if (playlist != null && audioCacheService != null) {
                // When updates are not allowed, every downloaded entry is marked not downloaded,
                // and a DOWNLOADED status falls back to NONE.
                boolean updateAllowed = NetworkPolicy.isUpdateAllowed();
                boolean autoDownloadIfAllowed = NetworkPolicy.isAutoDownloadAllowed();
                if (audioService != null) {
                    final boolean playing = playlist.isSameAs(audioService.getPlaylist());
                    // When the service plays another list, playing is false, so the later checks
                    // that need itemActive are skipped.
                    AudioItem activeItem = playing ? audioService.getCurrentItem() : AudioItem.empty();
                    final int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String audioUrl = item.uri;
                        final boolean itemActive = item.isSameAs(activeItem);
                        boolean inCache = audioCacheService.isAvailable(audioUrl);
                        // Only items with a cache entry are examined; other items keep no state to
                        // fix.
                        if (inCache) {
                            CacheItem cacheItem = audioCacheService.getItem(audioUrl);
                            // A complete entry stays complete only while the storage can be read,
                            // its file name is non-empty and the file exists under the cache path.
                            // Otherwise it is marked incomplete.
                            if (cacheItem.downloaded) {
                                if (!updateAllowed ||
                                        audioCacheService == null ||
                                        cacheItem.fileName == null ||
                                        cacheItem.fileName.length() == 0 ||
                                        !new File(audioCacheService.getCachePath(cacheItem.fileName)).exists()
                                        ) {
                                    audioCacheService.setDownloaded(audioUrl, false);
                                    cacheChanged = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (updateAllowed && audioCacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 &&
                                        new File(audioCacheService.getCachePath(cacheItem.fileName)).exists()) {
                                    audioCacheService.setDownloaded(audioUrl, true);
                                } else {
                                    audioCacheService.setStatus(audioUrl, CacheItem.CacheStatus.NONE);
                                }
                                cacheChanged = true;
                            }
                            CacheItem.CacheStatus status = cacheItem.status;
                            // With auto download allowed, a QUEUED shareable item that is not a
                            // live stream is handed to the downloader.
                            if (autoDownloadIfAllowed &&
                                    status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isShareableUri() && !(item.type.isLiveStream())) {
                                    audioCacheService.downloadFile(item.uri, false);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING ||
                                    status == CacheItem.CacheStatus.STREAMING) {
                                // is this the active item?
                                if (!playing || !itemActive) {
                                    // we have an audio service but
                                    // it isn't playing this item
                                    audioCacheService.setStatus(audioUrl, CacheItem.CacheStatus.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                        }
                        // The active item gets STREAMING or PLAYING from the service, or PAUSED; a
                        // stopped service leaves its status as it was.
                        if (playing && itemActive) {
                            if (audioService.isPlaying()) {
                                CacheItem.CacheStatus state = audioService.isStreaming() ?
                                        CacheItem.CacheStatus.STREAMING :
                                        CacheItem.CacheStatus.PLAYING;
                                audioCacheService.setStatus(audioUrl, state);
                                cacheChanged = true;
                            } else if (audioService.isPaused()) {
                                audioCacheService.setStatus(audioUrl, CacheItem.CacheStatus.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the file checks run, since player states cannot be
                    // verified.
                    cacheChanged = false;
                    final int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String audioUrl = item.uri;
                        if (audioCacheService.isAvailable(audioUrl)) {
                            CacheItem cacheItem = audioCacheService.getItem(audioUrl);
                            if (cacheItem.downloaded) {
                                if (!(updateAllowed &&
                                        audioCacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 &&
                                        new File(audioCacheService.getCachePath(cacheItem.fileName)).exists())) {
                                    // the downloaded file is gone
                                    audioCacheService.setDownloaded(audioUrl, false);
                                    cacheChanged = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (updateAllowed && audioCacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 &&
                                        new File(audioCacheService.getCachePath(cacheItem.fileName)).exists()) {
                                    audioCacheService.setDownloaded(audioUrl, true);
                                } else {
                                    audioCacheService.setStatus(audioUrl, CacheItem.CacheStatus.NONE);
                                }
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }
            // True when any entry was written; onPostExecute then redraws every row.
            return cacheChanged;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, where touching the adapter is allowed.
            if (!isCancelled()) {
                if (result && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        // The service gets this playlist before the play intent, so Play always plays the shown
        // list from its current index, or from 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent serviceIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 2);
                startService(serviceIntent);
                String analyticsEvent = analyticsEventName();
                String activityTitle = getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (id == R.id.prev) {
            // When the service plays this list it moves to the previous track itself; otherwise
            // only the list's current index moves, and the rows are redrawn to show it.
            if (isCurrentPlaylistPlaying()) {
                Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            // Same split as prev: the service moves when it plays this list, otherwise the list's
            // own index moves with a MANUAL trigger.
            if (isCurrentPlaylistPlaying()) {
                Intent serviceIntent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.PlaylistTrigger.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    String msg = getString(R.string.audio_shuffle_is_on);
                    break;
                default:
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    msg = getString(R.string.audio_shuffle_is_off);
                    break;
            }

        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            String msg;
            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    msg = getString(R.string.repeating_current_song);
                    setRepeatMode(repeatMode, msg);
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    msg = getString(R.string.repeating_all_songs);
                    setRepeatMode(repeatMode, msg);
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    msg = getString(R.string.repeat_is_off);
                    setRepeatMode(repeatMode, msg);
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // The lookup is cancelled first so its listener cannot show dialogs on a destroyed
        // activity.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code is the ringtone type from handleStoragePermission, so 1, 2 and 3 map to
        // ringtone, notification and alarm. An empty grantResults, as with an interrupted request,
        // counts as denied and nothing is set.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                // let the system handle all other cases
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared in every case, so a later result cannot act on an old index.
        pendingPermissionType = -1;
        pendingItemId = -1;
    }

    void showTrackInfo(final AudioItem item, final LoadResult result) {
        // The lookup state is cleared at once, while the dialog work is posted to the main thread.
        metadataTask = null;
        pendingTrackItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    String shoutcastInfo = "";

                    // The please-wait dialog is removed, not dismissed, so the next lookup builds
                    // a fresh one.
                    removeDialog(DIALOG_PLEASE_WAIT);

                    String newLine = System.getProperty("line.separator");
                    if (result != null && result != LoadResult.empty()) {
                        // A non-empty song title is added under the item title after a blank line;
                        // for example "Live" and "Tune" give "Live", a blank line, then "Tune".
                        // The status line reads online for any non-zero status and offline for 0,
                        // followed by the listener counts and the bitrate.
                        trackInfoTitle = result.getSongTitle().length() > 0 ?
                                item.title + newLine + newLine + result.getSongTitle() :
                                item.title;
                        int currentListenerCount = result.currentListeners;
                        int uniqueListenerCount = result.uniqueListeners;
                        int peakListenerCount = result.peakListeners;
                        int maxListenerCount = result.maxListeners;
                        int bitrate = result.bitrate;
                        shoutcastInfo =
                                getString(result.status != 0 ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline) + newLine +
                                        getString(R.string.metadata_current_listeners, currentListenerCount, uniqueListenerCount) + newLine +
                                        getString(R.string.metadata_peak_listeners, peakListenerCount) + newLine +
                                        getString(R.string.metadata_max_listeners, maxListenerCount) + newLine +
                                        getString(R.string.metadata_bitrate, bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastInfo;

                    // Stream results carry no artist, album or year, so those sections are emptied
                    // and onPrepareDialog hides them.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    // showDialog triggers onPrepareDialog, which copies these fields into the
                    // view.
                    showDialog(DIALOG_TRACK_INFO);

                    isNewUrl(item.uri);
                }
            });
        }
    }

    @Override
    public final void onItemClicked(int index) {
        // A negative index is ignored.
        if (index < 0) {
            return;
        }

        Intent i = new Intent(this, Podcast_1587552096_49567cceb0_Episode.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("TRACK_INDEX", index);

        // first give the playlist managers the parameters they require
        // to function properly
        Podcast_1587552096_49567cceb0_PlaylistManager.setCurrentPlaylist(this.playlist);

        EpisodeNavigation episodeNavigation =
                new EpisodeNavigation(this, i);
        // The intent goes to EpisodeNavigation, which is handed to the interstitial helper instead
        // of starting the activity here.
        AdHelper.showInterstitial(this, episodeNavigation);
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each entry's group id is the action and its item id is the position;
        // onContextItemSelected reads both back. An invalid position adds nothing, not even share.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (audioCacheService != null) {
            final boolean isActiveItem = isCurrentPlaylistPlaying() &&
                    playlist.isCurrentIndex(position);

            // A remote, shareable item that is not cached gets download, cancel and stream
            // entries. A local or cached item gets play, pause, stop, rewind and delete entries.
            if (item != null && item.isShareableUri() && !item.isLocal() && !audioCacheService.isCached(item.uri)) {
                if (showCacheActions) {
                    // remote streams can be downloaded
                    String audioUrl = item.uri;
                    boolean canDownload = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(audioUrl);
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing. A STREAMING item still gets the plain download entry, but
                        // not download-and-play.
                        canDownload = status != CacheItem.CacheStatus.QUEUED &&
                                status != CacheItem.CacheStatus.DOWNLOADING &&
                                status != CacheItem.CacheStatus.DOWNLOADED &&
                                status != CacheItem.CacheStatus.PLAYING;
                    }
                    if (canDownload) {
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }

                // show cancel download if this item is being downloaded in the background
                String audioUrl = item.uri;
                final boolean downloading = audioCacheService != null &&
                        audioCacheService.getStatus(audioUrl) == CacheItem.CacheStatus.DOWNLOADING;
                if (downloading) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }

                audioUrl = item.uri;
                boolean canStream = false;
                if (audioCacheService != null) {
                    CacheItem.CacheStatus status = audioCacheService.getStatus(audioUrl);
                    // Stream is offered under the same rule, except that a STREAMING item gets no
                    // second stream entry.
                    canStream = status != CacheItem.CacheStatus.STREAMING &&
                            status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED &&
                            status != CacheItem.CacheStatus.PLAYING;
                }
                if (canStream) {
                    // if this item is already being streamed don't show another stream option
                    menu.add(14, position, 0, R.string.audio_context_menu_stream);
                }

                // Pause is offered while playing, and stop while playing or paused. Rewind needs a
                // position above 0 from the service for the active item, or from the cache for any
                // other item.
                if (isActiveItem && audioService.isPlaying()) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                }
                if (isActiveItem && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getCurrentPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                // The list's stored player state decides here; Play is hidden only for the active
                // item while it is Playing.
                final AudioService.PlaybackState playbackState = playlist.playerState;
                if (!isActiveItem || playbackState != AudioService.PlaybackState.Playing) {
                    menu.add(15, position, 0, R.string.audio_context_menu_play);
                }
                if (isActiveItem) {
                    if (playbackState == AudioService.PlaybackState.Playing ||
                            playbackState == AudioService.PlaybackState.Preparing) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getCurrentPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }

                // if cache service running and we already have this item cached
                // let the user delete it
                if (item != null && audioCacheService.isCached(item.uri)) {
                    menu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemIndex = menuItem.getItemId();
        // An item id of -1 did not come from this menu, so the superclass handles it.
        if (itemIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }

        boolean handled = true;
        switch (menuItem.getGroupId()) {
            case 1:
                // On API 23 and up without the write-settings grant, the system settings screen
                // comes first; onActivityResult then goes on to the storage permission with the
                // same pending type and index.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        handleStoragePermission(1, itemIndex);
                    } else {
                        requestWriteSettingsPermission(1, itemIndex);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        handleStoragePermission(2, itemIndex);
                    } else {
                        requestWriteSettingsPermission(2, itemIndex);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        handleStoragePermission(3, itemIndex);
                    } else {
                        requestWriteSettingsPermission(3, itemIndex);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    String msg = "";
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null) {
                            msg = buildNowPlayingText(item);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppHelper.getAppLabel(this, appLabelId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6: {
                // show the track info of the selected item
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(itemIndex);
                    if (infoItem != null) {
                        // Setting the item before showDialog matters, because onPrepareDialog
                        // reads it to start the lookup.
                        pendingTrackItem = infoItem;
                        showDialog(DIALOG_PLEASE_WAIT);
                    }
                }
                break;
            }
            case 11:
                if (playlist == null) {
                    break;
                }
                AudioItem selectedItem = playlist.getItem(itemIndex);
                if (selectedItem != null && selectedItem.isShareableUri() && !(selectedItem.type.isLiveStream())) {
                    // Each download-and-play request gets a new request code, because
                    // PendingIntents that differ only in extras would otherwise be the same one
                    // and replace each other.
                    int requestId = RequestCodeGenerator.next();
                    PendingIntent pendingIntent = createPlaybackPendingIntent(this,
                            this.playlist, itemIndex, selectedItem.title, requestId);
                    if (pendingIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(selectedItem.uri, false, true, pendingIntent);
                        } else {
                            Intent i = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", selectedItem.uri);
                            i.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", true);
                            i.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(i);
                        }
                        String analyticsEvent = analyticsEventName();
                        String activityTitle = getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 12:
                if (playlist == null) {
                    break;
                }
                selectedItem = playlist.getItem(itemIndex);
                // Plain download: the same checks as above, with autoplay off and no
                // PendingIntent.
                if (selectedItem != null && selectedItem.isShareableUri() && !(selectedItem.type.isLiveStream())) {
                    if (audioCacheService != null) {
                        audioCacheService.downloadFile(selectedItem.uri, false);
                    } else {
                        Intent i = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        i.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", selectedItem.uri);
                        i.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", false);
                        startService(i);
                    }
                }
                break;
            case 13:
                if (playlist == null) {
                    break;
                }
                // Cancelling needs the bound service; there is no intent route for it.
                if (audioCacheService == null) {
                    break;
                }
                selectedItem = playlist.getItem(itemIndex);
                if (selectedItem == null) {
                    break;
                }
                audioCacheService.cancelDownload(selectedItem.uri);
                break;
            case 14:
            case 15: {
                // Stream and Play both go through playTrack, which resumes from the cached
                // position.
                playTrack(itemIndex);
                String analyticsEvent = analyticsEventName();
                String activityTitle = getActivityTitleForAnalytics();
                break;
            }
            case 16:
                if (audioService != null && playlist != null) {
                    final boolean playing = playlist.isSameAs(audioService.getPlaylist());
                    // Pause and stop act only while the service still plays this list at that
                    // index, since the state may have changed after the menu opened.
                    if (playing && playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 2;
                        audioService.setPlaylistChanged(true);
                        Intent i = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    final boolean playing = playlist.isSameAs(audioService.getPlaylist());
                    if (playing && playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 2;
                        audioService.setPlaylistChanged(true);
                        Intent i = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean handledRewind = false;
                    final boolean playing = playlist.isSameAs(audioService.getPlaylist());
                    // For the active item the player seeks to 0 and the saved position is reset
                    // too; for any other item only the saved position is reset. The rows are
                    // redrawn so the reset shows.
                    if (playing && playlist.isCurrentIndex(itemIndex)) {
                        // stop and also rewind at the same time
                        audioService.playerType = 2;
                        audioService.setPlaylistChanged(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.uriAt(itemIndex), 0);
                        }
                        handledRewind = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.uriAt(itemIndex), 0);
                            handledRewind = true;
                        }
                    }
                    if (handledRewind) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist == null) {
                    break;
                }
                selectedItem = playlist.getItem(itemIndex);
                if (selectedItem == null) {
                    break;
                }
                // Deletion goes straight to the bound service, or by DELETE intent without a
                // binding; the DELETED broadcast later shows a toast.
                if (audioCacheService != null) {
                    audioCacheService.deleteFile(selectedItem.uri);
                } else {
                    Intent i = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", selectedItem.uri);
                    startService(i);
                }
                break;
            default:
                handled = false;
                break;
        }
        // Unhandled groups fall through to the superclass.
        if (handled) {
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * True only for a non-null URL that differs from lastBadUrl; null never counts as new.
     */
    private boolean isNewUrl(String url) {
        return url != null && !url.equals(lastBadUrl);
    }

    /**
     * One listener serves both OK and Cancel, so callers switch on which and treat anything but
     * BUTTON_POSITIVE as a refusal.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The pending type and index are stored before the dialog, since the settings screen answers
     * through onActivityResult. OK opens the system write-settings screen for this package; cancel
     * clears the pending request.
     */
    private void requestWriteSettingsPermission(final int permissionType, final int id) {
        pendingPermissionType = permissionType;
        pendingItemId = id;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                i.setData(Uri.parse("package:com.ixlerel.dev483454.app692244"));
                                startActivityForResult(i, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingItemId = -1;
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grant is read again from canWriteSettings instead of from resultCode. With a grant
        // the chain goes on to the storage permission; without one the pending request is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // let the pending start operation proceed
                if (pendingPermissionType != -1 && pendingItemId != -1) {
                    handleStoragePermission(pendingPermissionType, pendingItemId);
                }
            } else {
                pendingPermissionType = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Checks run in order: mounted storage, a playlist, a valid index, not a live stream, and
     * phone hardware for TYPE_RINGTONE only. Only then does SetRingtoneService get the item, the
     * playlist folder and the type; its result comes back as a local broadcast.
     */
    private void startSetRingtone(int pos, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneHardware() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // start the service to set the ringtone, notification sound,
                            // or alarm sound
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.ixlerel.dev483454.app692244.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.ixlerel.dev483454.app692244.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            i.putExtra("com.ixlerel.dev483454.app692244.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only for the MEDIA_MOUNTED state; read-only and removed storage count as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasPhoneHardware() {
        // A missing telephony manager counts as phone hardware, so only a reported PHONE_TYPE_NONE
        // blocks a ringtone.
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // devices without telephony cannot use a ringtone
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private String getRingtoneTypeName(int type) {
        // startSetRingtone only passes the three RingtoneManager types; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private static String analyticsEventName() {
        // Always gives "podcast_event".
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist id
     * when there is one, the manager's action prefix and a non-empty title. A manager load intent
     * for the same JSON file travels along as a PendingIntent with a fresh request code.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist,
                                          int trackIndex, String title) {
        Intent intent = new Intent("com.ixlerel.dev483454.app692244.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1587552096_49567cceb0_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.ixlerel.dev483454.app692244.extra.TITLE", title);
        }
        Intent loadIntent =
                Podcast_1587552096_49567cceb0_PlaylistManager.createLoadIntent(context,
                        "Podcast_1587552096_49567cceb0_playlist.json");
        intent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodeGenerator.next(), loadIntent, 0));
        return intent;
    }

    /**
     * The request id should be new for each call, as onContextItemSelected gets it from
     * RequestCodeGenerator, so earlier PendingIntents are not replaced.
     */
    static PendingIntent createPlaybackPendingIntent(Context context, Playlist playlist,
                                                     int trackIndex, String title, int requestId) {
        return PendingIntent.getService(context, requestId,
                buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    private void playTrack(int index) {
        if (playlist != null) {
            // The current index is moved even when nothing can play yet, so the rows show the
            // chosen track.
            playlist.setCurrentIndex(index);
        }
        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // The item comes from the adapter, so without an adapter nothing is played.
            item = adapter.getItem(index);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setPlaylistChanged(true);
            Intent i = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            i.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                int pos = audioCacheService.getPosition(item.uri);
                // A stored position of 0 or more is sent as SEEK_TO; a negative value sends none
                // and playback starts at the player's default.
                if (pos >= 0) {
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.SEEK_TO", pos);
                }
            }
            startService(i);

            titleView = null;
            // With no binding, the play intent is reused to bind, and onServiceConnected completes
            // the setup.
            if (!audioServiceBound) {
                serviceBindRequested = true;
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Produces "Title (Artist, Album, Date) uri" inside the listening_to string, leaving out empty
     * parts and their commas; for example title "Ep 1" and artist "Host" without album or year
     * give "Ep 1 (Host) " followed by the uri. Without a title the uri alone is used; with
     * neither, the text is empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                // The album part is read from item.track.
                String album = item.track;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            // The year string goes through DateParser and is shown with an
                            // abbreviated month.
                            Date yearDate = DateParser.parse(year);
                            title = title + ", " + DateUtils.formatDateTime(this, yearDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            Date yearDate = DateParser.parse(year);
                            title = title + ", " + DateUtils.formatDateTime(this, yearDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasYear) {
                        Date yearDate = DateParser.parse(year);
                        title = title + DateUtils.formatDateTime(this, yearDate.getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    title = title + ")";
                }
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.uri;
                text = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * The text is kept for onSaveInstanceState as well as shown in track_title.
     */
    private void setStatusText(String statusTxt) {
        statusText = statusTxt;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(statusTxt);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDelayedAdLoad() {
        // The banner is loaded again into the same layout as in onCreate.
        super.onDelayedAdLoad();
        LinearLayout adContentLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, adContentLayout, AdConfig.Placement.CONTENT);
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Every action is ignored while the service plays another list, so that list's state
            // never appears on this screen.
            if (!isCurrentPlaylistPlaying()) {
                // the following broadcast messages only make sense if the current
                // playlist is playing currently
                return;
            }

            if ("com.ixlerel.dev483454.app692244.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.STATE");
                final int playerType = intent.getIntExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 0);
                // State changes update the bar and redraw all rows, since the active row's look
                // depends on the state.
                updatePlayerBar();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev483454.app692244.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra gives position 0.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev483454.app692244.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);

                    if (currentTimeView == null) {
                        currentTimeView = findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(TimeFormatter.format(seekPosition));
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev483454.app692244.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev483454.app692244.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    // A null error message leaves the status text unchanged.
                    setStatusText(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A status change only needs the rows redrawn, so it returns early.
            if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.ixlerel.dev483454.app692244.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String audioUrl =
                        intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
                if (audioUrl != null && audioUrl.length() > 0 && playlist != null) {
                    // Downloaded and already-in-cache results only look up the index; nothing else
                    // changes.
                    playlist.indexOfUri(audioUrl);
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DELETED".equals(action)) {
                String audioUrl =
                        intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
                if (audioUrl != null && audioUrl.length() > 0 && playlist != null) {
                    final int cachedIndex = playlist.indexOfUri(audioUrl);
                    // The toast only shows when the deleted uri belongs to this list.
                    if (cachedIndex != -1) {
                        // a downloaded copy of a playlist item was deleted
                        Toast.makeText(Podcast_1587552096_49567cceb0.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.LOADED".equals(action)) {
                String filename =
                        intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
                if (filename != null) {
                    // Only the two cache files selected in onServiceConnected start a new sync;
                    // LOADED for other files is ignored.
                    if (filename.equals("audio_cache.dat") ||
                            filename.equals("Podcast_1587552096_49567cceb0_cache.dat")) {
                        cacheSyncTask = new CacheSyncTask();
                        if (cacheSyncTask != null) {
                            cacheSyncTask.execute();
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ERROR".equals(action)) {
                final String errorMessage =
                        intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE");

                // An empty message shows no toast.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1587552096_49567cceb0.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev483454.app692244.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev483454.app692244.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, carrying over the current track
     * and playback state when the service already plays an equivalent playlist.
     */
    private void updateServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service list matches neither the shown playlist nor the new one, the
                // service is left alone. Otherwise the current track carries over: the service's
                // own index is kept when its item still equals the service's current item. Failing
                // that, the new list is searched by item and then by uri; for example an item at
                // index 4 that moved to 6 makes 6 the new current index.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newList)) {
                        return;
                    }
                    int current = servicePlaylist.getCurrentIndex();
                    if (current == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(current),
                                    audioService.getCurrentItem())) {
                        // the current item is not identical
                        // find a replacement index for the current item
                        AudioItem newItem = audioService.getCurrentItem();
                        if (newItem != null) {
                            current = newList.indexOf(newItem);
                            if (current == -1) {
                                current = newList.indexOfUri(newItem.uri);
                            }
                        } else {
                            current = -1;
                        }
                    }
                    // An index not found in the new list is not applied, so the new list keeps its
                    // own current index.
                    if (newList.isValidIndex(current)) {
                        newList.setCurrentIndex(current);
                    }
                }
                // The new list takes the service's playback state so rows and menus show the right
                // state.
                newList.playerState = audioService.getState();
            }
            audioService.setPlaylist(newList);
            audioService.playerType = 2;
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Measured before the playlist field changes: true when the service has no
                // playlist or plays the old shown one.
                final boolean playing = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                // The stored repeat and shuffle modes are reapplied, since the loaded playlist
                // carries whatever the file held.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist pls = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
                if (pls != null) {
                    playlist = pls;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // update the current playlist reference used by the player
                    updateServicePlaylist(playlist);
                    refreshPlaylistView();
                    // The loaded list is saved again through the manager.
                    savePlaylist();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so it is built from the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as for a loaded playlist, without saving, since the expand request
                // already asked the manager to save.
                final boolean playing = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist pls = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
                if (pls != null) {
                    playlist = pls;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // update the current playlist reference used by the player
                    updateServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshProgress();
            } else if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws IllegalArgumentException for a string that is not a
                    // PlaylistStatus name; only ERROR_EXPANDING has an effect, ending the refresh
                    // progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist reloads on restart, chosen by the manager's stored status:
        // EXPANDED expands again, SAVED loads with a one-day maximum age, and any other status
        // does nothing.
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Podcast_1587552096_49567cceb0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
}
