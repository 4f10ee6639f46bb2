/*
 * Robolectric tests that start the app the way the launcher does and follow the screens it opens.
 * The first test checks what TutorialActivity's start sets up (the source language, the demo
 * counter, the preset songs and the absence of a EULA) and that its OK button leads to the tabbed
 * song picker with its banner. The second checks that a store install shows the EULA. The third
 * goes from the display's settings menu into the preferences and the share screen, then back to
 * the display to see the black background.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.other.ShareApp;
import com.ixnezo.lyricstranslator.picksongs.PickSongsPresetFragTab;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the package's launch intent as the launcher would, checks that it targets
     * TutorialActivity, and runs that activity through create, start and resume so all its
     * start-up work is done.
     */
    private TutorialActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TutorialActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(TutorialActivity.class, launch).setup().get();
    }

    @Test
    public void launcherInitsThenOkOpensSongPickerWithTabsAndBanner() {
        // Made nonzero before the launch so that the reset to 0 on start can be seen.
        MyApplication.offlineTranslatedWordsForDemo = 2;
        TutorialActivity tutorial = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // On a first start the source language is stored as es.
        assertEquals("es", prefs.getString("language_from", null));
        // a language picked later in the display outlives the next start
        prefs.edit().putString("language_from", "en").commit();
        // A second start must leave the stored value in place.
        launch();
        assertEquals("en", prefs.getString("language_from", null));
        // no PRO date stored: the demo counter starts again
        assertEquals(0, MyApplication.offlineTranslatedWordsForDemo);
        assertFalse(MyApplication.presetSongs.isEmpty());
        // No installer package is recorded in this test, so no EULA dialog may appear.
        assertNull("EULA only for Play installs", ShadowAlertDialog.getLatestAlertDialog());

        tutorial.findViewById(R.id.okButton).performClick();
        PickSongsTabsActivity picker = TestSupport.follow(tutorial, PickSongsTabsActivity.class);
        ActionBar bar = picker.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Preset songs", bar.getTabAt(0).getText());
        assertEquals("Local music", bar.getTabAt(1).getText());
        // The preset tab is selected on creation, so its fragment is the one inside tabContainer.
        assertTrue(picker.getFragmentManager().findFragmentById(R.id.tabContainer) instanceof PickSongsPresetFragTab);

        FrameLayout wrapper = picker.findViewById(R.id.adViewWrapper);
        // The wrapper holds exactly one child, the banner's AdView, and it uses the pick-songs ad
        // unit id.
        assertEquals(1, wrapper.getChildCount());
        assertEquals(picker.getString(R.string.adUnitId_pick_songs), ((AdView) wrapper.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void playInstallShowsEula() {
        // Recording the store's package as the installer makes the launch count as a store
        // install, which brings up the EULA.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        launch();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsFromDisplayMenuSetBlackBackgroundAndShareApp() {
        SongData songData = new SongData();
        songData.setTitle("Greensleeves");
        songData.setLyrics("Alas my love you do me wrong");
        ActivityController<LyricsDisplayActivity> controller = Robolectric.buildActivity(LyricsDisplayActivity.class,
                new Intent(app, LyricsDisplayActivity.class).putExtra("songData", songData)).setup();
        LyricsDisplayActivity display = controller.get();
        // Before the setting is on, the root's background is not a plain colour.
        assertFalse(display.findViewById(R.id.root_id).getBackground() instanceof ColorDrawable);

        shadowOf(display).clickMenuItem(R.id.action_settings);
        PrefsActivity settings = TestSupport.follow(display, PrefsActivity.class);
        ListView list = settings.findViewById(android.R.id.list);
        // Rows are clicked through performItemClick with views built by the adapter, as a tap
        // would do; row 0 turns black_background on.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // Black background
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("black_background", false));

        // Row 1 starts ShareApp, which in turn starts a chooser.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // Share this app
        ShareApp share = TestSupport.follow(settings, ShareApp.class);
        // The chooser wraps a send intent, and its text is checked for the store's domain.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        // Pausing and resuming makes the display read the preference again, which now paints the
        // root black.
        controller.pause().resume();
        assertEquals(Color.BLACK, ((ColorDrawable) display.findViewById(R.id.root_id).getBackground()).getColor());
    }
}
