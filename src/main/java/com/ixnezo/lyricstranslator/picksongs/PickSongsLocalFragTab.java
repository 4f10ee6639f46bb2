/*
 * Browses audio on the device in two levels inside one list. First it lists the distinct folder
 * names that hold mp3 files, and then the songs of the folder the user taps. Tapping a song asks
 * the bound MusicService to play it by position. Static fields on MyApplication hold the shared
 * state: pickLocalSongListShown decides which level a tap acts on, pickLocalSongListScrollPosition
 * restores the scroll, and songList holds the songs indexed by play position. onStart binds and
 * starts the service. The connection hands the service songList, and onDestroy unbinds.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.lyricstranslator.MusicService;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.models.Song;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class PickSongsLocalFragTab  extends ListFragment {

    /**
     * Stays null until the binding connects; songPicked does nothing while it is null.
     */
    private MusicService musicSrv;
    private Intent playIntent;
    Cursor songListCursor;
    /**
     * Set when the connection delivers the service, and read by onDestroy to decide whether
     * unbinding is needed.
     */
    private Boolean serviceBounded = false;
    /**
     * Holds the folder query in showFolderList. In showSongList it holds the cursor behind the
     * song adapter, which stays open for the adapter to read.
     */
    Cursor cursor;


    ProgressDialog mProgressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.pick_songs_local_frag, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            //dopo aver ucciso l'app non mi ricordo di non essere mai entrato in nessuna cartella, quindi metto false
            MyApplication.pickLocalSongListShown = false;

        // The MediaStore folder query runs on the main thread each time the tab is created.
        showFolderList();

    }



    //connect to the service
    private ServiceConnection musicConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            serviceBounded = true;
            MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
            musicSrv = binder.getService();
            // The service receives MyApplication.songList itself, the same list object that
            // showSongList later clears and refills.
            if (musicSrv!=null) musicSrv.setList(MyApplication.songList);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // playIntent doubles as a flag, so binding and starting happen once per fragment instance
        // and not on every onStart. Starting as well as binding keeps the service running after
        // onDestroy unbinds.
        if(playIntent==null){
            playIntent = new Intent(getActivity(), MusicService.class);
            getActivity().bindService(MyApplication.createExplicitFromImplicitIntent(getActivity(),playIntent), musicConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(playIntent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding made in onStart ends with the tab; the started service keeps playing.
        if (serviceBounded) {
            getActivity().unbindService(musicConnection);
            serviceBounded = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is true only while this tab is between onResume and onPause.
        NowPlaying.isLyTransInUse =  false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls to the folder row last opened, as stored by onListItemClick; the same index is
        // applied whichever level is showing.
        getListView().setSelection(MyApplication.pickLocalSongListScrollPosition);
        NowPlaying.isLyTransInUse =  true;
    }


    /**
     * Takes the parent folder of every audio entry whose path contains .mp3, so
     * /sdcard/Music/Rock/a.mp3 gives Rock. It keeps one entry per name, ignoring case, and lists
     * the names in order.
     */
    public void showFolderList() {

        String[] columns = {
                MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST
        };
        cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Audio.Media.DATA+" ASC");

        ArrayList<String> mArrayList = new ArrayList<String>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String percorso = cursor.getString(0);
            if (percorso.contains(".mp3")) {
                String[] arr = percorso.split("/");
                // The second-to-last path segment is the folder; for /sdcard/Music/Rock/a.mp3 the
                // segments end with Rock and a.mp3.
                String folder = arr[arr.length-2];
                mArrayList.add(folder);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Because the set ignores case, Rock and ROCK become one entry, kept with the spelling met
        // first in path order.
        Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        Iterator<String> i = mArrayList.iterator();

        while (i.hasNext()){
            String s = i.next();
            if(set.contains(s)) i.remove();
            else set.add(s);
        }

        // Iterating the TreeSet gives the names in case-insensitive alphabetical order.
        ArrayList<String> uniqueList = new ArrayList<String>(set);

        ArrayAdapter<String> adapter = new AlternateRowArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, uniqueList);
        setListAdapter(adapter);
    }


    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        //non sono dentro una folder, quindi faccio vedere i file di questa directory
        if (!MyApplication.pickLocalSongListShown) {
            // After this, pickLocalSongListShown is true, so the next tap on the same list plays a
            // song instead of opening a folder.
            showSongList(l.getItemAtPosition(position).toString());
            MyApplication.pickLocalSongListShown = true;
            MyApplication.pickLocalSongListScrollPosition = position;
        }
        //sono gia dentro un folder con i file cliccabili, quindi riproduco la canzone
        else {
            songPicked(position);

        }
    }

    /**
     * The position indexes MyApplication.songList, which is filled in the same order as the
     * visible rows. internalPlayerMode is set only when the service was connected.
     */
    public void songPicked(int position){

        if (musicSrv!=null) {
            musicSrv.setSong(position);
            musicSrv.playSong();
            MyApplication.internalPlayerMode = true;
        };
    }

    /**
     * Runs the folder query twice with the same filter and order. One cursor backs the visible
     * list of file names, and the other is read into MyApplication.songList, so row n on screen is
     * song n in the list.
     */
    private void showSongList(String folder) {

        if (folder==null || folder.isEmpty()) return;

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] columns = {
                MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST
        };

        // The folder name must be a whole path segment: "Rock" matches ".../Rock/a.mp3" but not
        // ".../Rockabilly/b.mp3".
        String where = MediaStore.Audio.Media.DATA+" like ? ";
        String[] whereVal = {"%/"+folder+"/%"};

        // Sorted by track number, then by title key; both queries must keep this same order so the
        // list positions match.
        String orderBy = MediaStore.Audio.Media.TRACK + " ASC" +", " + MediaStore.Audio.Media.TITLE_KEY + " ASC";

        try {        cursor = getActivity().getContentResolver().query(musicUri, columns, where, whereVal,orderBy);
        } catch (Exception e) { e.printStackTrace(); return; }

        String[] displayFields = new String[] { MediaStore.Audio.Media.DISPLAY_NAME };
        int[] displayViews = new int[] { android.R.id.text1 };
        setListAdapter(new AlternateRowCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                cursor, displayFields, displayViews));

        // Cleared before refilling, so songs from a folder opened earlier do not remain in the
        // list.
        MyApplication.songList.clear();
        //get list
        songListCursor = getActivity().getContentResolver().query(musicUri, columns, where, whereVal,orderBy);
        if (songListCursor!= null && songListCursor.moveToFirst()) {
            //get columns
            int idColumn = songListCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int titleColumn = songListCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int fileNameColumn = songListCursor.getColumnIndex
                    (MediaStore.Audio.Media.DISPLAY_NAME);
            int artistColumn = songListCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            //add songs to list
            do {
                long thisId = songListCursor.getLong(idColumn);
                String thisTitle = songListCursor.getString(titleColumn);
                String thisArtist = songListCursor.getString(artistColumn);
                String thisFileName = songListCursor.getString(fileNameColumn);

                // An entry with no title falls back to its file name, so an untitled track.mp3 is
                // listed under the title track.mp3.
                if (thisTitle==null || thisTitle.isEmpty()) thisTitle = thisFileName;
                MyApplication.songList.add(new Song(thisId, thisTitle, thisArtist));
            }
            while (songListCursor.moveToNext());
        }
        if (songListCursor != null) songListCursor.close();

    }

    private void startProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }



}
