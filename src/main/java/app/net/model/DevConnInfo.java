/*
 * A plain holder of a protocol, a host and a port; protocol starts as "http" and port as 0 until
 * set.
 */
package app.net.model;

/**
 * Where a player reaches the camera's files: protocol, address and port (a router's
 * getPlayBackFileUrl builds the file's URL from them).
 */
public class DevConnInfo {
    public String protocol = "http";
    public String ip;
    public int port;
}
