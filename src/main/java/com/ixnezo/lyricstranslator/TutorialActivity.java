/*
 * Shows an animated tutorial screen whose OK button opens PickSongsTabsActivity, and runs init on
 * creation to set up shared preferences and app-wide state. init stores a default source language
 * once, sets MyApplication.offlineTranslatedWordsForDemo from a stored PRO expiry time, loads the
 * preset songs and may show the Appjolt EULA. If inflating the layout runs out of memory, init
 * still runs and the user goes straight to the song picker. onResume and onPause keep
 * NowPlaying.isLyTransInUse true only while this screen is in the foreground.
 */
package com.ixnezo.lyricstranslator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.appjolt.sdk.Appjolt;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import java.util.Date;

public class TutorialActivity extends Activity {

    private ImageView mAnimLogo;
    private AnimationDrawable mAnimation;
    private ImageButton okButton;
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.tutorial_activity);
        } catch (OutOfMemoryError e){
            // layout could not be inflated: skip the tutorial
            e.printStackTrace();
            // init runs here too, so preferences, the demo counter and preset songs are ready even
            // when the tutorial itself is skipped.
            init();
            Intent i = new Intent(getApplicationContext(), PickSongsTabsActivity.class);
            startActivity(i);
            // Returning here matters: the view lookups below would find nothing without an
            // inflated layout.
            return;
        }

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_anim);

        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button animation starts and the next activity is launched at once; this
                // activity is not finished, so it stays on the back stack.
                okButton.startAnimation(animation);
                Intent i = new Intent(getApplicationContext(), PickSongsTabsActivity.class);
                startActivity(i);
            }
        });


        // anim resources
        mAnimLogo = findViewById(R.id.tutorial_image);
        // The cast needs the tutorial_image drawable in the layout to be an AnimationDrawable, or
        // it throws ClassCastException.
        mAnimation = (AnimationDrawable) mAnimLogo.getDrawable();
        // Starting the frame animation is posted so it runs after the view is attached to the
        // window rather than during onCreate.
        mAnimLogo.post(new Runnable() {
            public void run() {
                mAnimation.start();
            }
        });

        init();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume and cleared in onPause, so the flag tracks whether this screen is
        // visible.
        NowPlaying.isLyTransInUse = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        NowPlaying.isLyTransInUse = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back closes the tutorial without opening the song picker.
        finish();
    }

    private void init() {
        // Load default languages
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String languageFromDefault = "en";
        // The comparison is between two fixed, different strings, so it is never equal and the
        // default stored is "es".
        if (!"all".equals("es")) {
            languageFromDefault = "es";
        }
        // The default is stored only once, so a language the user picked later stays.
        if (!prefs.contains("language_from")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("language_from", languageFromDefault);
            editor.commit();
        }

	/*
     * Check the PRO expiration date: if it is past the limit,
	 * resets the demo limited words
	 */
        Date currentDate = new Date();
        // With no stored value the default 0 gives a date at the epoch, which the current date is
        // after, so the counter is set to 0.
        long millisUnlimitedDate = prefs.getLong("date_unlimited_pro", 0);

        Date unlimitedDateLimit = new Date(millisUnlimitedDate);
        // check if date limit is over
        if (currentDate.after(unlimitedDateLimit)) {
            // reset counter of translated words
            MyApplication.offlineTranslatedWordsForDemo = 0;
        }
        else {
            MyApplication.offlineTranslatedWordsForDemo = 100;
        }
        MyApplication.loadPresetSongs(getApplicationContext());

        // The EULA dialog is shown only when Appjolt reports the app was installed from Google
        // Play.
        if(Appjolt.isGooglePlayInstall(this)) {
            Appjolt.showEULA(this);
        }

    }

}
