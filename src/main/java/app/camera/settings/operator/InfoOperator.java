/*
 * Keeps a reference to the SDK info client; it holds no other state and makes no calls.
 */
package app.camera.settings.operator;

import com.icatchtek.control.customer.ICatchCameraInfo;

/** Holds the SDK info client; nothing reads camera info through it yet. */
public class InfoOperator {
    public ICatchCameraInfo infoClient;

    public InfoOperator(ICatchCameraInfo infoClient) {
        this.infoClient = infoClient;
    }
}
