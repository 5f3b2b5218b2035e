// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.standin;

import com.icatchtek.reliant.customer.type.ICatchFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import stub.camera.LiveStream;

/**
 * The camera behind the iCatch SDK stand-in, kept in memory: its properties (id -> current value
 * and supported values), its files (bytes and thumbnails) and its mode; its live stream is the
 * camera stand-in's (RTSP), at port 554 of its address. Not part of the SDK: tests install one per
 * IP address and fill it; the SDK stand-in classes read and change it.
 */
public class SimulatedCamera {
    // Property ids (iCatch property codes; the app's own tables name the same numbers)
    public static final int PROP_IMAGE_SIZE = 20483;          // 0x5003, String "WxH"
    public static final int PROP_EXPOSURE = 20496;            // 0x5010
    public static final int PROP_DATE_TIME = 20497;           // 0x5011, String "yyyyMMddTHHmmss"
    public static final int PROP_VIDEO_SIZE = 54789;          // 0xD605, String "WxH fps"
    public static final int PROP_LIGHT_FREQUENCY = 54790;     // 0xD606
    public static final int PROP_DATE_STAMP = 54791;          // 0xD607
    public static final int PROP_SCREEN_SAVER = 55072;
    public static final int PROP_AUTO_POWER_OFF = 55073;
    public static final int PROP_CLIP_LENGTH = 55077;
    public static final int PROP_WDR = 55215;
    public static final int PROP_EXPOSURE_MODE = 55216;
    public static final int PROP_MIC = 55217;
    public static final int PROP_G_SENSOR = 55218;
    public static final int PROP_PARK_GUARD = 55219;
    public static final int PROP_LANGUAGE = 55221;
    /** Writing any value resets the camera to its factory settings (the app's ICATCH_CMD_ID_RESET_FACTORY). */
    public static final int PROP_RESET_FACTORY = 55224;
    public static final int PROP_CAM_COUNT = 55232;
    public static final int PROP_AUDIO_RECORD = 55235;
    public static final int PROP_PRODUCT_INFO = 55296;        // String "model@brand@sp"
    public static final int PROP_TIMELAPSE_RATE = 69906;
    public static final int PROP_TIMELAPSE_DURATION = 69907;
    public static final int PROP_AUTO_RECORD = 69910;
    public static final int PROP_STARTUP_VOICE = 69913;
    public static final int PROP_SPEED_UNIT = 69915;          // int index, String options

    /** Camera modes: 1 photo, 2 video, 3 capturing, 4 playback. */
    public static final int MODE_PHOTO = 1;
    public static final int MODE_VIDEO = 2;
    public static final int MODE_CAPTURE = 3;
    public static final int MODE_PLAYBACK = 4;

    private static final Map<String, SimulatedCamera> cameras = new HashMap<String, SimulatedCamera>();

    /** One property: an int and/or a String current value, with the values the camera offers. */
    public static class Property {
        public int value;
        public String text;
        public List<Integer> values = new ArrayList<Integer>();
        public List<String> texts = new ArrayList<String>();
    }

    private static class Entry {
        ICatchFile file;
        byte[] data;
        byte[] thumbnail;
    }

    public final String ipAddress;
    /** An offline camera refuses new transports and every call on open sessions. */
    public volatile boolean online = true;
    public volatile int mode = MODE_VIDEO;
    public volatile boolean recording = false;
    public volatile boolean sdCardInserted = true;
    /** Time the link takes per 64 KiB block of a download, in ms (0: as fast as the disk). */
    public volatile int blockDelayMs = 0;
    /** Times the camera was reset to its factory settings. */
    public volatile int resetCount = 0;
    /** Folder and bytes of the photos that capturePhoto adds. */
    public String photoFolder = "/PHOTO/";
    public byte[] photoData = new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
    /** The live stream, served once streamLive() started it. */
    public final LiveStream live = new LiveStream();

    private final Map<Integer, Property> properties = new LinkedHashMap<Integer, Property>();
    private final List<Entry> files = new ArrayList<Entry>();
    private int nextHandle = 1;

    public SimulatedCamera(String ipAddress) {
        this.ipAddress = ipAddress;
        factorySettings();
    }

    /** The default property table. */
    private void factorySettings() {
        putStringProperty(PROP_DATE_TIME, "");
        putStringProperty(PROP_VIDEO_SIZE, "1920x1080 30", "3840x2160 30", "2560x1440 30", "1920x1080 30", "1280x720 30");
        putStringProperty(PROP_IMAGE_SIZE, "4032x3024", "4032x3024", "3264x2448", "1920x1080");
        putIntProperty(PROP_CLIP_LENGTH, 60, 60, 180, 300);
        putIntProperty(PROP_WDR, 1, 0, 1);
        putIntProperty(PROP_AUTO_POWER_OFF, 0, 0, 10, 30, 60);
        putIntProperty(PROP_SCREEN_SAVER, 0, 0, 30, 60, 180);
        putIntProperty(PROP_TIMELAPSE_RATE, 0, 0, 1, 2, 5);
        putIntProperty(PROP_TIMELAPSE_DURATION, 0, 0, 12, 24, 48);
        putIntProperty(PROP_EXPOSURE, 0, -2, -1, 0, 1, 2);
        putIntProperty(PROP_EXPOSURE_MODE, 0, 0, 1);
        // date stamp: 2 date, 3 date and time, 1 off (the order the app's labels expect)
        putIntProperty(PROP_DATE_STAMP, 2, 2, 3, 1);
        putIntProperty(PROP_LIGHT_FREQUENCY, 0, 0, 1);
        putIntProperty(PROP_AUTO_RECORD, 1, 0, 1);
        putIntProperty(PROP_G_SENSOR, 2, 0, 1, 2, 3);
        putIntProperty(PROP_PARK_GUARD, 0, 0, 1);
        putIntProperty(PROP_STARTUP_VOICE, 1, 0, 1);
        putIntProperty(PROP_LANGUAGE, 0, 0, 1, 2);
        putIntProperty(PROP_SPEED_UNIT, 0, 0, 1);
        property(PROP_SPEED_UNIT).texts.addAll(Arrays.asList("KM/H", "MPH"));
        putIntProperty(PROP_MIC, 1, 0, 1);
        putIntProperty(PROP_CAM_COUNT, 0, 0, 1);
        putIntProperty(PROP_RESET_FACTORY, 0);
        putIntProperty(PROP_AUDIO_RECORD, 1, 0, 1);
        putStringProperty(PROP_PRODUCT_INFO, "NA@NA@NA");
    }

    /** Puts a new camera with the default property table at this address, replacing any other. */
    public static synchronized SimulatedCamera install(String ipAddress) {
        SimulatedCamera camera = new SimulatedCamera(ipAddress);
        cameras.put(ipAddress, camera);
        return camera;
    }

    public static synchronized SimulatedCamera get(String ipAddress) {
        return cameras.get(ipAddress);
    }

    /** Takes the camera away; its live stream ends. */
    public static synchronized void remove(String ipAddress) {
        SimulatedCamera camera = cameras.remove(ipAddress);
        if (camera != null) {
            camera.live.stop();
        }
    }

    /** Serves the live stream at port 554 of the camera's address (a port that needs the right to bind it). */
    public void streamLive() throws IOException {
        live.start(InetAddress.getByName(ipAddress), 554, 0, Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "icatch-live");
            t.setDaemon(true);
            return t;
        }));
    }

    // ---- properties ----

    public synchronized void putIntProperty(int id, int current, Integer... supported) {
        Property p = property(id);
        p.value = current;
        p.values.clear();
        p.values.addAll(Arrays.asList(supported));
    }

    public synchronized void putStringProperty(int id, String current, String... supported) {
        Property p = property(id);
        p.text = current;
        p.texts.clear();
        p.texts.addAll(Arrays.asList(supported));
    }

    public synchronized void removeProperty(int id) {
        properties.remove(id);
    }

    private Property property(int id) {
        Property p = properties.get(id);
        if (p == null) {
            p = new Property();
            properties.put(id, p);
        }
        return p;
    }

    /** The property, or null when the camera does not have it. */
    public synchronized Property find(int id) {
        return properties.get(id);
    }

    /**
     * Sets an int property; refused when unknown or when the value is not among the offered ones.
     * A write of PROP_RESET_FACTORY puts the default table back and stops recording.
     */
    public synchronized boolean setInt(int id, int value) {
        if (id == PROP_RESET_FACTORY) {
            properties.clear();
            factorySettings();
            recording = false;
            resetCount++;
            return true;
        }
        Property p = properties.get(id);
        if (p == null || (!p.values.isEmpty() && !p.values.contains(value))) {
            return false;
        }
        p.value = value;
        return true;
    }

    /** Sets a String property; refused when unknown or when the text is not among the offered ones. */
    public synchronized boolean setText(int id, String text) {
        Property p = properties.get(id);
        if (p == null || (!p.texts.isEmpty() && !p.texts.contains(text))) {
            return false;
        }
        p.text = text;
        return true;
    }

    public synchronized int getInt(int id, int fallback) {
        Property p = properties.get(id);
        return p == null ? fallback : p.value;
    }

    // ---- files ----

    /** Adds a file; a .JPG/.JPEG path is an image, anything else a 1920x1080 video of 60 s. */
    public ICatchFile addFile(String path, byte[] data) {
        boolean image = isImagePath(path);
        return addFile(path, data, "not set", image ? 0 : 60, 1920, 1080);
    }

    public synchronized ICatchFile addFile(String path, byte[] data, String date, int duration, int width, int height) {
        Entry e = new Entry();
        e.file = new ICatchFile(nextHandle++, isImagePath(path) ? ICatchFile.TYPE_IMAGE : ICatchFile.TYPE_VIDEO,
                path, data.length, date, duration, width, height, 0);
        e.data = data;
        files.add(e);
        return e.file;
    }

    public synchronized void setThumbnail(ICatchFile file, byte[] jpeg) {
        Entry e = entry(file);
        if (e != null) {
            e.thumbnail = jpeg;
        }
    }

    public synchronized void setProtection(ICatchFile file, int protection) {
        Entry e = entry(file);
        if (e != null) {
            e.file.updateProtection(protection);
            if (e.file != file) {
                file.updateProtection(protection);
            }
        }
    }

    /** Files of the given type bits (1 image, 2 video, 15 all), in the order they were added. */
    public synchronized List<ICatchFile> files(int typeMask) {
        List<ICatchFile> list = new ArrayList<ICatchFile>();
        for (Entry e : files) {
            if ((e.file.getFileType() & typeMask) != 0) {
                list.add(e.file);
            }
        }
        return list;
    }

    public synchronized boolean exists(ICatchFile file) {
        return entry(file) != null;
    }

    /** A protected file is not deleted. */
    public synchronized boolean delete(ICatchFile file) {
        Entry e = entry(file);
        if (e == null || e.file.getFileProtection() != 0) {
            return false;
        }
        files.remove(e);
        return true;
    }

    public synchronized byte[] data(ICatchFile file) {
        Entry e = entry(file);
        return e == null ? null : e.data;
    }

    /** The file's thumbnail; an image without one gives its own bytes. */
    public synchronized byte[] thumbnail(ICatchFile file) {
        Entry e = entry(file);
        if (e == null) {
            return null;
        }
        if (e.thumbnail == null && e.file.getFileType() == ICatchFile.TYPE_IMAGE) {
            return e.data;
        }
        return e.thumbnail;
    }

    /** Takes a photo: a new image named by the current time in photoFolder. */
    public synchronized ICatchFile capture() {
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".JPG";
        return addFile(photoFolder + name, photoData, "not set", 0, 4032, 3024);
    }

    private Entry entry(ICatchFile file) {
        if (file == null) {
            return null;
        }
        for (Entry e : files) {
            if (e.file.getFileHandle() == file.getFileHandle()) {
                return e;
            }
        }
        return null;
    }

    private static boolean isImagePath(String path) {
        String p = path.toUpperCase(Locale.US);
        return p.endsWith(".JPG") || p.endsWith(".JPEG");
    }

    /** Writes the file's bytes to dest in 64 KiB blocks until done or the cancel check says stop. */
    public boolean copyTo(ICatchFile file, String dest, java.util.concurrent.atomic.AtomicBoolean cancel) {
        byte[] bytes = data(file);
        if (bytes == null) {
            return false;
        }
        File out = new File(dest);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            for (int off = 0; off < bytes.length; off += 65536) {
                if (cancel.get() || !online) {
                    return false;
                }
                if (blockDelayMs > 0) {
                    Thread.sleep(blockDelayMs);
                }
                fos.write(bytes, off, Math.min(65536, bytes.length - off));
            }
            return true;
        } catch (IOException | InterruptedException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
