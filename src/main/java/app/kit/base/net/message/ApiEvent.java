/*
 * A default instance has code 0 and so reports success until a sender sets a failure code. The
 * protocol subclasses reuse the shared fields device, data, text and category.
 */
package app.kit.base.net.message;

/**
 * The result of one camera request. code 0 means success; any other value is the failure code
 * (-1 local failure, or the camera's own code such as 8199, 8200, 8201). The protocol-specific
 * replies (MapCmdMessage, XmlResponse, CmdEvent, ApiReply) extend it.
 */
public class ApiEvent {
    /** The result code, 0 = success. */
    public int code;
    /** The Device the request was sent to. */
    public Object device;
    /** A value the request produced (for example the RemoteFile of a snapshot), or null. */
    public Object data;
    /** The raw text of the reply; never null. */
    public String text = "";
    /** The category of the request; parsers set -1 to mark a reply without a value. */
    public int category;

    /**
     * Leaves code at 0, which means success; ApiEvent(int) creates a failure.
     */
    public ApiEvent() {
    }

    public ApiEvent(int code) {
        this.code = code;
    }

    /**
     * Only exactly 0 counts as success; -1 and camera codes such as 8199 are all failures.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
