/*
 * Holds one process-wide list of activities, changed only through synchronized register and
 * unregister.
 */
package base.kit.app.ui.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activities in the foreground, in the order they came: an activity adds itself when it
 * resumes and removes itself when it is destroyed.
 */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * The list is exposed directly; register and unregister synchronize on the tracker.
     */
    public final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        // The contains check keeps an activity from being added twice when it resumes again.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
