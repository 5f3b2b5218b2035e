// Stand-in for the dash camera (a device), not the real firmware: one protocol family of the
// camera stand-in. Each dialect answers its own request paths on the stand-in's one HTTP server
// and keeps its state in the CameraStandIn it is given.
package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public interface Dialect {

    /**
     * Answers the request and returns true, or returns false to leave it to the next handler
     * (serving a file by its path). query holds the decoded query parameters.
     */
    boolean handle(CameraStandIn cam, HttpExchange ex, String path, Map<String, String> query)
            throws IOException;
}
