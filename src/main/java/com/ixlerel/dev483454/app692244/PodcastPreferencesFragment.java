/*
 * Shows the podcast preference screen and keeps list preferences' summaries showing the chosen
 * entry. The play mode summary is set on every resume, and from resume to pause the fragment
 * listens on the default shared preferences so that a changed list preference gets its summary
 * refreshed.
 */
package com.ixlerel.dev483454.app692244;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

public class PodcastPreferencesFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Found once in onCreatePreferences and read in onResume to fill its summary.
     */
    private ListPreference playModePreference;

    // Inflates the preference screen, binds it and looks up the play mode list.
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.podcast_preferences);
        playModePreference = (ListPreference) findPreference("DEFAULT_PLAY_MODE");
    }

    /**
     * Unregisters the listener that onResume registered, so no change callbacks arrive while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null) {
            sp.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs onCreatePreferences to have found "DEFAULT_PLAY_MODE"; if it did not, the field is null and this
        // throws.
        playModePreference.setSummary(playModePreference.getEntry().toString());
        // Registers only after the summary is set, pairing with the unregister in onPause.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null) {
            sp.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference gives null for a key not on this screen; instanceof is then false, so
        // such keys and any preference that is not a list are ignored.
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }
    }

}
