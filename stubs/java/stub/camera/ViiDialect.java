// Stand-in for the dash camera (a device), not the real firmware: the JSON "app" API dialect
// (devApiType 10). Answers HTTP GET "/app/<api>[?param=..&value=..]" with the envelope
// {"result":0,"info":<object|array>} (result 0 = done, REFUSED, UNKNOWN), from the state kept in
// CameraStandIn, its own settings and the files of its folder: the folders loop, emr, event and
// park of the card root. The camera's mail socket (CameraStandIn.push) carries the pushed
// messages, one JSON object a line: {"msgid":"rec"|"mic"|"battery"|"sd"|"file_del","info":{..}};
// it pushes "rec" itself when its record state changes.
package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViiDialect implements Dialect {

    public static final int OK = 0;
    /** A value, a state or a file the camera refuses; nothing changes. */
    public static final int REFUSED = 1;
    /** An api this camera does not know. */
    public static final int UNKNOWN = 2;

    /** The folders of the card, as the file list names them. */
    public static final String[] FOLDERS = {"loop", "emr", "event", "park"};

    /** A setting: its option values (the positions of its labels), their labels, and its value at reset. */
    static final class Setting {
        final int[] index;
        final String[] items;
        final int initial;

        Setting(int[] index, String[] items, int initial) {
            this.index = index;
            this.items = items;
            this.initial = initial;
        }
    }

    private static final String[] OFF_ON = {"Off", "On"};
    private static final String[] LEVELS = {"Off", "Low", "Medium", "High"};

    /** The settings this camera has, by their API name, in the order it lists them. */
    static final Map<String, Setting> SETTINGS = new LinkedHashMap<String, Setting>();

    static {
        SETTINGS.put("mic", new Setting(new int[]{0, 1}, OFF_ON, 1));
        SETTINGS.put("osd", new Setting(new int[]{0, 1}, OFF_ON, 1));
        SETTINGS.put("speaker", new Setting(new int[]{0, 1, 2, 3}, LEVELS, 2));
        SETTINGS.put("rec_resolution", new Setting(new int[]{0, 1, 2}, new String[]{"1440P", "1080P", "720P"}, 1));
        SETTINGS.put("rec_split_duration", new Setting(new int[]{0, 1, 2}, new String[]{"1 min", "3 min", "5 min"}, 0));
        SETTINGS.put("encodec", new Setting(new int[]{0, 1}, new String[]{"H.264", "H.265"}, 0));
        SETTINGS.put("gsr_sensitivity", new Setting(new int[]{0, 1, 2, 3}, LEVELS, 2));
        SETTINGS.put("language", new Setting(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, new String[]{
                "English", "Français", "Español", "Português", "Deutsch", "Italiano", "简体中文", "繁體中文",
                "Русский", "日本語"}, 0));
        SETTINGS.put("timelapse_rate", new Setting(new int[]{0, 1, 2}, new String[]{"1 fps", "2 fps", "5 fps"}, 0));
        SETTINGS.put("park_record_time", new Setting(new int[]{0, 1, 2}, new String[]{"12 h", "24 h", "48 h"}, 1));
        SETTINGS.put("park_gsr_sensitivity", new Setting(new int[]{0, 1, 2, 3}, LEVELS, 1));
        SETTINGS.put("light_fre", new Setting(new int[]{0, 1}, new String[]{"50 Hz", "60 Hz"}, 0));
        SETTINGS.put("parking_mode", new Setting(new int[]{0, 1, 2}, new String[]{"Off", "Timelapse", "Motion"}, 0));
        SETTINGS.put("screen_standby", new Setting(new int[]{0, 1, 2}, new String[]{"Off", "1 min", "3 min"}, 1));
        SETTINGS.put("auto_poweroff", new Setting(new int[]{0, 1, 2}, new String[]{"Off", "1 min", "3 min"}, 0));
        SETTINGS.put("rear_mirror", new Setting(new int[]{0, 1}, OFF_ON, 0));
        SETTINGS.put("wdr", new Setting(new int[]{0, 1}, OFF_ON, 1));
        SETTINGS.put("voice_control", new Setting(new int[]{0, 1}, OFF_ON, 0));
        SETTINGS.put("rear_first", new Setting(new int[]{0, 1}, OFF_ON, 0));
    }

    /** The current value of each setting; tests read and may set them. */
    public final Map<String, Integer> values = new ConcurrentHashMap<String, Integer>();
    public volatile boolean charging;
    public volatile String model = "VII-STANDIN";
    public volatile String company = "Dalterex";
    public volatile String soc = "eeasytech";
    public volatile String uuid = "vii-standin-0001";
    public volatile String bssid = "02:00:00:00:00:10";

    public ViiDialect() {
        resetSettings();
    }

    private void resetSettings() {
        for (Map.Entry<String, Setting> e : SETTINGS.entrySet()) {
            values.put(e.getKey(), e.getValue().initial);
        }
    }

    /** A pushed message line for CameraStandIn.push: info is a JSON object's text. */
    public static String mail(String msgid, String info) {
        return "{\"msgid\":" + str(msgid) + ",\"info\":" + info + "}";
    }

    @Override
    public boolean handle(CameraStandIn cam, HttpExchange ex, String path,
                          Map<String, String> query) throws IOException {
        if (!path.startsWith("/app/")) return false;
        String body;
        synchronized (cam) {
            body = answer(cam, path.substring("/app/".length()), query);
        }
        CameraStandIn.sendText(ex, 200, "application/json", body);
        return true;
    }

    String answer(CameraStandIn cam, String api, Map<String, String> q) {
        String param = q.get("param");
        switch (api) {
            case "getdeviceattr":
                return ok("{\"uuid\":" + str(uuid) + ",\"softver\":" + str(cam.version)
                        + ",\"hwver\":\"V1.0\",\"ssid\":" + str(cam.ssid) + ",\"bssid\":" + str(bssid)
                        + ",\"camnum\":" + cam.cameraCount + ",\"curcamid\":" + cam.cameraId + "}");
            case "getproductinfo":
                return ok("{\"model\":" + str(model) + ",\"company\":" + str(company)
                        + ",\"sp\":\"\",\"soc\":" + str(soc) + "}");
            case "enterrecorder":
                cam.loggedOn = true;
                return ok(null);
            case "exitrecorder":
                cam.loggedOn = false;
                return ok(null);
            case "getmediainfo":
                return ok("{\"rtsp\":" + str("rtsp://" + cam.host() + ":" + cam.rtspPort() + "/H264") + ",\"transport\":\"tcp\",\"port\":"
                        + cam.mailPort() + "}");
            case "getrecduration": {
                long sec = cam.recording ? (System.currentTimeMillis() - cam.recordStartMillis) / 1000 : 0;
                return ok("{\"duration\":" + sec + "}");
            }
            case "getsdinfo":
                if (!cam.sdInserted) return ok("{\"status\":2}");
                return ok("{\"status\":0,\"total\":" + (cam.sdTotalBytes >> 20) + ",\"free\":"
                        + (cam.freeBytes() >> 20) + "}");
            case "getbatteryinfo":
                return ok("{\"capacity\":" + cam.battery + ",\"charge\":" + (charging ? 1 : 0) + "}");
            case "getparamitems":
                return paramItems(param);
            case "getparamvalue":
                return paramValue(cam, param);
            case "setparamvalue":
                return setParam(cam, param, q.get("value"));
            case "setsystime": {
                String date = q.get("date");
                if (date == null || !date.matches("\\d{14}")) return fail(REFUSED);
                cam.date = date.substring(0, 8);
                cam.time = date.substring(8);
                return ok(null);
            }
            case "setwifi": {
                String ssid = q.get("wifissid");
                String pwd = q.get("wifipwd");
                if (ssid != null) {
                    if (ssid.isEmpty() || ssid.length() > 32) return fail(REFUSED);
                    cam.ssid = ssid;
                    return ok(null);
                }
                if (pwd == null || pwd.length() < 8 || pwd.length() > 63) return fail(REFUSED);
                cam.password = pwd;
                return ok(null);
            }
            case "snapshot":
                if (!cam.sdInserted || cam.takePhoto("event", "yyyyMMdd_HHmmss", "%s_%03d.JPG") == null) {
                    return fail(REFUSED);
                }
                return ok(null);
            case "getfilelist":
                return fileList(cam);
            case "deletefile": {
                File f = cam.resolve(q.get("file"));
                if (f == null || !f.isFile() || !f.delete()) return fail(REFUSED);
                return ok(null);
            }
            case "sdformat":
                if (!cam.sdInserted) return fail(REFUSED);
                stopRecording(cam);
                cam.emptyFolder();
                return ok(null);
            case "reset":
                stopRecording(cam);
                cam.cameraId = 0;
                resetSettings();
                cam.resetCount++;
                return ok(null);
            default:
                return fail(UNKNOWN);
        }
    }

    private String paramItems(String param) {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, Setting> e : SETTINGS.entrySet()) {
            if (!"all".equals(param) && !e.getKey().equals(param)) continue;
            if (sb.length() > 1) sb.append(',');
            StringBuilder index = new StringBuilder();
            StringBuilder items = new StringBuilder();
            Setting s = e.getValue();
            for (int i = 0; i < s.index.length; i++) {
                index.append(i > 0 ? "," : "").append(str(String.valueOf(s.index[i])));
                items.append(i > 0 ? "," : "").append(str(s.items[i]));
            }
            sb.append("{\"name\":").append(str(e.getKey())).append(",\"index\":[").append(index)
                    .append("],\"items\":[").append(items).append("]}");
        }
        if (sb.length() == 1) return fail(UNKNOWN);
        return ok(sb.append(']').toString());
    }

    private String paramValue(CameraStandIn cam, String param) {
        if ("rec".equals(param)) {
            cam.heartbeats++;
            return ok("{\"value\":" + (cam.recording ? 1 : 0) + "}");
        }
        if ("all".equals(param)) {
            StringBuilder sb = new StringBuilder("[");
            for (Map.Entry<String, Integer> e : values.entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append("{\"name\":").append(str(e.getKey())).append(",\"value\":").append(e.getValue()).append('}');
            }
            return ok(sb.append(']').toString());
        }
        Integer v = values.get(param);
        return v == null ? fail(UNKNOWN) : ok("{\"value\":" + v + "}");
    }

    private String setParam(CameraStandIn cam, String param, String value) {
        int v;
        try {
            v = Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            return fail(REFUSED);
        }
        if ("rec".equals(param)) {
            if (v == 1) {
                if (!cam.sdInserted) return fail(REFUSED);
                if (!cam.recording) {
                    cam.recordStartMillis = System.currentTimeMillis();
                    cam.recording = true;
                    cam.push(mail("rec", "{\"value\":1}"));
                }
            } else if (v == 0) {
                stopRecording(cam);
            } else {
                return fail(REFUSED);
            }
            return ok(null);
        }
        if ("switchcam".equals(param)) {
            if (v < 0 || v >= cam.cameraCount) return fail(REFUSED);
            cam.cameraId = v;
            return ok(null);
        }
        Setting s = SETTINGS.get(param);
        if (s == null) return fail(UNKNOWN);
        for (int option : s.index) {
            if (option == v) {
                values.put(param, v);
                return ok(null);
            }
        }
        return fail(REFUSED);
    }

    private static void stopRecording(CameraStandIn cam) {
        boolean was = cam.recording;
        cam.recording = false;
        cam.recordStartMillis = 0;
        if (was) cam.push(mail("rec", "{\"value\":0}"));
    }

    /** Each folder with its files: name (the camera path), createtime (s), size (KB), type, duration (s). */
    private String fileList(CameraStandIn cam) {
        if (!cam.sdInserted) return fail(REFUSED);
        // a video lasts the split duration it was recorded with (the minutes of its label)
        String split = SETTINGS.get("rec_split_duration").items[values.get("rec_split_duration")];
        int duration = Integer.parseInt(split.split(" ")[0]) * 60;
        List<File> all = cam.mediaFiles();
        StringBuilder sb = new StringBuilder("[");
        for (String folder : FOLDERS) {
            StringBuilder files = new StringBuilder();
            int count = 0;
            for (File f : all) {
                String rel = cam.relativePath(f);
                if (!rel.toLowerCase(Locale.ROOT).startsWith(folder + "/")) continue;
                boolean image = rel.toLowerCase(Locale.ROOT).matches(".*\\.jpe?g");
                if (count++ > 0) files.append(',');
                files.append("{\"name\":").append(str("/" + rel))
                        .append(",\"createtime\":").append(f.lastModified() / 1000)
                        .append(",\"size\":").append(f.length() / 1024)
                        .append(",\"type\":").append(image ? 1 : 2)
                        .append(",\"duration\":").append(image ? 0 : duration).append('}');
            }
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"folder\":").append(str(folder)).append(",\"count\":").append(count)
                    .append(",\"files\":[").append(files).append("]}");
        }
        return ok(sb.append(']').toString());
    }

    // ---- replies ----

    private static String ok(String info) {
        return info == null ? "{\"result\":0}" : "{\"result\":0,\"info\":" + info + "}";
    }

    private static String fail(int result) {
        return "{\"result\":" + result + "}";
    }

    /** A JSON string literal. */
    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
