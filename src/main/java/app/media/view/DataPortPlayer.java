/*
 * A one-method interface a live player implements to be given the camera's data port before it
 * opens.
 */
package app.media.view;

/**
 * A live player that is told the port its camera sends audio and video data to (the device's
 * avDataPort) before it opens the live url; 0 means none.
 */
public interface DataPortPlayer {
    void setDataPort(int port);
}
