/*
 * Stand-in for Google's translate.googleapis.com/translate_a/single (params sl, tl, q): it
 * translates q word by word from translate_glossary.txt (unknown words stay as they are) and
 * answers in the service's nested-array form, [[["translation","original",null,null,1]],null,"sl"].
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TranslateSite implements StubServer.Site {
    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    private Map<String, String> glossary;

    public boolean handles(String host) { return "translate.googleapis.com".equals(host); }

    public StubServer.Reply handle(StubServer.Request r) throws IOException {
        if (!"/translate_a/single".equals(r.path) || r.param("q") == null) return StubServer.Reply.notFound();
        if (glossary == null) {
            glossary = new HashMap<>();
            for (String line : Files.readAllLines(StubServer.dataDir.resolve("translate_glossary.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split(" ", 4);
                if (f.length == 4 && !line.startsWith("#")) glossary.put(f[0] + " " + f[1] + " " + f[2], f[3]);
            }
        }
        // The app sends ’ as \' (an escaped quote); the text is the same word with a plain quote.
        String q = r.param("q").replace("\\'", "'");
        StringBuffer out = new StringBuffer();
        Matcher m = WORD.matcher(q);
        while (m.find()) {
            String word = m.group();
            String t = glossary.get(r.param("sl") + " " + r.param("tl") + " " + word.toLowerCase());
            if (t != null && Character.isUpperCase(word.charAt(0))) t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            m.appendReplacement(out, Matcher.quoteReplacement(t != null ? t : word));
        }
        m.appendTail(out);
        // The answer always holds one segment and echoes sl as sent, while Google gives one
        // segment per sentence and, for sl=auto, names the detected language there; this stub does
        // neither.
        return StubServer.Reply.json("[[[\"" + json(out.toString()) + "\",\"" + json(q) + "\",null,null,1]],null,\""
                + json(r.param("sl")) + "\"]");
    }

    private static String json(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
