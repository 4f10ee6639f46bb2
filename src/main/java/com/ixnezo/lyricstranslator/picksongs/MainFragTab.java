/*
 * Base fragment for tabs that open a song by streaming its video. getStreamingVideoUrl picks a
 * quality from the lowQuality checkbox and starts a background task that asks the streaming
 * providers for a URL. Ytapi is always asked first, then the other three in random order. Provider
 * errors are reported as non-fatal analytics events, and the first usable URL ends the search. On
 * success the URL is stored on the SongData and executeIntentForStreaming opens a screen chosen by
 * the song's source type. On failure a fatal event is sent and an alert is shown. mProgressDialog
 * is shared by the task, the alert and the dialog helpers. getAdapter builds the list rows with
 * alternating backgrounds and a placeholder row when there are no songs.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnezo.lyricstranslator.LyricsDisplayStreamingActivity;
import com.ixnezo.lyricstranslator.LyricsSongListActivity;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;
import com.ixnezo.lyricstranslator.streaming.GenYoutubeStreamingProvider;
import com.ixnezo.lyricstranslator.streaming.GetLinkStreamingProvider;
import com.ixnezo.lyricstranslator.streaming.KeepVidStreamingProvider;
import com.ixnezo.lyricstranslator.streaming.StreamingProvider;
import com.ixnezo.lyricstranslator.streaming.YtapiStreamingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MainFragTab  extends Fragment {

    static  Boolean riprovatoCausaErrorSign = false;

    ListView mListView;
    /**
     * One dialog shared by startProgressDialog, closeProgressDialog and the task's cancel
     * listener; each start replaces the reference.
     */
    ProgressDialog mProgressDialog;
    /**
     * Optional; when it is null or unchecked, the lookup uses the 240p search type.
     */
    protected CheckBox lowQuality;

    /**
     * The quality string goes unchanged to every provider: 144p only when the checkbox exists and
     * is checked, otherwise 240p. The lookup needs a video id on songData.
     */
    protected void getStreamingVideoUrl(SongData songData, Context context) {
        String searchType = "240p";
        if (lowQuality != null && lowQuality.isChecked()) {
            searchType = "144p";
        }
        new getStreamingVideoUrlTask(songData.getVideoId(), songData, context, searchType).execute();
    }

    @SuppressWarnings("deprecation")
    private class getStreamingVideoUrlTask extends AsyncTask<Void, Void, String> {

        private String videoId;
        private String searchType;
        private SongData songData;
        private Context mContext;

        public getStreamingVideoUrlTask(String pvideoId, SongData pSongData, Context pContext, String pSearchType) {
            mContext = pContext;
            songData = pSongData;
            searchType = pSearchType;
            videoId = pvideoId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog has to be created here before the cancel listener below can be attached
            // to it.
            startProgressDialog(mContext);
            // Cancelling the dialog cancels the task, so no screen opens after the user gave up.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    getStreamingVideoUrlTask.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(Void... params) {

                    String videoUrl="";

                    //LIST OF STREAMING PROVIDERS
                    ArrayList<StreamingProvider> othersStreamingProviders = new ArrayList<StreamingProvider>();
                    othersStreamingProviders.add(new GetLinkStreamingProvider());
                    othersStreamingProviders.add(new GenYoutubeStreamingProvider());
                    othersStreamingProviders.add(new KeepVidStreamingProvider());
                    Collections.shuffle(othersStreamingProviders); //mescolo i gli altri, e poi metto ytapi in cima come priorità
                    ArrayList<StreamingProvider> streamingProviders = new ArrayList<StreamingProvider>();
                    streamingProviders.add(new YtapiStreamingProvider());
                    // Inserting at index 1 puts the shuffled three after Ytapi, so one run might
                    // try Ytapi, KeepVid, GetLink, GenYoutube and the next Ytapi, GenYoutube,
                    // GetLink, KeepVid.
                    streamingProviders.addAll(1,othersStreamingProviders);


                    // A result starting with error_ is logged and the loop continues, an empty
                    // result is skipped without logging, and any other value is returned at once
                    // as the URL.
                    for (StreamingProvider streamingProvider : streamingProviders) {
                        videoUrl = streamingProvider.getVideoUrl(videoId, searchType);
                        if (videoUrl.startsWith("error_")) {
                            //error in some way
                            registraEventoErrore(videoUrl,mContext,false);
                        } else if (!videoUrl.isEmpty()) {
                            return videoUrl;
                        }
                    }

                    // Without this reset, an error_ string from the last provider would reach
                    // onPostExecute as a non-empty value and be taken for a URL.
                    videoUrl = "";
                    return videoUrl;

        }

        @Override
        protected void onPostExecute(String videoUrl) {
            // Any non-empty URL counts as success. The empty string from doInBackground leads to
            // the fatal error event and the alert. A tab no longer in its activity does neither.
            if (!isAdded()) return;
            if (videoUrl != null && !videoUrl.isEmpty()) {
                closeProgressDialog();
                // The URL is set on the song before the song goes into the intent extra, so the
                // next screen receives it.
                songData.setVideoUrl(videoUrl);
                executeIntentForStreaming(songData, mContext);
            } else {
                registraEventoErrore("errore getVideoUrl. Nessun provider ha data un buon url video",mContext,true);
                problemaNelRecuperoVideoUrl(mContext);
            }
        }
    }

    /**
     * Hides the loading dialog and shows a one-button alert; OK only closes the alert, and nothing
     * retries.
     */
    @SuppressWarnings("deprecation")
    protected void problemaNelRecuperoVideoUrl(Context mContext) {
        //messaggio di errore, magari di riprovare...
        closeProgressDialog();
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage("Sorry, there are problems with the services");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Sends an analytics event through the tracker held by the application object; the context's
     * application must be MyApplication, or the cast throws ClassCastException.
     */
    protected void registraEvento(String category, String action, String label, Context context) {
        Tracker t = ((MyApplication)context.getApplicationContext()).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    protected void registraEventoErrore(String error, Context context, Boolean isFatal) {
        Tracker t = ((MyApplication)context.getApplicationContext()).getTracker();
        // Descriptions are cut to at most 80 characters: a 95-character message is sent as its
        // first 80, and an 80-character one is sent whole.
        t.send(new HitBuilders.ExceptionBuilder()
                .setDescription(error.length()>=80 ? error.substring(0,80) : error)
                .setFatal(isFatal)
                .build());
    }

    /**
     * A null or empty list is replaced by one placeholder row titled Nothing found with an empty
     * video id, and the empty case is logged as an event with no label.
     */
    protected ArrayAdapter<SongData> getAdapter(List<SongData> objectSongData) {
        Context context = getActivity();

        if (objectSongData==null || objectSongData.size()<1) {
            registraEvento("getAdapter","objectYoutubeDataNull",null,context);
            SongData obj = new SongData();
            obj.setTitle("Nothing found");
            obj.setVideoId("");
            objectSongData = new ArrayList<SongData>();
            objectSongData.add(obj);
        }


        ArrayAdapter<SongData> adapter = new ArrayAdapter<SongData>(context, android.R.layout.simple_list_item_1, android.R.id.text1, objectSongData) {
            // Row backgrounds alternate by position % 2, so rows 0, 2 and 4 get the first colour
            // and rows 1 and 3 get the second.
            private int[] colors = new int[] { Color.parseColor("#4D000000"), Color.parseColor("#33000000") };

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                int colorPos = position % colors.length;
                view.setBackgroundColor(colors[colorPos]);
                return view;
            }
        };

        return adapter;
    }


    /**
     * Preset streams open the streaming lyrics screen. Any other source type opens the song list
     * screen with CLEAR_TOP, which closes the activities stacked above an existing instance of it,
     * and with backToListSong set to false.
     */
    private void executeIntentForStreaming(SongData songData, Context context) {
        if (songData.getSourceType()==SongDataTypeEnum.STREAMING_PRESET) {
            Intent intent = new Intent(context, LyricsDisplayStreamingActivity.class);
            intent.putExtra("songData", songData);
            startActivity(intent);
        } else {

            Intent i = new Intent(context, LyricsSongListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("backToListSong",false);
            i.putExtra("songData", songData);
            startActivity(i);

        }
    }

    /**
     * Back cancels the dialog, which also cancels a running lookup through the listener set in
     * onPreExecute; touches outside do not close it.
     */
    protected void startProgressDialog(Context context) {

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden.
     */
    protected void closeProgressDialog() {
        if (mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

}
