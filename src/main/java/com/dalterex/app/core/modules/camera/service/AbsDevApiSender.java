package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.kit.base.net.message.ApiEvent;

/**
 * The command sender of one camera family: execute builds a request from an AbsApi in the family's
 * own form, sends it and hands the reply to the family's handler. The named calls below are the
 * requests the app makes, the same for every family.
 */
public abstract class AbsDevApiSender {

    public static final int CONNECT_TIMEOUT = 3000;
    public static final int READ_TIMEOUT = 5000;

    /**
     * Sends api with its value; the returned event has code 0 when the camera accepted it.
     */
    public abstract ApiEvent execute(Device dev, AbsApi api, Object param);

    public ApiEvent execute(Device dev, AbsApi api) {
        return execute(dev, api, null);
    }

    public ApiEvent logon(Device dev) {
        return execute(dev, AbsApi.Basic_Auth_Logon, dev.appIp);
    }

    public ApiEvent logout(Device dev) {
        return execute(dev, AbsApi.Basic_Auth_Logout, dev.appIp);
    }

    public ApiEvent setDevTimeFormat(Device dev, int is12) {
        return execute(dev, AbsApi.Basic_Device_SetTimeFormat, is12);
    }

    public ApiEvent setDeviceDatetime(Device dev) {
        return execute(dev, AbsApi.Basic_Device_SetDate, System.currentTimeMillis());
    }

    public ApiEvent setMediaRecordStatus(Device dev, boolean start) {
        return execute(dev, AbsApi.Media_Video_SetRecordStatus, start ? 1 : 0);
    }

    public ApiEvent setMediaPreviewStatus(Device dev, boolean start) {
        return execute(dev, AbsApi.Media_Start_Live, start ? 1 : 0);
    }

    public ApiEvent getMediaRecordStatus(Device dev) {
        return execute(dev, AbsApi.Media_Video_GetRecordStatus);
    }

    public ApiEvent getMediaRecordDuration(Device dev) {
        return execute(dev, AbsApi.Media_Video_GetRecordDuration);
    }

    public ApiEvent sdcardPresentQuery(Device dev) {
        return execute(dev, AbsApi.DEV_SDCARD_STATUS_QUERY);
    }

    public ApiEvent setDeviceSdcardFormat(Device dev, int index) {
        return execute(dev, AbsApi.Manage_Sdcard_Format, index);
    }

    public ApiEvent setSelectSdCard(Device dev, int index) {
        return execute(dev, AbsApi.Manage_Sdcard_Select, index);
    }

    public ApiEvent setDeviceReset(Device dev) {
        return execute(dev, AbsApi.Manage_Reset_Config);
    }

    public ApiEvent sendUpateCmd(Device dev) {
        return execute(dev, AbsApi.DEV_SEND_UPDATE_CMD);
    }

    public ApiEvent setLockVideo(Device dev) {
        return execute(dev, AbsApi.Media_Video_Lock);
    }

    /**
     * The setting is stored in dev.params and sent; a refused change puts the old value back.
     */
    public ApiEvent setVoiceMicrophone(Device dev, boolean on) {
        int old = dev.params.voiceMicrophone;
        dev.params.voiceMicrophone = on ? 1 : 0;
        ApiEvent event = execute(dev, AbsApi.Config_Voice_Microphone, dev.params.voiceMicrophone);
        if (event.code != 0) {
            dev.params.voiceMicrophone = old;
        }
        return event;
    }

    public ApiEvent setRearMirror(Device dev, boolean mirror) {
        int old = dev.params.rearMirror;
        dev.params.rearMirror = mirror ? 1 : 0;
        ApiEvent event = execute(dev, AbsApi.Config_Video_ALL_MIRROR, dev.params.rearMirror);
        if (event.code != 0) {
            dev.params.rearMirror = old;
        }
        return event;
    }

    /**
     * The body of an HTTP GET, or null when the camera does not answer or answers with an error.
     */
    public static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
