/*
 * Forwards each setting read or write straight to the SDK's property client, with no caching,
 * checks or conversion. Every call is therefore a round trip to the camera, and its result or
 * failure value comes directly from the SDK. The control client is stored, but no method here uses
 * it. Because getIntValue signals a missing property only through -1, callers should test
 * isSupported before reading or writing an id.
 */
package app.camera.settings.operator;

import com.icatchtek.control.customer.ICatchCameraControl;
import com.icatchtek.control.customer.ICatchCameraProperty;

import java.util.List;

/**
 * Camera settings by property id, read and written through the SDK property client. Ids the app
 * uses are in capability/DeviceCapability.initIds (55296 is the product info string).
 */
public class CameraParamSource {
    /** The vertical mirror property id; no caller names one (verticalMirrorModeId is never set). */
    public static final int VERTICAL_MIRROR_ID = 55281;

    public ICatchCameraProperty propertyClient;
    public ICatchCameraControl controlClient;

    public CameraParamSource(ICatchCameraProperty propertyClient, ICatchCameraControl controlClient) {
        this.propertyClient = propertyClient;
        this.controlClient = controlClient;
    }

    /**
     * Asks the camera on every call; the answer is not remembered here.
     */
    public boolean isSupported(int id) {
        return propertyClient.supportProperty(id);
    }

    /** -1 when the camera lacks the property or cannot be reached. */
    public int getIntValue(int id) {
        return propertyClient.getCurrentPropertyValue(id);
    }

    /**
     * Returns true when the SDK accepted the value; the value is sent as given, without checking
     * it against getSupportedValues(id).
     */
    public boolean setIntValue(int id, int value) {
        return propertyClient.setPropertyValue(id, value);
    }

    public String getStringValue(int id) {
        return propertyClient.getCurrentStringPropertyValue(id);
    }

    public boolean setStringValue(int id, String value) {
        return propertyClient.setStringPropertyValue(id, value);
    }

    /**
     * Returns the integer values the camera lists for id, for offering as choices next to the
     * value from getIntValue.
     */
    public List<Integer> getSupportedValues(int id) {
        return propertyClient.getSupportedPropertyValues(id);
    }

    public List<String> getSupportedStringValues(int id) {
        return propertyClient.getSupportedStringPropertyValues(id);
    }

    /** "WxH fps" strings, e.g. "1920x1080 30". */
    public List<String> getSupportedVideoSizes() {
        return propertyClient.getSupportedVideoSizes();
    }

    /** "WxH" strings. */
    public List<String> getSupportedImageSizes() {
        return propertyClient.getSupportedImageSizes();
    }

    public List<Integer> getSupportedLightFrequencies() {
        return propertyClient.getSupportedLightFrequencies();
    }

    public List<Integer> getSupportedDateStamps() {
        return propertyClient.getSupportedDateStamps();
    }

    public int getDateStamp() {
        return propertyClient.getCurrentDateStamp();
    }

    /**
     * Light frequency and date stamp have their own SDK calls instead of going through a property
     * id.
     */
    public int getLightFrequency() {
        return propertyClient.getCurrentLightFrequency();
    }

    /**
     * This is the same read as getIntValue(VERTICAL_MIRROR_ID), so -1 carries the same meaning
     * here.
     */
    public int getVerticalMirrorMode() {
        return propertyClient.getCurrentPropertyValue(VERTICAL_MIRROR_ID);
    }
}
