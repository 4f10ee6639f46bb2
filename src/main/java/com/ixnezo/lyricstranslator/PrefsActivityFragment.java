/*
 * Loads the preference screen from R.xml.prefs, because proVersion is a local false; the prefs_pro
 * branch runs only if that value is changed.
 */
package com.ixnezo.lyricstranslator;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PrefsActivityFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Boolean proVersion = false;
        if (proVersion)
            addPreferencesFromResource(R.xml.prefs_pro);
        else
            addPreferencesFromResource(R.xml.prefs);

    }
}
