/*
 * Builds the launcher list from two parallel string arrays: the title at each index pairs with the
 * class name at the same index. The package name is prefixed to that class name to open the
 * screen. Rows are start_row views in a one-column grid, and each tap starts the activity for that
 * row's position.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The launcher: lists the app's screens (R.array.activity_000_titles) and opens the one tapped. */
public class StartActivity extends AndromoActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.start_main);
        final String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        // classes must hold an entry for every index of titles, because row count follows titles
        // and a tap reads classes at that index.
        final String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
                // The root of start_row must be a TextView for the cast in onBindViewHolder.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.start_row, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(titles[position]);
                // Each bind replaces the listener, so a recycled row no longer opens the screen it
                // showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not captured at bind time, so
                        // it matches the row as it now stands. Only class names inside this
                        // package can be reached, since the package name is always prefixed.
                        startActivity(new Intent().setClassName(StartActivity.this,
                                getPackageName() + "." + classes[holder.getAdapterPosition()]));
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The row count comes from titles alone.
                return titles.length;
            }
        });
    }
}
