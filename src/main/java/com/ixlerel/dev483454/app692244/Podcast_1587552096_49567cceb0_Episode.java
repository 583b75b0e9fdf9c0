/*
 * Shows one podcast episode from a playlist that this screen and the playback service share, and
 * lets the user play, pause, seek, stream, download or delete it. On start it binds to
 * AudioService for playback and to AudioCacheService for downloaded copies and saved positions,
 * and it registers three local broadcast receivers; on stop it releases all of them. Broadcasts
 * from the audio service, the cache and the file downloader update the status line, seek bar,
 * play/pause buttons and menu items, and most of them do so only when they name the uri of the
 * shown track. trackIndex picks the shown item. Saved positions are stored in the cache service,
 * keyed by uri, so a track can resume where it was left.
 */
package com.ixlerel.dev483454.app692244;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class Podcast_1587552096_49567cceb0_Episode extends AndromoActivity {
	/**
	 * Shared by every instance; isParentReachable asks it about the "material" parent.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	/**
	 * Gates the download entries in both the context menu and the options menu.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * Position of this activity's class in R.array.activity_000_classes. onCreate searches for it
	 * while it is -1, and loadTrack passes it to AppHelper.getParentName.
	 */
	int parentIndex = -1;

	private AudioService audioService;
	/**
	 * Becomes true only when the connection callback gets a live service, and false again on
	 * disconnect or in onStop.
	 */
	private boolean serviceBound;
	/**
	 * Set as soon as bindService is called, before the connection arrives, so onStart does not
	 * bind twice and onStop still unbinds a binding that is still pending.
	 */
	private boolean serviceBinding;
	/**
	 * The playlist the shown episode belongs to. When the service already holds an equal playlist
	 * (isSameAs), this field is switched to the service's own instance, so both read the same
	 * current index and state.
	 */
	private Playlist playlist;
	/**
	 * Index of the shown item in playlist; -1 means no track has been loaded. It survives
	 * recreation under the "Track" key.
	 */
	private int trackIndex = -1;
	/**
	 * When true, onCreateOptionsMenu pins the share item to the action bar; otherwise it removes
	 * the share item.
	 */
	private boolean showShareItem = true;
	/**
	 * Read from PodcastPreferences on each start. For a remote track that is not cached, STREAM
	 * plays it over the network and any other value downloads it instead.
	 */
	private StreamSource playMode = StreamSource.STREAM;
	/**
	 * Options menu items stay null until onCreateOptionsMenu runs, so every visibility update
	 * checks them first.
	 */
	private MenuItem gotoCurrentTrackItem;

	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Same roles as serviceBound and serviceBinding, but for the cache service. cacheStarted marks
	 * that startService and bindService were called.
	 */
	private boolean cacheBound;
	private boolean cacheStarted;
	private TextView statusView;
	/**
	 * Flipped on every blinkTimer tick, so the current-time view alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	private ProgressBar downloadProgress;
	/**
	 * Runs the delayed status restore that follows a DELETED broadcast.
	 */
	private final Handler handler = new Handler();
	private TextView totalTimeView;
	private TextView currentTimeView;
	private LocalBroadcastManager broadcastManager;

	private AudioCacheService audioCacheService;
	/**
	 * Text and icon tint for the controls. applyToolbarColor replaces it from the theme or from
	 * the toolbar swatch.
	 */
	private int statusColor = 0xDFFFFFFF;
	private int toolbarColor;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private SeekBar seekBar;
	/**
	 * Looks up the view lazily. onStop clears seekBar, so the first call after a restart finds the
	 * view again.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}

	/**
	 * One shared instance of each listener. updateControls swaps them on the buttons area to match
	 * the playback state.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Uses the play mode loaded in onStart, so a tap follows the user's stream-or-download
			// preference.
			startPlayback(playMode);
			getActivityTitleForAnalytics();
		}
	}
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Runs when the audio service connects and works out which playlist this screen and the
	 * service should share.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className,
				IBinder service) {
			// The binder carries only a reference to the service; if that reference is already
			// empty, the method returns without marking the service bound.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			if (audioService == null) return;

			serviceBound = true;
			updateSeekBar();

			// The screen has its own playlist. If the service's playlist is empty, the service
			// gets ours. If the two are equal, ours is replaced by the service's instance.
			// Otherwise ours is handed over only when the service is not preparing, playing or
			// paused, so audio from another list is not cut off.
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					// Player type 2 marks the playlist as belonging to this kind of screen; the
					// STATE_CHANGED handler and the adoption branch below check for the same
					// value.
					audioService.playerType = 2;
				} else {
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
					} else {
						if (servicePlaylist.playerState != AudioService.PlaybackState.Preparing
								&& servicePlaylist.playerState != AudioService.PlaybackState.Playing
								&& servicePlaylist.playerState != AudioService.PlaybackState.Paused
								) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}

				// Rebuilds the options menu now that the service is known, so the
				// goto-current-track item can appear.
				supportInvalidateOptionsMenu();

				// the service is paused on the current track
				if (audioService != null &&
						playlist.getCurrentIndex() == trackIndex &&
						audioService.getState() == AudioService.PlaybackState.Paused
				) {
					AudioItem item = playlist.getCurrentItem();
					if (item != null &&
							item.isSameAs(audioService.getCurrentItem())
					) {
						// The blinking current time is the paused indicator, so it is restarted
						// when the screen reconnects to a service paused on this very item.
						startBlinking();
					}
				}

			} else {
				// The screen has no playlist yet. It takes over the service's playlist only when
				// that list is of player type 2 and belongs to this class, either by exact class
				// name or by containing ownerTag, and then shows the service's current track.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null &&
						servicePlaylist.size() > 0 &&
						audioService.playerType == 2
				) {
					String activityClassName = Podcast_1587552096_49567cceb0_Episode.this.getClass().getName();
					if ( (activityClassName.equals(servicePlaylist.ownerClass)) ||
							(activityClassName.contains(servicePlaylist.ownerTag)) )
					{
						playlist = servicePlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Cleared so later calls see no service and skip work that needs it.
			serviceBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className,
											 IBinder service) {
			// cacheBound is set even when the reference is empty; onStart's re-switch branch
			// therefore also checks audioCacheService for null.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			if (audioCacheService == null) return;

			// Switches to the shared cache file, then preloads this podcast's own file. A LOADED
			// broadcast for either name refreshes the menu.
			audioCacheService.switchCache("audio_cache.dat");
			audioCacheService.preload("Podcast_1587552096_49567cceb0_cache.dat");

			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					// Shows the cached status for the shown track. The saved position is restored
					// only when the service is not on this track, because otherwise the service
					// supplies the live position.
					refreshStatus(item.uri);

					boolean currentPlaylistPlaying = false;
					if (audioService != null &&
							playlist.isSameAs(audioService.getPlaylist()) &&
							audioService.getPlaylist().getCurrentIndex() == trackIndex
							) {
						currentPlaylistPlaying = true;
					}
					if (!currentPlaylistPlaying) {
						restoreCachedProgress(item.uri);
					}
				}

				// Download, cancel and delete visibility all depend on the cache, which has only
				// now become available.
				updateMenuItems();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Handles broadcasts from the audio service for state changes, position ticks, track changes
	 * and errors. A broadcast changes the controls only when it concerns the shown track.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev483454.app692244.broadcast.STATE_CHANGED".equals(action)) {
				// Update UI based on playback state
				String stateName = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.STATE");
				int playerType = intent.getIntExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.ixlerel.dev483454.app692244.extra.CURRENT_ITEM");

				boolean currentTrackPlaying = false;
				// Counts as this track only when the broadcast comes from player type 2, our
				// playlist's current index is the shown index, and the broadcast item matches that
				// entry.
				if (playerType == 2 &&
						playlist != null &&
						currentItem != null &&
						playlist.getCurrentIndex() == trackIndex &&
						currentItem.isSameAs(playlist.getCurrentItem())
				) {
					currentTrackPlaying = true;
				}

				if (currentTrackPlaying) {
					// Enum.valueOf throws if the state extra is missing or names no constant.
					AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(stateName);

					updateControls(newState == AudioService.PlaybackState.Playing);

					if (newState == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						stopBlinking();
						// Shows the cache's own status, for example DOWNLOADED, when it has one;
						// otherwise it shows PLAYING.
						setStatusText(resolveCacheStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
					}
					else if (newState == AudioService.PlaybackState.Paused)  {
						startBlinking();
						setStatusText(CacheItem.CacheStatus.PAUSED);
					}
					else if (newState == AudioService.PlaybackState.Stopped)  {
						resetSeekBar();
						stopBlinking();
						setStatusText(resolveCacheStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
					}
					else if (newState == AudioService.PlaybackState.Preparing)  {
						// While preparing, "buffering" is shown only for a remote item that is not
						// cached, since a local or cached file needs no network wait.
						stopBlinking();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isShareableUri()) {
								if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}

					if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
						// Once playback really starts, the goto-current-track item may need to
						// appear or disappear.
						updateGotoItemVisibility();
					}
				} else {
					// another playlist or track is playing
					resetSeekBar();
					updateControls(false);
					stopBlinking();
				}
			} else if ("com.ixlerel.dev483454.app692244.broadcast.POSITION_CHANGED".equals(action)) {
				// A position tick for the shown file moves the seek bar and is also written to the
				// cache, so the position survives leaving the screen.
				String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILE");
				if (isCurrentFile(file)) {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev483454.app692244.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(file, seekPosition);
					}
				}
			} else if ("com.ixlerel.dev483454.app692244.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to update
			} else if ("com.ixlerel.dev483454.app692244.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track; a broadcast for the index already shown
				// changes nothing.
				int trackIndex = intent.getIntExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast_1587552096_49567cceb0_Episode.this.trackIndex) {
					loadTrack(trackIndex);
				}
			} else if ("com.ixlerel.dev483454.app692244.broadcast.ERROR".equals(action)) {
				// Error status is shown only while the screen is bound to the audio service.
				if (audioService != null) {
					setStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	private AudioServiceReceiver audioReceiver;

	/**
	 * Handles cache broadcasts. Apart from LOADED, each is acted on only when its uri equals the
	 * shown track's uri.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
				// A cache file that finished loading can change whether the shown track counts as
				// cached, which is what the menu items depend on.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1587552096_49567cceb0_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && fromURI.equals(getCurrentFile())) {
					updateMenuItems();
				}
			} else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.ixlerel.dev483454.app692244.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)
					) {
				// A finished download, or one that was already present, hides the byte progress
				// and marks the track DOWNLOADED. When the audio service is bound, its current
				// position is saved together with the status.
				String fromURI = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && fromURI.equals(getCurrentFile())) {
					hideDownloadProgress();

					updateMenuItems();

					setStatusText(CacheItem.CacheStatus.DOWNLOADED);
					if (audioCacheService != null && playlist != null) {
						// -1 means no playback position is known. For example, a service at 42000
						// ms leads to setPositionAndStatus(uri, 42000, DOWNLOADED); with no
						// service bound, only the status is set.
						int seekPosition = -1;
						if (audioService != null) {
							seekPosition = audioService.getCurrentPosition();
						}
						if (seekPosition != -1) {
							audioCacheService.setPositionAndStatus(fromURI, seekPosition, CacheItem.CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(fromURI, CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DELETED".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && fromURI.equals(getCurrentFile())) {
					// Shows "deleted" for 4500 ms. After that, the status is taken again from the
					// playback state, or from the cache when nothing is playing or paused.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								// Reads the fields when it runs, so it uses whichever services are
								// bound after the delay, not those bound when it was posted.
								if (audioService != null) {
									if (audioService.isPlaying()) {
										setStatusText(CacheItem.CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										setStatusText(CacheItem.CacheStatus.PAUSED);
									} else if (audioCacheService != null) {
										setStatusText(audioCacheService.getStatus(getCurrentFile()));
									}
								} else if (audioCacheService != null) {
									setStatusText(audioCacheService.getStatus(getCurrentFile()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1587552096_49567cceb0_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && fromURI.equals(getCurrentFile())) {
					setStatusText(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ERROR".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && fromURI.equals(getCurrentFile())) {
					// A non-empty error text from the cache is shown inside the error_message
					// format; otherwise only the generic ERROR label is shown.
					String errorMessage = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusText(CacheItem.CacheStatus.ERROR);
					}

					updateMenuItems();
				}
			}
			else if ("com.ixlerel.dev483454.app692244.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILE");
				if (file != null && file.length() > 0 &&
						file.equals(getCurrentFile())
						) {
					String statusStr = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.STATUS");
					if (statusStr != null) {
						// Enum.valueOf throws if the status text names no CacheStatus constant.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusStr);
						setStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Tracks downloader progress, cancellation and errors for the shown track's uri, and keeps the
	 * progress bar and menu items in step.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && fromURI.equals(getCurrentFile())) {
					long progressBytes = intent.getLongExtra("com.ixlerel.dev483454.app692244.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.ixlerel.dev483454.app692244.extra.TOTAL_BYTES", 0);
					// With a known total, the status line shows "x of y" and the progress bar is
					// updated. With an unknown total of zero, only the bytes received so far are
					// shown.
					if (totalBytes > 0) {
						setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Both byte counts pass through the same conversion, so the ratio between
						// progress and max is kept. The bar hides itself once progress reaches
						// max.
						int progress = TimeFormatter.toProgressUnits(progressBytes);
						int max = TimeFormatter.toProgressUnits(totalBytes);

						if (downloadProgress == null) {
							downloadProgress = findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(max);
							downloadProgress.setProgress(progress);
							downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusMessage(TimeFormatter.formatSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}

					updateMenuItems();
				}
			} else if ("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && fromURI.equals(getCurrentFile())) {
					setStatusText(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();

					updateMenuItems();
				}
			} else if ("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && fromURI.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusText(CacheItem.CacheStatus.ERROR);
					}

					// The progress bar would otherwise stay frozen at the last reported value.
					hideDownloadProgress();

					updateMenuItems();
				}
			}
		}
	}

	private FileDownloaderReceiver fileDownloaderReceiver;

	// toggles the current time view on and off
	private RepeatingTask blinkTimer = new RepeatingTask(new Runnable() {
		@Override
		public final void run() {
			// The view is found first by setCurrentTime, so the timer does nothing until a time
			// has been shown.
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		// The episode layout has a music_controls stub, which onCreate fills with
		// episode_controls.
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * The cache's status for the file wins over defaultValue. Only when the cache is unbound or
	 * reports NONE is defaultValue returned; for example, a downloaded file that is playing shows
	 * DOWNLOADED, not PLAYING.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(String file, CacheItem.CacheStatus defaultValue) {
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(file);
		}

		if (status != CacheItem.CacheStatus.NONE) {
			return status;
		}
		return defaultValue;
	}

	/**
	 * -1 means the text colour comes from the theme's toolbar_theme; if that attribute is missing,
	 * the previous statusColor stays. The colour then tints the play and pause icons with SRC_IN
	 * and colours five text views.
	 */
	private void applyToolbarColor(int titleColor) {
		if (titleColor == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				statusColor = ThemeUtils.getTextColor(ThemeUtils.obtainStyle(this, toolbarTheme));
			}
		}
		else {
			statusColor = titleColor;
		}

		ImageView v;
		v = findViewById(R.id.play);
		if (v != null) {
			v.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
		}
		v = findViewById(R.id.pause);
		if (v != null) {
			v.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
		}
		TextView t;
		t = findViewById(R.id.time_current);
		if (t != null) {
			t.setTextColor(statusColor);
		}
		t = findViewById(R.id.status_text);
		if (t != null) {
			t.setTextColor(statusColor);
		}
		t = findViewById(R.id.time_total);
		if (t != null) {
			t.setTextColor(statusColor);
		}
		t = findViewById(R.id.track_text);
		if (t != null) {
			t.setTextColor(statusColor);
		}
		t = findViewById(R.id.date_text);
		if (t != null) {
			t.setTextColor(statusColor);
		}
	}

	/**
	 * startService always delivers the intent's command, even while bound. The bind is added only
	 * when not yet bound; when already bound, only the seek bar is refreshed.
	 */
	private void startAndBind(Intent startIntent) {
		startService(startIntent);

		if (!serviceBound) {
			serviceBinding = true;
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Several branches of onCreateContextMenu can offer the same id, so an id already present is
	 * not added again.
	 */
	private static void addMenuItem(ContextMenu menu, int menuItemId, int menuItemTitleResId) {
		if (menu.findItem(menuItemId) == null) {
			menu.add(Menu.NONE, menuItemId, Menu.NONE, menuItemTitleResId);
		}
	}

	/**
	 * STOPPED and READY clear the status line instead of showing a label. Every other status shows
	 * its label.
	 */
	private void setStatusText(CacheItem.CacheStatus status) {
		if (statusView == null) {
			statusView = findViewById(R.id.status_text);
		}

		if (statusView != null) {
			if (status != CacheItem.CacheStatus.STOPPED && status != CacheItem.CacheStatus.READY) {
				statusView.setText(status.getLabel(this));
			} else {
				statusView.setText("");
			}
		}
	}

	/**
	 * Does nothing unless the playlist holds an item at trackIndex. The playlist is handed to a
	 * bound service first, so the TRACK_INDEX sent in the intent refers to the same list.
	 */
	private void startPlayback(StreamSource playMode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setResuming(true);
			}

			// start the playback
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Local and asset items always play directly, starting at the seek bar's position,
				// and that position is also saved in the cache for the uri.
				if (item.isLocal() || item.isAsset()) {
					Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.PLAY",
							null,
							getApplicationContext(),
							AudioService.class
					);
					startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.SEEK_TO", seekTo);
					if (audioCacheService != null) {
						audioCacheService.setPosition(item.uri, seekTo);
					}

					setStatusText(CacheItem.CacheStatus.PLAYING);

					startAndBind(startIntent);
				} else if (!item.type.isLiveStream() && item.isShareableUri()) {
					// remote track: play the cached copy, stream it or download it
					if (audioCacheService != null) {
						// A cached copy plays directly. The status reads STREAMING only when the
						// service's current item is this file and the service reports that it is
						// streaming.
						if (audioCacheService.isCached(item.uri)) {
							Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.PLAY",
									null,
									getApplicationContext(),
									AudioService.class
							);
							startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", trackIndex);
							startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.SEEK_TO", seekTo);
							audioCacheService.setPosition(item.uri, seekTo);

							CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;
							if (audioService != null) {
								if (isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
									status = CacheItem.CacheStatus.STREAMING;
								}
							}
							setStatusText(status);

							startAndBind(startIntent);
						} else {
							// In stream mode the item plays over the network. The status becomes
							// PLAYING instead of STREAMING only when the service is already on
							// this file and not streaming.
							if (playMode == StreamSource.STREAM) {
								Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.PLAY",
										null,
										getApplicationContext(),
										AudioService.class
								);
								startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.TRACK_INDEX", trackIndex);
								startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekPosition();
								startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.SEEK_TO", seekTo);
								audioCacheService.setPosition(item.uri, seekTo);

								CacheItem.CacheStatus status = CacheItem.CacheStatus.STREAMING;
								if (audioService != null) {
									if (isCurrentFile(audioService.getCurrentItem().uri) && !audioService.isStreaming()) {
										status = CacheItem.CacheStatus.PLAYING;
									}
								}
								setStatusText(status);

								startAndBind(startIntent);
							} else {
								// In any other mode the file is downloaded instead of played, but
								// only if canDownload allows it and external storage is present.
								// The seek position is saved first, so later playback resumes
								// there.
								if (canDownload(item.uri)) {
									String uri = item.uri;
									if (uri != null && uri.length() > 0) {
										if (NetworkPolicy.isExternalStorageAvailable()) {
											audioCacheService.setPosition(item.uri, getSeekPosition());

											if (!audioCacheService.downloadFile(uri, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						// Remote items need the cache to decide between playing, streaming and
						// downloading, so without the cache nothing starts.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible, and a tap on the buttons area does the opposite of
	 * the current state: it pauses while playing and plays otherwise.
	 */
	private void updateControls(boolean isPlaying) {
		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A download is refused while the file is queued, downloading, already downloaded or playing,
	 * and always when the cache is unbound.
	 */
	private boolean canDownload(String file) {
		if (audioCacheService == null) return false;

		CacheItem.CacheStatus status = audioCacheService.getStatus(file);

		return  status != CacheItem.CacheStatus.QUEUED &&
				status != CacheItem.CacheStatus.DOWNLOADING &&
				status != CacheItem.CacheStatus.DOWNLOADED &&
				status != CacheItem.CacheStatus.PLAYING;
	}

	/**
	 * An index with no item, such as -1, leaves the screen and trackIndex unchanged. Otherwise the
	 * text, status, seek range and saved position are filled in for that item, and the controls
	 * are synced with the service.
	 */
	private void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				this.trackIndex = trackIndex;

				String title = item.title;
				String description = item.description;
				String dateStr = "";
				if (item.pubDate != null && item.pubDate.length() > 0) {
					Date date = DateParser.parse(item.pubDate);
					Date now = new Date();
					if (date != null) {
						// The publish date is shown as a span relative to now, at minute
						// resolution with abbreviated forms. If DateParser cannot parse it, the
						// raw pubDate text is shown.
						dateStr = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateStr = item.pubDate;
					}
				}

				TextView tv = null;
				tv = findViewById(R.id.title_text);
				if (tv != null) {
					tv.setText(title);
				}

				tv = findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The position is one-based. For example, index 2 in a playlist of 10 items
					// passes 3 and 10 to the x_of_y format.
					String tracks_text = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (tv != null) {
						tv.setText(tracks_text);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				tv = findViewById(R.id.date_text);
				if (dateStr != null && dateStr.length() > 0) {
					if (tv != null) {
						tv.setText(dateStr);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				tv = findViewById(R.id.description_text);
				if (tv != null) {
					tv.setText(description == null ? getString(R.string.no_description) : description);
				}

				tv = findViewById(R.id.artist_heading);
				View v = findViewById(R.id.artist_line);
				TextView tv1 = findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (tv != null) {
						tv.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (tv1 != null) {
						tv1.setText(artist);
						tv1.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (tv1 != null) {
						tv1.setVisibility(View.GONE);
					}
				}

				// A progress bar left from the previous track is hidden unless this file is still
				// downloading.
				refreshStatus(item.uri);
				// if file is not in a download state, hide the progress
				if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}

				if (item.duration > 0) {
					// The duration is in seconds and the seek bar counts milliseconds; for
					// example, 1800 s sets max to 1,800,000.
					setTotalTime(TimeFormatter.formatSeconds(item.duration));
					int maxProgress = item.duration * 1000;
					if (getSeekBar() != null) {
						seekBar.setMax(maxProgress);
					}
				}
				// After the max, which would otherwise clamp the saved position.
				restoreCachedProgress(item.uri);

				updateGotoItemVisibility();
				updateMenuItems();
				// Brings the buttons and status into line with the service's current state.
				syncWithService();

				getActivityTitleForAnalytics();
				new StringBuilder("Podcast (").append(AppHelper.getParentName(this, parentIndex)).append(")");
			}
		}
	}

	/**
	 * True when the service holds this playlist, whichever track it is on.
	 */
	private boolean isPlaylistActive() {
		return	audioService != null &&
				playlist != null &&
				playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean isDownloading(String file) {
		if (audioCacheService == null) return false;

		return audioCacheService.getStatus(file)== CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Compares only the playlist's current index with the shown index; it does not look at the
	 * service.
	 */
	private boolean isCurrentTrack() {
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}

	private boolean isQueuedOrDownloading(String file) {
		if (audioCacheService == null) return false;

		CacheItem.CacheStatus status = audioCacheService.getStatus(file);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * True whenever the service holds this playlist with the shown track as current, whether it is
	 * playing, paused or stopped. Callers check isPlaying or isPaused themselves.
	 */
	private boolean isCurrentTrackPlaying() {
		return	audioService != null &&
				playlist != null &&
				playlist.isSameAs(audioService.getPlaylist()) &&
				audioService.getPlaylist().getCurrentIndex() == trackIndex;
	}

	/**
	 * An empty or null file never matches, so broadcasts without a uri are ignored even when no
	 * track is loaded and getCurrentFile returns "".
	 */
	private boolean isCurrentFile(String file) {
		return (file != null && file.length() > 0 && file.equals(getCurrentFile()));
	}

	private CacheItem.CacheStatus getCacheStatus(String file) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(file);
		}

		return CacheItem.CacheStatus.NONE;
	}

	/**
	 * Only pauses when the service is on this playlist and this track. The cache is marked PAUSED
	 * before the PAUSE command is sent through startService.
	 */
	private void pausePlayback() {
		if (	audioService != null &&
				playlist != null &&
				playlist.isSameAs(audioService.getPlaylist()) &&
				audioService.getPlaylist().getCurrentIndex() == trackIndex
		) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFile(), CacheItem.CacheStatus.PAUSED);
			}

			Intent pauseIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.PAUSE",
					null,
					getApplicationContext(),
					AudioService.class);
			startService(pauseIntent);
		}
	}

	/**
	 * Milliseconds, matching the seek bar's range; 0 when the bar is not found.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;
		if (getSeekBar() != null) {
			seekPosition = seekBar.getProgress();
		}
		return seekPosition;
	}

	private void setStatusMessage(String statusMessage) {
		if (statusView == null) {
			statusView = findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(statusMessage);
		}
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}

		return "";
	}

	/**
	 * Leaves the status line unchanged while the cache is unbound.
	 */
	private void refreshStatus(String file) {
		if (audioCacheService != null) {
			CacheItem.CacheStatus status = audioCacheService.getStatus(file);
			setStatusText(status);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a positive saved position is applied; 0 or a negative value leaves the bar as it is.
	 */
	private void restoreCachedProgress(String file) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getPosition(file);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.format(progress));
				}
			}
		}
	}

	/**
	 * Visible when the service plays this playlist but a different track is shown. The menu is
	 * rebuilt only when visibility actually changes.
	 */
	private void updateGotoItemVisibility() {
		if (gotoCurrentTrackItem != null) {
			boolean isCurrentlyVisible = gotoCurrentTrackItem.isVisible();
			boolean wantsVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();
			if (isCurrentlyVisible != wantsVisible) {
				gotoCurrentTrackItem.setVisible(wantsVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Sets download, cancel and delete visibility from the cache, and invalidates the menu once if
	 * any of them changed.
	 */
	private void updateMenuItems() {
		boolean shouldInvalidateMenu = false;
		if (audioCacheService != null && playlist != null) {
			String file = getCurrentFile();

			AudioItem item = playlist.getItem(this.trackIndex);
			boolean remote = item != null && item.isShareableUri();
			// Remote and not cached; this local flag differs from the canDownload method, which
			// checks the cache status.
			boolean canDownload = remote && !audioCacheService.isCached(file);

			if (downloadItem != null) {
				boolean isCurrentlyVisible = downloadItem.isVisible();
				// Download needs both: the file is absent from the cache, and its status is not
				// queued, downloading, downloaded or playing.
				boolean wantsVisible = canDownload && canDownload(file);
				if (isCurrentlyVisible != wantsVisible) {
					shouldInvalidateMenu = true;
					downloadItem.setVisible(wantsVisible);
				}
			}

			if (cancelDownloadItem != null) {
				boolean isCurrentlyVisible = cancelDownloadItem.isVisible();
				// Unlike onPrepareOptionsMenu, which also counts QUEUED, cancel is shown here only
				// while the status is DOWNLOADING.
				boolean wantsVisible = canDownload && isDownloading(file);
				if (isCurrentlyVisible != wantsVisible) {
					shouldInvalidateMenu = true;
					cancelDownloadItem.setVisible(wantsVisible);
				}
			}

			if (deleteItem != null) {
				boolean isCurrentlyVisible = deleteItem.isVisible();
				boolean wantsVisible = remote && audioCacheService.isCached(getCurrentFile());
				if (isCurrentlyVisible != wantsVisible) {
					shouldInvalidateMenu = true;
					deleteItem.setVisible(wantsVisible);
				}
			}
		} else {
			// Without a cache or a playlist there is nothing to download or delete, so every item
			// that is currently visible is hidden.
			boolean isCurrentlyVisible = false;

			if (downloadItem != null) {
				isCurrentlyVisible = downloadItem.isVisible();
				if (isCurrentlyVisible) {
					shouldInvalidateMenu = true;
					downloadItem.setVisible(false);
				}
			}

			if (cancelDownloadItem != null) {
				isCurrentlyVisible = cancelDownloadItem.isVisible();
				if (isCurrentlyVisible) {
					shouldInvalidateMenu = true;
					cancelDownloadItem.setVisible(false);
				}
			}

			if (deleteItem != null) {
				isCurrentlyVisible = deleteItem.isVisible();
				if (isCurrentlyVisible) {
					shouldInvalidateMenu = true;
					deleteItem.setVisible(false);
				}
			}
		}

		if (shouldInvalidateMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	private void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Makes the buttons, seek bar, blinking and status match the service's current state. While
	 * preparing, the "buffering" message is left in place by returning early; any other unlisted
	 * state returns without a status update as well.
	 */
	private void syncWithService() {
		if (audioService == null) return;

		updateControls(audioService.isPlaying());

		CacheItem.CacheStatus status;

		AudioService.PlaybackState playbackState = audioService.getState();
		if (playbackState == AudioService.PlaybackState.Playing) {
			updateSeekBar();
			stopBlinking();
			status = resolveCacheStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING);
		} else if (playbackState ==	AudioService.PlaybackState.Paused) {
			startBlinking();
			status = CacheItem.CacheStatus.PAUSED;
		} else if (playbackState ==	AudioService.PlaybackState.Stopped) {
			resetSeekBar();
			stopBlinking();
			status = resolveCacheStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED);
		} else {
			if (playbackState == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isShareableUri()) {
						if ( audioCacheService == null || !audioCacheService.isCached(item.uri) ) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
			return;
		}

		setStatusText(status);
	}

	/**
	 * Sets both the bar and the time text, so the two always show the same position.
	 */
	private void resetSeekBar() {
		if (getSeekBar() != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * While the service plays, it reposts itself on the seek bar every 1000 ms. The chain ends
	 * when playback pauses or stops, or when onStop clears seekBar; the bar is moved only while
	 * the shown track is the service's current one.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (	seekBar != null &&
					audioService != null &&
					(audioService.isPlaying() || audioService.isPaused()) ) {

				boolean isCurrentList = playlist != null && playlist.isSameAs(audioService.getPlaylist());
				boolean isCurrentTrack = isCurrentList && (audioService.getPlaylist().getCurrentIndex() == trackIndex);
				if (isCurrentTrack) {
					int position = audioService.getCurrentPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Looks up the bar again on every call. When the service is prepared on this track, the bar
	 * takes the service's duration and position; otherwise it shows the position saved in the
	 * cache for this uri.
	 */
	private void updateSeekBar() {
		seekBar = findViewById(R.id.seekbar);
		if (seekBar == null) return;

		if (audioService != null) {
			boolean currentList = playlist != null && playlist.isSameAs(audioService.getPlaylist());
			boolean currentTrack = currentList && (audioService.getPlaylist().getCurrentIndex() == trackIndex);

			if (audioService.isPrepared() && currentTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getCurrentPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				String totalTime = "0:00";
				if (duration > 0) {
					totalTime = TimeFormatter.format(duration);
				}
				// A zero or unknown duration is shown as "0:00".
				setTotalTime(totalTime);

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				if (audioCacheService != null && item != null) {
					int progress = audioCacheService.getPosition(item.uri);
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// The listener is installed again on every call. A drag seeks the service only on the
			// current track, but it always saves the position, so the next play starts from it
			// through getSeekPosition.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						boolean isCurrentPlaylist = playlist != null && playlist.isSameAs(audioService.getPlaylist());
						boolean isCurrentTrack = isCurrentPlaylist && (audioService.getPlaylist().getCurrentIndex() == trackIndex);
						if (isCurrentTrack) {
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.format(progress));
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentFile(), progress);
						}
					}
				}

				@Override
				public final void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public final void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			// Pause is shown only while the service is playing this very track.
			updateControls(audioService.isPlaying() && currentTrack);
		}
	}

	private void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Requires the time view to have been found. It makes the view visible again, because the
	 * timer may have stopped while the view was hidden.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// finish runs before the base handler.
		finish();
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

    /**
     * Ids 11 to 19 are the context menu items added in onCreateContextMenu: download and play,
     * download, cancel, stream, play, pause, stop, rewind and delete.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case 11:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					// Android treats pending intents with equal intents and request codes as one,
					// so a new request code is taken from RequestCodeGenerator.next(). The intent
					// plays this track after the download.
					int requestCode = RequestCodeGenerator.next();
					PendingIntent autoplayIntent = Podcast_1587552096_49567cceb0.createPlaybackPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);

					if (audioCacheService != null) {
						// A bound cache is called directly. Without one, the same request goes to
						// the service as a DOWNLOAD intent with the uri and autoplay data as
						// extras.
						audioCacheService.downloadFile(getCurrentFile(), false, true, autoplayIntent);
					} else {
						final Intent downloadIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class
						);
						downloadIntent.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", getCurrentFile());
						downloadIntent.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", true);
						downloadIntent.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY_INTENT", autoplayIntent);
						startService(downloadIntent);
					}
					getActivityTitleForAnalytics();
				}
			}
			break;

        case 12:
			if (audioCacheService != null) {
				audioCacheService.downloadFile(getCurrentFile(), false);
			} else {
				final Intent downloadIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DOWNLOAD",
						null,
						getApplicationContext(),
						AudioCacheService.class
				);
				downloadIntent.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
            break;

        case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFile());
			}
            break;

        case 14:
			// Streams regardless of the saved play-mode preference.
			startPlayback(StreamSource.STREAM);
			getActivityTitleForAnalytics();
            break;

        case 15:
			startPlayback(playMode);
			getActivityTitleForAnalytics();
            break;

        case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
            break;

        case 17:
			if (isPlaylistActive()) {
				Intent stopIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.STOP",
						null,
						getApplicationContext(),
						AudioService.class
				);
				startService(stopIntent);
			}
        	break;

		case 18:
			if (isPlaylistActive()) {
				// Rewinds the service and saves position 0 for the service's current item. The bar
				// is reset only if that item is the track shown here.
				this.audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null) {
						audioCacheService.setPosition(audioItem.uri, 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
        	break;

        case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteFile(getCurrentFile());
			} else {
				final Intent deleteIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DELETE",
						null,
						getApplicationContext(),
						AudioCacheService.class
				);
				deleteIntent.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			break;

        default:
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * The controls stub is filled before the buttons are looked up, since the buttons live in the
     * layout it inflates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1587552096_49567cceb0_activity_title);

		ViewStub stub = findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// View.NO_ID, so the inflated controls keep the ids from their own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Registering the buttons for a context menu means a long press opens the menu built
			// in onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Builds package + "." + name for each array entry and compares it with this podcast's
		// fixed class name. The first match gives parentIndex.
		if (parentIndex == -1) {
			int[] resId_array = {R.array.activity_000_classes};
			for (int resId : resId_array) {
				String[] classes = getResources().getStringArray(resId);

				String packageName = getPackageName();
				String myFullClassName = "com.ixlerel.dev483454.app692244.Podcast_1587552096_49567cceb0";
				String fullClassName = packageName + ".";
				int i = -1;
				boolean found = false;
				for (String className : classes) {
					i++;
					fullClassName += className;
					if (myFullClassName.equals(fullClassName)) {
						found = true;
						parentIndex = i;
						break;
					}
					fullClassName = packageName + ".";
				}
				if (found)
					break;
			}
		}

		if (savedInstanceState != null) {
			// onStart loads a restored index once it has fetched the playlist.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		LinearLayout ll = findViewById(R.id.contentAdLayout);
		AdHelper.loadBanner(this, ll, AdConfig.Placement.CONTENT);

		// Hardware volume keys then control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Uses the theme colour for now; onToolbarSwatchReady may replace it later.
		applyToolbarColor(-1);
	}

	/**
	 * The header is always set, but items are added only when the cache is bound and there is a
	 * playlist. Local or already downloaded tracks get playback and delete items; remote tracks
	 * that are not downloaded get download, cancel, stream and playback items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService == null || playlist == null) return;

		AudioItem audioItem = playlist.getItem(trackIndex);
		boolean remote = audioItem != null && audioItem.isShareableUri();
		boolean downloaded = remote && audioCacheService.isCached(getCurrentFile());
		if ( !remote || downloaded ) {
			if (audioService == null) {
				if ( !isCurrentTrackPlaying() || !audioService.isPlaying() ) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				// Play is offered unless this track is playing; pause only while it plays; stop
				// while it plays or is paused.
				if ( !isCurrentTrackPlaying() || !audioService.isPlaying() ) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if ( isCurrentTrackPlaying() && audioService.isPlaying() ) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if ( isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			// Rewind is offered only once the bar has moved past zero.
			if (seekBar != null) {
				int progress = seekBar.getProgress();
				if (progress > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
			}

			if (audioCacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
		else {
			if (downloadsEnabled && canDownload(getCurrentFile())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}

			if (isQueuedOrDownloading(getCurrentFile())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}

			CacheItem.CacheStatus status;
			// Streaming is offered unless the file is already streaming, downloading, downloaded,
			// playing or paused.
			boolean canStream = audioCacheService != null && (
					(status = audioCacheService.getStatus(getCurrentFile())) != CacheItem.CacheStatus.STREAMING &&
							status != CacheItem.CacheStatus.DOWNLOADING &&
							status != CacheItem.CacheStatus.DOWNLOADED &&
							status != CacheItem.CacheStatus.PLAYING &&
							status != CacheItem.CacheStatus.PAUSED
			);
			if (canStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}

			if ( isCurrentTrackPlaying() && audioService.isPlaying() ) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if ( isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}

			if (seekBar != null) {
				int progress = seekBar.getProgress();
				if (progress > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
			}

			if (audioCacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
    }

	/**
	 * Keeps references to the items whose visibility later depends on playback and cache state.
	 * The share item is pinned to the action bar with its own icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareItem) {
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

		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// The banner is loaded again into the same content layout once the delayed ad load fires.
		LinearLayout ll = findViewById(R.id.contentAdLayout);
		AdHelper.loadBanner(this, ll, AdConfig.Placement.CONTENT);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * The manager's current playlist replaces ours when there is one. The new index is loaded only
	 * when the intent carries one; -1 keeps the track already shown.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist currentPlaylist = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.preferences) {
			Intent settingsIntent = new Intent(this, PodcastPreferences.class);
			startActivity(settingsIntent);
			return true;
		} else if (item.getItemId() == R.id.share) {
			// Share text is the title, then artist, album and date in brackets, then the uri; for
			// example "T (A, B, date) uri". A date that cannot be parsed is left out. With a
			// playlist but no item at trackIndex, the shared title is empty.
			String text = "";
			String title = getTitle().toString();
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					text += audioItem.title;

					String artist = audioItem.artist;
					String album = audioItem.track;
					String dateStr = audioItem.pubDate;

					boolean showArtist = artist != null && artist.length() > 0;
					boolean showAlbum = album != null && album.length() > 0;
					boolean showDate = dateStr != null && dateStr.length() > 0;

					if (showArtist || showAlbum || showDate) {
						text += " (";
						if (showArtist) {
							text += artist;
							if (showAlbum) {
								text += ", " + album;
							}
							if (showDate) {
								Date parsedDate = DateParser.parse(dateStr);
								if (parsedDate != null) {
									text += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (showAlbum) {
							text += album;
							if (showDate) {
								Date parsedDate = DateParser.parse(dateStr);
								if (parsedDate != null) {
									text += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (showDate) {
							Date parsedDate = DateParser.parse(dateStr);
							if (parsedDate != null) {
								text += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						text += ")";
					}
					text += " ";
					text += audioItem.uri;
				}
				title = text;
			}
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The assembled text fills the listening_to format; without a playlist, the activity
			// title is used instead.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
			startActivity(sharingIntent);
		} else if (item.getItemId() == R.id.download) {
			if (audioCacheService != null) {
				audioCacheService.downloadFile(getCurrentFile(), false);
			} else {
				final Intent downloadIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DOWNLOAD",
						null,
						getApplicationContext(),
						AudioCacheService.class
				);
				downloadIntent.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", false); // just download, no autoplay
				startService(downloadIntent);
			}
		} else if (item.getItemId() == R.id.cancel_download) {
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFile());
			}
		} else if (item.getItemId() == R.id.delete) {
			if (audioCacheService != null) {
				audioCacheService.deleteFile(getCurrentFile());
			} else {
				final Intent deleteIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.DELETE",
						null,
						getApplicationContext(),
						AudioCacheService.class
				);
				deleteIntent.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
		} else if (item.getItemId() == R.id.stop) {
			if (isPlaylistActive()) {
				Intent stopIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.STOP",
						null,
						getApplicationContext(),
						AudioService.class
				);
				startService(stopIntent);
			}
		} else if (item.getItemId() == R.id.rewind) {
			if (isPlaylistActive()) {
				this.audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null) {
						audioCacheService.setPosition(audioItem.uri, 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
		} else if (item.getItemId() == R.id.goto_current_track) {
			// Jumps to the playlist's current index, or shows a toast when there is none or no
			// playlist.
			if (playlist != null) {
				int pos = playlist.getCurrentIndex();
				if (pos != -1) {
					loadTrack(pos);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

    @Override
    public void onPause() {
        super.onPause();
    }

	/**
	 * Runs each time the menu is shown. Goto appears when the service holds this playlist and a
	 * different, known index is current. Cancel here also covers queued downloads, and all
	 * download items are hidden while downloads are disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// goto current menu item visibility
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean currentPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
				int audioIndex = playlist.getCurrentIndex();
				boolean audioIndexMatches = (audioIndex == trackIndex);
				boolean shouldShowItem = currentPlaylistPlaying && audioIndex != -1 && !audioIndexMatches;
				gotoCurrentTrackItem.setVisible(shouldShowItem);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String file = getCurrentFile();

			AudioItem item = playlist.getItem(this.trackIndex);

			boolean remote = item != null && item.isShareableUri();
			boolean canDownload = remote && !audioCacheService.isCached(file);

			if (downloadItem != null) {
				downloadItem.setVisible( canDownload && canDownload(file) );
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible( canDownload && isQueuedOrDownloading(file) );
			}
			if (deleteItem != null) {
				deleteItem.setVisible( remote && audioCacheService.isCached(getCurrentFile()) );
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onCreate reads this index back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		outState.putInt("Track", trackIndex);
    }

    /**
     * Order matters: the playlist is fetched and a track loaded, the play mode is read, then both
     * services are bound and the receivers registered, and finally the seek bar is refreshed. The
     * connection callbacks refine the screen once each service arrives.
     */
    @Override
    public void onStart() {
    	super.onStart();

		if (playlist == null) {
			playlist = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			int trackIndex = -1;
			if (this.trackIndex != -1) {
				trackIndex = this.trackIndex;
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.loadPlayMode(this);

		// The audio service is only bound here; a START intent with player type 2 goes through
		// bindService, not startService.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.audio.action.START",
					null,
					getApplicationContext(),
					AudioService.class
			);
			startIntent.putExtra("com.ixlerel.dev483454.app692244.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache is started as well as bound, so it keeps running after onStop unbinds it until
		// it stops itself. If it is already bound, its cache files are switched again instead.
		if (!cacheBound && !cacheStarted) {
			cacheStarted = true;

			Intent startIntent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.START",
					null,
					getApplicationContext(),
					AudioCacheService.class
			);
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && audioCacheService != null) {
			audioCacheService.switchCache("audio_cache.dat");
			audioCacheService.preload("Podcast_1587552096_49567cceb0_cache.dat");
		}

		// Each receiver is registered only while its field is null. onStop nulls the fields, so
		// every start registers fresh ones through LocalBroadcastManager, which carries only
		// in-process broadcasts.
		IntentFilter audioFilter;
		if (audioReceiver == null) {
			audioFilter = new IntentFilter();
			audioFilter.addAction("com.ixlerel.dev483454.app692244.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.broadcast.ERROR");

			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, audioFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			audioFilter = new IntentFilter();
			audioFilter.addAction("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.DOWNLOADED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.PROGRESS");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.CANCELLED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.ERROR");

			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver(fileDownloaderReceiver, audioFilter);
			}
		}

		if (cacheReceiver == null) {
			audioFilter = new IntentFilter();
			audioFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.LOADED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DOWNLOADING");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DOWNLOADED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.STATUS_CHANGE");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DELETED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.CANCELLED");
			audioFilter.addAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ERROR");

			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, audioFilter);
			}
		}

		// Runs with whatever service is bound now; onServiceConnected calls it again once the
		// audio service arrives.
		updateSeekBar();
	}

    @Override
    public void onStop() {
        super.onStop();

		// Called before the cache reference is cleared below, so the save request still gets the
		// bound instance.
		AudioCacheService.requestSave(this, audioCacheService);

		// A binding whose connection has not arrived, or was lost, is released too.
    	if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
    		serviceBound = false;
			serviceBinding = false;
			audioService = null;
    	}

		// cacheStarted is checked as well, so a cache binding that never connected is still
		// released.
		if (cacheBound || cacheStarted) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
			audioCacheService = null;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Dropping the cached views makes the next start look them up again. It also ends
		// progressUpdater at its next run. The blink starts again with the controls on the next
		// start.
		statusView = null;
		seekBar = null;
		blinkTimer.stop();
    }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1587552096_49567cceb0_activity_title);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * A swatch of -1 means none is available, so the backgrounds are left unchanged. The title
	 * colour is applied either way; -1 falls back to the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int titleColor) {

		if (swatchColor != -1) {
			toolbarColor = swatchColor;

			LinearLayout llControls = findViewById(R.id.music_controls);
			if (llControls != null) {
				llControls.setBackgroundColor(toolbarColor);
			}

			LinearLayout llHeader = findViewById(R.id.episode_header);
			if (llHeader != null) {
				llHeader.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarColor(titleColor);
	}

	/**
	 * The same array that onCreate searches to find parentIndex.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
