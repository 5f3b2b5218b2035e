// Stand-in for the dash camera (a device), not the real firmware. A small HTTP server on
// 127.0.0.1 (an ephemeral port) that answers one camera family's requests (a Dialect) from the
// state below and from the files of a folder it is given, serves those files by path (with
// Range), has a mail socket that pushes lines to connected clients and a live stream (RTSP) that
// its HTTP port also answers.
package stub.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CameraStandIn {

    public static final String HOST = "127.0.0.1";

    // ---- device state, shared by the dialects; tests read (and may set) these ----
    public volatile boolean recording;
    /** When recording started (System.currentTimeMillis()), 0 when stopped. */
    public volatile long recordStartMillis;
    /** 0 photo, 1 movie, 2 playback (Novatek numbering). */
    public volatile int workMode = 1;
    public volatile int cameraId;
    public volatile int cameraCount = 2;
    /** Last date and time the app set, as sent ("" until set). */
    public volatile String date = "";
    public volatile String time = "";
    public volatile boolean sdInserted = true;
    public volatile long sdTotalBytes = 32L * 1024 * 1024 * 1024;
    /** Battery charge, percent. */
    public volatile int battery = 100;
    public volatile String version = "NVT-STANDIN-1.0";
    public volatile String ssid = "NVT_CARDV_STANDIN";
    public volatile String password = "1234567890";
    public volatile boolean loggedOn;
    public volatile boolean liveView;
    public volatile int heartbeats;
    public volatile int resetCount;

    /** The card's root: a file at folder/CARDV/MOVIE/x.MP4 is A:\CARDV\MOVIE\x.MP4 on the camera. */
    public final File folder;
    public final Dialect dialect;

    private HttpServer server;
    private ExecutorService executor;
    private ServerSocket mailServer;
    /** The live stream, RTSP over TCP at rtspPort() (see LiveStream). */
    public final LiveStream live = new LiveStream();
    private final List<Socket> mailClients = new CopyOnWriteArrayList<Socket>();

    private CameraStandIn(File folder, Dialect dialect) {
        this.folder = folder;
        this.dialect = dialect;
    }

    /** Starts the stand-in for dialect "nvt" (Novatek) on 127.0.0.1 at an ephemeral port. */
    public static CameraStandIn start(File folder, String dialect) throws IOException {
        return start(folder, dialect, 0);
    }

    public static CameraStandIn start(File folder, String dialect, int port) throws IOException {
        Dialect d;
        if ("nvt".equals(dialect)) {
            d = new NovatekDialect();
        } else if ("vii".equals(dialect)) {
            d = new ViiDialect();
        } else if ("jieli".equals(dialect)) {
            d = new JieliDialect();
        } else if ("mstar".equals(dialect)) {
            d = new MstarDialect();
        } else if ("hisi".equals(dialect)) {
            d = new HisiDialect();
        } else {
            throw new IllegalArgumentException("unknown camera dialect: " + dialect);
        }
        folder.mkdirs();
        CameraStandIn cam = new CameraStandIn(folder.getCanonicalFile(), d);
        cam.open(port);
        return cam;
    }

    private void open(int port) throws IOException {
        InetAddress lo = InetAddress.getByName(HOST);
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "camera-stand-in");
                t.setDaemon(true);
                return t;
            }
        };
        executor = Executors.newCachedThreadPool(daemons);
        server = HttpServer.create(new InetSocketAddress(lo, 0), 16);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } catch (IOException e) {
                    // the client went away
                } finally {
                    ex.close();
                }
            }
        });
        server.start();

        mailServer = new ServerSocket(0, 8, lo);
        Thread accept = daemons.newThread(new Runnable() {
            @Override
            public void run() {
                while (!mailServer.isClosed()) {
                    try {
                        Socket client = mailServer.accept();
                        mailClients.add(client);
                        if (dialect instanceof JieliDialect) {
                            // the Jieli camera's command port: it reads requests too
                            ((JieliDialect) dialect).serve(CameraStandIn.this, client);
                        }
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
        accept.start();
        // the HTTP port is the live stream's: it answers RTSP and hands HTTP on to the server
        live.start(lo, port, server.getAddress().getPort(), executor);
    }

    public int port() {
        return live.port();
    }

    public String host() {
        return HOST;
    }

    public int rtspPort() {
        return live.port();
    }

    public int mailPort() {
        return mailServer.getLocalPort();
    }

    public int mailClientCount() {
        return mailClients.size();
    }

    /** Sends the line (plus "\n") to every connected mail-socket client. */
    public void push(String line) {
        byte[] b = (line + "\n").getBytes(StandardCharsets.UTF_8);
        for (Socket s : mailClients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(b);
                out.flush();
            } catch (IOException e) {
                mailClients.remove(s);
                closeQuietly(s);
            }
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        try {
            live.stop();
            if (mailServer != null) mailServer.close();
        } catch (IOException ignored) {
        }
        for (Socket s : mailClients) closeQuietly(s);
        mailClients.clear();
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- request dispatch ----

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path == null || path.isEmpty()) path = "/";
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (dialect.handle(this, ex, path, query)) return;
        String method = ex.getRequestMethod();
        if ("GET".equals(method) || "HEAD".equals(method)) {
            File f = resolve(path);
            if (f != null && f.isFile()) {
                serveFile(ex, f);
                return;
            }
        }
        sendText(ex, 404, "text/html", "<html><body>404 Page Not found</body></html>");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            if (!q.containsKey(k)) q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void sendText(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
        if (!head && b.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(b);
            out.flush();
        }
    }

    // ---- files of the card ----

    /**
     * Maps a camera path ("A:\CARDV\MOVIE\x.MP4" or "/CARDV/MOVIE/x.MP4") to a file under the
     * folder, or null when it would leave the folder.
     */
    public File resolve(String cameraPath) {
        if (cameraPath == null) return null;
        String p = cameraPath;
        int colon = p.indexOf(':');
        if (colon > 0) p = p.substring(colon + 1);
        p = p.replace('\\', '/');
        while (p.startsWith("/")) p = p.substring(1);
        if (p.isEmpty()) return null;
        try {
            File f = new File(folder, p).getCanonicalFile();
            String root = folder.getPath() + File.separator;
            return f.getPath().startsWith(root) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Relative path with '/' separators, e.g. "CARDV/MOVIE/x.MP4". */
    public String relativePath(File f) {
        String p = f.getAbsolutePath().substring(folder.getPath().length());
        p = p.replace(File.separatorChar, '/');
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    private static final String[] MEDIA_EXT = {".mp4", ".mov", ".ts", ".avi", ".jpg", ".jpeg"};

    /** The video and photo files under the folder, sorted by path. */
    public List<File> mediaFiles() {
        List<File> out = new ArrayList<File>();
        collect(folder, out);
        Collections.sort(out);
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                String n = f.getName().toLowerCase(Locale.ROOT);
                for (String ext : MEDIA_EXT) {
                    if (n.endsWith(ext)) {
                        out.add(f);
                        break;
                    }
                }
            }
        }
    }

    /** A file is locked when one of its folders is named RO, EMR or SOS. */
    public boolean isLocked(File f) {
        String[] parts = relativePath(f).split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            String d = parts[i].toUpperCase(Locale.ROOT);
            if (d.equals("RO") || d.equals("EMR") || d.equals("SOS")) return true;
        }
        return false;
    }

    public long usedBytes() {
        long used = 0;
        for (File f : mediaFiles()) used += f.length();
        return used;
    }

    public long freeBytes() {
        return Math.max(0, sdTotalBytes - usedBytes());
    }

    /**
     * Takes a photo: writes a small JPEG (one colour) into dir of the card, named
     * String.format(name, the time as stamp (a SimpleDateFormat pattern), a sequence number).
     * Null when it cannot be written.
     */
    public File takePhoto(String dir, String stamp, String name) {
        File d = new File(folder, dir);
        d.mkdirs();
        String time = new SimpleDateFormat(stamp).format(new Date());
        File f;
        int seq = 0;
        do {
            seq++;
            f = new File(d, String.format(name, time, seq % 1000));
        } while (f.exists());
        try {
            Files.write(f.toPath(), smallJpeg());
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    /** A small picture (64x36, one colour) as JPEG; a bare JPEG marker when there is no encoder. */
    static byte[] smallJpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (ImageIO.write(image(64, 36, 0x406080), "jpg", out)) return out.toByteArray();
        } catch (Throwable ignored) {
            // no image encoder: the marker below
        }
        return new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
    }

    /** A picture of w x h pixels, all of the colour rgb. */
    static BufferedImage image(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    /** Answers 200 with a JPEG picture. */
    static void sendJpeg(HttpExchange ex, byte[] jpeg) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, jpeg.length);
        OutputStream body = ex.getResponseBody();
        body.write(jpeg);
        body.flush();
    }

    /** Deletes every file under the folder (the folders stay). */
    public void emptyFolder() {
        empty(folder);
    }

    static void empty(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) empty(f);
            else f.delete();
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private static void serveFile(HttpExchange ex, File f) throws IOException {
        long len = f.length();
        long start = 0;
        long end = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    // suffix form "bytes=-K": the last K bytes
                    long k = Long.parseLong(m.group(2));
                    start = Math.max(0, len - k);
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start >= len || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range",
                        "bytes " + start + "-" + end + "/" + len);
            }
        }
        long count = len == 0 ? 0 : end - start + 1;
        ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
        }
        ex.sendResponseHeaders(code, head || count == 0 ? -1 : count);
        if (head || count == 0) return;
        OutputStream out = ex.getResponseBody();
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            raf.seek(start);
            byte[] buf = new byte[64 * 1024];
            long left = count;
            while (left > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
            out.flush();
        } finally {
            raf.close();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mov")) return "video/quicktime";
        if (n.endsWith(".ts")) return "video/mp2t";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /**
     * Usage: CameraStandIn FOLDER [DIALECT [PORT]]. Starts the stand-in on the folder (dialect
     * "nvt" by default, port 0 = ephemeral), prints "port=N" and "mailPort=M" and runs until
     * killed.
     */
    public static void main(String[] args) throws Exception {
        File folder = args.length > 0 ? new File(args[0])
                : new File(System.getProperty("java.io.tmpdir"), "camera-stand-in");
        String dialect = args.length > 1 ? args[1] : "nvt";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        final CameraStandIn cam = start(folder, dialect, port);
        System.out.println("camera stand-in (" + dialect + ") on " + cam.host() + ", folder "
                + cam.folder);
        System.out.println("port=" + cam.port());
        System.out.println("mailPort=" + cam.mailPort());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                cam.stop();
            }
        });
        new CountDownLatch(1).await();
    }
}
