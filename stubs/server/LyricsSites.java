/*
 * Stand-in for the lyrics sites the lyrics providers read: search.azlyrics.com (search page),
 * www.azlyrics.com (lyrics pages) and lyrics.wikia.com (Special:Search page, the LyricsApi
 * searchSong JSON answer, song pages). Songs come from lyrics.txt; each is on the sites it names.
 * A search finds the songs whose artist and title hold every word of the query; the wiki's
 * Special:Search looks through the lyrics too.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

class LyricsSites implements StubServer.Site {

    static final class Song {
        String sites, artist, title;
        final List<String> lines = new ArrayList<>();
        String az() { return "http://www.azlyrics.com/lyrics/" + squash(artist) + "/" + squash(title) + ".html"; }
        String wikia() { return "http://lyrics.wikia.com/" + (artist + ":" + title).replace(' ', '_'); }
    }

    public boolean handles(String host) {
        return Arrays.asList("search.azlyrics.com", "www.azlyrics.com", "lyrics.wikia.com").contains(host);
    }

    public StubServer.Reply handle(StubServer.Request r) throws IOException {
        StringBuilder out = new StringBuilder();
        if (r.host.equals("search.azlyrics.com") && r.path.equals("/search.php")) {
            for (Song s : find(r.param("q"), "az", false)) {
                out.append("<tr><td class=\"text-left visitedlyr\"><a href=\"" + s.az() + "\" target=\"_blank\"><b>"
                        + StubServer.html(s.title) + "</b></a> by <b>" + StubServer.html(s.artist) + "</b></td></tr>\n");
            }
            return page("AZLyrics - Search", "<a href=\"http://www.azlyrics.com/\">AZLyrics</a>\n<table>\n" + out + "</table>");
        }
        if (r.path.equals("/wikia.php") && "searchSong".equals(r.param("method"))) {
            for (Song s : find(r.param("query"), "wikia", false)) {
                out.append(out.length() == 0 ? "" : ",").append("{\"name\":\"" + s.title + "\",\"artist\":{\"name\":\""
                        + s.artist + "\"},\"lyrics\":\"" + s.wikia() + "\"}");
            }
            return StubServer.Reply.json("{\"result\":[" + out + "]}");
        }
        if (r.path.equals("/Special:Search")) {
            for (Song s : find(r.param("search"), "wikia", true)) {
                out.append("<li><article><h1><a href=\"" + s.wikia() + "\">" + StubServer.html(s.artist + ":" + s.title)
                        + "</a></h1></article></li>\n");
            }
            return page("Search - LyricWiki", "<h1>Search results</h1>\n<ul>\n" + out + "</ul>");
        }
        String url = "http://" + r.host + StubServer.decode(r.path);
        for (Song s : catalog()) {
            if (s.sites.contains("az") && s.az().equals(url)) {
                return page(s.artist.toUpperCase(Locale.ROOT) + " LYRICS - " + s.title, "<div class=\"main\">\n<div>\n"
                        + "<!-- Usage of azlyrics.com content by any third-party lyrics provider is prohibited. Sorry about that. -->\n"
                        + StubServer.html(String.join("\n", s.lines)).replace("\n", "<br>\n") + "\n</div>\n</div>");
            }
            if (s.sites.contains("wikia") && s.wikia().equals(url)) {
                return page(s.artist + ":" + s.title + " - LyricWiki", "<div class=\"lyricbox\">"
                        + StubServer.html(String.join("\n", s.lines)).replace("\n", "<br>") + "</div>");
            }
        }
        return StubServer.Reply.notFound();
    }

    static StubServer.Reply page(String title, String body) {
        return StubServer.Reply.html("<html><head><title>" + StubServer.html(title) + "</title></head><body>\n" + body + "\n</body></html>");
    }

    /** The songs on the site whose artist and title (and lyrics, for fullText) hold every word of the query; none for no words. */
    static List<Song> find(String query, String site, boolean fullText) throws IOException {
        List<Song> found = new ArrayList<>();
        List<String> words = words(query == null ? "" : query);
        for (Song s : catalog()) {
            if (!words.isEmpty() && s.sites.contains(site) && words(s.artist + " " + s.title + (fullText ? " " + s.lines : "")).containsAll(words)) found.add(s);
        }
        return found;
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) words.add(w);
        return words;
    }

    static String squash(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    static List<Song> catalog() throws IOException {
        List<Song> songs = new ArrayList<>();
        for (String line : Files.readAllLines(StubServer.dataDir.resolve("lyrics.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("== ")) {
                String[] f = line.substring(3).split("\\|");
                Song s = new Song();
                s.sites = f[0]; s.artist = f[1]; s.title = f[2];
                songs.add(s);
            } else if (!line.startsWith("#") && !songs.isEmpty()) {
                songs.get(songs.size() - 1).lines.add(line);
            }
        }
        return songs;
    }
}
