// Stand-in for the dash camera (a device), not the real firmware: the Novatek (NVT CarDV)
// dialect. Answers HTTP GET "/?custom=1&cmd=N[&par=V|&str=S]" with the Novatek XML envelope
// <Function><Cmd>N</Cmd><Status>0</Status>[<Value>..</Value>]</Function>, from the state kept
// in CameraStandIn and the files of its folder (the card root: A:\ is the folder).
package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.media.MediaFile;

public class NovatekDialect implements Dialect {

    public static final int OK = 0;
    public static final int NO_FILE = -1;
    /** A value or a state the camera refuses; nothing changes. */
    public static final int REFUSED = -21;
    /** A command this camera does not know. */
    public static final int NO_CMD = -256;

    /** The commands answered here, in the order the 3002 list gives them. */
    static final int[] CMDS = {
            1001, 2001, 2002, 2003, 2004, 2007, 2008, 2011, 2015, 2016, 2017, 2019, 3001, 3002,
            3003, 3004, 3005, 3006, 3010, 3011, 3012, 3014, 3015, 3016, 3017, 3019, 3023, 3024,
            3028, 3029, 3031, 3035, 3036, 4003, 4004, 8018, 8019, 8020, 9095, 9104, 9133};

    /** The menu settings a reset restores: command, value (an option's index; 0/1 for a switch). */
    static final int[][] DEFAULT_SETTINGS = {{2002, 0}, {2003, 1}, {2004, 0}, {2007, 1}, {2008, 1}, {2011, 2}};

    /** The camera's menu settings: command to value; tests read and set them. */
    public final Map<Integer, Integer> settings = new LinkedHashMap<Integer, Integer>();
    /** The choices of the list settings (command to the option names, at their index). */
    public final Map<Integer, String[]> menus = new LinkedHashMap<Integer, String[]>();

    public NovatekDialect() {
        menus.put(2002, new String[]{"1080FHD", "720P", "WVGA"});
        menus.put(2003, new String[]{"1MIN", "3MIN", "5MIN"});
        menus.put(2011, new String[]{"OFF", "LOW", "MED", "HIGH"});
        resetSettings();
    }

    void resetSettings() {
        for (int[] s : DEFAULT_SETTINGS) settings.put(s[0], s[1]);
    }

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    /** Recordings locked (9133) so far. */
    public volatile int locks;
    /** The camera is on its charger (3019 answers 5 whatever the charge). */
    public volatile boolean charging;
    /** Milliseconds the settings dump (3014) waits before it answers; a test sets it. */
    public static volatile long settingsDelayMillis;

    @Override
    public boolean handle(CameraStandIn cam, HttpExchange ex, String path,
                          Map<String, String> query) throws IOException {
        if (!"1".equals(query.get("custom")) || !query.containsKey("cmd")) return false;
        String cmd = query.get("cmd");
        String body;
        if (!"/".equals(path)) {
            // per-file commands: a file's thumbnail (4001) is a small JPEG; the screennail (4002)
            // is not served
            File f = cam.resolve(path);
            if ("4001".equals(cmd) && f != null && f.isFile()) {
                CameraStandIn.sendJpeg(ex, CameraStandIn.smallJpeg());
                return true;
            }
            body = fn(cmd, NO_CMD);
        } else {
            synchronized (cam) {
                body = answer(cam, cmd, query.get("par"), query.get("str"));
            }
        }
        CameraStandIn.sendText(ex, 200, "text/xml", body);
        return true;
    }

    String answer(CameraStandIn cam, String cmdText, String par, String str) {
        int cmd;
        try {
            cmd = Integer.parseInt(cmdText.trim());
        } catch (NumberFormatException e) {
            return fn(cmdText, NO_CMD);
        }
        String c = String.valueOf(cmd);
        Integer p = parInt(par);
        switch (cmd) {
            case 1001: { // photo; the reply text is the new file's camera path
                if (!cam.sdInserted) return fn(c, REFUSED);
                File f = takePhoto(cam);
                if (f == null) return fn(c, REFUSED);
                String fpath = cameraPath(cam, f);
                return fn(c, OK, "<String>" + esc(fpath) + "</String>\n<Value>" + esc(fpath) + "</Value>\n");
            }
            case 2017: { // photo while live; Value 0 = taken
                if (!cam.sdInserted) return fn(c, REFUSED);
                if (takePhoto(cam) == null) return fn(c, REFUSED);
                return fnValue(c, OK, "0");
            }
            case 2001: // record on/off
                if (p == null || (p != 0 && p != 1)) return fn(c, REFUSED);
                if (p == 1) {
                    if (!cam.sdInserted) return fn(c, REFUSED);
                    if (!cam.recording) {
                        cam.recordStartMillis = System.currentTimeMillis();
                        cam.recording = true;
                    }
                } else {
                    stopRecording(cam);
                }
                return fn(c, OK);
            case 2015: // live view on/off
                if (p == null || (p != 0 && p != 1)) return fn(c, REFUSED);
                cam.liveView = p == 1;
                return fn(c, OK);
            case 2019: // where the live view streams: the stand-in's RTSP server
                return fn(c, OK, "<MovieLiveViewLink>" + esc("rtsp://" + cam.host() + ":"
                        + cam.rtspPort() + "/xxxx.mov") + "</MovieLiveViewLink>\n");
            case 9133: // lock the recording in progress (an emergency file)
                if (!cam.recording) return fn(c, REFUSED);
                locks++;
                return fn(c, OK);
            case 2016: { // seconds recorded, 0 when stopped (>0 = recording)
                long sec = 0;
                if (cam.recording) {
                    sec = Math.max(1, (System.currentTimeMillis() - cam.recordStartMillis) / 1000);
                }
                return fnValue(c, OK, String.valueOf(sec));
            }
            case 3001: // work mode 0 photo, 1 movie, 2 playback
                if (p == null || p < 0 || p > 2) return fn(c, REFUSED);
                if (p != 1) stopRecording(cam);
                cam.workMode = p;
                return fn(c, OK);
            case 3002:
                return supportedCommands(c);
            case 3003: // Wi-Fi name
                if (str == null || str.isEmpty() || str.length() > 32) return fn(c, REFUSED);
                cam.ssid = str;
                return fn(c, OK);
            case 3004: // Wi-Fi password (WPA2: 8..63 characters)
                if (str == null || str.length() < 8 || str.length() > 63) return fn(c, REFUSED);
                cam.password = str;
                return fn(c, OK);
            case 3005: // date, e.g. 2024-01-31
                if (str == null || !str.matches("\\d{4}[-/]?\\d{2}[-/]?\\d{2}")) return fn(c, REFUSED);
                cam.date = str;
                return fn(c, OK);
            case 3006: // time, e.g. 12:30:00
                if (str == null || !str.matches("\\d{2}:?\\d{2}:?\\d{2}")) return fn(c, REFUSED);
                cam.time = str;
                return fn(c, OK);
            case 3010: // format the card: every file goes
                if (!cam.sdInserted) return fn(c, REFUSED);
                stopRecording(cam);
                cam.emptyFolder();
                return fn(c, OK);
            case 3011: // reset settings (Wi-Fi name and password stay)
                stopRecording(cam);
                resetSettings();
                cam.workMode = 1;
                cam.cameraId = 0;
                cam.resetCount++;
                return fn(c, OK);
            case 3012: // firmware version
                return fn(c, OK, "<String>" + esc(cam.version) + "</String>\n<Value>"
                        + esc(cam.version) + "</Value>\n");
            case 3015:
                return fileList(cam);
            case 3016: // heartbeat
                cam.heartbeats++;
                return fn(c, OK);
            case 3017: { // free space in bytes, with the card's total
                long free = cam.sdInserted ? cam.freeBytes() : 0;
                long total = cam.sdInserted ? cam.sdTotalBytes : 0;
                return fn(c, OK, "<Value>" + free + "</Value>\n<TotalSize>" + total + "</TotalSize>\n");
            }
            case 3019: // battery level: 0 full, 1 medium, 2 low, 3 empty, 4 exhausted, 5 charging
                return fnValue(c, OK, String.valueOf(charging ? 5 : cam.battery >= 80 ? 0
                        : cam.battery >= 50 ? 1 : cam.battery >= 20 ? 2 : cam.battery > 0 ? 3 : 4));
            case 3023: // logon
                cam.loggedOn = true;
                return fn(c, OK);
            case 3035: // named in both the logon and the logout alternates: no change
                return fn(c, OK);
            case 3036:
            case 9104: // logout
                cam.loggedOn = false;
                return fn(c, OK);
            case 3024: // card status: 1 inserted, 0 removed
                return fnValue(c, OK, cam.sdInserted ? "1" : "0");
            case 3028: { // camera id: no par reads it; 0..count (count = both) when there are several
                if (par == null || par.isEmpty()) return fnValue(c, OK, String.valueOf(cam.cameraId));
                int max = cam.cameraCount > 1 ? cam.cameraCount : 0;
                if (p == null || p < 0 || p > max) return fn(c, REFUSED);
                cam.cameraId = p;
                return fnValue(c, OK, String.valueOf(cam.cameraId));
            }
            case 3029: // Wi-Fi name and password (the detection probe)
                return HEAD + "<LIST>\n<SSID>" + esc(cam.ssid) + "</SSID>\n<PASSPHRASE>"
                        + esc(cam.password) + "</PASSPHRASE>\n</LIST>\n";
            case 4003: { // delete one file, str = its camera path
                File f = cam.resolve(str);
                if (f == null || !f.isFile()) return fn(c, NO_FILE);
                if (!f.delete()) return fn(c, REFUSED);
                return fn(c, OK);
            }
            case 4004: // delete all files but the locked ones
                for (File f : cam.mediaFiles()) {
                    if (!cam.isLocked(f)) f.delete();
                }
                return fn(c, OK);
            case 8018: // storage list
                return storageList(cam, c);
            case 8019:
            case 8020: // select / set default storage: only index 0 (the SD card)
                if (!cam.sdInserted || p == null || p != 0) return fn(c, REFUSED);
                return fn(c, OK);
            case 9095: // camera count
                return fnValue(c, OK, String.valueOf(cam.cameraCount));
            case 3014: { // every menu setting: its Cmd, then its value as Status
                try {
                    Thread.sleep(settingsDelayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>")
                            .append(e.getValue()).append("</Status>\n");
                }
                return fn(c, OK, sb.toString());
            }
            case 3031: // the list settings with their choices
                return menuList();
            default:
                if (settings.containsKey(cmd)) { // set a menu setting: a switch 0/1, a list an option's index
                    String[] menu = menus.get(cmd);
                    int count = menu == null ? 2 : menu.length;
                    if (p == null || p < 0 || p >= count) return fn(c, REFUSED);
                    settings.put(cmd, p);
                    return fn(c, OK);
                }
                return fn(c, NO_CMD);
        }
    }

    private String menuList() {
        StringBuilder sb = new StringBuilder(HEAD).append("<LIST>\n");
        for (Map.Entry<Integer, String[]> e : menus.entrySet()) {
            sb.append("<Item>\n<Cmd>").append(e.getKey()).append("</Cmd>\n<MenuList>\n");
            String[] names = e.getValue();
            for (int i = 0; i < names.length; i++) {
                sb.append("<Option><Index>").append(i).append("</Index><Id>").append(esc(names[i]))
                        .append("</Id></Option>\n");
            }
            sb.append("</MenuList>\n</Item>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    private static void stopRecording(CameraStandIn cam) {
        cam.recording = false;
        cam.recordStartMillis = 0;
    }

    private static Integer parInt(String par) {
        if (par == null) return null;
        try {
            return Integer.valueOf(par.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- replies ----

    private static String fn(String cmd, int status) {
        return fn(cmd, status, "");
    }

    private static String fnValue(String cmd, int status, String value) {
        return fn(cmd, status, "<Value>" + esc(value) + "</Value>\n");
    }

    private static String fn(String cmd, int status, String inner) {
        return HEAD + "<Function>\n<Cmd>" + esc(cmd) + "</Cmd>\n<Status>" + status + "</Status>\n"
                + inner + "</Function>\n";
    }

    /** The root's element children each hold one cmd (Status 0 comes with them). */
    private static String supportedCommands(String c) {
        StringBuilder sb = new StringBuilder();
        for (int cmd : CMDS) {
            if (String.valueOf(cmd).equals(c)) continue;
            sb.append("<Cmd>").append(cmd).append("</Cmd>\n");
        }
        return fn(c, OK, sb.toString());
    }

    private static String fileList(CameraStandIn cam) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder(HEAD).append("<LIST>\n");
        if (cam.sdInserted) {
            List<File> files = cam.mediaFiles();
            for (File f : files) {
                sb.append("<ALLFile><File>\n")
                        .append("<NAME>").append(esc(f.getName())).append("</NAME>\n")
                        .append("<FPATH>").append(esc(cameraPath(cam, f))).append("</FPATH>\n")
                        .append("<SIZE>").append(f.length()).append("</SIZE>\n")
                        .append("<TIME>").append(fmt.format(new Date(f.lastModified()))).append("</TIME>\n")
                        .append(video(cam, f, fmt))
                        // FAT attributes: 0x20 archive, bit 0 read-only (locked)
                        .append("<ATTR>").append(cam.isLocked(f) ? "33" : "32").append("</ATTR>\n")
                        .append("</File>\n</ALLFile>\n");
            }
        }
        return sb.append("</LIST>\n").toString();
    }

    /**
     * A video's thumbnail (its 4001 request) and, when its MP4 boxes give its length, the times
     * the recording started and stopped (it stopped when the file was last written).
     */
    private static String video(CameraStandIn cam, File f, SimpleDateFormat fmt) {
        if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.jpe?g")) return "";
        String s = "<THUMBNAIL>" + esc(cameraPath(cam, f) + "?custom=1&cmd=4001") + "</THUMBNAIL>\n";
        MediaFile mp4 = new MediaFile(f.getPath());
        try {
            mp4.readInfo();
        } catch (IOException e) {
            return s;
        }
        return s + "<TIME_START>" + fmt.format(new Date(f.lastModified() - mp4.durationMs)) + "</TIME_START>\n"
                + "<TIME_STOP>" + fmt.format(new Date(f.lastModified())) + "</TIME_STOP>\n";
    }

    private static String storageList(CameraStandIn cam, String c) {
        StringBuilder sb = new StringBuilder();
        if (cam.sdInserted) {
            sb.append("<Option>\n<Driver>A:\\</Driver>\n<Name>SD Card</Name>\n")
                    .append("<FreeSize>").append(cam.freeBytes()).append("</FreeSize>\n")
                    .append("<TotalSize>").append(cam.sdTotalBytes).append("</TotalSize>\n")
                    .append("<Index>0</Index>\n<Type>1</Type>\n</Option>\n");
        }
        return fn(c, OK, sb.toString());
    }

    /** "A:\CARDV\MOVIE\x.MP4" for folder/CARDV/MOVIE/x.MP4. */
    static String cameraPath(CameraStandIn cam, File f) {
        return "A:\\" + cam.relativePath(f).replace('/', '\\');
    }

    /** A photo in CARDV/PHOTO, named like the camera's (yyyy_MMdd_HHmmss_NNN.JPG). */
    private File takePhoto(CameraStandIn cam) {
        return cam.takePhoto("CARDV/PHOTO", "yyyy_MMdd_HHmmss", "%s_%03d.JPG");
    }

    private static String esc(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
