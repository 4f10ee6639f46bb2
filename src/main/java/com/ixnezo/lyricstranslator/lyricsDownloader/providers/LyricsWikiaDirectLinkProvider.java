/*
 * Downloads the lyrics.wikia.com page in NowPlaying.lyricsDirectLink, takes the artist and title
 * from its URL path and the lyrics from the page's lyricbox element, and stores the text in
 * mLyrics. Outcome is reported through the inherited doLoad and doFail. The Jsoup fetch blocks the
 * calling thread for up to 5 seconds.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.providers;

import android.os.Handler;
import android.util.Log;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;

import java.io.IOException;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LyricsWikiaDirectLinkProvider extends LyricsProvider {

    public static final String TAG = "LyricsWikiaDirLinkProv";

    private String urlLink;


    public LyricsWikiaDirectLinkProvider(Track track) {
        super(track);
    }

    @Override
    public String getSource() { return "LyricsWikiaDirectLinkProvider"; }

    @Override
    public void loadLyrics(Handler _handler) {
        mHandler = _handler;

        urlLink = NowPlaying.lyricsDirectLink;

        if (urlLink != null && urlLink.startsWith("http://lyrics.wikia.com")) {
            Document doc = null;
            try {
                doc = Jsoup
                        .connect(urlLink)
                        .timeout(5000)
                        .userAgent(
                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .get();
            } catch (IOException e) {
                e.printStackTrace();
                doFail();
            }

            if (doc != null)
                mLyrics = parseNew(doc, urlLink);
            else
                doFail();

        } else {
            Log.w(TAG, "LyricsWikia got a wrong link: " + urlLink);
            doFail();
        }
    }

    private String parseNew(Document doc, String url) {
        String lyricsFinal = "";
        try {

            String encodedUrl = url.replaceAll("http://lyrics.wikia.com/", "");
            String decodedUrl = URLDecoder.decode(encodedUrl, "UTF-8");
            // A path without ':' throws at song[1]; the catch then fails and returns "".
            String[] song = decodedUrl.split(":");
            String artist = song[0];
            String title = song[1].replaceAll("_", " ");
            artist = artist.replaceAll("_", " ");

            String lyrics = "";
            Element lyrics_el = doc.getElementsByClass("lyricbox").first();
            if (lyrics_el != null) {
                // Elements of class rtMatcher inside the lyrics box are dropped before the text is
                // taken.
                lyrics_el.getElementsByClass("rtMatcher").remove();
                // Line breaks are turned into a placeholder first because Jsoup's text() collapses
                // them; the placeholder is turned back into newlines afterwards.
                String lyricsWithBody = lyrics_el.html()
                        .replaceAll("(?i)<br[^>]*>", "br2n");

                lyrics = Jsoup.parse(lyricsWithBody).text()
                        .replaceAll("br2n", "\n");
            }


            // doLoad is called even when no lyricbox was found, giving a header with empty lyrics.
            doLoad();
            // Result is "[ title - artist ]", a line break, a tab, another line break, then the
            // lyrics.
            lyricsFinal = "[ " + title + " - " + artist + " ]"
                    + System.getProperty("line.separator") + "\t" + System.getProperty("line.separator") + lyrics;
        } catch (Exception e) {
            e.printStackTrace();
            doFail();
        }

        return lyricsFinal;
    }
}
