/*
 * Binds each track of the shown Playlist to a row and marks the current track in bold. Each row
 * shows a status from the cache manager, which the player's state overrides for the current track.
 * The playlist and cache manager can be swapped later, and either may be null: with no playlist
 * there are no rows, and with no manager there is no cache status. Row holders forward taps and
 * context menu requests to the two listeners by adapter position.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * The podcast's episode rows: title, publication date, duration and the cache or playback state
 * the cache manager holds for the episode's URL. A tap and a long-press go to the listeners.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    /** Told when a row is tapped. */
    public interface PlaylistItemListener extends ListActionListener.EpisodeClickListener {
    }

    /** Builds a row's context menu, whose actions change the episode's playback or cache state. */
    public interface PlaylistChangeListener extends ListActionListener.ContextMenuListener {
    }

    private final Context context;
    private final PlaylistItemListener clickListener;
    private final PlaylistChangeListener menuListener;
    private Playlist playlist;
    private AudioCacheManager cacheManager;

    public PlaylistAdapter(Context context, PlaylistItemListener clickListener,
                           PlaylistChangeListener menuListener, Playlist playlist,
                           AudioCacheManager cacheManager) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.cacheManager = cacheManager;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Every row is rebound, since nothing here compares the old list with the new one.
        notifyDataSetChanged();
    }

    public void setCacheManager(AudioCacheManager cacheManager) {
        this.cacheManager = cacheManager;
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        // A null playlist means zero rows, so onBindViewHolder never runs while the playlist is
        // null.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.podcast_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = getItem(position);
        if (item == null) {
            return;
        }
        holder.title.setText(item.title);
        // Holders are reused, so every row sets its weight explicitly: bold for the current track,
        // normal otherwise.
        holder.title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        Date date = DateParser.parse(item.pubDate);
        // When DateParser gives no date, the raw pubDate text is shown as is.
        holder.date.setText(date != null ? DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH) : item.pubDate);
        // A duration of 0 means unknown, for example from an unreadable itunes:duration, and shows
        // nothing.
        holder.duration.setText(item.duration > 0 ? TimeFormatter.formatSeconds(item.duration) : "");
        // Without a cache manager, the row starts with no status.
        CacheItem.CacheStatus status = cacheManager != null ? cacheManager.getStatus(item.uri) : null;
        // The episode the player is on shows the player's state.
        if (playlist.isCurrentIndex(position) && playlist.playerState == AudioService.PlaybackState.Playing) {
            status = CacheItem.CacheStatus.PLAYING;
        } else if (playlist.isCurrentIndex(position) && playlist.playerState == AudioService.PlaybackState.Paused) {
            status = CacheItem.CacheStatus.PAUSED;
        }
        // NONE and null both set empty text, which clears any status left from a reused row.
        holder.status.setText(status != null && status != CacheItem.CacheStatus.NONE ? status.getLabel(context) : "");
    }

    final class RowHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView date;
        final TextView duration;
        final TextView status;

        RowHolder(View row) {
            super(row);
            title = row.findViewById(R.id.title_text);
            date = row.findViewById(R.id.date_text);
            duration = row.findViewById(R.id.time_total);
            status = row.findViewById(R.id.status_text);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and the listener receives that value as is.
            clickListener.onItemClicked(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The same position rule as onClick applies; the listener fills the menu for that
            // episode.
            menuListener.onCreateItemContextMenu(menu, getAdapterPosition());
        }
    }
}
