/*
 * Searches lyrics.wikia.com for the current track and fills NowPlaying's three parallel lists
 * (title, artist, link) from the result headings, for the user to choose one. It calls doLoad when
 * at least one usable result was found and doFail otherwise. The Jsoup request blocks the calling
 * thread for up to 10 seconds.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.providers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("HandlerLeak")
public class LyricsWikiaListProvider extends LyricsProvider{

	public static final String TAG = "LyricsWikiaListProvider";
	
	public LyricsWikiaListProvider(Track track) {
		super(track);
	}

	public String getSource() { return "LyricsWikiaListProvider"; }
	
	@Override
	public void loadLyrics(Handler _handler) {

		mHandler = _handler;
        try
        {
            String artistAndTitle = prepareArtistAndTitle(mTrack, "LyricsWikia");

            // LyricsWikia search
            String urlString = "http://lyrics.wikia.com/Special:Search?search=" + artistAndTitle;
            // Spaces in the query are turned into '+' so the search URL is valid.
            urlString = urlString.replaceAll(" ", "+");

            // Connect to lyricswikia site and get the html code
            Document doc = null;
            try {
                doc = Jsoup.connect(urlString).timeout(10000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").get();
            }catch (IOException e){
                Log.i(TAG, "Exception!", e);
                // An empty document lets the code below run without a null check; it yields no
                // links.
                doc = new Document("");
                doFail();
            }


            // Only links directly inside h1 headings are read as search results.
            Elements links = doc.select("h1 > a[href]"); // a with href
            NowPlaying.listOfLyricsNameToSelect.clear();
            NowPlaying.listOfLyricsArtistToSelect.clear();
            NowPlaying.listOfLyricsLinksToSelect.clear();
            for (Element link : links) {
                String linkWikia = link.attr("abs:href");
                String name = link.text();

                // if name contains ":" and doesnt contain "(19 and (20" - this to eliminate the songs with chords with "19XX" in the title
                if (linkWikia.startsWith("http://lyrics.wikia.com") && name.contains(":") && !name.contains("(19") && !name.contains("(20")) {

                    // Example: "Some_Artist:Some_Song" gives artist "Some Artist" and title "Some
                    // Song"; text after a second ':' is dropped.
                    String[] song = name.split(":");
                    String artist = song[0];
                    String title = song[1].replaceAll("_", " ");
                    artist = artist.replaceAll("_", " ");
                    NowPlaying.listOfLyricsNameToSelect.add(title);
                    NowPlaying.listOfLyricsArtistToSelect.add(artist);
                    NowPlaying.listOfLyricsLinksToSelect.add(linkWikia);
                }
            }

            if (NowPlaying.listOfLyricsNameToSelect.isEmpty()) {
                doFail();
            } else {
                doLoad();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception, such as one from preparing the query, ends in doFail.
            doFail();
        }
	}
}
