/*
 * A checked exception carrying only a message, thrown by file transports such as
 * HttpFileTransport.
 */
package app.net.exception;

/**
 * A file transfer from the camera failed.
 */
public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }
}
