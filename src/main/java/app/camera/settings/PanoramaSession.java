/*
 * Wraps one panoramic SDK session: preparePanoramaSession creates it and binds it to a transport,
 * getPanoramaSession hands it out, and destroyPanoramaSession ends it. Both lifecycle calls report
 * success as a boolean and log the result instead of throwing.
 */
package app.camera.settings;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.base.util.Logger;

import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.pancam.customer.type.ICatchGLColor;
import com.icatchtek.pancam.customer.type.ICatchGLDisplayPPI;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

public class PanoramaSession {
    public static final String TAG = "m";
    public ICatchPancamSession panoramaSession;
    
    public boolean destroyPanoramaSession() {
        boolean destroyed = false;
        // Returns false when no session was prepared or the SDK rejects it; the field keeps the
        // session object either way.
        if (this.panoramaSession != null) {
            try {
                destroyed = this.panoramaSession.destroySession();
            }
            catch (IchInvalidSessionException ex) {
                ex.printStackTrace();
            }
            Logger.info(PanoramaSession.TAG, "ICatchPancamSession destroyPanoramaSession ret=" + destroyed);
        }
        return destroyed;
    }
    
    public ICatchPancamSession getPanoramaSession() {
        return this.panoramaSession;
    }
    
    public boolean preparePanoramaSession(final ICatchITransport iCatchITransport) {
        // Each call stores a new session in place of any earlier one, and getPanoramaSession
        // returns null until this has run.
        this.panoramaSession = ICatchPancamSession.createSession();
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Display density comes from the system display metrics, and the session is prepared with
        // a black background color.
        final ICatchGLDisplayPPI iCatchGLDisplayPPI = new ICatchGLDisplayPPI(displayMetrics.xdpi, displayMetrics.ydpi);
        boolean prepared;
        try {
            prepared = this.panoramaSession.prepareSession(iCatchITransport, ICatchGLColor.BLACK, iCatchGLDisplayPPI);
        }
        catch (IchTransportException ex) {
            ex.printStackTrace();
            prepared = false;
        }
        Logger.info(PanoramaSession.TAG, "ICatchPancamSession preparePanoramaSession ret=" + prepared);
        return prepared;
    }
}
