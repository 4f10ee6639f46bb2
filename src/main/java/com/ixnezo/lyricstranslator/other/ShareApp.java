/*
 * Activity that, when created, opens the system share chooser with a short plain-text message
 * naming the app and linking to its store listing.
 */
package com.ixnezo.lyricstranslator.other;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.lyricstranslator.PrefsActivity;

public class ShareApp extends PrefsActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareMessage = "Lyrics Translator\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.ixnezo.lyricstranslator.learnSpanish\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // createChooser makes the system show the picker every time, instead of sending
            // straight to a default sharing app.
            startActivity(Intent.createChooser(shareIntent, "Share via"));

        super.onCreate(savedInstanceState);
    };

}
