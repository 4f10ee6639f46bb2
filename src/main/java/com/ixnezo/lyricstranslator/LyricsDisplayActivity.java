/*
 * Shows one song's lyrics with every word made tappable, and translates a tapped word or a
 * selection either online or through an installed offline dictionary. onCreate builds the views
 * and buttons, normalises the lyrics from the "songData" extra and wraps each word in a clickable
 * span. onCreateOptionsMenu reads the "onlineTranslation" preference, sets the radio group and
 * menu items to match, and installs the touch listener for that mode. Online requests run on a
 * worker thread and post their result to a UI-thread Handler, which shows it in a CustomDialog.
 * When internal player mode is on, the activity binds MusicService in onStart and polls its
 * position into the seek bar. Demo limits, the translated-words history and player flags live in
 * static MyApplication fields shared with other screens.
 */
package com.ixnezo.lyricstranslator;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnezo.lyricstranslator.ads.AdsEnum;
import com.ixnezo.lyricstranslator.ads.AdsManager;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Mp3TagManager;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.offLineDictionary.DictionaryActivity;
import com.ixnezo.lyricstranslator.offLineDictionary.DictionaryInfo;
import com.ixnezo.lyricstranslator.offLineDictionary.DictionaryManagerActivity;
import com.ixnezo.lyricstranslator.onLineTranslation.CustomDialog;
import com.ixnezo.lyricstranslator.onLineTranslation.Languages;
import com.ixnezo.lyricstranslator.onLineTranslation.OnLineTranslator;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class LyricsDisplayActivity extends Activity {
    /**
     * getOnlineTranslation compares the translator's result with this String by identity (==), so
     * only this exact object triggers the one-hour unlimited offline grant.
     */
    public static String onlineTranslationError = "Sorry. There are problems with the Service.\n You have *1 HOUR* Offline Pro translation unlimited";

    /**
     * Holds the lyrics as a Spannable in which each word carries a clickable span. The touch
     * listeners switch its movement method between link clicking and arrow-key selection.
     */
    protected TextView lyricsBox;
    protected View root;
    /**
     * Read from the "songData" intent extra. It is passed back to LyricsSongListActivity when the
     * user leaves without saving or chooses to search again.
     */
    protected SongData songData;
    /**
     * When true, the translate-all button and the source-language spinner are shown, and it
     * selects which target-language list the spinner offers.
     */
    protected Boolean isLyricsTrans = false;
    /**
     * Assigned false in onCreate. Every PRO-only path in this class checks it: editing, the full
     * word history, unlimited offline taps and the connection dialog.
     */
    protected Boolean isPRO;
    ActionMode mMode;
    private ImageButton saveEditBtm, wordsListBtm, translateAllBtm, musicPlayerBtm, zoomIn, zoomOut, pausePlayBtm, nextSong, previousSong;
    /**
     * Written by the background save thread and read on the UI thread. When true and a file path
     * exists, the save button opens the editor instead of writing again, and back just finishes.
     */
    private Boolean lyricsAlreadySaved = false;
    private Animation animation, animationZoom;
    /**
     * A null mp3Path means there is no local file to tag, so saving reports code 3. lyricsText is
     * the normalised lyrics that the spans, sharing and translate-all all read.
     */
    private String mp3Path, lyricsText;
    /**
     * Stays null until onCreateOptionsMenu runs. The radio listener checks it because the menu
     * items it toggles do not exist before then.
     */
    private Menu menuBar;
    private TextView fillingBannerPro, unlimitedOffline;
    private ProgressDialog progress;
    private int noSelectionToastCounter;
    private RadioGroup radioOnOffLine;
    /** * The milliseconds between each seek bar update */
    private static final int UPDATE_FREQUENCY = 1000;
    ActionMode.Callback mCallback;
    /**
     * Filled in onCreateOptionsMenu. Online mode shows both language spinners and hides the
     * dictionary manager, and offline mode does the reverse.
     */
    MenuItem spinnerFrom = null;
    MenuItem spinnerTo = null;
    MenuItem dictMng = null;
    /**
     * Its maximum is set to the track duration when the service connects, and updatePosition
     * refreshes its progress once per second.
     */
    private SeekBar seekbar = null;
    /**
     * Null until onServiceConnected, and it stays null outside internal player mode, so every
     * caller checks it first.
     */
    private MusicService musicSrv;
    /**
     * Set on the first onStart. Because it stays non-null, the service is bound and started at
     * most once for each activity instance.
     */
    private Intent playIntent;
    /**
     * Set on connect and cleared after unbinding in onPause, so unbindService is only called while
     * a binding exists.
     */
    private Boolean serviceBounded = false;
    /**
     * Main-thread handler that re-posts updatePositionRunnable to make the seek bar polling loop.
     */
    private final Handler handler = new Handler();
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(getLayoutResourceId());

        root = findViewById(R.id.root_id);
        noSelectionToastCounter = 0;
        animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.buttons_anim);
        animationZoom = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.buttons_anim_zoom);
        zoomIn = findViewById(R.id.zoom_in);
        zoomOut = findViewById(R.id.zoom_out);
        saveEditBtm = findViewById(R.id.save);
        pausePlayBtm = findViewById(R.id.pauseplay);
        nextSong = findViewById(R.id.next_song);
        previousSong = findViewById(R.id.prev_song);
        translateAllBtm = findViewById(R.id.trans_all);
        wordsListBtm = findViewById(R.id.wordslist);
        fillingBannerPro = findViewById(R.id.fill_banner_pro);
        musicPlayerBtm = findViewById(R.id.musicplayer);
        unlimitedOffline = findViewById(R.id.unlimitedOffline);

        // Either flag hides the three transport buttons. Internal player mode overrides both,
        // because those buttons drive MusicService.
        if (MyApplication.hidePlayerControls && !MyApplication.internalPlayerMode) {
            pausePlayBtm.setVisibility(View.GONE);
            nextSong.setVisibility(View.GONE);
            previousSong.setVisibility(View.GONE);
        }
        if (MyApplication.hidePlayerControlsBecauseSpotify && !MyApplication.internalPlayerMode) {
            pausePlayBtm.setVisibility(View.GONE);
            nextSong.setVisibility(View.GONE);
            previousSong.setVisibility(View.GONE);
        }

        lyricsBox = findViewById(R.id.lyricsBox);

        lyricsBox.setTextColor(Color.WHITE);
        lyricsBox.setLinkTextColor(Color.WHITE);
        // A transparent highlight means a tapped word leaves no coloured background. Selection
        // mode sets LTGRAY, and the action items set it back to transparent.
        lyricsBox.setHighlightColor(Color.TRANSPARENT);
        // getTextSize returns pixels, so the new size is given in COMPLEX_UNIT_PX to avoid density
        // scaling. For example, 40px becomes 42px, the same step the zoom buttons use.
        lyricsBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lyricsBox.getTextSize() + 2);

        isPRO = false;

        if ("Lyrics Translator".equals("LyTrans Spanish")
                || "Lyrics Translator PRO".equals("LyTrans Spanish")) {
            isLyricsTrans = true;
        }

        if (isPRO) {
        } else {
            // Demo counter: any value below 3 is reset to 0 on each new song screen. A value of
            // 100 or more marks the one-hour unlimited grant from offlineTranslatedWordsForDemo(),
            // which the unlimitedOffline label announces.
            if (MyApplication.offlineTranslatedWordsForDemo < 3) {
                MyApplication.offlineTranslatedWordsForDemo = 0;
            }
            if (MyApplication.offlineTranslatedWordsForDemo >= 100) {
                unlimitedOffline.setVisibility(View.VISIBLE);
            } else {
                unlimitedOffline.setVisibility(View.GONE);
            }
        }

        // ActionBar------------------------------------------------------
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#33000000")));
        // Hides the home icon and the title so that only the menu items appear over the overlay
        // action bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(null);
        // ---------------------------------------------------------------

        // Background-----------------------------------------------------
        SharedPreferences settingsBack = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The same preference is read again in onResume, so changing it in settings takes effect
        // when the user returns.
        Boolean blackBackground = settingsBack.getBoolean("black_background",
                false);
        if (blackBackground) {
            root.setBackgroundColor(Color.BLACK);
        } else {
            root.setBackgroundResource(R.drawable.background_display);
        }
        // ---------------------------------------------------------------

        radioOnOffLine = findViewById(R.id.radioOnOffLine);
        radioOnOffLine
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final RadioGroup group,
                                                 final int checkedId) {
                        // Skips changes made before the menu exists, because spinnerFrom,
                        // spinnerTo and dictMng are still null at that point.
                        if (menuBar != null) {
                            SharedPreferences onlineT = PreferenceManager
                                    .getDefaultSharedPreferences(getBaseContext());
                            final SharedPreferences.Editor editor = onlineT
                                    .edit();
                            // The preference is saved before the listener is swapped. Word spans
                            // and the history list read "onlineTranslation" when tapped, not the
                            // radio state.
                            if (radioOnOffLine.getCheckedRadioButtonId() == R.id.radioOnline) {
                                editor.putBoolean("onlineTranslation", true);
                                editor.commit();
                                onlineTranslation();
                                spinnerFrom.setVisible(true);
                                spinnerTo.setVisible(true);
                                dictMng.setVisible(false);
                            } else {
                                editor.putBoolean("onlineTranslation", false);
                                editor.commit();
                                offlineTranslation();
                                spinnerFrom.setVisible(false);
                                spinnerTo.setVisible(false);
                                dictMng.setVisible(true);
                            }
                            // Runs after either branch, so the source spinner stays hidden
                            // whenever isLyricsTrans is false, even in online mode.
                            if (!isLyricsTrans)
                                spinnerFrom.setVisible(false);
                        }
                    }
                });

        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn.startAnimation(animationZoom);
                // Each tap adds 2px to the current pixel size. For example, 42px becomes 44px.
                lyricsBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        lyricsBox.getTextSize() + 2);
            }
        });

        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOut.startAnimation(animationZoom);
                lyricsBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        lyricsBox.getTextSize() - 2);
            }

        });

        wordsListBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                wordsListPopUp();
            }
        });

        translateAllBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passing false takes the translate branch of shareOrTransAll rather than the
                // share branch.
                shareOrTransAll(false);
            }

        });

        if (isLyricsTrans) {
            translateAllBtm.setVisibility(View.VISIBLE);
        } else {
            translateAllBtm.setVisibility(View.INVISIBLE);
        }

        fillingBannerPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPRO) {
                    showProVersionDetails();
                    registraEvento("advise for PRO","fillingBannerPro","click su fillingBannerPro");
                }
            }
        });

        saveEditBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveEditBtm.startAnimation(animation);

                // Cancelable with back but not by an outside touch. It stays up until the handler
                // receives a result code from the save thread.
                progress = ProgressDialog.show(LyricsDisplayActivity.this, "",
                        "Loading");
                progress.setCancelable(true);
                progress.setCanceledOnTouchOutside(false);
                // Created on the UI thread, so handleMessage may touch views. msg.what is the
                // result code: 0 for an error, 1 for saved, 2 for already saved (open the editor),
                // 3 for no file and 4 for not an MP3. Nothing is shown once the activity is
                // finishing.
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (!isFinishing()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                    LyricsDisplayActivity.this);

                            switch (msg.what) {
                                case 0:
                                    progress.dismiss();
                                    alert.setMessage("A general error has occurred");
                                    alert.setPositiveButton("OK", null);
                                    alert.show();
                                    break;
                                case 1:
                                    progress.dismiss();
                                    // After the first successful save the button shows the edit
                                    // icon, and the next tap yields code 2.
                                    saveEditBtm.setImageResource(R.drawable.edit);
                                    alert.setTitle(R.string.lyrics_saved);
                                    alert.setMessage(R.string.lyrics_stored);
                                    alert.setPositiveButton("OK", null);
                                    alert.show();
                                    break;
                                case 2:
                                    progress.dismiss();
                                    editLyrics();
                                    break;

                                case 3:
                                    progress.dismiss();
                                    alert.setTitle("No Song");
                                    alert.setMessage(R.string.no_song_playing_can_t_save_lyrics);
                                    alert.setPositiveButton("OK", null);
                                    alert.show();
                                    break;

                                case 4:
                                    progress.dismiss();
                                    alert.setMessage("Your file is not MP3");
                                    alert.setPositiveButton("OK", null);
                                    alert.show();
                                    break;
                                default:
                                    progress.dismiss();

                            }
                        }
                    }
                };

                // Writing the tag runs off the UI thread. The result reaches the UI only through
                // mHandler.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // If the save throws, the general error is posted and the lyrics count as
                        // unsaved.
                        try {
                            int alertCode;
                            // Already saved with a file present gives code 2, which opens the
                            // editor rather than writing the tag again.
                            if (lyricsAlreadySaved && mp3Path != null) {
                                alertCode = 2;
                            } else {
                                if (mp3Path != null) {
                                    // The flag is set before the write and cleared again if
                                    // saveLyricsTag returns 4 or throws.
                                    lyricsAlreadySaved = true;
                                    alertCode = Mp3TagManager.saveLyricsTag(
                                            mp3Path, lyricsText);

                                    if (alertCode == 4) {
                                        lyricsAlreadySaved = false;
                                    }
                                } else {
                                    alertCode = 3;
                                }
                            }
                            // Message.obtain targets mHandler, so the code is handled on the UI
                            // thread. The empty obj is ignored there.
                            Message mess = Message.obtain(mHandler, alertCode,
                                    "");
                            mHandler.sendMessage(mess);
                        } catch (Exception e) {
                            lyricsAlreadySaved = false;
                            mHandler.sendMessage(Message.obtain(mHandler, 0, ""));
                        }

                    }
                });
                thread.start();
            }
        });

        pausePlayBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pausePlayBtm.startAnimation(animation);
                // Only acts in internal player mode with a connected service. A playing track is
                // paused and the icon changes to show play.
                if (MyApplication.internalPlayerMode && musicSrv != null) {
                    if (musicSrv.isPng()) {
                        musicSrv.pausePlayer();
                        pausePlayBtm.setImageResource(R.drawable.pauseplay);
                    } else if (MyApplication.songList != null && !MyApplication.songList.isEmpty()) {
                        musicSrv.go();
                        pausePlayBtm.setImageResource(R.drawable.pause);
                    } else {
                        Intent intent = new Intent(LyricsDisplayActivity.this,
                                PickSongsTabsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                nextSong.startAnimation(animation);
                // Changing song restarts the per-song demo allowance before the next track starts.
                resetDemoProVersionLimitation();
                if (MyApplication.internalPlayerMode && musicSrv != null) {
                    musicSrv.playNext();
                }
            }
        });
        previousSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                previousSong.startAnimation(animation);
                if (MyApplication.internalPlayerMode && musicSrv != null) {
                    musicSrv.playPrev();
                }
            }
        });
        musicPlayerBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                musicPlayerBtm.startAnimation(animation);
                resetDemoProVersionLimitation();
                // Internal playback is paused before the picker opens, and the picker is opened
                // even when no service is bound.
                if (MyApplication.internalPlayerMode && musicSrv != null
                        && musicSrv.isPng()) {
                    musicSrv.pausePlayer();
                }
                Intent intent = new Intent(LyricsDisplayActivity.this,
                        PickSongsTabsActivity.class);
                startActivity(intent);
            }
        });

        // Installs the online touch listener by default. onCreateOptionsMenu replaces it according
        // to the saved mode.
        onlineTranslation();

        // The "songData" extra is required, because the getters on the next lines dereference it
        // directly.
        songData = (SongData) getIntent().getSerializableExtra("songData");

        mp3Path = songData.getMp3Path();

        lyricsAlreadySaved = songData.isLyricsAlreadySaved();

        // isLyricsAlreadySaved may return a null Boolean, so it is checked before unboxing.
        if (lyricsAlreadySaved != null && lyricsAlreadySaved) {
            saveEditBtm.setImageResource(R.drawable.edit);
        }

        lyricsText = songData.getLyrics();

        // Each replaceAll makes one non-overlapping pass. For example, "a\n\n\nb" becomes
        // "a\n\nb": the first pair is collapsed and one blank line remains. The last two
        // replacements remove blank lines holding a space and leading spaces after a break.
        if (!(lyricsText == null || lyricsText.isEmpty())) {
            // Removing empty lines
            lyricsText = lyricsText.replaceAll("\n\n", "\n")
                    .replaceAll("\n \n", "\n").replaceAll("\n ", "\n");
        } else {
            lyricsText = "The service got an empty lyrics";
        }

        // Create spannable clickable object:
        lyricsText = lyricsText + "\n";

        // Sets the text and attaches one clickable span per word.
        initLyricsBox(lyricsText);

        lyricsBox.scrollTo(0, 0);

        clearNotification();
        if (isPRO) {
            fillingBannerPro.setVisibility(View.GONE);
        } else {
            // The ad placement depends on isStreaming(), which subclasses can override.
            AdsManager adsManager = new AdsManager(this);
            adsManager.definisciCustomAd(isStreaming() ? AdsEnum.DISPLAY_STREAMING : AdsEnum.DISPLAY_LOCAL);
        }

        seekbar = findViewById(R.id.seekbar);

        // The seek bar only drives MusicService, so it is hidden when an external player is in
        // use.
        if (MyApplication.internalPlayerMode) {
            seekbar.setOnSeekBarChangeListener(seekBarChanged);
        } else {
            seekbar.setVisibility(View.GONE);
        }
        registraEvento("utilizzo","Local","local");

    }

    /**
     * Hook for subclasses that need a different layout. The views looked up in onCreate must exist
     * in it.
     */
    protected int getLayoutResourceId() {
        return R.layout.lyrics_display_activity;
    }

    /**
     * Returns false here. The value picks the ad type and is passed to DictionaryActivity as the
     * "isStreaming" extra.
     */
    protected Boolean isStreaming() {
        return false;
    }


    /**
     * Shows the pause icon while the service is playing and the play icon otherwise, including
     * when there is no service.
     */
    private void checkPlayPause() {
        if (musicSrv != null && musicSrv.isPng()) {
            pausePlayBtm.setImageResource(R.drawable.pause);
        } else {
            pausePlayBtm.setImageResource(R.drawable.pauseplay);
        }
    }

    /**
     * Removing pending callbacks before posting keeps at most one runnable queued, so repeated
     * calls from onResume and onServiceConnected do not create parallel loops. With no service the
     * bar shows 0.
     */
    private void updatePosition() {
        handler.removeCallbacks(updatePositionRunnable);
        seekbar.setProgress(musicSrv != null ? musicSrv.getPosn() : 0);
        handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
    }


    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBounded = true;
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            // get service
            musicSrv = binder.getService();
            if (musicSrv != null) {
                // Passes the shared song list to the service before the controls read its state.
                musicSrv.setList(MyApplication.songList);

                checkPlayPause();

                // The maximum comes from getDur() once, at connect time, and the progress polling
                // starts right after.
                seekbar.setMax(musicSrv.getDur());
                updatePosition();
            } else {
                seekbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With no service the bar cannot be updated, so it is hidden.
            seekbar.setVisibility(View.GONE);
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        /**
         * Synchronize the music player position with the new progress
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only seeks on user drags. Programmatic setProgress calls from updatePosition pass
            // fromUser false, so they do not seek the player back.
            if (fromUser && musicSrv != null) {
                musicSrv.seek(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    };

    @Override
    protected void onStart() {
        super.onStart();

        // bindService with BIND_AUTO_CREATE creates the service and delivers the binder.
        // startService keeps it running after onPause unbinds, so playback continues.
        if (MyApplication.internalPlayerMode) {
            if (playIntent == null) {
                playIntent = new Intent(this, MusicService.class);
                bindService(MyApplication.createExplicitFromImplicitIntent(this, playIntent), musicConnection, Context.BIND_AUTO_CREATE);
                startService(playIntent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // True while this screen is in the foreground, and cleared in onPause.
        NowPlaying.isLyTransInUse = true;
        // Restarts the seek bar polling that onPause stops.
        if (MyApplication.internalPlayerMode && musicSrv != null) {
            updatePosition();
        }
        // Returns the text to selection mode until the next short tap switches it back to link
        // clicking.
        lyricsBox.setMovementMethod(ArrowKeyMovementMethod.getInstance());

        if (MyApplication.songList == null && MyApplication.songList.isEmpty()) {
            Intent i = new Intent(LyricsDisplayActivity.this, LyricsSongListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("songData", songData);
            i.putExtra("backToListSong", false);
            startActivity(i);
        }

        SharedPreferences settingsBack = PreferenceManager
                .getDefaultSharedPreferences(this);
        Boolean blackBackground = settingsBack.getBoolean("black_background",
                false);
        if (blackBackground) {
            root.setBackgroundColor(Color.BLACK);
        } else {
            root.setBackgroundResource(R.drawable.background_display);
        }
    }

    @Override
    public void onPause() {
        // Unbinding here means musicSrv keeps its last reference but receives no further
        // connection callbacks.
        if (serviceBounded) {
            unbindService(musicConnection);
            serviceBounded = false;
        }
        super.onPause();
        NowPlaying.isLyTransInUse = false;
        // Stops the once-per-second polling while the screen is not visible.
        handler.removeCallbacks(updatePositionRunnable);
    }

    private final Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            updatePosition();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        String value = "";
        String valueFrom = "";
        String valueTo = "";
        // The source language defaults to "en".
        valueFrom = settings.getString("language_from", "en");

        value = getResources().getConfiguration().locale.getLanguage();

        if (value == "") {
            value = "es";
        }

        // The target language defaults to the device locale's language code.
        valueTo = settings.getString("language_to", value);

        getMenuInflater().inflate(R.menu.actionbar_icons, menu);

        // Once menuBar is set, the radio listener starts reacting to changes.
        menuBar = menu;

        // The action bar's themed context makes the spinner text match the bar's styling.
        Context subContext = getActionBar().getThemedContext();

        dictMng = menuBar.findItem(R.id.action_dictMng);
        spinnerFrom = menuBar.findItem(R.id.menuConfigLanguageSelectorFrom);
        Spinner icsSpinnerFrom = (Spinner) spinnerFrom.getActionView();
        ArrayAdapter<CharSequence> listFrom = new ArrayAdapter<CharSequence>(
                subContext, android.R.layout.simple_spinner_item,
                Languages.languageNames);
        listFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        icsSpinnerFrom.setAdapter(listFrom);
        // gimmeLangIndex turns the stored language code into the spinner position to preselect.
        icsSpinnerFrom.setSelection(Languages.gimmeLangIndex(valueFrom));

        icsSpinnerFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int number, long arg3) {

                // Turns the position back into a language code. A null code leaves the stored
                // preference unchanged.
                String lang = Languages.gimmeLangCode(number);
                SharedPreferences onlineT = PreferenceManager
                        .getDefaultSharedPreferences(LyricsDisplayActivity.this);
                SharedPreferences.Editor editor = onlineT.edit();
                if (lang != null) {
                    editor.putString("language_from", lang);
                    editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerTo = menuBar.findItem(R.id.menuConfigLanguageSelectorTo);
        Spinner icsSpinnerTo = (Spinner) spinnerTo.getActionView();
        ArrayAdapter<CharSequence> listTo = new ArrayAdapter<CharSequence>(
                subContext, android.R.layout.simple_spinner_item,
                Languages.getLanguageNamesTo(isLyricsTrans));
        listTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        icsSpinnerTo.setAdapter(listTo);
        icsSpinnerTo.setSelection(Languages.gimmeLangIndex(valueTo));
        // Same as the source spinner, but it writes "language_to".
        icsSpinnerTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int number, long arg3) {

                String lang = Languages.gimmeLangCode(number);
                SharedPreferences onlineT = PreferenceManager
                        .getDefaultSharedPreferences(LyricsDisplayActivity.this);
                SharedPreferences.Editor editor = onlineT.edit();
                if (lang != null) {
                    editor.putString("language_to", lang);
                    editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        SharedPreferences onlineT = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The default here is !isPRO, while span taps and the word list default to true. With
        // isPRO false, both give online mode.
        Boolean onlineTranslationFlag = onlineT.getBoolean(
                "onlineTranslation", !isPRO);

        // Checking a radio button may also fire the radio listener, which writes the same mode
        // back and installs the same touch listener.
        if (onlineTranslationFlag) {
            radioOnOffLine.check(R.id.radioOnline);
            spinnerFrom.setVisible(true);
            spinnerTo.setVisible(true);
            dictMng.setVisible(false);
            onlineTranslation();
        } else {
            radioOnOffLine.check(R.id.radioOffline);
            spinnerFrom.setVisible(false);
            spinnerTo.setVisible(false);
            dictMng.setVisible(true);
            offlineTranslation();
        }
        if (!isLyricsTrans)
            spinnerFrom.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            // Share uses shareOrTransAll, which decides between the selection and the whole
            // lyrics.
            case R.id.action_share:
                onActionShareButton();
                break;
            case R.id.action_settings:
                onActionSettingsButton();
                break;
            case R.id.action_dictMng:
                Intent i = new Intent(this, DictionaryManagerActivity.class);
                startActivity(i);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void onActionShareButton() {
        shareOrTransAll(true);
    }

    /**
     * A focused box with a multi-word selection acts on that selection directly. Anything else
     * asks first and then acts on the whole lyricsText.
     */
    private void shareOrTransAll(final Boolean isShare) {

        CharSequence allText = lyricsBox.getText();
        int min = 0;
        int max = allText.length();

        if (lyricsBox.isFocused()) {
            final int selStart = lyricsBox.getSelectionStart();
            final int selEnd = lyricsBox.getSelectionEnd();

            // The selection can run backwards when dragged up, and is -1 when absent. Ordering and
            // clamping the ends keeps subSequence valid.
            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }
        CharSequence selTextToShare = allText.subSequence(min, max);

        // A selection without a space counts as no selection. For example, "love" alone falls back
        // to the whole-lyrics dialog, while "my love" is used directly.
        if (selTextToShare.toString().isEmpty()
                || !selTextToShare.toString().contains(" ")
                || !lyricsBox.isFocused()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(isShare ? R.string.share_all_popup
                    : R.string.translateAllPopUp);

            alert.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            if (isShare) {
                                shareLyrics(lyricsText, false);
                            } else {
                                // Whole-lyrics translation passes true, so the dialog title and
                                // the request both split on the first "]".
                                onlineTranslationRequest(lyricsText, true);
                            }
                        }
                    });

            alert.setNegativeButton(isShare ? "No" : "Close", null);
            alert.show();
        } else {
            if (isShare) {
                shareLyrics(selTextToShare.toString(), false);
            } else {
                onlineTranslationRequest(selTextToShare.toString(), true);
            }
        }
    }

    private void onActionSettingsButton() {
        Intent intent = new Intent(this, PrefsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // Tells the song list screen to refresh when it is shown again.
        MyApplication.firstRefresh = true;

        if (MyApplication.internalPlayerMode && musicSrv != null
                && musicSrv.isPng()) {
            musicSrv.pausePlayer();
        }
        resetDemoProVersionLimitation();

        handler.removeCallbacks(updatePositionRunnable);

        finish();

        // If the lyrics are not saved, the song list is reopened on top of a cleared stack with
        // backToListSong true. If they are saved, the activity just finishes.
        if (lyricsAlreadySaved != null && !lyricsAlreadySaved) {

            Intent i = new Intent(this, LyricsSongListActivity.class);

            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("songData", songData);
            i.putExtra("backToListSong", true);
            startActivity(i);
        }
    }

    @Override
    public void onDestroy() {
        // The polling is stopped, and an open progress dialog is dismissed so it does not outlive
        // the activity's window.
        handler.removeCallbacks(updatePositionRunnable);
        super.onDestroy();

        if (progress != null) {

            progress.dismiss();

        }

    }

    @Override
    protected void onStop() {
        // Stopping the activity also stops polling and closes any progress dialog left open.
        handler.removeCallbacks(updatePositionRunnable);
        super.onStop();

        if (progress != null) {

            progress.dismiss();

        }

    }

    /**
     * Offline listener: a short tap enables link clicking so the word's span opens the dictionary,
     * and a long press shows a toast that multi-word translation is not possible.
     */
    private void offlineTranslation() {
        lyricsBox.setOnTouchListener(new View.OnTouchListener() {
            private final int MAX_CLICK_DURATION = 400;
            private final int MAX_CLICK_DISTANCE = 20;
            private long startClickTime;
            private float x1, x2;
            private float y1, y2;
            private float dx, dy;

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {

                boolean consumed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startClickTime = Calendar.getInstance()
                                .getTimeInMillis();
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        final long clickDuration = Calendar.getInstance()
                                .getTimeInMillis() - startClickTime;

                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;

                        // A tap is under 400 ms and under 20px in both directions. For example,
                        // 300 ms with dx=5 and dy=8 enables LinkMovementMethod. Because the event
                        // is not consumed, the TextView then delivers this same UP to the
                        // ClickableSpan.
                        if (clickDuration < MAX_CLICK_DURATION
                                && Math.abs(dx) < MAX_CLICK_DISTANCE
                                && Math.abs(dy) < MAX_CLICK_DISTANCE) {
                            lyricsBox.setMovementMethod(LinkMovementMethod
                                    .getInstance());

                        } else if (clickDuration > MAX_CLICK_DURATION
                                && Math.abs(dx) < MAX_CLICK_DISTANCE
                                && Math.abs(dy) < 90) {
                            lyricsBox.setMovementMethod(ArrowKeyMovementMethod
                                    .getInstance());
                            Toast.makeText(LyricsDisplayActivity.this,
                                    R.string.multi_word_translation_not_possible,
                                    Toast.LENGTH_LONG).show();
                            consumed = true;
                        } else {
                            lyricsBox.setMovementMethod(ArrowKeyMovementMethod
                                    .getInstance());
                        }

                        break;
                    }
                    default:
                        break;
                }

                return consumed;
            }
        });
    }

    /**
     * Online listener: the same tap test as offline, without the long-press toast, plus a
     * selection action mode that adds share and translate actions.
     */
    @SuppressLint("NewApi")
    private void onlineTranslation() {
        lyricsBox.setOnTouchListener(new View.OnTouchListener() {
            private final int MAX_CLICK_DURATION = 400;
            private final int MAX_CLICK_DISTANCE = 20;
            private long startClickTime;
            private float x1, x2;
            private float y1, y2;
            private float dx, dy;

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {

                boolean consumed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startClickTime = Calendar.getInstance()
                                .getTimeInMillis();
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        final long clickDuration = Calendar.getInstance()
                                .getTimeInMillis() - startClickTime;
                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;

                        // A tap enables span clicks. Longer or farther gestures go back to
                        // arrow-key selection so text can be selected.
                        if (clickDuration < MAX_CLICK_DURATION
                                && Math.abs(dx) < MAX_CLICK_DISTANCE
                                && Math.abs(dy) < MAX_CLICK_DISTANCE) {
                            lyricsBox.setMovementMethod(LinkMovementMethod
                                    .getInstance());

                        } else {
                            lyricsBox.setMovementMethod(ArrowKeyMovementMethod
                                    .getInstance());
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final long clickDuration = Calendar.getInstance()
                                .getTimeInMillis() - startClickTime;

                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;

                        // Moves are consumed only while the gesture still fits the tap limits, so
                        // the TextView does not receive small jitters within a tap.
                        if (clickDuration < MAX_CLICK_DURATION
                                && Math.abs(dx) < MAX_CLICK_DISTANCE
                                && Math.abs(dy) < MAX_CLICK_DISTANCE) {
                            consumed = true;
                        } else {
                            consumed = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return consumed;
            }
        });

        lyricsBox
                .setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode,
                                                       Menu menu) {

                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode,
                                                      Menu menu) {
                        // Makes the selection visible. Both custom actions set the highlight back
                        // to transparent after running.
                        lyricsBox.setHighlightColor(Color.LTGRAY);
                        mode.setTitle("");

                        // Only copy and the two added actions remain, since the text is not
                        // editable.
                        menu.removeItem(android.R.id.paste);
                        menu.removeItem(android.R.id.cut);
                        menu.removeItem(android.R.id.selectAll);

                        MenuItem itemShare = menu.add(Menu.NONE,
                                R.id.share_selection, 1, "Share");
                        itemShare.setIcon(R.drawable.ic_action_share);
                        itemShare
                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                        MenuItem itemTranslate = menu.add(Menu.NONE,
                                R.id.translate_sel, 2, "Trans");
                        itemTranslate.setIcon(R.drawable.trans_selection);
                        itemTranslate
                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode,
                                                       MenuItem item) {
                        boolean handled = true;

                        CharSequence allText = lyricsBox.getText();
                        int min = 0;
                        int max = allText.length();

                        // Same bounds logic as shareOrTransAll. Without focus, the whole text is
                        // used.
                        if (lyricsBox.isFocused()) {
                            final int selStart = lyricsBox
                                    .getSelectionStart();
                            final int selEnd = lyricsBox.getSelectionEnd();

                            min = Math.max(0, Math.min(selStart, selEnd));
                            max = Math.max(0, Math.max(selStart, selEnd));

                        }

                        switch (item.getItemId()) {

                            case R.id.share_selection:

                                CharSequence selTextToShare = allText
                                        .subSequence(min, max);

                                // true marks a partial share, so the message header includes the
                                // song title.
                                shareLyrics(selTextToShare.toString(), true);
                                lyricsBox.setHighlightColor(Color.TRANSPARENT);
                                break;
                            case R.id.translate_sel:

                                CharSequence selText = allText.subSequence(
                                        min, max);

                                // false means the dialog title is the first 30 characters of the
                                // selection.
                                onlineTranslationRequest(selText.toString(),
                                        false);
                                lyricsBox.setHighlightColor(Color.TRANSPARENT);
                                break;

                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                });
    }

    /**
     * Splits the text into segments with a word BreakIterator. Only segments that start with a
     * letter or digit get a span. For example, "Hi, you\n" gives spans on "Hi" and "you", and none
     * on ",", " " or "\n".
     */
    private void initLyricsBox(String lyricsText) {

        lyricsBox.setMovementMethod(ArrowKeyMovementMethod.getInstance());

        lyricsBox.setText(lyricsText, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) lyricsBox.getText();
        // Word boundaries follow US-locale rules whatever the device language is.
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(lyricsText);
        int start = iterator.first();

        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator
                .next()) {
            String possibleWord = lyricsText.substring(start, end);

            // Segments run from start to a later end, so each has at least one character and
            // charAt(0) is in range.
            if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                ClickableSpan clickSpan = getClickableSpan(possibleWord);
                // With exclusive bounds, text inserted next to a word is not added to its span.
                spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Each span keeps its own copy of the word, and its click handler reads the translation mode
     * at tap time.
     */
    private ClickableSpan getClickableSpan(final String word) {
         return new NonUnderlinedClickableSpan() {
            final String mWord;
            {
                mWord = word;

            }

            @Override
            public void onClick(View widget) {

                SharedPreferences onlineT = PreferenceManager
                        .getDefaultSharedPreferences(LyricsDisplayActivity.this);
                // The mode is read from preferences on every tap, so radio changes apply to spans
                // created earlier.
                Boolean onlineTranslationFlag = onlineT.getBoolean(
                        "onlineTranslation", true);
                if (onlineTranslationFlag) {
                    onlineTranslationRequest(mWord, false);
                    // Returns to selection mode so the next gesture is judged again by the touch
                    // listener.
                    lyricsBox.setMovementMethod(ArrowKeyMovementMethod
                            .getInstance());
                } else {
                    // Free offline taps are allowed while the counter is 0 or 1, or at 100 or
                    // above during the grant. The counter goes 0, then 1, then 2, after which taps
                    // show the demo alert until the next song resets it.
                    if (isPRO
                            || MyApplication.offlineTranslatedWordsForDemo < 2
                            || MyApplication.offlineTranslatedWordsForDemo >= 100) {
                        // Launch new dictAct
                        launchDictAct(mWord);
                        MyApplication.offlineTranslatedWordsForDemo++;

                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                LyricsDisplayActivity.this);
                        alert.setTitle("Demo Pro Version");
                        alert.setMessage("Demo offline translation.\nOnly 2 words every song");
                        alert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                });
                        alert.show();

                    }

                }


                // Every tap is recorded in the history, including blocked demo taps, and the
                // history feeds the words list and the rate prompt.
                MyApplication.translatedWordsHistory.add(mWord);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
    }

    /**
     * Draws linked words in the link colour, which is white here, without underline, so the lyrics
     * look like plain text.
     */
    public class NonUnderlinedClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false); // set to false to remove underline
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Opens a dialog with an editable copy of the lyrics. Save rewrites the text and the tag for
     * PRO users. Search again clears the tag and reopens the song list.
     */
    private void editLyrics() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.edit_the_lyrics);

        final EditText input = new EditText(this);

        // These sizes are in pixels, not dp.
        input.setHeight(300);
        input.setWidth(160);

        input.setText(lyricsText);
        alert.setView(input);

        alert.setPositiveButton(isPRO ? "Save" : "Save\n(PRO only)",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (isPRO) {
                            String newText = input.getText().toString();

                            // An empty edit is ignored, so the lyrics and the tag stay as they
                            // were.
                            if (!newText.isEmpty()) {
                                lyricsText = newText;
                                lyricsBox.setText(newText);

                                // Resets the text as spannable and rebuilds the word spans that
                                // the plain setText above dropped.
                                initLyricsBox(newText);

                                // This write runs on the UI thread, unlike the save button's
                                // background write.
                                Mp3TagManager.saveLyricsTag(mp3Path, lyricsText);
                            }
                        } else {

                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                    LyricsDisplayActivity.this);

                            alert.setMessage(R.string.onlyForProVersion);

                            alert.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {

                                            dialog.dismiss();
                                        }
                                    });
                            alert.show();
                            registraEvento(
									"advise for PRO",
									"saveEditLyricsOnlyForPro",
									"saveEditLyricsOnlyForPro");
                        }

                    }
                });

        alert.setNeutralButton("Search again",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Writes an empty lyrics tag, then opens the song list with firstRefresh
                        // set so the lyrics are fetched again.
                        Mp3TagManager.saveLyricsTag(mp3Path, "");

                        Intent i = new Intent(getBaseContext(),
                                LyricsSongListActivity.class);

                        MyApplication.firstRefresh = true;
                        i.putExtra("songData", songData);
                        i.putExtra("backToListSong", true);
                        startActivity(i);

                    }
                });

        alert.show();

    }

    /**
     * Collects the dictionaries present on the device and opens the first one at the tapped word.
     * With none present, the user is sent to the dictionary manager.
     */
    public void launchDictAct(String word) {

        MyApplication application = (MyApplication) getApplication();
        List<DictionaryInfo> dictionaryInfos = new ArrayList<DictionaryInfo>();

        for (DictionaryInfo dictionaryInfo : application.getAllDictionaries()) {
            boolean canShow = true;
            if (!application.isDictionaryOnDevice(dictionaryInfo.uncompressedFilename)) {
                canShow = false;
            }

            if (canShow && 0 > 0) {
                String dictionaryName = application.getDictionaryName(dictionaryInfo.uncompressedFilename);
                if (!dictionaryName.toLowerCase().contains("")) {
                    canShow = false;
                }
            }

            if (canShow) {
                dictionaryInfos.add(dictionaryInfo);
            }
        }

        if (dictionaryInfos != null && dictionaryInfos.size() > 1) {
        }

        // The first collected dictionary is used, with index 0, and the word is passed as the
        // search token.
        if (dictionaryInfos != null && dictionaryInfos.size() > 0 && dictionaryInfos.get(0) != null
                && application.isDictionaryOnDevice(dictionaryInfos.get(0).uncompressedFilename)) {
            Intent intent = new Intent(this, DictionaryActivity.class);
            intent.putExtra("dictFile", application.getPath(dictionaryInfos.get(0).uncompressedFilename).getPath());
            intent.putExtra("indexIndex", 0);
            intent.putExtra("searchToken", word);
            intent.putExtra("isStreaming", isStreaming());
            startActivity(intent);
        } else {
            // The same long toast is queued twice, so the message stays on screen for two toast
            // durations.
            for (int i = 0; i < 2; i++) {
                Toast.makeText(this, R.string.choose_dictionaries, Toast.LENGTH_LONG).show();
            }
            Intent intent = new Intent(this, DictionaryManagerActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Called from the request worker thread. A free user who gets the service-error string gets
     * the offline grant as a side effect.
     */
    private String getOnlineTranslation(String text) {
        OnLineTranslator onLineTranslator = new OnLineTranslator();
        String translation = onLineTranslator.getOnlineTranslation(text,
                getBaseContext());

        if (!isPRO && translation == onlineTranslationError) {
            offlineTranslatedWordsForDemo();
        }

        return translation;
    }

    /**
     * Grants an hour of unlimited offline taps: it clears the history, sets the counter to 100 and
     * stores now plus one hour, in epoch milliseconds, under "date_unlimited_pro". For example, a
     * call at 14:20 stores 15:20.
     */
    private void offlineTranslatedWordsForDemo() {
        MyApplication.translatedWordsHistory.clear();
        MyApplication.offlineTranslatedWordsForDemo = 100;
        Date myDate = new Date();
        SharedPreferences onlineTr = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = onlineTr.edit();

        Calendar c = Calendar.getInstance();
        c.setTime(myDate);
        c.add(Calendar.HOUR_OF_DAY, 1);

        editor.putLong("date_unlimited_pro", c.getTime().getTime());
        editor.commit();
    }

    /**
     * Shows a progress dialog, translates on a worker thread and shows the result in a
     * CustomDialog. When there is no connection it does nothing beyond the dialog from
     * noConnectionAvailable.
     */
    private void onlineTranslationRequest(final String text,
                                          final boolean transAllLyrics) {

        // noConnectionAvailable shows its own dialog, so this method only needs to skip the
        // request.
        boolean noConnectionAvailable = noConnectionAvailable();

        if (!noConnectionAvailable) {

            progress = ProgressDialog.show(this, "", "Loading");
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (!isFinishing()) {

                        CustomDialog alert = new CustomDialog(
                                LyricsDisplayActivity.this);

                        if (transAllLyrics) {

                            // The title runs up to and including the first "]". For example,
                            // "[Artist - Song]\nla la" gives "[Artist - Song]". With no "]",
                            // indexOf returns -1 and the title is empty.
                            int indexFineTitolo = text.indexOf("]");
                            alert.setTitle(text.substring(0,
                                    indexFineTitolo + 1));
                        } else {
                            // Short titles are kept as they are. A 45-character selection becomes
                            // its first 30 characters plus "...".
                            String s = text.length() > 30 ? "..." : "";
                            alert.setTitle(text.substring(0,
                                    Math.min(text.length(), 30))
                                    + s);
                        }
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // automatically close context menu
                                dispatchKeyEvent(new KeyEvent(
                                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

                                // Popup Rate for PRO
                                if (!isPRO && MyApplication.translatedWordsHistory.size() % 10 == 0 && MyApplication.translatedWordsHistory.size() != 0) {


                                    registraEvento("advise for PRO","tenWordsTranslated","tenWordsTranslated");

                                    SharedPreferences rateSharedPref = PreferenceManager.getDefaultSharedPreferences(LyricsDisplayActivity.this);
                                    Boolean alreadyRated = rateSharedPref.getBoolean("alreadyRated", false);
                                    Boolean doNotAskAgainAboutPro = rateSharedPref.getBoolean("doNotAskAgainAboutPro", false);
                                    if (!doNotAskAgainAboutPro) {
                                        popUpRate(alreadyRated);
                                    }
                                }

                            }
                        });

                        // Code 0 means no translation: it covers an empty result and an exception
                        // on the worker. Code 1 carries the translated text in msg.obj.
                        switch (msg.what) {
                            case 0:
                                if (transAllLyrics) {
                                    alert.setMessage(
                                            "No translation found. Better to just click on a word",
                                            transAllLyrics);
                                } else {
                                    alert.setMessage("No translation found",
                                            transAllLyrics);
                                }
                                alert.show();
                                registraEvento("traslator","translationError",null);
                                progress.dismiss();
                                break;
                            case 1:
                                String text = (String) msg.obj;
                                // When a translate-all result contains "----", a connection
                                // warning is appended to it.
                                if (transAllLyrics && text.contains("----")) {
                                    text = text
                                            + "   CONNECTION ERROR. TRY TO RESET THE CONNECTION";
                                }
                                // The result is rendered as HTML, so markup returned by the
                                // translator is formatted in the dialog.
                                alert.setMessage(Html.fromHtml(text),
                                        transAllLyrics);
                                alert.show();
                                registraEvento("traslator","wordTranslated",null);
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }
                                break;

                            default:
                                break;
                        }

                    } else {
                        String test = "e' vero se non c'e' l'if si rompe ";
                        test.trim();
                    }

                }
            };
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        // For translate-all, everything up to the first "]" is dropped. For
                        // example, "[A - B]\nHola" becomes "\nHola". With no "]", substring(0)
                        // keeps the whole text.
                        String lyricsFinal = text.trim();

                        if (transAllLyrics) {

                            int indexFineTitolo = lyricsFinal.indexOf("]");
                            lyricsFinal = lyricsFinal
                                    .substring(indexFineTitolo + 1);
                        }

                        String trans;
                        // Texts of 1200 characters or more are sent in two requests split at a
                        // line break. For example, with 2000 characters and the last newline at or
                        // before index 1200 at 1150, the parts are [0,1150) and [1150,2000).
                        if (lyricsFinal.length() < 1200) {

                            trans = getOnlineTranslation(lyricsFinal);

                        } else {

                            // 1200 char (-n) or length
                            int indexACapo = lyricsFinal.lastIndexOf("\n",
                                    1200);
                            // Without a newline there, part one is the first 1200 characters.
                            if (indexACapo < 0) indexACapo = 1200;

                            String transPart1 = getOnlineTranslation(lyricsFinal
                                    .substring(0, indexACapo));

                            // second part of the lyrics
                            String transPart2 = getOnlineTranslation(lyricsFinal
                                    .substring(indexACapo));

                            trans = transPart1 + transPart2;
                        }

                        // An empty translation gives code 0, so the user sees "No translation
                        // found".
                        if (trans.isEmpty()) {

                            Message mess = Message.obtain(mHandler, 0, "");
                            mHandler.sendMessage(mess);

                        } else {

                            Message mess = Message.obtain(mHandler, 1, trans);
                            mHandler.sendMessage(mess);

                        }
                    } catch (Exception e) {
                        // A failed request gets the no-translation popup rather than nothing.
                        mHandler.sendMessage(Message.obtain(mHandler, 0, ""));
                        progress.dismiss();
                    }
                    progress.dismiss();

                }
            });
            thread.start();
        }
    }

    /**
     * Sends an analytics event through the application's tracker. The label may be null.
     */
    protected void registraEvento(String category, String action, String label) {
        // Get tracker.
        Tracker t = ((MyApplication) getApplication()).getTracker();
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * A synchronous version of the request: it returns null when offline, strips up to the first
     * "]" and uses the same 1200-character split. It blocks the calling thread while the
     * translator runs.
     */
    private String onlineTranslationWithoutPopUpRequest(
            final String text) {

        String trans;

        boolean noConnectionAvailable = noConnectionAvailable();
        if (noConnectionAvailable) {
            trans = null;
        } else {

            String lyricsFinal = text.trim();

            int indexFineTitolo = lyricsFinal.indexOf("]");
            lyricsFinal = lyricsFinal.substring(indexFineTitolo + 1);

            if (lyricsFinal.length() < 1200) {
                trans = getOnlineTranslation(lyricsFinal);
            } else {

                // 1200 char (-n)
                int indexACapo = lyricsFinal.lastIndexOf("\n", 1200);
                if (indexACapo < 0) indexACapo = 1200;
                String transPart1 = getOnlineTranslation(lyricsFinal.substring(
                        0, indexACapo));
                // second part of the lyrics
                String transPart2 = getOnlineTranslation(lyricsFinal
                        .substring(indexACapo));
                trans = transPart1 + transPart2;
            }

            if (trans.isEmpty()) {
                trans = "";
            }
        }
        return trans;
    }

    /**
     * Sends plain text through the system share chooser. A partial share adds the song title,
     * taken from lyricsText up to the first "]", to the header.
     */
    public void shareLyrics(String lyricsToShare, boolean justAPart) {
        String htmlHeader = "";

        if (justAPart) {

            // With no "]" in lyricsText, indexOf returns -1 and the title is empty.
            int indexFineTitolo = lyricsText.indexOf("]");
            String titolo = lyricsText.substring(0, indexFineTitolo + 1);
            htmlHeader += "Look at this part!\n" + "From the song:\n" + titolo
                    + "\nSent by LyTrans Spanish"
                    + "\nhttps://play.google.com/store/apps/details?id=com.example.lyricstranslator.learnSpanish";
        } else {
            htmlHeader += "Look at this song!\n"
                    + "Sent by LyTrans Spanish"
                    + "\nhttps://play.google.com/store/apps/details?id=com.example.lyricstranslator.learnSpanish";
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        String shareMessage = htmlHeader
                + "\n\n"
                + lyricsToShare
                + "\n\nSent by LyTrans Spanish"
                + "\nhttps://play.google.com/store/apps/details?id=com.example.lyricstranslator.learnSpanish";

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        // The chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Lists the translated words, newest first. Tapping a word translates it again in the current
     * mode. Free users see two words followed by a PRO notice.
     */
    @SuppressLint("NewApi")
    private void wordsListPopUp() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

        TextView myMsg = new TextView(this);
        myMsg.setText(R.string.last_words_learned);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);

        builderSingle.setCustomTitle(myMsg);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.select_dialog_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view
                        .findViewById(android.R.id.text1);

                // Center the text
                textView.setGravity(Gravity.CENTER);
                return view;
            }
        };

        // The iterator starts past the last element, so previous() walks from the newest word to
        // the oldest.
        ListIterator<String> listIterator = MyApplication.translatedWordsHistory
                .listIterator(MyApplication.translatedWordsHistory.size());

        if (isPRO) {
            while (listIterator.hasPrevious()) {
                arrayAdapter.add(listIterator.previous());
            }
        } else {

            // Free users get at most the two newest words: the loop stops once the adapter holds
            // two items.
            Boolean limitation = isPRO || arrayAdapter.getCount() < 2;
            while (listIterator.hasPrevious() && limitation) {

                arrayAdapter.add(listIterator.previous());
                limitation = arrayAdapter.getCount() < 2;
            }

        }
        // With more than two words in the history, a spacer and two PRO rows follow. For example,
        // 5 words give the rows word, word, spacer, notice, offer at indexes 0 to 4.
        if (!isPRO && MyApplication.translatedWordsHistory.size() > 2) {
            arrayAdapter.add("   ");
            arrayAdapter.add(getString(R.string.max_words_free_version));
            arrayAdapter.add(getString(R.string.get_PRO_version));
        }

        builderSingle.setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Indexes above 2 are the two PRO rows, which open the PRO details. Lower
                        // indexes hold the words and the spacer.
                        if (!isPRO && which > 2) {
                            showProVersionDetails();
                            registraEvento("ProVersion", "max_words_history", null);
                        } else {
                            String strName = arrayAdapter.getItem(which);
                            SharedPreferences onlineT = PreferenceManager
                                    .getDefaultSharedPreferences(LyricsDisplayActivity.this);
                            Boolean onlineTranslationFlag = onlineT.getBoolean(
                                    "onlineTranslation", true);
                            // The tapped entry is looked up again in the current mode, online or
                            // offline.
                            if (onlineTranslationFlag) {
                                onlineTranslationRequest(strName, false);
                            } else {
                                launchDictAct(strName);

                            }
                        }
                    }
                });
        builderSingle.show();
    }

    // Rate Popup
    private void popUpRate(final Boolean alreadyRated) {
        // A rating dialog with no title that can't be closed by back or an outside tap. It is only
        // shown when the user has not already rated.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_rate);

        dialog.setCancelable(false);

        ImageButton popupStars = dialog.findViewById(R.id.popupStars);
        popupStars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarketPage(alreadyRated);
                dialog.dismiss();
            }
        });

        TextView supportUs = dialog.findViewById(R.id.supportUs);
        supportUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarketPage(alreadyRated);
                dialog.dismiss();
            }
        });

        TextView fiveStars = dialog.findViewById(R.id.fiveStars);
        fiveStars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarketPage(alreadyRated);
                dialog.dismiss();
            }
        });

        CheckBox alreadyRatedCheck = dialog
                .findViewById(R.id.alreadyRated);
        alreadyRatedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences rateSharedPref = PreferenceManager.getDefaultSharedPreferences(LyricsDisplayActivity.this);
                final SharedPreferences.Editor editor = rateSharedPref.edit();

                // Only checking the box stores "alreadyRated" and closes the dialog. Unchecking it
                // does nothing.
                if (((CheckBox) v).isChecked()) {
                    editor.putBoolean("alreadyRated", true);
                    editor.commit();
                    registraEvento("popup","alreadyRated",null);
                    dialog.dismiss();
                }

            }
        });

        Button iDontWannaHelp = dialog.findViewById(R.id.iDontWannaHelp);
        iDontWannaHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                registraEvento("popup","iDontWannaHelp",null);
            }
        });

        Button iWannaHelp = dialog.findViewById(R.id.iWannaHelp);
        iWannaHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarketPage(alreadyRated);
                dialog.dismiss();
                registraEvento("popup","iWannaHelp",null);
            }
        });

        // The listeners are always attached, but the dialog is only shown, and the event only
        // sent, when alreadyRated is false.
        if (!alreadyRated) {
            dialog.show();

            registraEvento("Pro","RatePopUp",null);
        }

    }

    /**
     * Opens the store page with the market scheme, falls back to the web address if no app handles
     * that, and shows a toast if both fail. A free user with alreadyRated true gets the id with
     * the "Pro" suffix.
     */
    private void launchMarketPage(Boolean alreadyRated) {

        String suff = "";

        if (!isPRO && alreadyRated) {
            suff = "Pro";
        }

        Uri uri = Uri
                .parse("market://details?id=com.example.lyricstranslator.learnSpanish"
                        + suff);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id="
                    + "com.example.lyricstranslator.learnSpanish" + suff);
            goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException ee) {
                Toast.makeText(this, "Could not open Android market",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void showProVersionDetails() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("PRO Version");
        alert.setMessage(R.string.pro_features);
        alert.setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        alert.setPositiveButton("OK, I want it!",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        launchMarketPage(true);
                    }
                });
        alert.show();

    }

    /**
     * Counter values 0 to 2 go back to 0. For example, a user blocked at 2 gets two more words on
     * the next song, while a grant value of 100 or more is kept.
     */
    private void resetDemoProVersionLimitation() {
        if (MyApplication.offlineTranslatedWordsForDemo < 3) {
            MyApplication.offlineTranslatedWordsForDemo = 0;
        }
    }

    /**
     * Returns true when offline and shows a dialog. For free users, OK on that dialog leads to the
     * PRO details.
     */
    private boolean noConnectionAvailable() {

        Boolean noConnection = !MyApplication.isOnline(getBaseContext());

        if (noConnection) {
            if (isPRO) {

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(R.string.no_connection_avaible);
                alert.setPositiveButton("OK", null);
                alert.show();

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(R.string.no_connection_avaible_use_pro);
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                showProVersionDetails();
                            }
                        });

                alert.setNegativeButton("No", null);

                alert.show();
            }
        }
        return noConnection;
    }

    /**
     * Cancels the notification that uses the fixed id given here, so it goes away once the lyrics
     * are open.
     */
    private void clearNotification() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(17777);
    }

}
