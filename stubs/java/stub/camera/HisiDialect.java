// Stand-in for the dash camera (a device), not the real firmware: the HiSilicon CGI dialect.
// Answers HTTP GET "/cgi-bin/hisnet/<name>.cgi?&-key=value..." with lines var key="value"; (a
// refused request: var result="-2";), from the state kept in CameraStandIn, its own settings and
// the files of its folder: each folder at the top of the card is one of the camera's folders
// ("/norm/x.MP4"). Messages it pushes on the mail socket are lines "<name>[ <json>]".
package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HisiDialect implements Dialect {

    public static final String PREFIX = "/cgi-bin/hisnet/";
    public static final int OK = 0;
    /** A value or a state the camera refuses; nothing changes. */
    public static final int REFUSED = -2;

    /** The choices of the settings that have a fixed set (their capability); other settings take any value. */
    static final Map<String, List<String>> CHOICES = new HashMap<String, List<String>>();

    static {
        CHOICES.put("MEDIAMODE", Arrays.asList("1080P30", "720P30"));
        CHOICES.put("Rec_Split_Time", Arrays.asList("1MIN", "3MIN", "5MIN"));
        CHOICES.put("WDR", Arrays.asList("OFF", "ON"));
        CHOICES.put("FLIP", Arrays.asList("ON", "OFF"));
        CHOICES.put("ANTIFLICKER", Arrays.asList("50HZ", "60HZ"));
        CHOICES.put("ENC_PAYLOAD_TYPE", Arrays.asList("H264", "H265"));
        CHOICES.put("GSR_SENSITIVITY", Arrays.asList("OFF", "LOW", "MIDDLE", "HIGH"));
        CHOICES.put("GSR_PARKING", Arrays.asList("OFF", "LOW", "MIDDLE", "HIGH"));
        CHOICES.put("AUDIO", Arrays.asList("0", "1"));
        CHOICES.put("VOLUME", Arrays.asList("LOW", "MIDDLE", "HIGH"));
        CHOICES.put("KEYTONE", Arrays.asList("0", "1"));
        CHOICES.put("BOOTSOUND", Arrays.asList("0", "1"));
    }

    /** The settings by type (the -type of setcamparam / setcommparam). */
    public final Map<String, String> settings = new LinkedHashMap<String, String>();
    /** The address the app registered with (client.cgi), "" when none is. */
    public volatile String clientIp = "";
    public volatile String model = "HISI-STANDIN";
    public volatile String hardversion = "HW1";
    /** Recordings locked (emrbegin) so far. */
    public volatile int locks;

    public HisiDialect() {
        settings.put("MEDIAMODE", "1080P30");
        settings.put("Rec_Split_Time", "3MIN");
        settings.put("WDR", "OFF");
        settings.put("AUDIO", "1");
    }

    @Override
    public boolean handle(CameraStandIn cam, HttpExchange ex, String path,
                          Map<String, String> query) throws IOException {
        if (!path.startsWith(PREFIX)) return false;
        String name = path.substring(PREFIX.length());
        while (name.startsWith("/")) name = name.substring(1);
        Map<String, String> reply;
        synchronized (cam) {
            reply = answer(cam, name, query);
        }
        if (reply == null) return false;
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : reply.entrySet()) {
            body.append("var ").append(e.getKey()).append("=\"").append(e.getValue()).append("\";\n");
        }
        CameraStandIn.sendText(ex, 200, "text/plain", body.toString());
        return true;
    }

    /** The reply's pairs, null for a CGI this camera does not have. */
    Map<String, String> answer(CameraStandIn cam, String cgi, Map<String, String> q) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("result", String.valueOf(OK));
        if ("getwifi.cgi".equals(cgi)) {
            r.put("wifissid", cam.ssid);
            r.put("wifikey", cam.password);
        } else if ("client.cgi".equals(cgi)) {
            String op = q.get("-operation");
            String ip = q.get("-ip");
            if (ip == null || ip.isEmpty()) return refused();
            if ("register".equals(op)) {
                cam.loggedOn = true;
                clientIp = ip;
            } else if ("unregister".equals(op)) {
                cam.loggedOn = false;
                clientIp = "";
            } else {
                return refused();
            }
        } else if ("setsystime.cgi".equals(cgi)) {
            String time = q.get("-time");
            if (time == null || !time.matches("\\d{14}")) return refused();
            cam.date = time;
        } else if ("getdeviceattr.cgi".equals(cgi)) {
            cam.heartbeats++;
            r.put("model", model);
            r.put("softversion", cam.version);
            r.put("hardversion", hardversion);
        } else if ("getbatterycapacity.cgi".equals(cgi)) {
            r.put("capacity", String.valueOf(cam.battery));
            r.put("workmode", workModeName(cam));
        } else if ("getsdstatus.cgi".equals(cgi)) {
            r.put("sdstatus", cam.sdInserted ? "NORMAL" : "OUT");
        } else if ("setcamparam.cgi".equals(cgi) || "setcommparam.cgi".equals(cgi)) {
            String type = q.get("-type");
            String value = q.get("-value");
            if (type == null || value == null || value.isEmpty()) return refused();
            List<String> choices = CHOICES.get(type);
            if (choices != null && !choices.contains(value)) return refused();
            settings.put(type, value);
            r.put("value", value);
        } else if ("getcamparamcapability.cgi".equals(cgi) || "getcommparamcapability.cgi".equals(cgi)) {
            List<String> choices = CHOICES.get(q.get("-type"));
            if (choices == null) return refused();
            r.put("capability", String.join(",", choices));
        } else if ("getcamparam.cgi".equals(cgi) || "getcommparam.cgi".equals(cgi)) {
            String value = settings.get(q.get("-type"));
            if (value == null) return refused();
            r.put("value", value);
        } else if ("workmodecmd.cgi".equals(cgi)) {
            String cmd = q.get("-cmd");
            if ("start".equals(cmd)) {
                if (!cam.sdInserted || cam.workMode != 1) return refused();
                if (!cam.recording) {
                    cam.recordStartMillis = System.currentTimeMillis();
                    cam.recording = true;
                    cam.push("REC_START");
                }
            } else if ("stop".equals(cmd)) {
                stopRecording(cam);
            } else if ("trigger".equals(cmd)) { // a photo
                if (!cam.sdInserted || cam.takePhoto("photo", "yyyy_MMdd_HHmmss", "%s_%03d_F.JPG") == null) {
                    return refused();
                }
            } else if ("emrbegin".equals(cmd)) { // lock the recording in progress
                if (!cam.recording) return refused();
                locks++;
            } else {
                return refused();
            }
        } else if ("setworkmode.cgi".equals(cgi)) {
            String mode = q.get("-workmode");
            if ("PHOTO".equals(mode)) {
                stopRecording(cam);
                cam.workMode = 0;
            } else if ("NORM_REC".equals(mode)) {
                cam.workMode = 1;
            } else {
                return refused();
            }
        } else if ("getworkstate.cgi".equals(cgi)) {
            r.put("workmode", workModeName(cam));
            r.put("state", cam.recording ? "RECORDING" : "IDLE");
        } else if ("getcamnum.cgi".equals(cgi)) {
            r.put("camnum", String.valueOf(cam.cameraCount));
        } else if ("getcamchnl.cgi".equals(cgi)) {
            Integer id = toInt(q.get("-camid"));
            if (id == null || id < 0 || id >= cam.cameraCount) return refused();
            cam.cameraId = id;
            r.put("camid", String.valueOf(id));
        } else if ("setwifi.cgi".equals(cgi)) {
            String ssid = q.get("-wifissid");
            String key = q.containsKey("-wifikey") ? q.get("-wifikey") : q.get("-wifipassword");
            if (ssid == null && key == null) return refused();
            if (ssid != null && (ssid.isEmpty() || ssid.length() > 32)) return refused();
            if (key != null && (key.length() < 8 || key.length() > 63)) return refused();
            if (ssid != null) cam.ssid = ssid;
            if (key != null) cam.password = key;
        } else if ("sdcommand.cgi".equals(cgi)) {
            if (!q.containsKey("-format") || !cam.sdInserted) return refused();
            stopRecording(cam);
            cam.emptyFolder();
        } else if ("getdircapability.cgi".equals(cgi)) {
            StringBuilder dirs = new StringBuilder();
            for (String d : folders(cam)) {
                if (dirs.length() > 0) dirs.append(',');
                dirs.append(d);
            }
            r.put("dirlist", dirs.toString());
        } else if ("getdirfilecount.cgi".equals(cgi)) {
            List<String> files = files(cam, q.get("-dir"));
            if (files == null) return refused();
            r.put("count", String.valueOf(files.size()));
        } else if ("getdirfilelist.cgi".equals(cgi)) {
            List<String> files = files(cam, q.get("-dir"));
            Integer start = toInt(q.get("-start"));
            Integer end = toInt(q.get("-end"));
            if (files == null || start == null || end == null || start < 0) return refused();
            StringBuilder list = new StringBuilder();
            for (int i = start; i <= end && i < files.size(); i++) {
                list.append(files.get(i)).append(';');
            }
            r.put("filelist", list.toString());
        } else if ("getfileinfo.cgi".equals(cgi)) {
            File f = cam.resolve(q.get("-name"));
            if (f == null || !f.isFile()) return refused();
            r.put("name", q.get("-name"));
            r.put("size", String.valueOf(f.length()));
            r.put("time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified())));
        } else if ("deletefile.cgi".equals(cgi)) {
            File f = cam.resolve(q.get("-name"));
            if (f == null || !f.isFile() || !f.delete()) return refused();
        } else if ("deleteallfiles.cgi".equals(cgi)) {
            if (!cam.sdInserted) return refused();
            cam.emptyFolder();
        } else {
            return null;
        }
        return r;
    }

    private static Map<String, String> refused() {
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("result", String.valueOf(REFUSED));
        return r;
    }

    private static String workModeName(CameraStandIn cam) {
        return cam.workMode == 0 ? "PHOTO" : "NORM_REC";
    }

    /**
     * Stops recording. The app's messages have no record stop: the camera pushes SD_IN, on which
     * the app reads the card and the record state again.
     */
    private static void stopRecording(CameraStandIn cam) {
        boolean was = cam.recording;
        cam.recording = false;
        cam.recordStartMillis = 0;
        if (was) cam.push("SD_IN");
    }

    /** The folders at the top of the card, sorted. */
    static List<String> folders(CameraStandIn cam) {
        List<String> out = new ArrayList<String>();
        File[] dirs = cam.folder.listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                if (d.isDirectory() && !d.getName().startsWith(".")) out.add(d.getName());
            }
        }
        Collections.sort(out);
        return out;
    }

    /** The camera paths ("/dir/x.MP4") of the media files of a top folder, null for no folder. */
    static List<String> files(CameraStandIn cam, String dir) {
        if (dir == null || !folders(cam).contains(dir)) return null;
        List<String> out = new ArrayList<String>();
        for (File f : cam.mediaFiles()) {
            String rel = cam.relativePath(f);
            if (rel.startsWith(dir + "/")) out.add("/" + rel);
        }
        return out;
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
