// Stand-in for the dash camera (a device), not the real firmware: the Jieli dialect. Its command
// port is the stand-in's mail socket. A client sends one line per request, "TOPIC OP k=v&k=v" (OP
// GET or PUT, values URL-encoded); the camera answers each with "TOPIC NOTIFY k=v&..." (the
// topic's values now) or "TOPIC ERROR errno=N". After APP_ACCESS it sends its state, one NOTIFY
// line per topic, and notify(cam, topic) sends a topic's values to every client. Settings the app
// puts are stored by topic and answered back; files are served by path on the HTTP port.
package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JieliDialect implements Dialect {

    /** The settings by topic, with their values ("VIDEO_MIC" -> {mic=1}). */
    public final Map<String, Map<String, String>> settings = new LinkedHashMap<String, Map<String, String>>();
    /** The live stream: format (1 = H.264), w, h, fps. */
    public final Map<String, String> stream = new LinkedHashMap<String, String>();
    /** How long the camera waits for a keep-alive, ms. */
    public volatile int keepAliveTimeout = 10000;
    /** The GPS line the camera has now, "" without a fix. */
    public volatile String gps = "";
    public final String uuid = UUID.randomUUID().toString();

    public JieliDialect() {
        setting("VIDEO_MIC", "mic", "1");
        setting("KEY_VOICE", "kvo", "1");
        setting("VIDEO_LOOP", "cyc", "3");
        setting("VIDEO_PARAM", "w", "1920");
        setting("VIDEO_PARAM", "h", "1080");
        setting("VIDEO_PARAM", "format", "1");
        stream.put("format", "1");
        stream.put("w", "1280");
        stream.put("h", "720");
        stream.put("fps", "30");
    }

    private synchronized void setting(String topic, String key, String value) {
        Map<String, String> values = settings.get(topic);
        if (values == null) {
            values = new LinkedHashMap<String, String>();
            settings.put(topic, values);
        }
        values.put(key, value);
    }

    /** A setting's value, null when it was never set. */
    public synchronized String setting(String topic, String key) {
        Map<String, String> values = settings.get(topic);
        return values == null ? null : values.get(key);
    }

    @Override
    public boolean handle(CameraStandIn cam, HttpExchange ex, String path, Map<String, String> query) {
        return false;
    }

    /** Answers the client's requests, each on its line, until it goes away. */
    public void serve(final CameraStandIn cam, final Socket socket) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    OutputStream out = socket.getOutputStream();
                    String line;
                    while ((line = in.readLine()) != null) {
                        for (String reply : answer(cam, line)) {
                            out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                        }
                        out.flush();
                    }
                } catch (IOException e) {
                    // the client went away
                }
            }
        }, "camera-stand-in-jieli");
        t.setDaemon(true);
        t.start();
    }

    /** Sends the topic's values now to every connected client. */
    public void notify(CameraStandIn cam, String topic) {
        cam.push(line(topic, "NOTIFY", values(cam, topic)));
    }

    List<String> answer(CameraStandIn cam, String request) {
        List<String> out = new ArrayList<String>();
        String[] parts = request.trim().split(" ", 3);
        if (parts.length < 2) {
            return out;
        }
        String topic = parts[0];
        Map<String, String> params = parse(parts.length == 3 ? parts[2] : "");
        if ("THUMBNAIL".equals(topic)) {
            return cover(cam, params.get("path"));
        }
        if ("PUT".equals(parts[1])) {
            String refused = put(cam, topic, params);
            if (refused != null) {
                out.add(line(topic, "ERROR", one("errno", refused)));
                return out;
            }
        } else if ("GET".equals(parts[1])) {
            if ("KEEP_ALIVE_INTERVAL".equals(topic)) {
                cam.heartbeats++;
            }
        } else {
            return out;
        }
        Map<String, String> values = values(cam, topic);
        if (values == null) {
            out.add(line(topic, "ERROR", one("errno", "404")));
            return out;
        }
        out.add(line(topic, "NOTIFY", values));
        if ("APP_ACCESS".equals(topic)) {
            for (String state : stateTopics()) {
                Map<String, String> v = values(cam, state);
                if (v != null) {
                    out.add(line(state, "NOTIFY", v));
                }
            }
        }
        return out;
    }

    /** Carries out a PUT; the reason when the camera refuses it, else null. */
    private String put(CameraStandIn cam, String topic, Map<String, String> params) {
        if ("APP_ACCESS".equals(topic)) {
            cam.loggedOn = true;
        } else if ("DATE_TIME".equals(topic)) {
            cam.date = params.get("date");
        } else if ("VIDEO_CTRL".equals(topic)) {
            boolean start = "1".equals(params.get("status"));
            if (start && !cam.sdInserted) {
                return "1";
            }
            cam.recording = start;
            cam.recordStartMillis = start ? System.currentTimeMillis() : 0;
        } else if ("OPEN_RT_STREAM".equals(topic)) {
            synchronized (this) {
                stream.putAll(params);
            }
            cam.liveView = true;
        } else if ("CLOSE_RT_STREAM".equals(topic)) {
            cam.liveView = false;
        } else if (!params.isEmpty()) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                setting(topic, e.getKey(), e.getValue());
            }
        } else {
            return "404";
        }
        return null;
    }

    private synchronized List<String> stateTopics() {
        List<String> topics = new ArrayList<String>();
        topics.add("KEEP_ALIVE_INTERVAL");
        topics.add("SD_STATUS");
        topics.add("TF_CAP");
        topics.add("BAT_STATUS");
        topics.add("VIDEO_CTRL");
        topics.addAll(settings.keySet());
        return topics;
    }

    /** The topic's values now, null for a topic the camera does not know. */
    private synchronized Map<String, String> values(CameraStandIn cam, String topic) {
        Map<String, String> v = new LinkedHashMap<String, String>();
        long mb = 1024L * 1024L;
        switch (topic) {
            case "APP_ACCESS":
            case "DATE_TIME":
            case "CLOSE_RT_STREAM":
                return v;
            case "UUID":
                return one("uuid", uuid);
            case "KEEP_ALIVE_INTERVAL":
                return one("timeout", String.valueOf(keepAliveTimeout));
            case "SD_STATUS":
                return one("online", cam.sdInserted ? "1" : "0");
            case "TF_CAP":
                if (!cam.sdInserted) {
                    return null;
                }
                v.put("total", String.valueOf(cam.sdTotalBytes / mb));
                v.put("left", String.valueOf(cam.freeBytes() / mb));
                return v;
            case "BAT_STATUS":
                // level 0 (empty) to 4 (full)
                return one("level", String.valueOf(Math.min(4, cam.battery / 20)));
            case "VIDEO_CTRL":
                return one("status", cam.recording ? "1" : "0");
            case "PULL_VIDEO_STATUS":
                return one("status", cam.cameraCount > 1 ? "1" : "0");
            case "OPEN_RT_STREAM":
                v.putAll(stream);
                return v;
            case "VI_GPS_RTDATA":
                return one("info", gps);
            default:
                Map<String, String> stored = settings.get(topic);
                return stored == null ? null : new LinkedHashMap<String, String>(stored);
        }
    }

    /** THUMBNAIL: the cover of a video is the image beside it with the same name (x.MOV: x.JPG). */
    private List<String> cover(CameraStandIn cam, String path) {
        List<String> out = new ArrayList<String>();
        File video = cam.resolve(path);
        File image = null;
        if (video != null) {
            String name = video.getName();
            int dot = name.lastIndexOf('.');
            image = new File(video.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + ".JPG");
        }
        try {
            if (image == null || !image.isFile()) {
                out.add(line("THUMBNAIL", "ERROR", one("errno", "404")));
            } else {
                Map<String, String> v = one("path", path);
                v.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath())));
                out.add(line("THUMBNAIL", "NOTIFY", v));
            }
        } catch (IOException e) {
            out.add(line("THUMBNAIL", "ERROR", one("errno", "5")));
        }
        return out;
    }

    private static Map<String, String> one(String key, String value) {
        Map<String, String> v = new LinkedHashMap<String, String>();
        v.put(key, value);
        return v;
    }

    static String line(String topic, String op, Map<String, String> values) {
        StringBuilder sb = new StringBuilder(topic).append(' ').append(op);
        String sep = " ";
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            sep = "&";
        }
        return sb.toString();
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
