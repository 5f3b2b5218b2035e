package app.kit.base.net.message;

/**
 * One camera request as the command handlers see it. The sender fills device and the payload;
 * the handler of the request's protocol family builds the request from them.
 * The payload is read as data by the JSON "app" family (device/dispatch) and as param by the CGI
 * and XML families (app/camera/command/handler, app/camera/param).
 * The built request is written as url (JSON family: the whole path), cmd (CGI family: the base
 * path, which a handler may replace) or command (XML family: the whole command).
 */
public class ApiRequest {
    /** The Device the request goes to. */
    public Object device;
    /** The payload, as the JSON family reads it. */
    public Object data;
    /** The payload, as the CGI and XML families read it. */
    public Object param;
    /** JSON family: the request path built by the handler. */
    public String url;
    /** CGI family: the base path of the request. */
    public String cmd;
    /** XML family: the command built by the handler. */
    public String command;
}
