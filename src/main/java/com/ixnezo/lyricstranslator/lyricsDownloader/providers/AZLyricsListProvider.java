/*
 * Searches AZLyrics for the current track and fills NowPlaying's three parallel lists (song name,
 * artist, link) from the result links, for the user to choose one. It then calls doLoad when at
 * least one lyrics link was found and doFail otherwise. The Jsoup request blocks the calling
 * thread for up to 10 seconds.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.providers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;

import java.io.IOException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("HandlerLeak")
public class AZLyricsListProvider extends LyricsProvider {

    public static final String TAG = "AZLyricsListProvider";

    public AZLyricsListProvider(Track track) {
        super(track);
    }

    public String getSource() {
        return "AZLyricsListProvider";
    }

    @Override
    public void loadLyrics(Handler _handler) {

        mHandler = _handler;

        String artistAndTitle = prepareArtistAndTitle(mTrack, "AZLyrics");

        // new search directly
        String urlString = "http://search.azlyrics.com/search.php?q=" + artistAndTitle + "&p=0&w=songs";
        // Spaces in the query are turned into '+' so the search URL is valid.
        urlString = urlString.replaceAll(" ", "+");
        Document doc;
        try {
            doc = Jsoup
                    .connect(urlString)
                    .timeout(10000)
                    .userAgent(
                            "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .get();
        } catch (IOException e) {
            Log.i(TAG, "Exception!", e);
            // On a network error an empty document is used, so no links are found and the call
            // ends in doFail.
            doc = new Document("");
        }
        Elements links = doc.select("a[href]"); // a with href
        // The lists are cleared together and appended together, so the same index refers to one
        // result in all three.
        NowPlaying.listOfLyricsNameToSelect.clear();
        NowPlaying.listOfLyricsArtistToSelect.clear();
        NowPlaying.listOfLyricsLinksToSelect.clear();
        for (Element link : links) {
            String linkAZ = link.attr("abs:href");
            // Only links into the lyrics pages count; search paging and other site links are
            // skipped.
            if(linkAZ.startsWith("http://www.azlyrics.com/lyrics")){
                String name = link.text().replace("LYRICS -", "\n");
                NowPlaying.listOfLyricsNameToSelect.add(name);
                NowPlaying.listOfLyricsLinksToSelect.add(linkAZ);
                String artist = linkAZ.substring(31).split("/")[0].toUpperCase(Locale.ENGLISH);
                NowPlaying.listOfLyricsArtistToSelect.add(artist);
            }
        }

        if (NowPlaying.listOfLyricsNameToSelect.isEmpty()) {
            doFail();
        } else {
            doLoad();
        }
    }

}
