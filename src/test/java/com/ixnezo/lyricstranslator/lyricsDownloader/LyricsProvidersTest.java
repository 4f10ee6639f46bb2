/*
 * Tests the lyrics fetchers through their Handler messages. A handler on the main looper records
 * each message as its what code, plus ":" and the text when obj is a String. fetch sets the static
 * direct-link fields in NowPlaying that LyricViewer reads, runs fillLyrics and waits for the first
 * message; the tests then compare the recorded codes and lyrics. Some cases point http.proxyPort
 * at a local server or a closed port, and restore it afterwards.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnezo.lyricstranslator.TestSupport;
import com.ixnezo.lyricstranslator.lyricsDownloader.providers.ExtremeLyricsWikiaListProvider;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.LyricViewer;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The direct-link providers as LyricViewer runs them, and the Retrofit search. */
@RunWith(RobolectricTestRunner.class)
public class LyricsProvidersTest {

    private final List<String> got = new ArrayList<>();
    /**
     * Bound to the main looper, so messages reach handleMessage only when waitFor idles that
     * looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(msg.what + (msg.obj instanceof String ? ":" + msg.obj : ""));
        }
    };

    /** Fetches a link as a tap on a result does; gives every message the handler got. */
    private List<String> fetch(String link, boolean azlyrics) {
        // got is reused across fetches within one test, so it is cleared first.
        got.clear();
        NowPlaying.lyricsDirectLink = link;
        NowPlaying.searchWithAZLyricsDirectLink = azlyrics;
        // Exactly one of the two flags is set, which chooses the page parser that handles the
        // link.
        NowPlaying.searchWithLyricsWikiaDirectLink = !azlyrics;
        // The empty strings leave the track fields blank, so the direct link alone decides which
        // page is read.
        new LyricViewer("", "", "", "", RuntimeEnvironment.getApplication()).fillLyrics(handler);
        TestSupport.waitFor("an answer", () -> !got.isEmpty());
        // One more idle after the first message lets any second message arrive, so callers can
        // check that a failure is reported only once.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears both flags so the next fetch, or the next test, starts with neither parser
        // chosen.
        NowPlaying.searchWithAZLyricsDirectLink = NowPlaying.searchWithLyricsWikiaDirectLink = false;
        // Returns a copy because the next fetch clears got.
        return new ArrayList<>(got);
    }

    /** The single answer's header, then the lyrics' lines, trimmed. */
    private static List<String> answer(List<String> got, String header) {
        assertEquals(1, got.size());
        String lyrics = got.get(0);
        assertEquals(header + System.getProperty("line.separator") + "\t" + System.getProperty("line.separator"),
                lyrics.substring(0, lyrics.indexOf('\t') + 1 + System.getProperty("line.separator").length()));
        // Everything after the tab is trimmed and split on line breaks along with any spaces
        // around them, so each list element is one bare lyrics line.
        return Arrays.asList(lyrics.substring(lyrics.indexOf('\t') + 1).trim().split(" *\n *"));
    }

    @Test
    public void directLinksGiveTheHeaderedLyrics() {
        assertEquals(Arrays.asList("Los pollitos dicen pío, pío, pío", "cuando tienen hambre, cuando tienen frío.",
                "La gallina busca el maíz y el trigo,", "les da la comida y les presta abrigo."),
                answer(fetch("http://lyrics.wikia.com/Cancionero_Popular:Los_pollitos_dicen", false),
                        "0:[ Los pollitos dicen - Cancionero Popular ]"));
        assertEquals(Arrays.asList("Arroz con leche, me quiero casar", "con una señorita de San Nicolás,",
                "que sepa coser, que sepa bordar,", "que sepa abrir la puerta para ir a jugar."),
                answer(fetch("http://www.azlyrics.com/lyrics/cancioneropopular/arrozconleche.html", true),
                        "0:- CANCIONERO POPULAR -\n- Arroz con leche -"));
    }

    @Test
    public void failedFetchesAreReportedOnceAsNotFoundOrOffline() throws Exception {
        assertEquals(Arrays.asList("2"), fetch("http://www.azlyrics.com/lyrics/nadie/nada.html", true));
        assertEquals(Arrays.asList("2"), fetch("http://lyrics.wikia.com/Nadie:Nada", false));
        // A lyrics-wiki link read with the AZLyrics parser has no lyrics where that parser looks,
        // so it also gives code 2.
        assertEquals(Arrays.asList("2"), fetch("http://lyrics.wikia.com/Cancionero_Popular:Los_pollitos_dicen", true));

        // a page of another layout, without the marker that the lyrics follow
        HttpServer changed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        changed.createContext("/", exchange -> {
            byte[] page = "<html><head><title>AZLyrics</title></head><body><div>Welcome</div></body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        changed.start();
        String port = System.getProperty("http.proxyPort");
        // Points the proxy port at the local server, so the AZLyrics link is answered with the
        // page that lacks the marker.
        System.setProperty("http.proxyPort", String.valueOf(changed.getAddress().getPort()));
        try {
            assertEquals(Arrays.asList("2"), fetch("http://www.azlyrics.com/lyrics/cancioneropopular/arrozconleche.html", true));
        } finally {
            System.setProperty("http.proxyPort", port);
            // stop(0) shuts the server down without waiting for open exchanges.
            changed.stop(0);
        }

        // With no active network and a refused proxy, the same fetch reports code 3 instead of 2.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            assertEquals(Arrays.asList("3"), fetch("http://www.azlyrics.com/lyrics/cancioneropopular/arrozconleche.html", true));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void wikiaSongSearchFillsTheListsFromItsJsonAnswer() {
        got.clear();
        new ExtremeLyricsWikiaListProvider(new Track("Coro del Pueblo", "De colores", "", "")).loadLyrics(handler);
        TestSupport.waitFor("an answer", () -> !got.isEmpty());
        // A single code 0 means the search succeeded. The three NowPlaying lists are then filled
        // in parallel, with one entry per result at the same index.
        assertEquals(Arrays.asList("0"), got);
        assertEquals(Arrays.asList("De colores"), NowPlaying.listOfLyricsNameToSelect);
        assertEquals(Arrays.asList("Coro del Pueblo"), NowPlaying.listOfLyricsArtistToSelect);
        assertEquals(Arrays.asList("http://lyrics.wikia.com/Coro_del_Pueblo:De_colores"), NowPlaying.listOfLyricsLinksToSelect);
    }
}
