package com.ixlerel.dev483454.app692244;

import android.content.SharedPreferences;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

/**
 * Preference screen that keeps each list preference's summary in step with its stored value while
 * the fragment is resumed.
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference playModePreference;

    // Inflates the preference screen, binds it and looks up the play mode list.
    @Override
    public final void a() {
        // a_4 is the PreferenceManager; it is still null if this runs before super.onCreate.
        if (a_4 == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        PreferenceScreen screen = a_4.a(d_3, b());
        PreferenceManager preferenceManager = this.a_4;
        final boolean screenChanged;
        // A different screen replaces the current one, and the previous screen has l() called on
        // it first.
        if (screen != preferenceManager.c) {
            if (preferenceManager.c != null) {
                preferenceManager.c.l();
            }
            preferenceManager.c = screen;
            screenChanged = true;
        } else {
            screenChanged = false;
        }
        if (screenChanged && screen != null) {
            b = true;
            // Message 1 is posted only if none is pending, so repeated binds collapse into one
            // message.
            if (c && !e.hasMessages(1)) {
                e.obtainMessage(1).sendToTarget();
            }
        }
        playModePreference = (ListPreference) b().c("DEFAULT_PLAY_MODE");
    }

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
        // Needs a() to have found "DEFAULT_PLAY_MODE"; if it did not, the field is null and this
        // throws.
        playModePreference.a(playModePreference.f().toString());
        // The listener is registered here and removed in onPause, so changes made while paused are
        // only caught up by the refresh above.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null) {
            sp.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = a(key);
        // Keys with no preference, or with a non-list preference, are ignored.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.a(listPref.f());
        }
    }

}
