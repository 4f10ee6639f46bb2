/*
 * Holds state that lasts for the whole process: static fields that screens, the player service and
 * receivers read and write directly, plus helpers for network status, service intents, offline
 * dictionaries and preset songs. The dictionary helpers work as a set: getAllDictionaries is the
 * catalogue, getPath places a dictionary's file in the app's private files directory, and
 * isDictionaryOnDevice treats a readable file there as installed. loadPresetSongs fills
 * presetSongs from a bundled JSON resource. The analytics tracker is created on first request and
 * then reused.
 */
package com.ixnezo.lyricstranslator;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.lyricstranslator.models.Song;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.offLineDictionary.DictionaryInfo;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Application state shared by the screens, the player service and the receivers.
 */
public class MyApplication extends Application {

    public static int offlineTranslatedWordsForDemo = 0;
    public static ArrayList<SongData> presetSongs = new ArrayList<SongData>();
    /**
     * MusicService picks its songs from this list by index. The service captures this list object
     * when it is created, so assigning a new list here later does not reach a running service
     * unless setList is called.
     */
    public static ArrayList<Song> songList = new ArrayList<Song>();
    public static ArrayList<String> translatedWordsHistory = new ArrayList<String>();
    public static boolean pickLocalSongListShown = false;
    public static int pickLocalSongListScrollPosition = 0;
    public static boolean internalPlayerMode = false;
    public static boolean hidePlayerControls = false;
    public static boolean hidePlayerControlsBecauseSpotify = false;
    public static boolean firstRefresh;
    public static String lastStreamingTitle = "";
    public static String lastStreamingArtist = "";

    private Tracker mTracker;

    /**
     * Synchronized so that two threads asking at the same moment get the same tracker rather than
     * creating two.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null network counts as offline, and so does a network that exists but is not
        // connected.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Gives the intent the component of the one service that answers it; an intent that no single
     * service answers is returned as it is.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // With no match or with several matches there is no single component to name, so the
        // intent stays implicit.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return implicitIntent;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        // The copy constructor keeps the original's action, data and extras; only the component is
        // added.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
        return explicitIntent;
    }

    /** The offline dictionaries the app offers, each built from a word list shipped in res/raw. */
    public List<DictionaryInfo> getAllDictionaries() {
        List<DictionaryInfo> dictionaries = new ArrayList<DictionaryInfo>();
        dictionaries.add(new DictionaryInfo("ES-EN.dict", getString(R.string.dictionary_es_en), R.raw.dict_es_en));
        return dictionaries;
    }

    public boolean isDictionaryOnDevice(String uncompressedFilename) {
        // canRead is false for a file that does not exist, so a dictionary that was never
        // installed reads as absent.
        return getPath(uncompressedFilename).canRead();
    }

    public String getDictionaryName(String uncompressedFilename) {
        for (DictionaryInfo dictionaryInfo : getAllDictionaries()) {
            if (dictionaryInfo.uncompressedFilename.equals(uncompressedFilename)) {
                return dictionaryInfo.name;
            }
        }
        // A file name not in the catalogue is shown as its own display name.
        return uncompressedFilename;
    }

    /** Where an installed dictionary's file is kept. */
    public File getPath(String uncompressedFilename) {
        return new File(getFilesDir(), uncompressedFilename);
    }

    /**
     * Reads the preset songs shipped in res/raw/preset_songs.json, in the form that
     * PickSongsPresetFragTab's "Save JSON" writes.
     */
    public static void loadPresetSongs(Context context) {
        try {
            InputStreamReader reader = new InputStreamReader(
                    context.getResources().openRawResource(R.raw.preset_songs), "UTF-8");
            // Only the @Expose fields of SongData (title, artist, videoId, lyrics) are read; the
            // other fields keep the values set by its no-argument constructor.
            ArrayList<SongData> songs = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(reader, new TypeToken<ArrayList<SongData>>() {}.getType());
            reader.close();
            // Gson returns null for an empty resource, and that becomes an empty list. On an
            // exception, presetSongs keeps whatever it held before.
            presetSongs = songs != null ? songs : new ArrayList<SongData>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
