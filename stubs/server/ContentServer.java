/*
 * ContentServer: a small replacement content server for the app, for local runs and tests.
 *
 * The app's own content server can't be had, so this one serves the documents the app reads
 * (shared/reference/protocol.md) on this machine, with the JDK's HTTP server alone. GET (and HEAD)
 * only; every JSON document goes out as "<its :type>; charset=utf-8".
 *
 * Documents are JSON data files under stubs/server/data/ (another folder: -Dcontentserver.data=DIR),
 * filled in when served:
 *   {base}                  the server's own base URL (http://localhost:PORT, or -Dcontentserver.base)
 *   "@folder/name"          a whole JSON string: replaced by the data file folder/name.json
 *   "{stream:NAME}"         a whole JSON string: replaced by page 1 of streams/NAME.json
 *   "{name}"                other whole JSON strings: a value the server computes ("{references}" in
 *                           channel.json, "{total_count}" in streams, "{clock}" etc. in live/match-1.json)
 *   {self} {served} {now}   inside strings in streams and channels: the document's own URL, how many
 *                           times page 1 of this stream has been served (so a refresh shows a change),
 *                           and the time of serving
 *   {now-Nm} {now-Nh}       in any document: the time N minutes or hours before serving (story
 *                           timestamps, so their ages read the same whenever the server runs)
 * Work done per request: channels from i= references or a t= query (/channel), suggestions for a
 * term (/search?q=), stream pages of PAGE_SIZE items with a tail to the next page, and a live match
 * whose clock and score move on with the time since the server started (expiring after LIVE_SECONDS).
 *
 * Standalone:  java -cp target/classes server.ContentServer [port]      (default 8765)
 * From tests:  ContentServer server = ContentServer.start(8765); ... server.baseUrl() ... server.stop();
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {
    public static final int DEFAULT_PORT = 8765;
    /** Items on one stream page; a longer stream ends the page with a tail to the next one. */
    public static final int PAGE_SIZE = 3;
    /** Seconds the live document stays fresh, so the app polls it this often; a match minute passes in that time. */
    public static final int LIVE_SECONDS = 10;
    /** References of the home channel, /channels/home (the start-up document's "start"). */
    static final List<String> HOME = Arrays.asList("pu:sport:football", "pu:sport:tennis", "pu:explore");
    /** The live match: its minute when the server starts, and the minutes the two sides score in. */
    static final int START_MINUTE = 55;
    static final int[] HOME_GOALS = {12, 58, 81}, AWAY_GOALS = {40, 70};

    private static final Pattern PASTE = Pattern.compile("\"(?:@([a-z0-9/-]+)|\\{stream:([a-z0-9-]+)\\})\"");
    private static final Pattern TYPE = Pattern.compile("\":type\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern URI_KEY = Pattern.compile("\"uri\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern TITLE_KEY = Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern STREAM_PATH =
            Pattern.compile("/(streams/([a-z0-9-]+)|matches/([0-9]{1,4})/events)(?:/([0-9]{1,4}))?");
    private static final Pattern DOCUMENT_PATH = Pattern.compile("/(stories|videos|pairs|references|teams)/([a-z0-9-]+)");
    private static final Pattern FILE_PATH = Pattern.compile("/(?:html|images|media)/[a-z0-9-]+\\.(html|png|mp4)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final DateTimeFormatter STORY_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
    private static final Pattern AGO = Pattern.compile("\\{now-([0-9]{1,4})([mh])\\}");

    private final Path data;
    private final HttpServer http;
    private final ExecutorService workers;
    private final String base;
    /** Moved back by passLiveTime, so the live match runs on as if that time had passed. */
    private volatile long startedAt = System.currentTimeMillis();
    private final Map<String, AtomicInteger> served = new ConcurrentHashMap<>();
    /** Known references, by uri: their data file name and their title. */
    private final Map<String, String> referenceFiles = new LinkedHashMap<>();
    private final Map<String, String> referenceTitles = new LinkedHashMap<>();
    private volatile boolean log;

    /** Starts a server on localhost at the port (0 picks a free one). */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    private ContentServer(int port) throws IOException {
        data = Paths.get(System.getProperty("contentserver.data", "stubs/server/data")).toAbsolutePath();
        if (!Files.isDirectory(data))
            throw new IOException("No content server data folder at " + data + " (set -Dcontentserver.data)");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(data.resolve("references"), "*.json")) {
            Map<String, String> sorted = new TreeMap<>();
            for (Path file : files) sorted.put(file.getFileName().toString().replace(".json", ""), read(data.relativize(file).toString()));
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                Matcher uri = URI_KEY.matcher(e.getValue()), title = TITLE_KEY.matcher(e.getValue());
                if (!uri.find() || !title.find()) throw new IOException("references/" + e.getKey() + ".json needs a uri and a title");
                referenceFiles.put(uri.group(1), e.getKey());
                referenceTitles.put(uri.group(1), title.group(1));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newFixedThreadPool(8, task -> {
            Thread thread = new Thread(task, "content-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        base = System.getProperty("contentserver.base", "http://localhost:" + http.getAddress().getPort());
        http.start();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** The base URL put into every link, e.g. http://localhost:8765. */
    public String baseUrl() {
        return base;
    }

    /** An absolute URL on this server, e.g. url("/startup"). */
    public String url(String path) {
        return base + path;
    }

    /** Moves the live match on by the given seconds at once, as if they had passed (tests need not wait). */
    public void passLiveTime(int seconds) {
        startedAt -= seconds * 1000L;
    }

    /** How many times page 1 of a stream (e.g. "all", "football", "match-1-events") has been served. */
    public int servedCount(String stream) {
        AtomicInteger count = served.get(stream);
        return count == null ? 0 : count.get();
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.log = true;
        System.out.println("Content server listening on " + server.baseUrl() + " (start-up document "
                + server.url("/startup") + ", data " + server.data + "); Ctrl-C stops it");
    }

    //------------------------------------------------------------------------------------------------
    // Requests

    private static final class NotFound extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        try {
            String method = exchange.getRequestMethod();
            status = method.equals("GET") || method.equals("HEAD") ? route(exchange)
                    : send(exchange, 405, "text/plain; charset=utf-8", bytes("GET only\n"), null);
        } catch (NotFound | NoSuchFileException e) {
            status = send(exchange, 404, "text/plain; charset=utf-8", bytes("Not found: " + exchange.getRequestURI() + "\n"), null);
        } catch (IllegalArgumentException e) {
            status = send(exchange, 400, "text/plain; charset=utf-8", bytes("Bad request: " + e.getMessage() + "\n"), null);
        } catch (Exception e) {
            if (exchange.getResponseCode() != -1) { // the response was under way: the client went away
                status = exchange.getResponseCode();
            } else {
                e.printStackTrace();
                status = send(exchange, 500, "text/plain; charset=utf-8", bytes(e + "\n"), null);
            }
        } finally {
            exchange.close();
        }
        if (log) System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private int route(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        Map<String, List<String>> query = parameters(uri.getRawQuery());
        String self = base + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        switch (path) {
            case "/startup": return json(exchange, document("startup"), 0);
            case "/profile": return json(exchange, document("profile"), 0);
            case "/explore": return json(exchange, document("explore"), 0);
            case "/channels/home": return json(exchange, channel(HOME, self), 0);
            case "/channel": return json(exchange, channel(query, self), 0);
            case "/search": return json(exchange, search(first(query, "q"), self), 0);
            case "/links": return json(exchange, document("links"), 0);
            case "/live/football": return json(exchange, live("live/football"), LIVE_SECONDS);
            case "/matches/1": return json(exchange, live("live/match-1"), LIVE_SECONDS);
        }
        Matcher m;
        if ((m = STREAM_PATH.matcher(path)).matches()) {
            String name = m.group(2) != null ? m.group(2) : "match-" + m.group(3) + "-events";
            return json(exchange, stream(name, "/" + m.group(1), m.group(4) == null ? 1 : Integer.parseInt(m.group(4))), 0);
        }
        if ((m = DOCUMENT_PATH.matcher(path)).matches())
            return json(exchange, document(m.group(1) + "/" + m.group(2)), 0);
        if ((m = FILE_PATH.matcher(path)).matches()) {
            byte[] body = Files.readAllBytes(data.resolve(path.substring(1)));
            switch (m.group(1)) {
                case "html": return send(exchange, 200, "text/html; charset=utf-8",
                        bytes(new String(body, StandardCharsets.UTF_8).replace("{base}", base)), "no-cache");
                case "png": return send(exchange, 200, "image/png", body, "max-age=3600");
                default: return video(exchange, body);
            }
        }
        throw new NotFound();
    }

    /** Sends a document with {base} filled in, as its own :type; maxAge 0 means no-cache. */
    private int json(HttpExchange exchange, String document, int maxAge) throws IOException {
        document = ago(document.replace("{base}", base));
        Matcher type = TYPE.matcher(document);
        if (!type.find()) throw new IllegalStateException("document without :type");
        if (maxAge > 0) exchange.getResponseHeaders().set("Expires",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(maxAge)));
        return send(exchange, 200, type.group(1) + "; charset=utf-8", bytes(document),
                maxAge > 0 ? "max-age=" + maxAge : "no-cache");
    }

    /** The text with each {now-Nm} and {now-Nh} replaced by the time N minutes or hours ago. */
    private static String ago(String text) {
        Matcher m = AGO.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            long minutes = Long.parseLong(m.group(1)) * (m.group(2).equals("h") ? 60 : 1);
            m.appendReplacement(out, STORY_TIME.format(Instant.now().minusSeconds(minutes * 60)));
        }
        return m.appendTail(out).toString();
    }

    /** The clip, whole or the byte range asked for (media players ask for ranges). */
    private int video(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty()))
            return send(exchange, 200, "video/mp4", body, "max-age=3600");
        long length = body.length, start, end;
        if (m.group(1).isEmpty()) { // the last N bytes
            start = Math.max(0, length - Long.parseLong(m.group(2)));
            end = length - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
        }
        if (start >= length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            return send(exchange, 416, "video/mp4", new byte[0], null);
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return send(exchange, 206, "video/mp4", Arrays.copyOfRange(body, (int) start, (int) end + 1), "max-age=3600");
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body, String cacheControl) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (cacheControl != null) exchange.getResponseHeaders().set("Cache-Control", cacheControl);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    //------------------------------------------------------------------------------------------------
    // Documents

    /** A data file with its "@..." and "{stream:...}" pasted in ({base} is filled in when sent). */
    private String document(String name) throws IOException {
        return expand(read(name + ".json"));
    }

    private String expand(String text) throws IOException {
        StringBuilder out = new StringBuilder();
        Matcher m = PASTE.matcher(text);
        int last = 0;
        while (m.find()) {
            out.append(text, last, m.start());
            out.append(m.group(1) != null ? document(m.group(1)) : stream(m.group(2), "/streams/" + m.group(2), 1));
            last = m.end();
        }
        return out.append(text.substring(last)).toString();
    }

    /** A channel whose criteria hold one reference per uri, in order; unknown uris get a plain reference. */
    private String channel(List<String> uris, String self) throws IOException {
        List<String> references = new ArrayList<>();
        for (String uri : uris) references.add(reference(uri));
        String template = read("channel.json").replace("\"{references}\"", "[\n" + String.join(",\n", references) + "\n]");
        return expand(template).replace("{self}", escape(self));
    }

    /** /channel?i=URI&i=URI… (followed references, in order) or /channel?t=QUERY (references matching it). */
    private String channel(Map<String, List<String>> query, String self) throws IOException {
        if (query.containsKey("i")) return channel(query.get("i"), self);
        if (query.containsKey("t")) return channel(matching(first(query, "t")), self);
        throw new NotFound();
    }

    private String reference(String uri) throws IOException {
        String file = referenceFiles.get(uri);
        if (file != null) return read("references/" + file + ".json");
        String name = uri.substring(uri.lastIndexOf(':') + 1);
        String title = name.isEmpty() ? uri : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
        return "{ \":type\": \"application/vnd.playup.reference+json\", \"uri\": " + quote(uri)
                + ", \"title\": " + quote(title) + " }";
    }

    /** Uris of the followable references (not Explore) whose title contains the term, ignoring case. */
    private List<String> matching(String term) {
        String lower = term == null ? "" : term.toLowerCase(Locale.ROOT);
        List<String> uris = new ArrayList<>();
        for (Map.Entry<String, String> e : referenceTitles.entrySet())
            if (!e.getKey().equals("pu:explore") && e.getValue().toLowerCase(Locale.ROOT).contains(lower))
                uris.add(e.getKey());
        return uris;
    }

    /** /search?q=TERM, the explore suggestions: a collection of the matching references. */
    private String search(String term, String self) throws IOException {
        List<String> items = new ArrayList<>();
        for (String uri : matching(term)) items.add(reference(uri));
        return "{\n  \":type\": \"application/vnd.playup.collection+json\",\n  \":self\": " + quote(self)
                + ",\n  \"total_count\": " + items.size() + ",\n  \"items\": [\n" + String.join(",\n", items) + "\n  ]\n}\n";
    }

    /**
     * Page N of streams/NAME.json (whose first "items" key is its list of items): PAGE_SIZE of the
     * items, then a tail to page N+1 (page1Path + "/" + (N+1)) if more are left.
     */
    private String stream(String name, String page1Path, int page) throws IOException {
        String raw = read("streams/" + name + ".json");
        int open = raw.indexOf('[', raw.indexOf("\"items\""));
        int[] close = new int[1];
        List<String> items = elements(raw, open, close);
        int from = (page - 1) * PAGE_SIZE, to = Math.min(items.size(), from + PAGE_SIZE);
        if (page < 1 || (page > 1 && from >= items.size())) throw new NotFound();
        List<String> shown = new ArrayList<>(items.subList(from, to));
        if (to < items.size()) {
            String next = base + page1Path + "/" + (page + 1);
            shown.add("{ \":type\": \"application/vnd.playup.collection.tail+json\", \":self\": " + quote(next)
                    + ", \"size\": " + (items.size() - to) + ",\n      \"contents\": { \":type\": \"application/vnd.playup.stream+json\", \":self\": "
                    + quote(next) + " } }");
        }
        int count = page == 1 ? served.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet() : servedCount(name);
        String document = raw.substring(0, open) + "[\n    " + String.join(",\n    ", shown) + "\n  ]" + raw.substring(close[0] + 1);
        return expand(document.replace("\"{total_count}\"", String.valueOf(items.size())))
                .replace("{self}", escape(base + page1Path + (page > 1 ? "/" + page : "")))
                .replace("{served}", String.valueOf(count))
                .replace("{now}", STORY_TIME.format(Instant.now()));
    }

    /**
     * The live competition (or its one match) as of now: the match clock runs a minute per LIVE_SECONDS
     * from START_MINUTE at start-up, in 95-minute cycles (full time at 90, then the next kick-off).
     */
    private String live(String name) throws IOException {
        long seconds = (System.currentTimeMillis() - startedAt) / 1000;
        int clock = (int) ((START_MINUTE * 60L + seconds * 60 / LIVE_SECONDS) % (95 * 60));
        int minute = Math.min(clock / 60, 90);
        Map<String, String> values = new HashMap<>();
        values.put("clock", "{ \"summary\": " + quote(minute < 90 ? minute + "'" : "FT") + ", \"minutes\": " + minute
                + ", \"seconds\": " + (minute < 90 ? clock % 60 : 0) + ", \"period\": " + (minute < 45 ? 1 : 2)
                + ", \"extra_minutes\": 0 }");
        int lastHome = score(values, "home", HOME_GOALS, minute), lastAway = score(values, "away", AWAY_GOALS, minute);
        values.put("home_active", String.valueOf(lastHome > lastAway)); // the side that scored last
        values.put("away_active", String.valueOf(lastAway > lastHome));
        String text = document(name);
        for (Map.Entry<String, String> e : values.entrySet()) text = text.replace("\"{" + e.getKey() + "}\"", e.getValue());
        return text;
    }

    /** Puts one side's score by the minute into the values; returns the minute of its last goal (-1: none). */
    private static int score(Map<String, String> values, String side, int[] goals, int minute) {
        int firstHalf = 0, secondHalf = 0, last = -1;
        for (int goal : goals)
            if (goal <= minute) {
                if (goal < 45) firstHalf++; else secondHalf++;
                last = goal;
            }
        values.put(side + "_goals", quote(String.valueOf(firstHalf + secondHalf)));
        values.put(side + "_halves", "[" + quote(String.valueOf(firstHalf)) + ", " + quote(String.valueOf(secondHalf)) + "]");
        values.put(side + "_total", String.valueOf(firstHalf + secondHalf));
        return last;
    }

    //------------------------------------------------------------------------------------------------
    // Helpers

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    /** The elements of the JSON array whose '[' is at text[open], as text; close[0] gets the index of its ']'. */
    static List<String> elements(String text, int open, int[] close) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = open + 1;
        boolean inString = false;
        for (int i = open + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') inString = true;
            else if (c == '[' || c == '{') depth++;
            else if (depth > 0 && (c == ']' || c == '}')) depth--;
            else if (depth == 0 && (c == ',' || c == ']')) {
                String element = text.substring(start, i).trim();
                if (!element.isEmpty()) out.add(element);
                if (c == ']') {
                    close[0] = i;
                    return out;
                }
                start = i + 1;
            }
        }
        throw new IllegalStateException("unclosed JSON array");
    }

    private static Map<String, List<String>> parameters(String rawQuery) {
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                parameters.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return parameters;
    }

    private static String first(Map<String, List<String>> parameters, String key) {
        List<String> values = parameters.get(key);
        return values == null ? null : values.get(0);
    }

    static String quote(String s) {
        return "\"" + escape(s) + "\"";
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
