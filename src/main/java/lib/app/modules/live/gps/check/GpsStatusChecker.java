package lib.app.modules.live.gps.check;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the GPS points that the live camera reports.
 */
public class GpsStatusChecker {

    /**
     * The points gathered during the live view; cleared when the camera disconnects.
     */
    public static List<Object> liveCheckGpsPointList = new ArrayList<>();
}
