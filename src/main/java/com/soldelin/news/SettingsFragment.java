/*
 * Loads the preference screen from R.xml.prefs when the fragment is created.
 */
package com.soldelin.news;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * PrefsActivity's preferences from API 11 on.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}
