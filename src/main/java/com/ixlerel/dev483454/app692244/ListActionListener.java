/*
 * RecyclerView adapter over a Playlist that may be null. Each row is inflated once with listeners
 * that look up the row's current position when fired, and binding fills in the text and weight
 * from the item at that position. setPlaylist swaps the data and redraws every row.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each with title and description; the current track is bold.
 * A tap goes to the click listener, a long press opens the row's context menu.
 */
public class ListActionListener extends RecyclerView.Adapter<ListActionListener.RowHolder> {

    public interface EpisodeClickListener {
        void onItemClicked(int itemIndex);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int itemIndex);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
        }
    }

    private final LayoutInflater inflater;
    private final EpisodeClickListener clickListener;
    private final ContextMenuListener menuListener;
    /**
     * May be null, in which case getItem gives null and getItemCount gives 0.
     */
    private Playlist playlist;

    public ListActionListener(Context context, EpisodeClickListener clickListener, ContextMenuListener menuListener, Playlist playlist) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Rebinds all rows, since no finer description of the change is available.
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        final RowHolder holder = new RowHolder(inflater.inflate(R.layout.audio_list_row, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at creation, so a
                // recycled holder reports its current row. It is NO_POSITION (-1) while an update
                // is still pending.
                clickListener.onItemClicked(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Uses the same position lookup as the tap, so the menu is built for the row that
                // was long-pressed.
                menuListener.onCreateItemContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // playlist is not null here, because getItemCount returns 0 without one and no row is then
        // bound.
        AudioItem item = playlist.getItem(position);
        // Falls back to the URI when the title is null or empty.
        holder.title.setText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
        // The weight is set on every bind, so a recycled row never keeps the bold of the row it
        // showed before.
        holder.title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item.description);
        // GONE rather than INVISIBLE, so an empty description takes up no space in the row.
        holder.description.setVisibility(item.description != null && item.description.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
