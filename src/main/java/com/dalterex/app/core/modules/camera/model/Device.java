/*
 * Models one camera as a plain mutable object shared by the routers, senders and DAO. Identity and
 * network fields come from the device table or the camera's replies, while status, params,
 * recordInfo and capacity hold session state that the DAO never stores. The file transport is
 * attached while connecting or on first download and is fetched through getTransportLayer.
 */
package com.dalterex.app.core.modules.camera.model;

import android.net.Network;

import app.detect.DetectorRegistry;

/**
 * A camera the app knows: its identity and network data (saved by the device DAO), plus the
 * run-time state of the current session (status, params, recordInfo, capacity, cmdMap).
 */
public class Device {
    /** Transport type of file downloads, for getTransportLayer. */
    public static final int FILE_TP = 1;

    /** Database id; 0 until the device has been saved. */
    public long id;
    /**
     * Text fields start as "" so callers can compare them without null checks; a database read can
     * still set one to null.
     */
    public String ssid = "";
    public String bssid = "";
    public String devUuid = "";
    public String deviceName = "";
    public String wifiPwd = "";
    public String model = "";
    public String brand = "";
    public String sp = "";
    public String soc = "";
    /** Firmware (software) version. */
    public String version = "";
    public String hardversion = "";
    /**
     * gpsid and the inner, edog and radar pairs are not columns of the device table, so they are
     * "" again on a device loaded from the database.
     */
    public String gpsid = "";
    public String innerModel = "";
    public String innerVersion = "";
    public String edogModel = "";
    public String edogVersion = "";
    public String radarModel = "";
    public String radarVersion = "";
    /** The phone's own address on the camera's network. */
    public String appIp = "";
    /** The camera's address. */
    public String ipAddrStr = "";
    public String streamLiveUrl = "";
    /** "tcp" or "udp". */
    public String streamTransport = "";
    /** The RTSP stream name, such as "av1" or "v3". */
    public String streamType = "";
    /** The SoC family (protocol) of the camera. */
    public int devType;
    /** The api family used to talk to the camera; kept equal to devType. */
    public int devApiType;
    /** 1 for the device stuck at the top of the list, else 0. */
    public int weight;
    /** Port of the camera's message ("mail") socket. */
    public int mailSocketPort;
    public int avDataPort;
    /** The result of the last connect, 0 = connected. */
    public int uCode = 0;
    /** Number of cameras (lenses) of the device. */
    public int camCount = 1;
    /**
     * Milliseconds from System.currentTimeMillis, set on connect or login; the device list is
     * ordered by it, newest first.
     */
    public long lastAccessDate;
    /** SD card capacity, bytes. */
    public long sdCapacity;
    /** The phone network the device was reached on, or null. */
    public Network network;

    /**
     * clearStatus replaces these objects rather than clearing them, so code holding the old status
     * or recordInfo keeps seeing the old values.
     */
    public DeviceStatus status = new DeviceStatus();
    public DeviceParamInfo params = new DeviceParamInfo();
    public RecordInfo recordInfo = new RecordInfo();
    public DeviceCapacity capacity = new DeviceCapacity();
    /** The api name -> command table of the camera's protocol, set when it is detected. */
    public DetectorRegistry cmdMap;
    /** The file transport (FILE_TP), set by the code that connects the device. */
    public DeviceTransport fileTransport;

    public boolean isConnected() {
        return status.isConnected;
    }

    /** Forgets the session state: the device reads as disconnected, not recording. */
    public void clearStatus() {
        // params, capacity, cmdMap and fileTransport are kept, so lens options and the transport
        // carry over to the next session.
        status = new DeviceStatus();
        recordInfo = new RecordInfo();
    }

    public boolean isDoubleCam() {
        // A camCount of 2 or more counts as double.
        return camCount > 1;
    }

    public boolean isSameModel(String model, String brand) {
        // Case is ignored, and a null argument or a null stored model or brand gives false.
        return model != null && model.equalsIgnoreCase(this.model)
                && brand != null && brand.equalsIgnoreCase(this.brand);
    }

    public String getLiveUrl() {
        return streamLiveUrl;
    }

    public DeviceTransport getTransportLayer(int type) {
        // Only FILE_TP has a layer; any other type gives null.
        return type == FILE_TP ? fileTransport : null;
    }

    public long getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    public int getDevType() {
        return devType;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public String getSp() {
        return sp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setGpsid(String gpsid) {
        this.gpsid = gpsid;
    }

    public void setInnerModel(String innerModel) {
        this.innerModel = innerModel;
    }

    public void setInnerVersion(String innerVersion) {
        this.innerVersion = innerVersion;
    }

    public void setEdogModel(String edogModel) {
        this.edogModel = edogModel;
    }

    public void setEdogVersion(String edogVersion) {
        this.edogVersion = edogVersion;
    }

    public void setRadarModel(String radarModel) {
        this.radarModel = radarModel;
    }

    public void setRadarVersion(String radarVersion) {
        this.radarVersion = radarVersion;
    }
}
