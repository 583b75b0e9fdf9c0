/*
 * Hosts the podcast settings screen. onCreate places a PodcastPreferencesFragment in the content
 * container and installs the toolbar as the action bar with an up arrow and title. The up arrow
 * finishes the activity. The static loadPlayMode reads the stored default play mode without
 * needing this screen open, and onStop notifies AdHelper.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * The value is stored as an enum constant name under "DEFAULT_PLAY_MODE", and a missing key
     * gives STREAM. valueOf throws IllegalArgumentException for a stored name that matches no
     * StreamSource constant.
     */
    public static StreamSource loadPlayMode(Context ctx) {
        StreamSource playMode, defPlayMode = StreamSource.STREAM;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (sp != null) {
            String name = sp.getString("DEFAULT_PLAY_MODE", StreamSource.STREAM.name());
            playMode = StreamSource.valueOf(name);
        } else {
            playMode = defPlayMode;
        }
        return playMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_preferences_layout);

        // replace swaps out whatever fragment the container holds, so the container shows only one
        // preferences fragment.
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.podcast_pref_content, new PodcastPreferencesFragment()).commit();

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.options_menu_preferences);
        }
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up returns by finishing this activity rather than starting a parent; the event is
            // still passed to super.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ad handling is told of the stop after the framework's own onStop has run.
        AdHelper.onActivityStop(this);
    }
}
