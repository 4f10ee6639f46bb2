/*
 * Gives the settings screen no layout of its own: it replaces the window's whole content view with
 * a PrefsActivityFragment.
 */
package com.ixnezo.lyricstranslator;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen: shows PrefsActivityFragment in the whole window.
 */
public class PrefsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PrefsActivityFragment())
                .commit();
    }
}
