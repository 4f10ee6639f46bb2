/*
 * Downloads the AZLyrics page whose link is in NowPlaying.lyricsDirectLink, cuts the lyrics out of
 * its HTML and stores them in mLyrics. Outcome is reported through the inherited doLoad and doFail
 * using the handler passed to loadLyrics. The Jsoup fetch blocks the calling thread until the page
 * arrives or fails.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.providers;

import android.os.Handler;
import android.util.Log;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AZLyricsDirectLinkProvider extends LyricsProvider {

    public static final String TAG = "AZLyricsDirectLinkProv";

    private String urlLinkAZ;

    public AZLyricsDirectLinkProvider(Track track) {
        super(track);
    }

    @Override
    public String getSource() { return "AZLyricsDirectLinkProvider"; }

    @Override
    public void loadLyrics(Handler _handler) {
        mHandler = _handler;

        urlLinkAZ = NowPlaying.lyricsDirectLink;

        if (urlLinkAZ != null && urlLinkAZ.startsWith("http://www.azlyrics.com/lyrics/")) {
            Document doc = null;
            try {
                doc = Jsoup
                        .connect(urlLinkAZ)
                        .userAgent(
                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .get();
            } catch (IOException e) {
                e.printStackTrace();
                doFail();
            }

            // mLyrics is set only when a page was read; parseNew calls doLoad or doFail itself
            // before returning.
            if (doc != null)
                mLyrics = parseNew(doc);
            else
                doFail();

        } else {
            Log.w(TAG, "AZLyrics got a wrong link: " + urlLinkAZ);
            doFail();
        }
    }

    // extracts the lyrics that follow the "Sorry about that. -->" marker in the page
    private String parseNew(Document doc) {
        String title = "No title";

        if (doc.select("html > head > title") != null) {
            Element title_el = doc.select("html > head > title").first();
            if (title_el == null) {
                Log.w(TAG, "No title tag");
                title = "No title";
            }
            else {
                // Example: a title "Artist LYRICS - Song" becomes "Artist -\n- Song", splitting
                // artist and song over two lines.
                title = title_el.text().replace(" LYRICS - ", " -\n- ");
            }
        }

        String html = doc.html();
        // The part at index 1 is the HTML between the first marker and the next one, if any.
        String[] arrayHTML = html.split("Sorry about that. -->");
        // A page without the marker, or without a closing div after it, fails.
        if (arrayHTML.length < 2 || arrayHTML[1].indexOf("</div>") < 0) {
            doFail();
            return null;
        }

        String lyricsRef = arrayHTML[1];

        int indexEnd = lyricsRef.indexOf("</div>");
        // Only the text up to the first closing div after the marker is kept as the lyrics.
        String lyrics = lyricsRef.substring(0, indexEnd);
        String eol = System.getProperty("line.separator");
        // Only the exact sequence of six spaces, "<br />" and a space is removed, plus every
        // "<br>"; other tags stay in the text.
        lyrics = lyrics.replaceAll("      <br /> ", "").replaceAll("<br>", "");


        doLoad();
        // Result is "- " + title + " -", a line break, a tab, another line break, then the lyrics.
        return "- " + title + " -" + eol + "\t" + System.getProperty("line.separator") + lyrics;
    }
}
