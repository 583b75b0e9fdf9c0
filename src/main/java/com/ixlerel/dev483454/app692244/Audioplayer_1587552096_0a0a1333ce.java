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
import android.graphics.PorterDuff;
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
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The adapter built in refreshPlaylistAdapter gets this activity as three of its listeners, so row
 * taps come back through onItemClicked and row long-presses through onCreateItemContextMenu.
 */
public class Audioplayer_1587552096_0a0a1333ce extends AndromoActivity
        implements View.OnClickListener, ListActionListener.EpisodeClickListener, ListActionListener.ContextMenuListener,
        TrackListCallbacks.PlaylistChangeListener, TrackListCallbacks.PlaylistItemListener {

    /**
     * -1 means not yet read; onCreate fills it with the app's label id.
     */
    int appLabelId = -1;

    // Values to remember a pending async permissions request
    private int pendingRequestCode = -1;
    private int pendingRequestArg = -1;

    /**
     * Set when the binding connects and cleared in onDestroy. Binding is asynchronous, so most
     * methods check this for null before they use it.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask cacheSyncTask;
    /**
     * serviceBound turns true when the connection arrives. serviceBinding turns true when
     * bindService is called. onStart checks both so it binds only once, and onStop clears both
     * after it unbinds.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Set in the cache connection callback. The context menu actions call it directly when it is
     * set, and fall back to start intents for AudioCacheService when it is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;

    /**
     * True only on a fresh creation that did not come from a notification. The first of
     * onServiceConnected or refreshPlaylistAdapter that has both a playlist and a service uses it
     * to play track 0, and then clears it.
     */
    private boolean autoPlayPending;
    /**
     * Set to true when the activity hands over a non-configuration instance, and reset to false in
     * every onPause.
     */
    private boolean retainingConfig;

    private LocalBroadcastManager broadcastManager;

    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private StreamSource playMode = StreamSource.STREAM;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private SetRingtoneReceiver setRingtoneReceiver;

    private Playlist playlist;
    private boolean playlistExpandable;
    /**
     * refreshMenuItem exists only while the options menu keeps its refresh entry.
     * progressWhenReady remembers that a spinner was asked for before the menu was built.
     * needRefresh decides whether the refresh entry is kept at all. The last two are saved across
     * recreation.
     */
    private MenuItem refreshMenuItem;
    private boolean progressWhenReady;
    private boolean needRefresh;

    private AudioCacheManager cacheManager;

    /**
     * The views are looked up lazily by their setters. onStop nulls seekBar and trackTitleView,
     * and playTrack nulls trackTitleView, so the next use finds them again in the current layout.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * A single Toast is kept and has its text replaced, so a quick run of mode changes updates one
     * toast rather than making a new one each time.
     */
    private Toast toast = null;

    /**
     * Starting tints only. applyThemeColors replaces both in onCreate and again in
     * onToolbarSwatchReady, and the icon updaters read them.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int toolbarColor;
    /**
     * These flags decide which entries onCreateItemContextMenu adds. onContextItemSelected checks
     * them again before it acts on groups 1 to 4.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareInToolbar = true;

    /**
     * While playback is paused, the blinker flashes the current-time label. The Paused state and
     * the service connection start it, and stopBlinking ends it.
     */
    private RepeatingTask blinker;
    private boolean blinkVisible = false;
    /**
     * The Handler is bound to the looper of the thread that builds the activity, the main thread.
     * So work posted from a task callback, as showTrackInfo does, runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * The one-second loop that moves the seek bar. updateSeekBar starts it.
     */
    private Runnable progressRunnable;

    /**
     * Set from the display rotation in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Set from the launching intent's "AutoPlayTrack" extra, with -1 meaning none. It is used once
     * and then reset to -1, and it takes priority over autoPlayPending.
     */
    private int autoPlayTrack = -1;

    private static boolean sharedFlag = true;

    /**
     * Static, so every instance shares one checker. isParentReachable passes it the "material"
     * key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Both runnables are built here. They read fields such as currentTimeView and seekBar only
     * when they run, so views found later are picked up.
     */
    public Audioplayer_1587552096_0a0a1333ce() {
        // Each run flips the label, then toggles blinkVisible. Starting from false, the first run
        // hides the label, the second shows it, and so on. stopBlinking leaves it visible.
        blinker = new RepeatingTask(new Runnable() {
            public final void run() {
                // The label is found lazily by setCurrentTimeText, so ticks before that do
                // nothing.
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

        progressRunnable = new Runnable() {
            public final void run() {
                // Returning without posting again ends the loop. updateSeekBar starts it again
                // when a service and a bar are present.
                if (audioService == null || seekBar == null) {
                    return;
                }

                int position = audioService.getCurrentPosition();
                // A position of -1 means the service has none, so the label falls back to 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }

                // The runnable posts itself again only while playing. A pause or stop ends the
                // loop after the tick in progress, and the Playing state calls updateSeekBar,
                // which starts it again.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
                }
            }
        };
    }

    /**
     * Builds the share text for one item as "title (track, artist, year)", leaving out any empty
     * part, then adds the URI when it is shareable. An item without a title shares its URI alone.
     * A null item yields an empty part. Every case goes through the listening_to format.
     */
    private String buildNowPlayingText(AudioItem currentItem) {
        String result = "";

        if (currentItem != null) {
            String title = currentItem.title;
            if (title != null && title.length() > 0) {
                String track = currentItem.track;
                String artist = currentItem.artist;
                String year = currentItem.year;

                boolean hasTrack = track != null && track.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parentheses appear only when at least one of the three parts is present.
                // Example: title "Song", empty track, artist "Band", year "1999" gives "Song
                // (Band, 1999)". Title only gives "Song".
                if (hasTrack || hasArtist || hasYear) {
                    result = title + " (";
                    if (hasTrack) {
                        result += track;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            result += artist;
                            if (hasYear) {
                                result += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                result += year;
                            }
                        }
                    }
                    result += ")";
                } else {
                    result = title;
                }

                // A shareable URI follows the text after one space, so "Song (Band)" becomes "Song
                // (Band) " followed by the URI.
                if (currentItem.isShareableUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += currentItem.uri;
                }
            } else {
                // With no title, the URI stands in for the text. If the URI is empty too, the
                // result stays empty.
                String streamUri = currentItem.uri;
                if (streamUri != null && streamUri.length() > 0) {
                    result = currentItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, result);
    }

    /**
     * Stores the code and index first, because the asynchronous paths below finish later in
     * onRequestPermissionsResult using pendingRequestArg. If storage writing is already granted,
     * the sound is set at once and the pending pair is cleared.
     */
    private void setSoundWithPermission(int requestCode, int soundIndex) {
        pendingRequestCode = requestCode;
        pendingRequestArg = soundIndex;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);
                // The OK button requests the permission with the stored code. Cancel, any other
                // button, or dismissing the dialog clears the pending pair, so a later result
                // cannot act on a stale index.
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1587552096_0a0a1333ce.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                                break;
                            }

                            default: {
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // The codes follow the context menu group ids: 1 is the ringtone, 2 the notification
            // sound, and 3 the alarm sound. Any other code sets nothing but still clears the
            // pending pair.
            switch (requestCode) {
                case 1: {
                    setSoundAsType(soundIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case 2: {
                    setSoundAsType(soundIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case 3: {
                    setSoundAsType(soundIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            pendingRequestCode = -1;
            pendingRequestArg = -1;
        }
    }

    /**
     * Used when the system does not allow this app to write settings. After the user confirms, the
     * system screen opens with request code 50. onActivityResult checks canWriteSettings again
     * and, if it now passes, replays setSoundWithPermission with the stored code and index.
     */
    private void requestWriteSettings(int requestCode, int soundIndex) {
        pendingRequestCode = requestCode;
        pendingRequestArg = soundIndex;

        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // This action string is the value of
                        // Settings.ACTION_MANAGE_WRITE_SETTINGS. The package URI opens the screen
                        // for this app.
                        Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        settingsIntent.setData(Uri.parse("package:com.ixlerel.dev483454.app692244"));
                        startActivityForResult(settingsIntent, 50);
                        break;
                    }

                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                        break;
                    }

                    default: {
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRequestArg = -1;
            }
        });
    }

    /**
     * Asks the PlaylistManager service to read the saved JSON playlist, passing the age limit
     * through. onCreate passes one day, or 0 when a track info dialog or lookup is being restored.
     * The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the second
     * one starts expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.action.LOAD", null, this, Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", "Audioplayer_1587552096_0a0a1333ce_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * The text behind dialog 2. showTrackInfo or the listener classes fill it, onPrepareDialog
     * shows it, and it is saved and restored across recreation, so a rotated dialog shows the same
     * content.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Inflated when dialog 2 is created. onPrepareDialog fills it, and onSaveInstanceState reads
     * its scroll offset from it.
     */
    private View trackInfoView;

    /**
     * True from showTrackInfo until the OK button or a cancel closes dialog 2. onPrepareDialog
     * fills the dialog only while this is set.
     */
    boolean showingTrackInfo;

    /**
     * The item whose info is being fetched. Non-null means a lookup is under way. It is saved as a
     * parcelable so a restored activity can start the lookup again when dialog 3 is prepared.
     */
    AudioItem contextItem;

    /**
     * The running metadata task. The progress dialog's cancel, onDestroy, and the finishing paths
     * cancel it or drop it.
     */
    MetadataTask currentTask;

    /**
     * Volatile, so a value written on another thread is seen here. isNewUrl compares against it so
     * a live stream URL equal to it is not queried again.
     */
    volatile String lastBadUrl;

    /**
     * Clears the lookup state at once, then posts the dialog work to the main-thread handler,
     * because the listener classes may call this from a task callback.
     */
    void showTrackInfo(final AudioItem item, final LoadResult result) {
        currentTask = null;
        contextItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                public final void run() {
                    removeDialog(3);

                    String loadStatusHttpMessage;
                    // The result is compared by identity with LoadResult.empty(). Only a real
                    // result adds the song title and the server status lines.
                    if (result != null && result != LoadResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        String title = result.getSongTitle();
                        // With a song title, the dialog title becomes the item title, a blank
                        // line, then the song. Example: "Radio" and "Tune" give "Radio", an empty
                        // line, "Tune". An empty song leaves just "Radio".
                        trackInfoTitle = title.length() > 0 ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
                        // Status 0 picks the offline text and anything else picks online. The
                        // listener counts, peak, maximum and bitrate follow, one per line.
                        loadStatusHttpMessage = (getString(
                                result.status == 0 ? R.string.metadata_status_offline
                                        : R.string.metadata_status_online)) + lineSeparator + (getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)) + lineSeparator + (getString(R.string.metadata_peak_listeners, result.peakListeners)) + lineSeparator + (getString(R.string.metadata_max_listeners, result.maxListeners)) + lineSeparator + (getString(R.string.metadata_bitrate, result.bitrate));
                    } else {
                        loadStatusHttpMessage = "";
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = loadStatusHttpMessage;

                    // Stream info has no artist, album or year, so these are emptied and
                    // onPrepareDialog hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // Resets the scroll so a new dialog opens at the top, not at a position saved
                    // from an earlier track.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewUrl(item.uri);
                }
            });
        }
    }

    // Steps of the track info flow, called by its listener classes.
    /** The lookup has ended: no task runs and no item waits for its info. */
    void endTrackInfoLookup() {
        currentTask = null;
        contextItem = null;
    }

    /** The info dialog opens scrolled to the top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** Drops the info dialog of an earlier track, so showDialog(2) builds it anew. */
    void removeTrackInfoDialog() {
        removeDialog(2);
    }

    /**
     * SHUFFLE keeps the drawable already set and tints it with the primary color. Every other mode
     * sets the plain shuffle drawable with the secondary tint. A layout without the indicator is
     * skipped.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = findViewById(R.id.indicator_shuffle);

        if (button != null) {
            int color;

            switch (mode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                }

                case SHUFFLE: {
                    color = primaryColor;
                    break;
                }

                default: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                }
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist first, shuffling it when turned on, and then to the
     * service's playlist. It updates the icon, stores the mode under PLAYLIST_MODE, and shows the
     * message when one is given. The menu callers pass null, so they show no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean assigned = false;
                // The local order is copied when the service list is empty or has the same length,
                // so both lists share one shuffle order. Example: a local order of 10 against 10
                // service items is copied, while 8 service items make the service shuffle on its
                // own.
                if (playlist != null
                        && playlist.shuffleOrder != null
                        && (servicePlaylist.items == null || servicePlaylist.items.size() == 0 || playlist.shuffleOrder.size() == servicePlaylist.items.size())) {

                    // A new list, so a later reshuffle of one playlist does not change the other's
                    // order.
                    servicePlaylist.shuffleOrder = new ArrayList<>(playlist.shuffleOrder);

                    assigned = true;
                }

                if (assigned) {//NOP
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // getShuffleMode reads this preference before the playlist field, so the stored
                // value decides the mode that later code sees.
                editor.commit();
            }
        }

        // Show the confirmation message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF tints the repeat icon with the secondary color. ONE_TRACK switches to the repeat-one
     * icon, and ALL_TRACKS to the repeat icon, both tinted with the primary color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = findViewById(R.id.indicator_repeat);

        if (imageView != null) {
            int color;

            switch (mode) {
                case OFF: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                }

                case ONE_TRACK: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                }

                case ALL_TRACKS: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));

                    color = DisplayUtils.getAttrColor(this, R.attr.colorPrimary);
                    imageView.setColorFilter(color);

                    color = primaryColor;
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                }

                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * The service gets the mode first, then the local playlist. The stored REPEAT_MODE value is
     * what getRepeatMode returns from then on.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Show the confirmation message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. The cancel
     * listener covers the back key and outside taps, which press no button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when the service is playing this activity's playlist. If the
        // service plays another list, the play button stays visible even though playing is true.
        int playingVisible = playing && isCurrentPlaylistPlaying() ? View.VISIBLE : View.GONE;

        // Show either Pause or Play button depending on state:
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingVisible == View.VISIBLE) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingVisible != View.VISIBLE) {
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false for null and for the URL last recorded as bad. Any other URL counts as new.
     */
    private boolean isNewUrl(String url) {
        return url != null && !url.equals(lastBadUrl);
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for ringtones only, the device has telephony. The item,
     * folder and type then go to SetRingtoneService, which answers through the broadcasts
     * SetRingtoneReceiver listens for.
     */
    private void setSoundAsType(final int itemIndex, final int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            // An invalid index gives null here and so the "could not get selected item" toast.
            final AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent setIntent = new Intent(this, SetRingtoneService.class);
                    setIntent.putExtra("com.ixlerel.dev483454.app692244.SetRingtoneService.AUDIO_ITEM", item);
                    setIntent.putExtra("com.ixlerel.dev483454.app692244.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setIntent.putExtra("com.ixlerel.dev483454.app692244.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(setIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gives the label used in the failure toasts. Any type other than the three RingtoneManager
     * types throws IllegalArgumentException, so callers must pass one of them.
     */
    private String getSoundTypeName(int soundType) {
        int stringId;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                stringId = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                stringId = R.string.notification_sound;
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                stringId = R.string.alarm_sound;
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }

        return getString(stringId);
    }

    /**
     * The lookup runs only while the field is null, so the first call after onCreate or a reset
     * finds the view.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private static String getAnalyticsEvent() {
        // Always "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public final void onItemClicked(int itemIndex) {
        // Negative indexes, such as -1, are ignored before playTrack sets them as the current
        // index.
        if (itemIndex < 0) {
            return;
        }

        playTrack(itemIndex);

        String event = getAnalyticsEvent();
        String screen = getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
        // The group id encodes the action and the item id encodes the playlist index.
        // onContextItemSelected reads both back. Group 6 is track info, 1 ringtone, 2
        // notification, 3 alarm, and 4 share. An invalid index adds nothing.
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setSoundAsType.
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587552096_0a0a1333ce_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the write-settings screen opened by requestWriteSettings. The user may return
        // without granting, so the permission is checked again here.
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    // Both values must still be set, since a cancelled dialog or a finished flow
                    // resets them to -1.
                    if (pendingRequestCode != -1 && pendingRequestArg != -1) {
                        setSoundWithPermission(pendingRequestCode, pendingRequestArg);
                    }
                } else {
                    // Not granted, so the stored request is dropped and nothing is set.
                    pendingRequestCode = -1;
                    pendingRequestArg = -1;
                }
                break;
            }

            default: {
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Play hands this playlist to the service and starts the play action at the current index.
        // Previous and next drive the service only when it holds this playlist. Otherwise they
        // only move the local current index and redraw the rows.
        int vid = v.getId();
        if (vid == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                // The retry counter is reset before each new play request, here and at every other
                // hand-over of a playlist.
                audioService.retryCount = 0;
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a playlist, track 0 is sent.
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", trackIndex);
                startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 0);
                startService(startIntent);

                String event = getAnalyticsEvent();
                String screen = getActivityTitleForAnalytics();
            }
        } else if (vid == R.id.pause) {
            if (audioService != null) {
                Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        } else if (vid == R.id.stop) {
            if (audioService != null) {
                Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        } else if (vid == R.id.prev) {
            // isCurrentPlaylistPlaying already proved audioService is not null, so it can be used
            // here without a further check.
            if (isCurrentPlaylistPlaying()) {
                Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(startIntent);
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
        } else if (vid == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(startIntent);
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
        } else if (vid == R.id.indicator_shuffle) {
            // Toggles between sequential and shuffle. The toast confirms the new state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();

            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (vid == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();

            // Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
            // OFF, with a toast for each.
            switch (repeatMode) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }

                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }

                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the playlist index. An id of -1 is not a track entry and goes to the
        // superclass.
        int itemIndex = item.getItemId();
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: {
                if (!ringtoneMenuEnabled) {
                    break;
                }

                // Writing settings is checked first, then storage permission inside
                // setSoundWithPermission, so one choice can lead through two prompts before the
                // sound is set.
                if (canWriteSettings()) {
                    setSoundWithPermission(1, itemIndex);
                } else {
                    requestWriteSettings(1, itemIndex);
                }
                break;
            }

            case 2: {
                if (!notificationMenuEnabled) {
                    break;
                }

                if (canWriteSettings()) {
                    setSoundWithPermission(2, itemIndex);
                } else {
                    requestWriteSettings(2, itemIndex);
                }
                break;
            }

            case 3: {
                if (!alarmMenuEnabled) {
                    break;
                }

                if (canWriteSettings()) {
                    setSoundWithPermission(3, itemIndex);
                } else {
                    requestWriteSettings(3, itemIndex);
                }
                break;
            }

            case 4: {
                if (!shareMenuEnabled) {
                    break;
                }

                Intent sendIntent = null;

                // The share text comes from buildNowPlayingText. If that text is empty, the app
                // label in the same format is shared.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemIndex);
                    if (currentItem != null) {
                        String nowPlaying = buildNowPlayingText(currentItem);
                        if (nowPlaying.length() == 0) {
                            nowPlaying = getString(R.string.listening_to, AppHelper.getAppLabel(this, appLabelId));
                        }

                        sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (sendIntent != null) {
                    startActivity(sendIntent);
                }
                break;
            }

            case 6: {
                // Stores the item and opens progress dialog 3. onPrepareDialog for dialog 3 then
                // starts the lookup for contextItem.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null) {
                        contextItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }

            case 11: {
                // Download-then-play. The play intent names the track, the playlist id, the
                // manager prefix and the title, and it carries a PendingIntent that reloads the
                // playlist. The whole intent is wrapped in another PendingIntent, which the cache
                // service fires once the download allows it.
                AudioItem audioItem = null;

                if (playlist != null) {
                    audioItem = playlist.getItem(itemIndex);
                }

                if (audioItem == null || !audioItem.isDownloadable()) {
                    break;
                }

                if (!audioItem.type.isLiveStream()) {
                    // Separate request codes keep the load and play PendingIntents apart.
                    // PendingIntents with the same code and a matching intent would resolve to the
                    // same token.
                    int requestCode = RequestCodeGenerator.next();
                    Playlist playlist = this.playlist;
                    String trackTitle = audioItem.title;

                    Intent playIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", itemIndex);
                    playIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 0);
                    if (playlist != null) {
                        playIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYLIST_ID", playlist.id);
                    }
                    playIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587552096_0a0a1333ce_PlaylistManager.getActionPrefix());
                    if (trackTitle != null && !trackTitle.isEmpty()) {
                        playIntent.putExtra("com.ixlerel.dev483454.app692244.extra.TITLE", trackTitle);
                    }

                    Intent loadIntent = Audioplayer_1587552096_0a0a1333ce_PlaylistManager.createLoadIntent(this, "Audioplayer_1587552096_0a0a1333ce_playlist.json");
                    PendingIntent pendingLoadIntent = PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0);
                    playIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

                    PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (pendingPlayIntent != null) {
                        // A bound cache service is called directly. Without a binding, the same
                        // request goes as a DOWNLOAD start intent with autoplay turned on.
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(audioItem.uri, false, true, pendingPlayIntent);
                        } else {
                            final Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", audioItem.uri);
                            startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", true);
                            startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                            startService(startIntent);
                        }

                        String event = getAnalyticsEvent();
                        String screen = getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            case 19: {
                // Deletes the cached file for the item, through the binding when there is one and
                // otherwise through a DELETE start intent.
                AudioItem audioItem = null;
                if (playlist != null) {
                    audioItem = playlist.getItem(itemIndex);
                }

                if (audioItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteFile(audioItem.uri);
                    } else {
                        final Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", audioItem.uri);
                        startService(startIntent);
                    }
                }
                break;
            }

            case 18: {
                // Resets the track to its start. If it is the service's current track in this
                // list, the player seeks to 0 and the cached position is cleared. Otherwise only
                // the cached position is cleared, and only when the cache service is bound. The
                // rows are redrawn when either step ran.
                boolean currentTrackChanged = false;

                if (audioService != null && playlist != null) {
                    currentTrackChanged = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                    if (currentTrackChanged) {
                        audioService.retryCount = 0;
                        audioService.setResuming(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.uriAt(itemIndex), 0);
                        }

                        currentTrackChanged = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.uriAt(itemIndex), 0);
                            currentTrackChanged = true;
                        }
                    }

                    if (currentTrackChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case 16: {
                // Pauses only when the chosen row is the service's current track in this same
                // playlist. Pausing any other row does nothing.
                boolean shouldPause = false;

                if (audioService != null && playlist != null) {
                    shouldPause = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                    if (shouldPause) {
                        audioService.retryCount = 0;
                        audioService.setResuming(false);
                        Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(startIntent);
                    }
                }
                break;
            }

            case 17: {
                // Stops under the same condition as pause: the chosen row must be the current
                // track of the service's matching playlist.
                boolean shouldStop = false;

                if (audioService != null && playlist != null) {
                    shouldStop = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                    if (shouldStop) {
                        audioService.retryCount = 0;
                        audioService.setResuming(false);
                        Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(startIntent);
                    }
                }
                break;
            }

            case 12: {
                // Download without autoplay. Live streams and items that cannot be downloaded are
                // skipped.
                AudioItem audioItem = null;
                if (playlist != null) {
                    audioItem = playlist.getItem(itemIndex);
                }

                if (audioItem == null || !audioItem.isDownloadable()) {
                    break;
                }

                if (!audioItem.type.isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.downloadFile(audioItem.uri, false);
                    } else {
                        final Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", audioItem.uri);
                        startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", false);
                        startService(startIntent);
                    }
                }
                break;
            }

            case 13: {
                // Cancelling needs the bound cache service. Without it nothing happens.
                if (playlist == null || audioCacheService == null) {
                    break;
                }

                AudioItem audioItem = playlist.getItem(itemIndex);
                if (audioItem != null) {
                    audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            }

            case 14:
            case 15: {
                // Both play groups do the same as a plain row tap.
                playTrack(itemIndex);

                String event = getAnalyticsEvent();
                String screen = getActivityTitleForAnalytics();
                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }

        // True tells the framework the selection was handled.
        return true;
    }

    /**
     * Sets up the controls and the list, restores the track-info and menu state, decides on
     * autoplay, and obtains the playlist. An expandable playlist is loaded through the manager
     * service, while a fixed one is built from the resource arrays at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call super class function
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587552096_0a0a1333ce_activity_title);

        ViewStub viewStub = findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated layout keeps its own root id rather than taking the stub's
            // id.
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();

            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Play button
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Pause button
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Unlike play and pause, these buttons are only wired here and never kept in a field.
        ImageButton button = findViewById(R.id.prev);//Previous button
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = findViewById(R.id.next);//Next button
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = findViewById(R.id.stop);//Stop button
        if (button != null) {
            button.setOnClickListener(this);
        }

        //Playlist mode button
        button = findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        //Repeating mode button
        button = findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip a full relayout when the adapter content changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean fromNotification = false;

        // Filled once, then used as the fallback share text.
        if (appLabelId == -1) {
            appLabelId = AppHelper.getAppLabelId(this);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restored under the same key that onSaveInstanceState writes.
            lastBadUrl = savedInstanceState.getString("LastBad7Html");
            contextItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a lookup was in progress. It also shortens the playlist age limit
            // below, and dialog 3 starts the lookup again when it is prepared.
            gettingTrackInfo = contextItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            String status = savedInstanceState.getString("StatusText");
            if (status != null) {
                // Shows the saved title before any service state arrives.
                setTrackTitle(status);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Only a fresh launch from a path other than a notification plays track 0 automatically.
        // Recreation and notification launches keep whatever the service is doing.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // While the manager is already loading, its later broadcast delivers the list, so no
        // second request is made.
        if (!Audioplayer_1587552096_0a0a1333ce_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587552096_0a0a1333ce_track_types, R.array.Audioplayer_1587552096_0a0a1333ce_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // One day is the normal age limit. Zero is used when track info was showing or
                // being fetched.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);

                // The same id is used in expandPlaylist, so both ways of building the list give it
                // one identity.
                playlistBuilder.id = "Audioplayer_1587552096_0a0a1333ce/playlist_0";
                Playlist.PlaylistBuilder builder = playlistBuilder.fromResources(this, R.array.Audioplayer_1587552096_0a0a1333ce_track_files, R.array.Audioplayer_1587552096_0a0a1333ce_track_titles, R.array.Audioplayer_1587552096_0a0a1333ce_track_descriptions, R.array.Audioplayer_1587552096_0a0a1333ce_track_types);
                builder.type = Playlist.PlaylistType.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClass = this.getClass().getName();
                playlist = builder.build();

                // Also runs autoplay at once if the service is already bound.
                refreshPlaylistAdapter();
            }
        } else {
            // On recreation these flags come from the bundle, so they are worked out again only on
            // a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587552096_0a0a1333ce_track_types, R.array.Audioplayer_1587552096_0a0a1333ce_track_files);
                needRefresh = playlistExpandable;
            }

            // A running expansion is shown by the refresh spinner, which is kept in
            // progressWhenReady until the menu exists.
            if (Audioplayer_1587552096_0a0a1333ce_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Banner implementation
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, layout, AdConfig.Placement.CONTENT);

        @SuppressWarnings("deprecation")
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 tells applyThemeColors to take the colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // These are managed dialogs: created once and reused by each showDialog until removeDialog
        // drops them. Id 2 is the track info and id 3 is the "getting info" progress dialog.
        switch (id) {
            // Track info
            case 2: {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

                // OK and cancel both clear showingTrackInfo, so a closed dialog is not reopened
                // after recreation.
                return new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }

            // Getting track info
            case 3: {
                ProgressDialog gettingDialog = new ProgressDialog(this);
                gettingDialog.setMessage(getString(R.string.getting_track_info));
                gettingDialog.setIndeterminate(true);
                // Cancelling stops the task and removes dialog 3, so the next showDialog(3) builds
                // a new one and onPrepareDialog starts a new lookup.
                gettingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            contextItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return gettingDialog;
            }
        }

        return super.onCreateDialog(id);
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev483454.app692244.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev483454.app692244.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Receives the manager's loaded, not-loaded, expanded, saved and error broadcasts, in the
         * window between onStart and onStop.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean playing;

            if ("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced. It is true when the service
                // has no playlist or holds one that is the same as the old local list, and then
                // the new list is handed to the service.
                playing = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // The modes are read before the swap, from the preferences or, failing those, from
                // the old list.
                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist newList = Audioplayer_1587552096_0a0a1333ce_PlaylistManager.getCurrentPlaylist();

                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffle;

                    // Carries the service's current index and state into the new list before the
                    // adapter shows it.
                    syncPlaylistWithService(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Writes the loaded list back through the manager, now with the modes and
                    // service state attached.
                    savePlaylist();

                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    updateSeekBar();

                    // If the service is paused on this list, the time label blinks as it would
                    // after a Paused broadcast.
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        //Start blinking current time view
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be used, so the list is built again from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                playing = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist newList = Audioplayer_1587552096_0a0a1333ce_PlaylistManager.getCurrentPlaylist();

                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffle;

                    syncPlaylistWithService(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                // The spinner stops whether or not a list arrived.
                hideRefreshItem();
            } else if ("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.ERROR".equals(action)) {

                String statusString = intent.getStringExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.STATUS");

                if (statusString != null) {
                    // valueOf throws on an unknown name. Only ERROR_EXPANDING has an effect here:
                    // it stops the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshItem();
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * With -1, the primary color comes from the toolbar theme's title color, and it keeps its
     * earlier value when there is no theme. The secondary color starts equal to the primary and is
     * replaced by the theme's subtitle color when a theme exists. The shuffle and repeat updaters
     * later change those two icons' tints by mode.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarThemeAttr = DisplayUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeAttr != 0) {
                color = DisplayUtils.getTitleColor(DisplayUtils.getThemedContext(this, toolbarThemeAttr));
                primaryColor = color;
            }
        } else {
            primaryColor = color;
        }
        secondaryColor = primaryColor;

        int toolbarThemeAttr = DisplayUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeAttr != 0) {
            secondaryColor = DisplayUtils.getSubtitleColor(DisplayUtils.getThemedContext(this, toolbarThemeAttr), primaryColor);
        }

        // Apply primary color
        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView label = findViewById(R.id.track_title);
        if (label != null) {
            label.setTextColor(primaryColor);
        }
        label = findViewById(R.id.time_current);
        if (label != null) {
            label.setTextColor(primaryColor);
        }
        imageView = findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Apply secondary color
        imageView = findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        label = findViewById(R.id.time_total);
        if (label != null) {
            label.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on each showDialog. Case 2 fills the views, and case 3 starts the lookup.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            // Track info
            case 2: {
                // Skipped unless the dialog is meant to be showing and its view was inflated.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }

                TextView textView = trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title is replaced by the "no title" text.
                    String text = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                    textView.setText(text);
                }

                // Each section, here artist and then album, year, shoutcast status and
                // description, shows its heading, divider and text only when its value is
                // non-empty. Otherwise all three views are GONE.
                View head = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView body = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (head != null) {
                        head.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoArtist);
                        body.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (head != null) {
                        head.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }

                head = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                body = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (head != null) {
                        head.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoAlbum);
                        body.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (head != null) {
                        head.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }

                head = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                body = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (head != null) {
                        head.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoYear);
                        body.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (head != null) {
                        head.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }

                head = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                body = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (head != null) {
                        head.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoShoutcast);
                        body.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (head != null) {
                        head.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }

                head = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                body = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (head != null) {
                        head.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoDescription);
                        body.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after layout has measured the new text.
                        // Done at once, scrolling would be limited to the old content height.
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {

                            scrollView.post(new Runnable() {
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (head != null) {
                        head.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }

                break;
            }

            // Getting track info
            case 3: {
                // With no item, for example when the dialog returns without a saved lookup, the
                // failure runnable is posted instead of starting a task.
                final AudioItem item = contextItem;
                if (contextItem == null) {
                    if (handler != null) {
                        handler.post(new Audioplayer_1587552096_0a0a1333ce_TrackInfoFailedRunnable(this));
                    }
                    return;
                }

                if (item.type.isLiveStream()) {
                    // A live stream is queried only when its URL differs from lastBadUrl.
                    // Otherwise the dialog opens with empty metadata.
                    if (isNewUrl(item.uri)) {
                        contextItem = item;

                        // Live streams are asked for server status through AudioLoader. The
                        // listener is given the item so it can report against it.
                        AudioLoader task = new AudioLoader(new Audioplayer_1587552096_0a0a1333ce_TrackLoadListener(this, item));
                        currentTask = task;

                        task.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, LoadResult.empty());
                    }
                } else {
                    // Files in the app's assets are read through an AssetFileDescriptor. Any other
                    // item is fetched over HTTP.
                    contextItem = item;

                    final TrackInfoListener listener = new Audioplayer_1587552096_0a0a1333ce_TrackInfoLoadedListener(this, item);

                    if (item.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                        currentTask = assetTask;
                        try {
                            String fileToLoad = item.uri;
                            // A restored lookup can come before the playlist has loaded; the
                            // item's own path then fails to open and its plain info is shown.
                            String folder = playlist != null ? playlist.folder : null;
                            // The path joins the folder and the file name. Example: folder
                            // "tracks" and "a.mp3" give "tracks/a.mp3". A null or empty folder
                            // gives "a.mp3" alone.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileToLoad : fileToLoad;
                            AssetFileDescriptor descriptor = getAssets().openFd(assetPath);
                            assetTask.execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup state is cleared and the
                            // item's own info is shown through the posted runnable.
                            e.printStackTrace();
                            currentTask = null;
                            contextItem = null;
                            if (handler != null) {
                                handler.post(new Audioplayer_1587552096_0a0a1333ce_ItemInfoRunnable(this, item));
                            }
                            return;
                        }
                    } else {
                        HttpMetadataTask httpTask = new HttpMetadataTask(listener);
                        currentTask = httpTask;
                        httpTask.execute(new String[]{item.uri});
                    }
                }

                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // When the share entry is shown, it is pinned to the toolbar with the share icon.
        // Otherwise it is removed.
        if (shareInToolbar) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh entry is kept only for expandable lists. A spinner asked for before the menu
        // existed is applied now.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshItem();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the content banner again once the delayed ad load fires.
        super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, layout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        // A lookup still running would otherwise report back to a destroyed activity.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        contextItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Only the shuffle submenu entries leave handled false, so they also reach the superclass
        // after the mode is changed.
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }

                handled = true;
                break;
            }

            case R.id.goto_current_track: {
                // Scrolls only when the service holds this list and a current index is set.
                // Otherwise a toast says there is no current track.
                if (isCurrentPlaylistPlaying() && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;
            }

            case R.id.refresh: {
                // The list position is saved first, so refreshPlaylistAdapter can restore it once
                // the expanded list arrives.
                saveListPosition();
                expandPlaylist();

                String event = getAnalyticsEvent();
                String screen = getActivityTitleForAnalytics();

                handled = true;
                break;
            }

            case R.id.share: {
                String nowPlaying = "";

                // A prepared service supplies the text, unless it is the "no track" placeholder,
                // and a shareable URI is added after it. Without one, the local current item is
                // used. If nothing is found, the app label is shared.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isShareableUri()) {
                            if (nowPlaying.length() > 0) {
                                nowPlaying += " ";
                            }
                            nowPlaying += currentItem.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    nowPlaying = buildNowPlayingText(currentItem);
                }

                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppHelper.getAppLabel(this, appLabelId));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(sendIntent);

                handled = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the scroll position, state and current track in the activity's own preferences.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Check the corresponding item in the shuffle mode submenu:
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int subItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                item = subMenu.findItem(subItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        //Check the corresponding item in the repeat mode submenu:
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int subItemId = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case OFF: {
                        subItemId = R.id.repeat_mode_off;
                        break;
                    }

                    case ONE_TRACK: {
                        subItemId = R.id.repeat_mode_single;
                        break;
                    }

                    case ALL_TRACKS: {
                        subItemId = R.id.repeat_mode_all;
                        break;
                    }
                }

                item = subMenu.findItem(subItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 set the sound for the stored index when the first result is granted. The
        // pending pair is cleared afterwards for every code, including those passed to the
        // superclass.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAsType(pendingRequestArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAsType(pendingRequestArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAsType(pendingRequestArg, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For an expandable list, the manager's stored status decides the next step: EXPANDED
        // builds the list again, and SAVED loads it with a one-day limit.
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus initialStatus = Audioplayer_1587552096_0a0a1333ce_PlaylistManager.readStatus(this);
            if (initialStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (initialStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change before the superclass returns its instance.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a lookup in progress is saved, and onCreate treats its presence as the sign to
        // resume.
        if (contextItem != null) {
            outState.putParcelable("GettingTrackInfo", contextItem);
        }
        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog shows. Otherwise the
        // value already in the field is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // The displayed title, restored in onCreate through setTrackTitle.
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binds both services, registers three local receivers, and shows the player state. The
        // null checks on each receiver keep a second onStart from registering twice.
        playMode = PodcastPreferences.loadPlayMode(this);
        if (!serviceBound && !serviceBinding) {
            // Set before bindService, so another onStart before the connection arrives does not
            // bind again.
            serviceBinding = true;
            Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.START", null, Audioplayer_1587552096_0a0a1333ce.this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound whenever it is not marked connected. onStop clears that mark
        // after each unbind.
        if (!cacheServiceBound) {
            bindService(new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev483454.app692244.broadcast.STATE_CHANGED");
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
            IntentFilter filter = new IntentFilter("com.ixlerel.dev483454.app692244.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev483454.app692244.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Shown before the binding connects, this gives the disabled, "no track" state.
        // onServiceConnected calls it again once the service is known.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The list is saved only when it can change and the manager is not already saving it.
        if (playlistExpandable && !Audioplayer_1587552096_0a0a1333ce_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            // Cancelling stops the sync loop, which checks isCancelled on each item.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A binding whose connection has not arrived, or was lost, is released too; onStart binds
        // the cache service whenever it is not connected.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // Unbound each time, since onStart binds the cache service whenever it is not connected.
        unbindService(audioCacheServiceConnection);
        cacheServiceBound = false;

        // Receivers are removed so no broadcast reaches a stopped activity. Nulling them lets
        // onStart register them again.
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

        // The views are found again after the next start.
        trackTitleView = null;
        seekBar = null;

        hideRefreshItem();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int titleTextColor) {
        // -1 means no background color was given, so the control bar keeps its color. The title
        // color is passed on, and -1 there also falls back to the theme.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout musicControlsLayout = findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(titleTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any broadcast is ignored unless the service holds this activity's playlist, so
            // another screen's playback does not change these controls.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev483454.app692244.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.STATE");

                intent.getIntExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 0);

                // valueOf throws on an unknown or missing state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    // Stopped resets the bar and time, shows the play button, and ends blinking.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        //Stop blinking current time view
                        stopBlinking();

                        // The "no track" placeholder or a null title is left as is. Any other
                        // title is cleared.
                        if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                            //
                        } else {
                            setTrackTitle("");
                        }
                        break;
                    }

                    case Preparing: {
                        if (audioService != null) {
                            // Preparing shows the new title and the pause button, and resets the
                            // bar and time for the coming track.
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        //Stop blinking current time view
                        stopBlinking();

                        if (seekBar != null) {
                            //Reset the seekbar
                            seekBar.setProgress(0);
                        }

                        //Reset the current play time
                        setCurrentTimeText("0:00");
                        break;
                    }

                    case Playing: {
                        // updateSeekBar sets the new duration and starts the one-second loop
                        // again.
                        updateSeekBar();

                        updatePlayPauseButtons(true);

                        //Stop blinking current time view
                        stopBlinking();

                        break;
                    }

                    case Paused: {
                        // Paused shows the play button and starts blinking the time label.
                        updatePlayPauseButtons(false);

                        //Start blinking current time view
                        if (blinker != null) {
                            blinker.start();
                        }

                        break;
                    }
                }

                // The rows show per-track state, so they are redrawn after any state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev483454.app692244.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A seek reported by the service moves the bar and label at once, without
                    // waiting for the next tick.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev483454.app692244.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev483454.app692244.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder. While stopped, a real title already on screen
                // is cleared rather than replaced. Example: statusText "Song" with state Stopped
                // gives an empty title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev483454.app692244.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev483454.app692244.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE");
                // Errors replace the title. A missing message leaves the title unchanged.
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            ServiceBinder binder = (ServiceBinder) iBinder;
            // The service comes from the binder's serviceRef.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            //Sync the UI with the service state:
            updateSeekBar();

            if (audioService == null || !isCurrentPlaylistPlaying()) {
                // NOP
            } else {
                // Reconnecting to a paused service on this list starts the blinking, as a Paused
                // broadcast would.
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    //Start blinking current time view
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                //Switch to the service's playlist if it is the same one:
                Playlist newList = audioService.getPlaylist();
                // A non-empty service playlist that is the same as ours replaces the local one, so
                // the adapter shows the service's current index. A different non-empty one is left
                // alone. An empty or missing one gets ours.
                if (newList != null && newList.size() != 0) {
                    if (playlist.isSameAs(newList)) {
                        playlist = newList;
                        audioService.retryCount = 0;
                        audioService.setResuming(false);
                        ListActionListener adapter = (ListActionListener) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(newList);
                        }
                    }
                } else {
                    //Hand our playlist to the service if it has none:
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setResuming(false);
                }
                // The track from the intent wins over the fresh-launch default of track 0. Both
                // are used once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Updated after the playlist may have been swapped, so the icons show the settled
            // modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset, and audioService keeps its reference.
            serviceBound = false;
        }
    };

    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            ServiceBinder binder = (ServiceBinder) iBinder;
            // Selects the shared cache file, then preloads this screen's own cache file.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;

            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.preload("Audioplayer_1587552096_0a0a1333ce_cache.dat");
        }

        public final void onServiceDisconnected(ComponentName name) {
            // The flag lets onStart bind again after the connection is lost.
            cacheServiceBound = false;
            cacheManager = null;
        }
    };

    /**
     * Checks cache entries against the files on disk and against the player in the background, and
     * returns whether anything changed. onPostExecute redraws the rows only then. owner must be
     * set before execute, and the loops stop early once cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1587552096_0a0a1333ce owner;

        protected final Object doInBackground(Object[] params) {
            boolean modifies = false;
            // Without a playlist or a bound cache service there is nothing to check.
            if (owner.playlist == null || owner.audioCacheService == null) {
                return false;
            }
            boolean allowUpdates = NetworkPolicy.isUpdateAllowed();
            boolean allowDownloads = NetworkPolicy.isDownloadAllowed();
            if (owner.audioService != null) {
                AudioItem current = null;
                // The current item comes from the service only when it holds this list. Otherwise
                // an empty item makes no row the current one.
                boolean sameList = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                if (sameList) {
                    current = owner.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                int listSize = owner.playlist.size();
                for (int i = 0; i < listSize && !isCancelled(); i++) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.uri;
                        boolean same = item.isSameAs(current);
                        if (owner.audioCacheService.isAvailable(uri)) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(uri);
                            // An entry marked downloaded loses that mark when its file is missing, or when
                            // updates are not allowed, since the file check is then skipped.
                            if (cacheItem.downloaded) {
                                boolean found = false;
                                if (allowUpdates
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {

                                    String filePath = owner.audioCacheService.getCachePath(cacheItem.fileName);
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        found = true;
                                    }
                                }
                                if (found) {//NOP
                                } else {
                                    owner.audioCacheService.setDownloaded(uri, false);
                                    modifies = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                // The status says downloaded but the flag does not. The flag is
                                // set when the file exists, or the status goes back to NONE when
                                // it does not. Both count as a change.
                                boolean found = false;
                                if (allowUpdates
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {

                                    String filePath = owner.audioCacheService.getCachePath(cacheItem.fileName);
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        found = true;
                                    }
                                }
                                if (found) {
                                    owner.audioCacheService.setDownloaded(uri, true);
                                } else {
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                modifies = true;
                            }
                            // Queued entries start downloading when the network policy allows it.
                            // A PLAYING or STREAMING mark on any row that is not the current track
                            // is reset to STOPPED.
                            CacheItem.CacheStatus cs = cacheItem.status;
                            if (allowDownloads && cs == CacheItem.CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    owner.audioCacheService.downloadFile(item.uri, false);
                                }
                            } else if (cs == CacheItem.CacheStatus.PLAYING || cs == CacheItem.CacheStatus.STREAMING) {
                                if (sameList && same) {//NOP
                                } else {
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    modifies = true;
                                }
                            }
                        }
                        // The current track's status follows the service: STREAMING or PLAYING
                        // while it plays, PAUSED while paused. A stopped service leaves it
                        // unchanged.
                        if (sameList && same) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                } else {
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                }
                                modifies = true;
                            } else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                modifies = true;
                            }
                        }
                    }
                }
            } else {
                // With no service, only the file checks run. Player statuses are left unchanged.
                int listSize = owner.playlist.size();
                for (int i = 0; i < listSize && !isCancelled(); i++) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.uri;
                        if (owner.audioCacheService.isAvailable(uri)) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(uri);
                            if (cacheItem.downloaded) {
                                boolean found = false;
                                if (allowUpdates
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {

                                    String filePath = owner.audioCacheService.getCachePath(cacheItem.fileName);
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        found = true;
                                    }
                                }
                                if (found) {//NOP
                                } else {
                                    owner.audioCacheService.setDownloaded(uri, false);
                                    modifies = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean found = false;
                                if (allowUpdates
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {

                                    String filePath = owner.audioCacheService.getCachePath(cacheItem.fileName);
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        found = true;
                                    }
                                }
                                if (found) {
                                    owner.audioCacheService.setDownloaded(uri, true);
                                } else {
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                modifies = true;
                            }
                        }
                    }
                }
            }
            return modifies;
        }

        protected final void onCancelled() {
        }

        protected final void onPostExecute(Object result) {
            // The result is the Boolean from doInBackground. A cancelled task skips the redraw.
            Boolean modifies = (Boolean) result;
            if (!isCancelled() && modifies && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setTrackTitle(String title) {
        // statusText is saved across recreation and compared with the "no track" placeholder
        // elsewhere, so every title change goes through here.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private String statusText;

    /**
     * Publishes an empty list with this screen's id and modes as the manager's current playlist,
     * then asks for expansion from the four resource arrays, with a save afterwards. The spinner
     * runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

        builder.id = "Audioplayer_1587552096_0a0a1333ce/playlist_0";
        builder.type = Playlist.PlaylistType.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = this.getClass().getName();

        Playlist newList = builder.build();

        Audioplayer_1587552096_0a0a1333ce_PlaylistManager.setCurrentPlaylist(newList);

        expandIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587552096_0a0a1333ce_track_files);
        expandIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587552096_0a0a1333ce_track_titles);
        expandIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587552096_0a0a1333ce_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587552096_0a0a1333ce_track_types);
        expandIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", "Audioplayer_1587552096_0a0a1333ce_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        showRefreshItem();
    }

    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter with this activity as its listeners. Later calls only
        // swap the playlist, so the scroll position and the adapter stay in place.
        if (recyclerView.getAdapter() == null) {
            ListActionListener adapter = new ListActionListener(this, this, this, playlist);
            recyclerView.setAdapter(adapter);
        } else {
            ListActionListener adapter = (ListActionListener) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        // Autoplay waits for both the list and the service. It starts only when the service is
        // stopped, or paused on another list, so playback of this list is not restarted. The track
        // from the intent is used once. The fresh-launch flag is cleared after either branch.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    private Playlist.RepeatMode getRepeatMode() {
        // The stored preference wins. The fallbacks apply only when the preferences cannot be
        // obtained, because a missing key already reads as OFF.
        Playlist.RepeatMode repeatMode = loadRepeatModePref();

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Same order as getRepeatMode: preference first, with a missing key read as SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = loadShuffleModePref();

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

    private SharedPreferences getPrefs() {
        // A private file shared by these mode settings, separate from the activity's own
        // preferences used for the list position.
        return getSharedPreferences("com.ixlerel.dev483454.app692244.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.RepeatMode loadRepeatModePref() {
        Playlist.RepeatMode mode = null;

        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            String currentModeValue = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // valueOf throws if a stored name matches no mode.
            mode = Playlist.RepeatMode.valueOf(currentModeValue);
        }

        return mode;
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            String currentModeValue = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(currentModeValue);
        }

        return mode;
    }

    private void restoreListPosition() {
        // Activity-private preferences hold the first visible row. Without a saved value, the list
        // scrolls to row 0.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION, which happens when no row is fully visible, is stored as 0.
            int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstItem == RecyclerView.NO_POSITION) {
                firstItem = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstItem);

                    // The player state and current index are stored beside the scroll position.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private boolean isCurrentPlaylistPlaying() {
        // True whenever the service holds a playlist the same as ours, whether or not it is
        // playing at the moment.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        boolean canWriteSettings = true;

        // Before Android M no runtime grant is needed, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }

        return canWriteSettings;
    }

    private boolean hasPhoneService() {
        boolean hasService = true;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service, and PHONE_TYPE_NONE counts as
        // having none.
        if (telephonyManager != null) {
            hasService = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return hasService;
    }

    private static boolean isExternalStorageMounted() {
        boolean success = false;

        String state = Environment.getExternalStorageState();
        // Only a plain MEDIA_MOUNTED state counts. Read-only and other states count as not
        // mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            success = true;
        }

        return success;
    }

    private void showRefreshItem() {
        // Before the menu exists, the request is only remembered, and onCreateOptionsMenu shows
        // the spinner later.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    private void hideRefreshItem() {
        // Clears the spinner and any remembered request.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        progressWhenReady = false;
    }

    private void updateSeekBar() {
        // The bar is looked up again on every call, since onStop drops it.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            // When the service holds this list, the bar is enabled with the track length as its
            // maximum and shows the position and totals. Otherwise everything returns to zero and
            // "no track".
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is taken from the service only when the view is not yet known or
                    // shows nothing useful, so an error message or a cleared title stays.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    else if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    // A duration of -1 means unknown and shows as 0:00.
                    setTotalTimeText(totalTime != -1 ? TimeFormatter.format(totalTime) : "0:00");

                    if (audioService.isPlaying()) {
                        // Starts the one-second loop only while playing.
                        seekBar.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only seek if the user moved the seek bar
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");

                setTotalTimeText("0:00");

                setTrackTitle(getString(R.string.no_track));

                //Stop blinking current time view
                stopBlinking();

                // The rows are redrawn so none still shows an old playing state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void savePlaylist() {
        // Publishes the current list as the manager's current playlist, then asks for a save to
        // the same file that loadPlaylist reads.
        Intent saveIntent = new Intent("com.ixlerel.dev483454.app692244.Audioplayer_1587552096_0a0a1333ce.PlaylistManager.action.SAVE", null, this, Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev483454.app692244.PlaylistManager.extra.FILENAME", "Audioplayer_1587552096_0a0a1333ce_playlist.json");

        Audioplayer_1587552096_0a0a1333ce_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    // Carries the current track and player state over from the service's playlist to the loaded one.
    private void syncPlaylistWithService(Playlist newList) {
        // If the service list is not a match for the local list but is the same as the new one,
        // the current track is carried over. The service index is kept when it still points at the
        // service's current item, and otherwise the item is found in the new list by value, then
        // by URI. A service list for some other playlist returns at once. A null service list
        // still hands over the new one.
        if (audioService != null && newList != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newList)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service index is 3, but its current item now sits at 5 in the
                    // new list, so indexOf gives 5. An item that cannot be found gives -1, and the
                    // current index stays as it was.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newList.indexOf(current);
                            if (index == -1) {
                                index = newList.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, so the rows can
                // show it.
                newList.playerState = audioService.getState();
            }
            audioService.setPlaylist(newList);
            audioService.retryCount = 0;
        }
    }

    private void stopBlinking() {
        if (blinker != null) {
            // Needs the label to be known. It is left visible, since the last blink may have
            // hidden it.
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void playTrack(int itemIndex) {
        if (playlist != null) {
            // The index is set even without a service, so the row is marked current for a later
            // play.
            playlist.setCurrentIndex(itemIndex);
        }

        ListActionListener adapter = (ListActionListener) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(itemIndex) : null;
        // Nothing plays when the adapter has no item at this index or the service is not yet
        // bound.
        if (item == null || audioService == null) {
            //NOP
        } else {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setResuming(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", itemIndex);

            startService(startIntent);

            // Cleared so the next title update finds the view again.
            trackTitleView = null;

            // If the service is not bound, binding with the play intent lets onServiceConnected
            // update the screen later. A bound service gets its seek bar refreshed at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
}
