/*
 * A single shared holder, reached through instance or getInstance, of the current Session and the
 * resources tied to it. prepare must run before a new device's session starts. It interrupts the
 * previous cover cycle, releases the cover receiver and then replaces current, so nothing from the
 * old session keeps running against the new one. prepare does not touch demuxListener, which
 * carries over between sessions.
 */
package app.detect.session;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.utils.demuxer.IDemuxer;
import com.jieli.lib.dv.control.player.VideoThumbnail;

/**
 * The session of a Jieli camera (devApiType 4), opened before it connects, with what the session
 * holds: the cover receiver and the cover cycle of CmdSender.sendCover, and the live stream's
 * receiver.
 */
public class ConfigHolder {

    public static ConfigHolder instance = new ConfigHolder();

    public Session current;
    /** The SDK's receiver of the running cover cycle, null when none runs. */
    public VideoThumbnail thumbnail;
    /** The task of the running cover cycle, null when none runs. */
    public Thread cycleTask;
    /** Where the live stream's frames go: the preview's StreamPlayer demux listener. */
    public IDemuxer.SimpleDemuxDataListener demuxListener;

    public static ConfigHolder getInstance() {
        return instance;
    }

    /**
     * Ends what the previous session held (cover cycle, cover receiver) and opens the device's
     * session.
     */
    public void prepare(Device device) {
        // cancel ignores null. The cycleTask field is not cleared here, so it still refers to the
        // interrupted thread.
        DeviceProbe.cancel(cycleTask);
        releaseThumbnail();
        current = new Session(device);
    }

    public VideoThumbnail getThumbnail() {
        return thumbnail;
    }

    public void releaseThumbnail() {
        // The field is cleared before release, so a second call, or a reader of getThumbnail, sees
        // null instead of a released receiver.
        VideoThumbnail t = thumbnail;
        thumbnail = null;
        if (t != null) {
            t.release();
        }
    }

    /**
     * mode and status start at 0; DeviceProbe.probe sets status to -1 on a session made for a
     * different device.
     */
    public static class Session {
        public final Device device;
        public int mode;
        public int status;

        public Session(Device device) {
            this.device = device;
        }

        public int getMode() {
            return mode;
        }
    }
}
