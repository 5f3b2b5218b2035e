// Stand-in for the dash camera (a device), not the real firmware: the MStar (SigmaStar CarDV)
// dialect. Answers HTTP GET "/cgi-bin/Config.cgi?action=get|set|dir|del&property=..." from the
// state kept in CameraStandIn and here, and the files of its folder (the card is folder/SD):
// get and set replies are a status line (0 = done), a message line and Property=value lines; a
// dir reply is DCIM XML. Also makes thumbnails ("/thumb" + a file's path) and takes a firmware
// upload (POST /cgi-bin/FWupload.cgi); pushes status lines over UDP (pushUdp).
package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class MstarDialect implements Dialect {

    public static final int OK = 0;
    public static final int FAIL = 709;
    public static final int NO_FILE = 710;
    /** eMMC to SD copy: no card, not enough room on it. */
    public static final int NO_CARD = 8200;
    public static final int CARD_FULL = 8201;
    /** Size of the built-in eMMC (folder/EMMC, when that folder exists). */
    public static final long EMMC_BYTES = 8L * 1024 * 1024 * 1024;

    /** The Camera.Menu settings (without the prefix) and the values each one takes. */
    public final Map<String, String> menu = new LinkedHashMap<String, String>();
    public final Map<String, String[]> choices = new LinkedHashMap<String, String[]>();
    public volatile String uuid = "MSTAR-STANDIN-0001";
    /** The live GPS position as a gps text line, "" without a fix. */
    public volatile String gpsInfo = "";
    public volatile boolean inSettings;
    /** The last firmware file uploaded, null until one is. */
    public volatile byte[] firmware;
    /** Recordings locked (Video=lock) so far. */
    public volatile int locks;

    public MstarDialect() {
        choices.put("VideoRes", new String[]{"1080P30", "720P30"});
        choices.put("LoopingVideo", new String[]{"1MIN", "3MIN", "5MIN"});
        choices.put("HDR", new String[]{"ON", "OFF"});
        choices.put("SoundRecord", new String[]{"ON", "OFF"});
        choices.put("GSensor", new String[]{"OFF", "LOW", "MIDDLE", "HIGH"});
        choices.put("SyncTime", new String[]{"ON", "OFF"});
        setDefaults();
    }

    private void setDefaults() {
        menu.put("VideoRes", "1080P30");
        menu.put("VideoRes.Items", "1080P30-720P30");
        menu.put("LoopingVideo", "1MIN");
        menu.put("HDR", "OFF");
        menu.put("SoundRecord", "ON");
        menu.put("GSensor", "MIDDLE");
        menu.put("SyncTime", "ON");
        menu.put("DDP_Speaker", "MIDDLE");
    }

    @Override
    public boolean handle(CameraStandIn cam, HttpExchange ex, String path, Map<String, String> query)
            throws IOException {
        if (path.startsWith("/thumb/")) {
            return thumbnail(cam, ex, path.substring("/thumb".length()));
        }
        if ("/cgi-bin/FWupload.cgi".equals(path) && "POST".equals(ex.getRequestMethod())) {
            firmware = readAll(ex.getRequestBody());
            reply(ex, OK, "");
            return true;
        }
        if (!"/cgi-bin/Config.cgi".equals(path)) return false;
        List<String> properties = properties(ex.getRequestURI().getRawQuery());
        String action = query.get("action");
        String value = query.get("value");
        synchronized (cam) {
            if ("get".equals(action)) {
                reply(ex, OK, values(cam, properties));
            } else if ("set".equals(action) && !properties.isEmpty() && value != null) {
                reply(ex, set(cam, properties.get(0), value), "");
            } else if ("del".equals(action) && !properties.isEmpty()) {
                File f = cam.resolve(properties.get(0));
                reply(ex, f != null && f.isFile() && f.delete() ? OK : NO_FILE, "");
            } else if ("dir".equals(action) && !properties.isEmpty()) {
                CameraStandIn.sendText(ex, 200, "text/xml", dir(cam, properties.get(0),
                        number(query.get("from"), 0), number(query.get("count"), 16)));
            } else {
                reply(ex, FAIL, "");
            }
        }
        return true;
    }

    private static void reply(HttpExchange ex, int status, String lines) throws IOException {
        CameraStandIn.sendText(ex, 200, "text/plain", status + "\n" + (status == OK ? "OK" : "FAIL") + "\n" + lines);
    }

    /** Every "property" of the query, in order (the query may name several). */
    private static List<String> properties(String raw) {
        List<String> out = new ArrayList<String>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            if (part.startsWith("property=")) {
                try {
                    out.add(URLDecoder.decode(part.substring("property=".length()), "UTF-8"));
                } catch (Exception e) {
                    out.add(part.substring("property=".length()));
                }
            }
        }
        return out;
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    // ---- get ----

    /** The camera's properties as it names them. */
    Map<String, String> all(CameraStandIn cam) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("Net.WIFI_AP.SSID", cam.ssid);
        p.put("Net.WIFI_AP.CryptoKey", cam.password);
        p.put("Camera.Menu.FWversion", cam.version);
        p.put("Camera.Menu.UUID", uuid);
        p.put("Camera.Menu.SDInfo", cam.sdInserted ? "READY" : "NONE");
        p.put("Camera.Menu.CardInfo.CardStatus", cam.sdInserted ? "NORMAL" : "NONE");
        if (cam.sdInserted) {
            p.put("Camera.Menu.CardInfo.LifeTimeTotal", gb(cam.sdTotalBytes));
            p.put("Camera.Menu.CardInfo.RemainLifeTime", gb(cam.freeBytes()));
        }
        File emmc = new File(cam.folder, "EMMC");
        if (emmc.isDirectory()) {
            p.put("Camera.Menu.EmmcInfo.Status", "EMMC_NORMAL");
            p.put("Camera.Menu.EmmcInfo.LifeTimeTotal", gb(EMMC_BYTES));
            p.put("Camera.Menu.EmmcInfo.RemainLifeTime", gb(EMMC_BYTES - used(emmc)));
        }
        p.put("Camera.Menu.RearStarus", cam.cameraCount > 1 ? "ON" : "OFF");
        for (Map.Entry<String, String> e : menu.entrySet()) {
            p.put("Camera.Menu." + e.getKey(), e.getValue());
        }
        p.put("Camera.Battery.Level", String.valueOf(cam.battery));
        // without a card nothing records
        p.put("Camera.Preview.MJPEG.status.record", cam.recording && cam.sdInserted ? "Recording" : "Standby");
        p.put("Camera.Preview.RTSP.av", cam.cameraCount > 1 ? "1/2" : "4");
        p.put("Camera.Preview.Source.1.Camid", cam.cameraId == 1 ? "rear" : "front");
        if (!gpsInfo.isEmpty()) {
            p.put("Camera.Preview.GPS.Info", gpsInfo);
        }
        return p;
    }

    /** The properties asked for, each by its name or by a "prefix.*". */
    private String values(CameraStandIn cam, List<String> asked) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all(cam).entrySet()) {
            String key = e.getKey().toLowerCase(Locale.ROOT);
            for (String a : asked) {
                String q = a.toLowerCase(Locale.ROOT);
                if (q.endsWith(".*") ? key.startsWith(q.substring(0, q.length() - 1)) : key.equals(q)) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                    break;
                }
            }
        }
        return sb.toString();
    }

    private static long used(File dir) {
        long n = 0;
        File[] files = dir.listFiles();
        if (files == null) return 0;
        for (File f : files) n += f.isDirectory() ? used(f) : f.length();
        return n;
    }

    /** "32.0G": gigabytes with one decimal. */
    private static String gb(long bytes) {
        return String.format(Locale.US, "%.1fG", bytes / (1024.0 * 1024 * 1024));
    }

    // ---- set ----

    private int set(CameraStandIn cam, String property, String value) {
        switch (property) {
            case "Video":
                if ("record".equals(value)) {
                    if (!cam.sdInserted) return FAIL;
                    if (!cam.recording) cam.recordStartMillis = System.currentTimeMillis();
                    cam.recording = true;
                    return OK;
                } else if ("stop".equals(value)) {
                    cam.recording = false;
                    cam.recordStartMillis = 0;
                    return OK;
                } else if ("capture".equals(value)) {
                    return cam.sdInserted && cam.takePhoto("SD/Photo/F", "yyyyMMdd_HHmmss", "%s_%03dF.JPG") != null ? OK : FAIL;
                } else if ("lock".equals(value)) {
                    // locks the recording in progress (an emergency file)
                    if (!cam.recording) return FAIL;
                    locks++;
                    return OK;
                }
                return FAIL;
            case "TimeSettings":
                if (!value.matches("\\d{4}\\$\\d{2}\\$\\d{2}\\$\\d{2}\\$\\d{2}\\$\\d{2}\\$")) return FAIL;
                cam.date = value;
                return OK;
            case "Camera.Preview.Source.1.Camid":
                if (cam.cameraCount < 2 || !("front".equals(value) || "rear".equals(value))) return FAIL;
                cam.cameraId = "rear".equals(value) ? 1 : 0;
                return OK;
            case "Setting":
                if (!("enter".equals(value) || "exit".equals(value))) return FAIL;
                inSettings = "enter".equals(value);
                return OK;
            case "Playback":
                if (!("enter".equals(value) || "exit".equals(value))) return FAIL;
                cam.workMode = "enter".equals(value) ? 2 : 1;
                return OK;
            case "AppSetDefault":
                cam.recording = false;
                cam.cameraId = 0;
                setDefaults();
                cam.resetCount++;
                return OK;
            case "CopyToSD":
                return copyToSd(cam, value);
            case "EMMC":
                if (!"format".equals(value)) return FAIL;
                CameraStandIn.empty(new File(cam.folder, "EMMC"));
                return OK;
            case "SD0":
                if (!"format".equals(value) || !cam.sdInserted) return FAIL;
                cam.recording = false;
                cam.recordStartMillis = 0;
                CameraStandIn.empty(new File(cam.folder, "SD"));
                return OK;
            case "Net.WIFI_AP.SSID":
                cam.ssid = value;
                return OK;
            case "Net.WIFI_AP.CryptoKey":
                if (value.length() < 8) return FAIL;
                cam.password = value;
                return OK;
            default:
                return setMenu(property, value);
        }
    }

    /** A menu setting by its name, with or without "Camera.Menu.", in any case. */
    private int setMenu(String property, String value) {
        String name = property.startsWith("Camera.Menu.") ? property.substring("Camera.Menu.".length()) : property;
        for (Map.Entry<String, String[]> e : choices.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                for (String c : e.getValue()) {
                    if (c.equals(value)) {
                        menu.put(e.getKey(), value);
                        return OK;
                    }
                }
                return FAIL;
            }
        }
        return FAIL;
    }

    /** Copies a file of the eMMC (folder/EMMC/...) to the same place on the card (folder/SD/...). */
    private static int copyToSd(CameraStandIn cam, String path) {
        File src = cam.resolve(path);
        String rel = src == null ? "" : cam.relativePath(src);
        if (src == null || !src.isFile() || !rel.startsWith("EMMC/")) return NO_FILE;
        if (!cam.sdInserted) return NO_CARD;
        if (cam.freeBytes() < src.length()) return CARD_FULL;
        File dst = new File(cam.folder, "SD/" + rel.substring("EMMC/".length()));
        dst.getParentFile().mkdirs();
        try {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return FAIL;
        }
        return OK;
    }

    // ---- dir ----

    /** The files of folder SD/<kind>/F (or /R for "<kind>_R"), newest first, count from from. */
    private String dir(CameraStandIn cam, String property, int from, int count) {
        boolean rear = property.endsWith("_R");
        String kind = rear ? property.substring(0, property.length() - 2) : property;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        List<File> files = new ArrayList<File>();
        if (cam.sdInserted) {
            File dir = new File(cam.folder, "SD/" + kind + "/" + (rear ? "R" : "F"));
            for (File f : cam.mediaFiles()) {
                if (dir.equals(f.getParentFile())) files.add(f);
            }
        }
        Collections.sort(files, Collections.reverseOrder());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int loop = 60 * number(menu.get("LoopingVideo").replace("MIN", ""), 1);
        int end = Math.min(files.size(), from + count);
        for (int i = Math.max(0, from); i < end; i++) {
            File f = files.get(i);
            String name = f.getName().toLowerCase(Locale.ROOT);
            boolean video = name.endsWith(".mp4") || name.endsWith(".mov") || name.endsWith(".ts");
            sb.append("<file>\n<name>/").append(cam.relativePath(f)).append("</name>\n")
                    .append("<format").append(video ? " time=\"" + loop + "\"" : "").append(">")
                    .append(name.substring(name.lastIndexOf('.') + 1)).append("</format>\n")
                    .append("<size>").append(f.length()).append("</size>\n")
                    .append("<attr>RW</attr>\n")
                    .append("<time>").append(fmt.format(new Date(f.lastModified()))).append("</time>\n");
            // a video's GPS track, where the camera keeps one for it
            String track = "GPSdata/" + f.getName().substring(0, f.getName().lastIndexOf('.')) + ".txt";
            if (video && new File(cam.folder, track).isFile()) {
                sb.append("<GPSPATH>/").append(track).append("</GPSPATH>\n");
            }
            sb.append("</file>\n");
        }
        return sb.append("<amount>").append(Math.max(0, end - from)).append("</amount>\n</DCIM>\n").toString();
    }

    // ---- thumbnails ----

    /** A 160x90 JPEG of the file: the photo scaled down, or for a video a frame of its own. */
    private boolean thumbnail(CameraStandIn cam, HttpExchange ex, String path) throws IOException {
        File f = cam.resolve(path);
        if (f == null || !f.isFile()) return false;
        BufferedImage thumb = null;
        String name = f.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            BufferedImage photo = ImageIO.read(f);
            if (photo != null) {
                thumb = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = thumb.createGraphics();
                g.drawImage(photo, 0, 0, 160, 90, null);
                g.dispose();
            }
        }
        if (thumb == null) {
            thumb = CameraStandIn.image(160, 90, f.getName().hashCode() & 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        CameraStandIn.sendJpeg(ex, out.toByteArray());
        return true;
    }

    /** Pushes status lines (Property=value) to the phone's UDP port, as the camera does. */
    public void pushUdp(String lines, int port) throws IOException {
        byte[] b = lines.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName(CameraStandIn.HOST), port));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
