/*
 * Contract for the camera service: it keeps the list of known cameras, finds, connects,
 * disconnects and deletes them, and turns the heartbeat on or off, with an overload that names one
 * device.
 */
package com.dalterex.app.core.modules.camera;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.List;

/**
 * What the camera service offers: the known cameras, finding, connecting and dropping them.
 */
public interface ICameraSevice {

    Device getLastConnectedDev();

    boolean isDeviceNetworkConnected(String deviceSsid);

    void deviceConnect(Device dev);

    void setHearbeatEnable(boolean isEnable);

    void setHearbeatEnable(Device device, boolean isEnable);

    void deviceDisconnect(Device dev);

    Device deviceDiscover(Device dev);

    void deviceDelete(Device device);

    List<Device> getDeviceList();
}
