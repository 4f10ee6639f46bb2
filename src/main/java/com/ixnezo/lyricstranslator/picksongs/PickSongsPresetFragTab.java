/*
 * Tab that lists the preset songs held in MyApplication.presetSongs and streams one when it is
 * tapped. It checks connectivity when the view is built and again on every tap, and shows an alert
 * instead when offline. A tapped song is marked as a preset stream and passed to the inherited URL
 * lookup, which then opens the streaming lyrics screen. A long press opens an editor that can
 * replace or remove the entry in the shared preset list, or export the whole list as JSON to
 * external storage.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PickSongsPresetFragTab extends MainFragTab {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.preset_songs_frag, container, false);

        mListView = rootView.findViewById(R.id.list_preset_songs);

        // When offline, the list is never filled, so the tab stays empty until its view is created
        // again.
        Boolean noConnection = ! MyApplication.isOnline(getActivity());
        if (noConnection) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage("No connection");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } else {
            printPreset();
        }

        return rootView;
    }

    private void printPreset() {
        // Presets are loaded the first time they are needed; later visits reuse the list held by
        // MyApplication.
        if (MyApplication.presetSongs==null || MyApplication.presetSongs.size()<1) {
            MyApplication.loadPresetSongs(getActivity());
        }

        // The adapter gets a shallow copy, so changes made in editPreset do not show in this list
        // until printPreset runs again. The SongData objects themselves are shared with the
        // original list.
        ArrayList<SongData> presetSongs = (ArrayList<SongData>) MyApplication.presetSongs.clone();

        ArrayAdapter<SongData> adapter = getAdapter(presetSongs);

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adattatore, View componente, int pos, long id) {

                        // Connectivity is checked again on every tap, since it can change after
                        // the list was shown.
                        Boolean noConnection = ! MyApplication.isOnline(getActivity());
                        if (noConnection) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setMessage("No connection");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alert.show();
                        } else {

                            SongData songData = (SongData) adattatore.getItemAtPosition(pos);
                            // Setting the preset type makes executeIntentForStreaming open the
                            // streaming lyrics screen once a URL is found.
                            songData.setSourceType(SongDataTypeEnum.STREAMING_PRESET);

                            getStreamingVideoUrl(songData,getActivity());
                        }
                    }
                });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adattatore, View componente, int pos, long id) {
                editPreset((SongData) adattatore.getItemAtPosition(pos));
                // Returning true consumes the long press, so no normal click fires as well.
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void editPreset(final SongData songData) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Edit Preset");

        LinearLayout editPreset = new LinearLayout(getActivity());
        final EditText titleText = new EditText(getActivity());
        final EditText idText = new EditText(getActivity());
        final EditText lyricsText = new EditText(getActivity());
        lyricsText.setHeight(300);
        lyricsText.setWidth(600);
        titleText.setText(songData.getTitle());
        idText.setText(songData.getVideoId());
        lyricsText.setText(songData.getLyrics());
        editPreset.addView(titleText);
        editPreset.addView(idText);
        editPreset.addView(lyricsText);
        editPreset.setOrientation(LinearLayout.VERTICAL);
        alert.setView(editPreset);


        alert.setPositiveButton("Salva", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //creo il nuovo songdata dai nuovi dati
                String newTitle = titleText.getText().toString().trim();
                String newId = idText.getText().toString();
                String newLyrics = lyricsText.getText().toString();
                // The new entry is appended after the removal below, so an edited preset moves to
                // the end of the shared list.
                SongData songDataNew = new SongData(newTitle, newId, newLyrics, SongDataTypeEnum.STREAMING_PRESET);

                //cancello quello vecchio
                MyApplication.presetSongs.remove(songData);
                //aggiungo quello nuovo
                MyApplication.presetSongs.add(songDataNew);
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Rimuovi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //cancello quello vecchio
                MyApplication.presetSongs.remove(songData);
            }
        });
        alert.setNeutralButton("Save JSON",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        salvaPresetNelJson();
                    }
                });
        alert.show();
    }

    private void salvaPresetNelJson() {

        // Only fields marked with Gson's Expose annotation are written to the JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        String jsonString = gson.toJson(MyApplication.presetSongs);

        // The day, month, year and time in the name give each save its own file, unless two saves
        // happen in the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyy_HHmmss");
        String currentDateandTime = sdf.format(new Date());

        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File (sdCard.getAbsolutePath() + "/");
            // The file goes in the root of external storage, with _es_ fixed in every name.
            File file = new File(dir, "presetList"+"_es_"+currentDateandTime+".txt");

            FileOutputStream fileout=new FileOutputStream(file);
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            // The finally block closes the writer, which also closes the underlying file stream,
            // even when the write throws.
            try {
                outputWriter.write(jsonString);
            } finally {
                outputWriter.close();
            }

        } catch (Exception e) {
            // A write failure is printed and told to the user.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Presets not saved", Toast.LENGTH_LONG).show();
        }

    }


}
