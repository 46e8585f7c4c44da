// Stand-in for the app's remote hosts (api.example, api.player.example, media.example,
// music-api.example, updates.example, stats.tracker.example): serves every endpoint of
// notes/jobs.md Part B and the songs' audio, cover and lyric files from stubs/apiserver/data.json.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * HTTP server on 127.0.0.1. Routing is by path only (the app's musicfm.server setting rewrites
 * every host to this server). Every API answer is JSON encoded as ResponseDecoder reads it; an
 * unknown path gets 404 with an empty body. Song url, pic and lrc point at this server's
 * /media/audio/&lt;id&gt;.wav, /media/img/&lt;name&gt;.png and /media/lrc/&lt;id&gt;.lrc. The string
 * "{server}" in the data file stands for this server's base URL.
 */
public final class ApiServer {

    /** System property HttpClient reads: the base URL every request is sent to. */
    public static final String SERVER_PROPERTY = "musicfm.server";
    /** System property naming the stubs directory; the data file is apiserver/data.json in it. */
    public static final String STUBS_PROPERTY = "musicfm.stubs";

    /** Shift byte of the body encoding (any value 0-255 decodes). */
    private static final int SHIFT = 0x5A;
    private static final int SAMPLE_RATE = 8000;
    private static final int AUDIO_SECONDS = 5;

    private final Map<String, Object> data;
    private final Map<String, Map<String, Object>> songsById = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final byte[] wav = wav();
    private final byte[] png = png();
    private final HttpServer server;
    private final ExecutorService executor;

    /** Reads the data file and starts serving on the port (0 = a free port). */
    @SuppressWarnings("unchecked")
    public ApiServer(int port) throws IOException {
        File file = new File(System.getProperty(STUBS_PROPERTY, "stubs"), "apiserver/data.json");
        data = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (Object song : (List<Object>) data.get("songs")) {
            songsById.put((String) ((Map<String, Object>) song).get("id"), (Map<String, Object>) song);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 and points the app at it (system property
     * musicfm.server).
     */
    public static ApiServer startInProcess() {
        try {
            ApiServer apiServer = new ApiServer(0);
            System.setProperty(SERVER_PROPERTY, apiServer.getBaseUrl());
            return apiServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops serving; clears musicfm.server when it names this server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (getBaseUrl().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8123 (no trailing slash). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The query parameters of every feedback_song request so far (title, artist, common ones). */
    public List<Map<String, String>> getFeedback() {
        return feedback;
    }

    /** Usage: ApiServer [port] (default 8123; 0 = a free port). */
    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("ApiServer serving at " + apiServer.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(exchange, path);
                return;
            }
            Object answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                String json = Json.write(answer).replace("{server}", getBaseUrl());
                send(exchange, 200, "text/plain; charset=utf-8", encode(json));
            }
        } finally {
            exchange.close();
        }
    }

    /** The JSON answer of an API path, or null for an unknown path. */
    @SuppressWarnings("unchecked")
    private Object answer(String path, Map<String, String> q) {
        Map<String, Object> switches = (Map<String, Object>) data.get("switches");
        switch (path) {
            case "/": // B2 stats ping
                return new LinkedHashMap<String, Object>();
            case "/Service/getSwitcs": // B1 splash
                return switches.get("splash");
            case "/music/getSwitcs": // B3 search
                return switches.get("search");
            case "/music/getHotLabel": // B4
                return data.get("hotLabels");
            case "/music/associative_search": { // B5
                String text = lower(q.get("search"));
                List<Object> titles = new ArrayList<>();
                for (Map<String, Object> song : songsById.values()) {
                    Object title = song.get("title");
                    if (lower((String) title).contains(text) && !titles.contains(title)) titles.add(title);
                }
                return titles;
            }
            case "/music/search": { // B6
                String keyword = lower(q.get("search"));
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> song : songsById.values()) {
                    if (lower((String) song.get("title")).contains(keyword)
                            || lower((String) song.get("artist")).contains(keyword)) {
                        found.add(song(song));
                    }
                }
                return found;
            }
            case "/app/findData": { // B7
                Map<String, Object> find = new LinkedHashMap<>();
                find.put("hotmus", pic(new LinkedHashMap<>(), "hot"));
                find.put("newmus", pic(new LinkedHashMap<>(), "new"));
                find.put("everyday", songs(data.get("everyday")));
                find.put("ranklist", entries("rankings", "id", "rank-"));
                find.put("singer", entries("artists", "name", "artist-"));
                find.put("set", entries("sets", "id", "set-"));
                return find;
            }
            case "/app/getHotmusData": // B8
                return page(songs(data.get("hot")), q);
            case "/app/getNewmusData": // B9
                return page(songs(data.get("latest")), q);
            case "/service/getRankListData": // B10
                return page(songsOf("rankings", "id", q.get("id")), q);
            case "/Service/getSetmusData": // B11
                return page(songsOf("sets", "id", q.get("id")), q);
            case "/Catalog/getSingerData": // B12
                return page(songsOf("artists", "name", q.get("name")), q);
            case "/Service/getAllFms": // B13
                return entries("fm", "id", "fm-");
            case "/Service/getFmData": // B14
                return songsOf("fm", "id", q.get("id"));
            case "/app/getVersion": { // B15
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("version", data.get("version"));
                return version;
            }
            case "/service/feedback_song": { // B16
                feedback.add(q);
                Map<String, Object> ack = new LinkedHashMap<>();
                ack.put("code", 0);
                return ack;
            }
            default:
                return null;
        }
    }

    /** B17: audio with Range support, the placeholder image, lyrics as LRC text. */
    private void media(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        Map<String, Object> song = songsById.get(id);
        if (path.startsWith("/media/img/")) {
            send(exchange, 200, "image/png", png);
        } else if (path.startsWith("/media/audio/") && song != null) {
            sendRange(exchange, "audio/wav", wav);
        } else if (path.startsWith("/media/lrc/") && song != null && !lyrics(song).isEmpty()) {
            send(exchange, 200, "text/plain; charset=utf-8", lrc(song).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** A Song object of Part B0.2 (lrc is "" for a song without lyrics). */
    private Map<String, Object> song(Map<String, Object> song) {
        String id = (String) song.get("id");
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("title", song.get("title"));
        json.put("author", song.get("artist"));
        json.put("pic", getBaseUrl() + "/media/img/" + id + ".png");
        json.put("url", getBaseUrl() + "/media/audio/" + id + ".wav");
        json.put("lrc", lyrics(song).isEmpty() ? "" : getBaseUrl() + "/media/lrc/" + id + ".lrc");
        return json;
    }

    /** Song objects for a list of song ids (unknown ids are left out). */
    @SuppressWarnings("unchecked")
    private List<Object> songs(Object ids) {
        List<Object> list = new ArrayList<>();
        for (Object id : (List<Object>) ids) {
            Map<String, Object> song = songsById.get(id);
            if (song != null) list.add(song(song));
        }
        return list;
    }

    /** The songs of the entry of data[section] whose key equals value; [] when none matches. */
    @SuppressWarnings("unchecked")
    private List<Object> songsOf(String section, String key, String value) {
        for (Object entry : (List<Object>) data.get(section)) {
            Map<String, Object> map = (Map<String, Object>) entry;
            if (String.valueOf(map.get(key)).equals(value)) return songs(map.get("songs"));
        }
        return new ArrayList<>();
    }

    /** The entries of data[section] without their song lists, each with a pic. */
    @SuppressWarnings("unchecked")
    private List<Object> entries(String section, String key, String picPrefix) {
        List<Object> list = new ArrayList<>();
        for (Object entry : (List<Object>) data.get(section)) {
            Map<String, Object> map = new LinkedHashMap<>((Map<String, Object>) entry);
            map.remove("songs");
            list.add(pic(map, picPrefix + map.get(key)));
        }
        return list;
    }

    private Map<String, Object> pic(Map<String, Object> map, String name) {
        try {
            map.put("pic", getBaseUrl() + "/media/img/"
                    + URLEncoder.encode(name, "UTF-8").replace("+", "%20") + ".png");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }

    /** Items ((page - 1) * pageSize) on, at most pageSize of them; [] past the end. */
    private static List<Object> page(List<Object> all, Map<String, String> q) {
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : 20;
        int from = (page - 1) * size;
        if (from < 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> lyrics(Map<String, Object> song) {
        Object lyrics = song.get("lyrics");
        return lyrics == null ? new ArrayList<>() : (List<Object>) lyrics;
    }

    /** "[mm:ss.xx]line" lines spread evenly over the audio's length. */
    private static String lrc(Map<String, Object> song) {
        List<Object> lines = lyrics(song);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            int centis = i * AUDIO_SECONDS * 100 / lines.size();
            out.append(String.format(Locale.ROOT, "[%02d:%02d.%02d]%s\n",
                    centis / 6000, centis / 100 % 60, centis % 100, lines.get(i)));
        }
        return out.toString();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    /** base64([x] + [(b + x) &amp; 0xFF for b in utf8(json)]), as ResponseDecoder reads it. */
    static byte[] encode(String json) {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        byte[] shifted = new byte[plain.length + 1];
        shifted[0] = (byte) SHIFT;
        for (int i = 0; i < plain.length; i++) {
            shifted[i + 1] = (byte) (plain[i] + SHIFT);
        }
        return Base64.getEncoder().encode(shifted);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 = no body; a length of 0 would mean a chunked body.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** 200 with the whole body, or 206 with one "Range: bytes=a-b" (a-, -n) part; 416 past the end. */
    private static void sendRange(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, type, body);
            return;
        }
        String[] bounds = range.substring(6).split(",")[0].trim().split("-", 2);
        int total = body.length;
        int start;
        int end;
        if (bounds[0].isEmpty()) {
            start = Math.max(0, total - Integer.parseInt(bounds[1]));
            end = total - 1;
        } else {
            start = Integer.parseInt(bounds[0]);
            end = bounds[1].isEmpty() ? total - 1 : Math.min(Integer.parseInt(bounds[1]), total - 1);
        }
        if (start >= total || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(exchange, 416, type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        send(exchange, 206, type, Arrays.copyOfRange(body, start, end + 1));
    }

    /** A WAV file: 8 kHz, 8-bit mono, a 440 Hz tone of AUDIO_SECONDS seconds. */
    private static byte[] wav() {
        int samples = SAMPLE_RATE * AUDIO_SECONDS;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE);
        b.putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        return b.array();
    }

    /** A 32x32 PNG of one colour. */
    private static byte[] png() {
        try {
            int size = 32;
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < size; y++) {
                deflater.write(0); // filter type: none
                for (int x = 0; x < size; x++) {
                    deflater.write(new byte[] {(byte) 0x5C, (byte) 0x6B, (byte) 0xC0});
                }
            }
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteBuffer header = ByteBuffer.allocate(13).putInt(size).putInt(size);
            header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0); // 8-bit RGB
            chunk(png, "IHDR", header.array());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.writeInt(body.length);
        out.write(typeBytes);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
