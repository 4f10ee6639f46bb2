/*
 * Asks a lyrics.wikia.com search service, through Retrofit, for songs matching the current track
 * and fills NowPlaying's three parallel lists with each result's name, artist name and lyrics
 * link. The request is asynchronous: loadLyrics returns at once and the callback later calls
 * doLoad or doFail. A blank query or an exception while setting up the request fails without
 * calling the service.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.providers;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;
import com.ixnezo.lyricstranslator.models.lyrics.ExtremeLyricsFinderWikiaModel;
import com.ixnezo.lyricstranslator.models.lyrics.ResultWikia;
import com.ixnezo.lyricstranslator.services.ExtremeLyricsFinderWikiaService;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("HandlerLeak")
public class ExtremeLyricsWikiaListProvider extends LyricsProvider {

    public static final String TAG = "ExtremeLyricsWikiaListProvider";

    public ExtremeLyricsWikiaListProvider(Track track) {
        super(track);
    }

    @Override
    public String getSource() {
        return "ExtremeLyricsWikiaListProvider";
    }

    @Override
    public void loadLyrics(Handler _handler) {
        mHandler = _handler;
        try {
            String title = prepareArtistAndTitle(mTrack, "ExtremeLyricsWikia");

            // A query that is empty after trimming fails without any request.
            if (!title.trim().isEmpty()) {
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint("http://lyrics.wikia.com")
                        .build();

                ExtremeLyricsFinderWikiaService finderWikiaService = restAdapter.create(ExtremeLyricsFinderWikiaService.class);

                // The outcome arrives later through this callback, not before loadLyrics returns.
                finderWikiaService.findLyricsExtremeWithWikia(title, new Callback<ExtremeLyricsFinderWikiaModel>() {
                    @Override
                    public void success(ExtremeLyricsFinderWikiaModel extremeLyricsFinderWikiaModel, Response response) {

                        // The lists are cleared only on a successful response, so a failed request
                        // leaves the previous lists in place.
                        NowPlaying.listOfLyricsNameToSelect.clear();
                        NowPlaying.listOfLyricsArtistToSelect.clear();
                        NowPlaying.listOfLyricsLinksToSelect.clear();

                        List<ResultWikia> search = extremeLyricsFinderWikiaModel.getResult();

                        if (search.isEmpty()) {
                            doFail();
                        } else {

                            // One entry is added to each list per result, keeping the three lists
                            // index-aligned.
                            for (ResultWikia searchResult : search) {
                                NowPlaying.listOfLyricsNameToSelect.add(searchResult.getName());
                                NowPlaying.listOfLyricsArtistToSelect.add(searchResult.getArtist().getName());
                                NowPlaying.listOfLyricsLinksToSelect.add(searchResult.getLyrics());
                            }


                            if (NowPlaying.listOfLyricsNameToSelect.isEmpty()) {
                                doFail();
                            } else {
                                doLoad();
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (error.getResponse() != null) {
                            int status = error.getResponse().getStatus();
                            String reason = error.getResponse().getReason();
                            String url = error.getResponse().getUrl();
                        }

                        // Any request failure, with or without an HTTP response, ends in doFail.
                        doFail();
                    }
                });
            } else {
                doFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from preparing the query or building the adapter end in doFail.
            doFail();
        }
    }

}
