/*
 * Serves audio files, a generated RSS feed, a looping WAV stream and a status line over HTTP on
 * loopback; where it differs from a real host, this is noted at the line.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the remote audio hosts the app talks to: a web host of audio files (/media/NAME,
 * files of stubs/media), a podcast host (/podcast/feed.xml, RSS 2.0 + itunes, its enclosures are
 * the episodeN.wav files) and a SHOUTCAST v1 style live radio server (/live loops live.wav as an
 * endless stream; /7.html gives its status line from its own listener counts). Loopback only.
 * Settings (system properties): stubs.port (8089), stubs.dir (stubs), stubs.bitrate (kbit/s, 64),
 * stubs.maxlisteners (32), stubs.title (the live stream's title).
 */
public final class StubServer {
    static final int PORT = Integer.getInteger("stubs.port", 8089);
    static final int BITRATE = Integer.getInteger("stubs.bitrate", 64);
    static final int MAX_LISTENERS = Integer.getInteger("stubs.maxlisteners", 32);
    static final File MEDIA = new File(System.getProperty("stubs.dir", "stubs"), "media");

    private static HttpServer server;
    private static ExecutorService pool;
    private static int listeners, peakListeners;
    private static final Set<String> uniqueListeners = new HashSet<>();
    private static final String title = System.getProperty("stubs.title", "Stub Live - 330 Hz tone");

    private static final DateTimeFormatter RFC822 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private StubServer() {}

    /** Starts the server once (idempotent) and returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
            } catch (IOException e) {
                // Robolectric loads test classes again in its own class loader, so another copy
                // of this class may already serve the port in this JVM: use that one.
                try (java.net.Socket probe = new java.net.Socket("127.0.0.1", PORT)) {
                    return baseUrl();
                } catch (IOException none) {
                    throw new IllegalStateException("stubs: cannot bind 127.0.0.1:" + PORT, e);
                }
            }
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubs-http");
                t.setDaemon(true);
                return t;
            });
            server.createContext("/", ex -> {
                try {
                    route(ex);
                } catch (IOException | RuntimeException e) {
                    // client went away or bad request: nothing to answer
                } finally {
                    ex.close();
                }
            });
            server.setExecutor(pool);
            server.start();
        }
        return baseUrl();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT;
    }

    private static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/media/") && path.indexOf('/', 7) < 0) {
            File f = new File(MEDIA, path.substring(7));
            if (f.isFile()) {
                // Range headers are ignored and the whole file always comes with 200, where common
                // web hosts answer a byte range with 206 Partial Content.
                send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                return;
            }
        } else if (path.equals("/podcast/feed.xml")) {
            send(ex, 200, "application/rss+xml; charset=utf-8", feed().getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.equals("/live")) {
            live(ex);
            return;
        } else if (path.equals("/7.html")) {
            send(ex, 200, "text/html", status7().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "ogg": return "audio/ogg";
            case "m4a": return "audio/mp4";
            case "html": return "text/html";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    /** The RSS feed, built from the episodeN.wav files present, newest first. */
    static String feed() {
        String base = baseUrl();
        File[] eps = MEDIA.listFiles((d, n) -> n.matches("episode\\d+\\.wav"));
        if (eps == null) eps = new File[0];
        Arrays.sort(eps, (a, b) -> b.getName().compareTo(a.getName()));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>\n"
                + "<title>Stub Podcast</title><link>" + base + "/podcast/</link>\n"
                + "<description>Test tones served by the local stub podcast host.</description>\n"
                + "<itunes:author>Stub Author</itunes:author><copyright>Copyright 2024 Stub Author</copyright>\n"
                + "<itunes:image href=\"" + base + "/media/cover.png\"/>\n");
        ZonedDateTime first = ZonedDateTime.of(2024, 1, 1, 8, 0, 0, 0, ZoneOffset.UTC);
        for (File f : eps) {
            int n = Integer.parseInt(f.getName().replaceAll("\\D", ""));
            String url = base + "/media/" + f.getName();
            sb.append("<item><title>Episode ").append(n).append("</title>")
                    .append("<description>Episode ").append(n).append(": a test tone.</description>")
                    .append("<pubDate>").append(RFC822.format(first.plusWeeks(n - 1)))
                    .append("</pubDate><itunes:duration>").append(duration(f)).append("</itunes:duration>")
                    .append("<enclosure url=\"").append(url).append("\" type=\"audio/wav\" length=\"")
                    .append(f.length()).append("\"/><guid isPermaLink=\"false\">").append(url)
                    .append("</guid></item>\n");
        }
        return sb.append("</channel></rss>\n").toString();
    }

    static String duration(File f) {
        try {
            AudioFileFormat ff = AudioSystem.getAudioFileFormat(f);
            long s = Math.round(ff.getFrameLength() / (double) ff.getFormat().getFrameRate());
            return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        } catch (Exception e) {
            return "00:00:00";
        }
    }

    /** Streams live.wav's samples in a loop at BITRATE until the client disconnects. */
    private static void live(HttpExchange ex) throws IOException {
        File f = new File(MEDIA, "live.wav");
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "source down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] wav = Files.readAllBytes(f.toPath());
        byte[] header = Arrays.copyOf(wav, 44);
        Arrays.fill(header, 4, 8, (byte) 0xff); // endless stream: RIFF and data sizes unknown
        Arrays.fill(header, 40, 44, (byte) 0xff);
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("icy-name", title);
        ex.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
        // Answers with an HTTP 200 status line and a chunked body, where a SHOUTCAST v1 server
        // answers ICY 200 OK. It never sends icy-metaint or in-stream titles, even when a client
        // sends Icy-MetaData: 1.
        ex.sendResponseHeaders(200, 0);
        // Listeners beyond MAX_LISTENERS are still served, unlike a SHOUTCAST server, which
        // refuses them once it is full.
        synchronized (StubServer.class) {
            peakListeners = Math.max(peakListeners, ++listeners);
            uniqueListeners.add(ex.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            OutputStream out = ex.getResponseBody();
            out.write(header);
            int chunk = BITRATE * 1000 / 8 / 10; // a tenth of a second
            for (int pos = 44; ; pos = pos + chunk >= wav.length ? 44 : pos + chunk) {
                out.write(wav, pos, Math.min(chunk, wav.length - pos));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (StubServer.class) {
                listeners--;
            }
        }
    }

    /** SHOUTCAST v1 status: CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE. */
    static synchronized String status7() {
        int up = new File(MEDIA, "live.wav").isFile() ? 1 : 0;
        return "<html><body>" + listeners + "," + up + "," + peakListeners + "," + MAX_LISTENERS + ","
                + uniqueListeners.size() + "," + BITRATE + "," + title + "</body></html>";
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("stubs: serving " + MEDIA.getAbsolutePath() + " at " + start());
        Thread.currentThread().join();
    }
}
