/*
 * Stand-in for the four video link services the streaming providers ask: ytapi.gitnol.com,
 * www.getlinkyoutube.com, www.genyoutube.com and srv1.keepvid.com. It knows the videos listed in
 * videos.txt (id, then title) and answers each site with that video's formats in the shape its
 * provider reads, each link built from the id and the format. An unknown id gets what the site
 * gives for a missing video: an error answer or a page without links.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

class VideoSites implements StubServer.Site {

    /** itag, container and quality of the formats every known video has. */
    static final String[][] FORMATS = {{"18", "MP4", "360p"}, {"36", "3GP", "240p"}, {"17", "3GP", "144p"}};

    public boolean handles(String host) {
        return Arrays.asList("ytapi.gitnol.com", "www.getlinkyoutube.com", "www.genyoutube.com", "srv1.keepvid.com").contains(host);
    }

    public StubServer.Reply handle(StubServer.Request r) throws IOException {
        String id = r.host.startsWith("ytapi") ? r.param("id") : r.param("v");
        if (r.host.startsWith("srv1")) {
            String url = String.valueOf(r.param("url"));
            id = url.substring(url.indexOf("v=") + 2);
        }
        String title = null;
        for (String line : Files.readAllLines(StubServer.dataDir.resolve("videos.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith(id + " ")) title = line.substring(id.length() + 1);
        }
        StringBuilder out = new StringBuilder();
        switch (r.host + r.path) {
            case "ytapi.gitnol.com/get.php":
                if (title == null) return StubServer.Reply.json("{\"error\":\"Video not found\"}");
                for (String[] f : FORMATS) {
                    out.append(out.length() == 0 ? "" : ",").append("\"" + f[0] + "\":[\"" + link(id, f) + "\"]");
                }
                return StubServer.Reply.json("{\"title\":\"" + title + "\",\"link\":{" + out + "}}");
            case "srv1.keepvid.com/api/v2.php":
                if (title == null) return StubServer.Reply.json("{\"error\":\"Video not available\"}");
                for (String[] f : FORMATS) {
                    out.append(out.length() == 0 ? "" : ",").append("{\"url\":\"" + link(id, f).replace("/", "\\/")
                            + "\",\"title\":\"" + title + "\",\"type\":\"" + f[1] + "\",\"quality\":\"" + f[2] + "\"}");
                }
                return StubServer.Reply.json("{\"info\":{\"title\":\"" + title + "\"},\"download_links\":[" + out + "]}");
            case "www.getlinkyoutube.com/downloadvideo":
            case "www.genyoutube.com/watch":
                boolean getLink = r.host.contains("getlink");
                for (String[] f : FORMATS) {
                    if (title == null) break;
                    String name = (getLink ? f[1].toLowerCase() : f[1]) + " " + f[2];
                    out.append("<a href=\"" + StubServer.html(link(id, f)) + "\""
                            + (getLink ? " title=\"Download " + name + "\">Download" : ">" + name) + "</a><br>\n");
                }
                return StubServer.Reply.html("<html><body><h1>" + (title == null ? "Video not found" : StubServer.html(title))
                        + "</h1>\n" + out + "</body></html>");
        }
        return StubServer.Reply.notFound();
    }

    static String link(String id, String[] format) {
        return "http://r1---sn-stub.googlevideo.com/videoplayback?id=" + id + "&itag=" + format[0]
                + "&mime=video/" + (format[1].equals("3GP") ? "3gpp" : "mp4");
    }
}
