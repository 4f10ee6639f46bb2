/*
 * Stand-in for the outside web sites the app calls (video link services, lyrics sites, the online
 * translator). It is not part of the app: one process, started by start.sh, that the app reaches
 * as its HTTP and HTTPS proxy through JVM settings (http(s).proxyHost/Port and a trust store that
 * holds this server's self-signed certificate), so the app's URLs stay as they are.
 * Each site is a Site below; its data files lie beside this file.
 * Arguments: port, key store, data folder and, optionally, the pid of the process whose end ends it.
 */
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;

public class StubServer {

    /** One outside web site. */
    interface Site {
        boolean handles(String host);
        Reply handle(Request request) throws IOException;
    }

    static final class Request {
        String method, host, path;
        /** Query (and form) parameters, URL-decoded; a parameter's value runs to the next '&'. */
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        String param(String name) { return params.get(name); }
    }

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, String body) {
            this.status = status; this.type = type; this.body = body.getBytes(StandardCharsets.UTF_8);
        }
        static Reply html(String body) { return new Reply(200, "text/html; charset=utf-8", body); }
        static Reply json(String body) { return new Reply(200, "application/json; charset=utf-8", body); }
        static Reply notFound() { return new Reply(404, "text/plain", "Not found"); }
    }

    static Path dataDir;
    static List<Site> sites;
    static SSLContext tls;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        if (args.length > 3) {
            Optional<ProcessHandle> owner = ProcessHandle.of(Long.parseLong(args[3]));
            if (owner.isEmpty()) return;
            owner.get().onExit().thenRun(() -> System.exit(0));
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        dataDir = Path.of(args[2]);
        sites = List.of(new VideoSites(), new LyricsSites(), new TranslateSite());

        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("stub server on 127.0.0.1:" + port);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null) return;
            String[] parts = line.split(" ");
            // A CONNECT is not relayed to the named host as an HTTPS proxy would relay it: the
            // server ends TLS itself with its own certificate and answers the single request read
            // inside the tunnel.
            if ("CONNECT".equals(parts[0])) {
                String host = parts[1].split(":")[0];
                readHeaders(in);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, true);
                ssl.setUseClientMode(false);
                InputStream tin = new BufferedInputStream(ssl.getInputStream());
                String first = readLine(tin);
                if (first != null) answer(first, host, tin, ssl.getOutputStream());
                ssl.close();
            } else {
                answer(line, null, in, s.getOutputStream());
            }
        } catch (Exception e) {
            System.out.println("connection failed: " + e);
        }
    }

    static void answer(String requestLine, String tlsHost, InputStream in, OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        Request r = new Request();
        r.method = parts[0];
        String target = parts[1];
        r.headers.putAll(readHeaders(in));
        if (tlsHost != null) {
            r.host = tlsHost;
        } else {
            URI uri = URI.create(target.replace(" ", "%20").replace("|", "%7C"));
            r.host = uri.getHost();
            target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
        }
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) parseParams(target.substring(q + 1), r.params);
        String length = r.headers.get("content-length");
        if (length != null) {
            r.body = in.readNBytes(Integer.parseInt(length.trim()));
            if (String.valueOf(r.headers.get("content-type")).startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
        }
        Reply reply = Reply.notFound();
        for (Site site : sites) {
            if (site.handles(r.host)) {
                reply = site.handle(r);
                break;
            }
        }
        System.out.println(r.method + " " + r.host + " " + target + " -> " + reply.status);
        // Every reply closes its connection after one request, whereas HTTP/1.1 otherwise keeps
        // connections open; any status other than 200 is labelled Not Found.
        String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(reply.body);
        out.flush();
    }

    static void parseParams(String query, Map<String, String> into) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') buf.write(c);
        }
        if (c == -1 && buf.size() == 0) return null;
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Escapes text for an HTML page. */
    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
