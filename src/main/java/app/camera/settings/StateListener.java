/*
 * Keeps the parameter source passed in at construction in a public field and does nothing else
 * with it.
 */
package app.camera.settings;

import app.camera.settings.operator.CameraParamSource;

/**
 * Created with the session's parameter source when the clients are built
 * (CameraSettingsManager.initClients). Nothing reads camera state through it yet.
 */
public class StateListener {
    public CameraParamSource paramSource;

    public StateListener(CameraParamSource paramSource) {
        this.paramSource = paramSource;
    }
}
