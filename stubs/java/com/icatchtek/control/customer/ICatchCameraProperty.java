// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.control.customer;

import com.icatchtek.standin.SimulatedCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes camera properties by id. A property the camera lacks, or an unreachable
 * camera, gives -1, null or false.
 */
public class ICatchCameraProperty {
    private final ICatchCameraSession session;

    ICatchCameraProperty(ICatchCameraSession session) {
        this.session = session;
    }

    private SimulatedCamera.Property find(int id) {
        SimulatedCamera camera = session.camera();
        return camera == null ? null : camera.find(id);
    }

    public boolean supportProperty(int id) {
        return find(id) != null;
    }

    public int getCurrentPropertyValue(int id) {
        SimulatedCamera camera = session.camera();
        return camera == null ? -1 : camera.getInt(id, -1);
    }

    public boolean setPropertyValue(int id, int value) {
        SimulatedCamera camera = session.camera();
        return camera != null && camera.setInt(id, value);
    }

    public String getCurrentStringPropertyValue(int id) {
        SimulatedCamera camera = session.camera();
        if (camera == null) {
            return null;
        }
        synchronized (camera) {
            SimulatedCamera.Property p = camera.find(id);
            return p == null ? null : p.text;
        }
    }

    public boolean setStringPropertyValue(int id, String value) {
        SimulatedCamera camera = session.camera();
        return camera != null && camera.setText(id, value);
    }

    public List<Integer> getSupportedPropertyValues(int id) {
        SimulatedCamera camera = session.camera();
        if (camera == null) {
            return null;
        }
        synchronized (camera) {
            SimulatedCamera.Property p = camera.find(id);
            return p == null ? null : new ArrayList<Integer>(p.values);
        }
    }

    public List<String> getSupportedStringPropertyValues(int id) {
        SimulatedCamera camera = session.camera();
        if (camera == null) {
            return null;
        }
        synchronized (camera) {
            SimulatedCamera.Property p = camera.find(id);
            return p == null ? null : new ArrayList<String>(p.texts);
        }
    }

    /** "WxH fps" strings. */
    public List<String> getSupportedVideoSizes() {
        return getSupportedStringPropertyValues(SimulatedCamera.PROP_VIDEO_SIZE);
    }

    /** "WxH" strings. */
    public List<String> getSupportedImageSizes() {
        return getSupportedStringPropertyValues(SimulatedCamera.PROP_IMAGE_SIZE);
    }

    public List<Integer> getSupportedLightFrequencies() {
        return getSupportedPropertyValues(SimulatedCamera.PROP_LIGHT_FREQUENCY);
    }

    public int getCurrentLightFrequency() {
        return getCurrentPropertyValue(SimulatedCamera.PROP_LIGHT_FREQUENCY);
    }

    public List<Integer> getSupportedDateStamps() {
        return getSupportedPropertyValues(SimulatedCamera.PROP_DATE_STAMP);
    }

    public int getCurrentDateStamp() {
        return getCurrentPropertyValue(SimulatedCamera.PROP_DATE_STAMP);
    }
}
