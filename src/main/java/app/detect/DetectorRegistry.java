package app.detect;

import app.album.router.command.CommandEntry;

import java.util.HashMap;
import java.util.Map;

public abstract class DetectorRegistry {

    /**
     * Holds the runtime subclass name, not DetectorRegistry.
     */
    public final String simpleName = this.getClass().getSimpleName();

    public Map<String, CommandEntry> providers;

    public synchronized Map<String, CommandEntry> getMap() {
        if(providers==null) {
            // The map is assigned before initProviders runs, so onInit can fill it. A reentrant
            // getMap call from onInit gets the partly filled map instead of recursing.
            providers = new HashMap<String, CommandEntry>();
            initProviders();
        }

        return providers;
    }

    public void initProviders() {

        onInit();
    }

    public void onInit() {

    }

}
