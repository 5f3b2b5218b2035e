/*
 * Filters GPS points one at a time through check, which appends each accepted point to a static
 * list that other code reads and clears.
 */
package lib.app.modules.live.gps.check;

import app.kit.sdk.main.location.gps.model.GpsStatusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the GPS points that the live camera reports.
 */
public class GpsStatusChecker {

    /**
     * The points gathered during the live view; cleared when the camera disconnects.
     */
    public static List<GpsStatusInfo> liveCheckGpsPointList = new ArrayList<>();

    /**
     * Whether a valid point is a new one, to be kept and announced: it must be later than the
     * point accepted before it (info.prev, else the last point gathered), so a point the camera
     * repeats, or an older one, is dropped. An accepted point is gathered.
     */
    public static synchronized boolean check(GpsStatusInfo info) {
        if (info == null || !info.isValid()) {
            return false;
        }
        GpsStatusInfo last = info.prev;
        // With no prev link, the newest gathered point is the reference; with an empty list too,
        // the first valid point is always accepted.
        if (last == null && !liveCheckGpsPointList.isEmpty()) {
            last = liveCheckGpsPointList.get(liveCheckGpsPointList.size() - 1);
        }
        // Equal times count as repeats: a last point at time 100 rejects a point at 100 and
        // accepts one at 101.
        if (last != null && info.time <= last.time) {
            return false;
        }
        liveCheckGpsPointList.add(info);
        return true;
    }
}
