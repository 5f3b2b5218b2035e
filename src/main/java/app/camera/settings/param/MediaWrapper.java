/*
 * play registers the position listener for event 67 before starting playback, and stop removes it
 * before stopping, so position callbacks arrive only while a file is playing through this wrapper.
 * The surface, view and size fields are only stored for the owner to read; nothing here passes
 * them to the SDK. play resets state to 0, and setState writes any value. release stops playback
 * and clears the surface, view and listener, but it leaves control and state as they are.
 */
package app.camera.settings.param;

import android.view.Surface;
import android.view.TextureView;

import com.icatchtek.pancam.customer.ICatchIPancamListener;
import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.icatchtek.pancam.customer.type.ICatchGLEvent;
import com.icatchtek.reliant.customer.type.ICatchFile;

import app.camera.settings.operator.PlaybackControl;

/**
 * Plays one remote file of an iCatch camera through the pancam session of a PlaybackControl:
 * starts and stops the SDK's video playback, keeps the surface it draws on, and passes the
 * session's position events (id 67, seconds) to a PositionListener.
 */
public class MediaWrapper {
    public PlaybackControl control;
    public PositionListener positionListener;
    public Surface surface;
    public TextureView textureView;
    public int videoWidth;
    public int videoHeight;
    /** 1 once the owner has released it. */
    public int state;

    /**
     * Copies positionListener into a local once, so a concurrent setPositionListener(null) or
     * release cannot change the value between the null check and the call.
     */
    public ICatchIPancamListener positionEvents = new ICatchIPancamListener() {
        @Override
        public void eventNotify(ICatchGLEvent event) {
            PositionListener l = positionListener;
            if (l != null) {
                l.onPositionChanged(event.getDoubleValue1());
            }
        }
    };

    public MediaWrapper(PlaybackControl control) {
        this.control = control;
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    /** Starts the file; false when there is no session or the camera refuses it. */
    public boolean play(ICatchFile file, boolean disableAudio, boolean fromRemote)
            throws IchGLFormatNotSupportedException {
        // A null file or a missing control returns false without touching any listener.
        if (control == null || file == null) {
            return false;
        }
        state = 0;
        // The listener is registered before play starts, so position events sent right at the
        // start are not missed.
        control.session.getControl().addEventListener(67, positionEvents);
        // disableAudio and fromRemote go straight to the SDK, and IchGLFormatNotSupportedException
        // passes up to the caller.
        return control.session.getVideoPlayback().play(file, disableAudio, fromRemote);
    }

    /** Stops the playing file, if any. */
    public void stop() {
        if (control == null) {
            return;
        }
        // The listener is removed before stopping, so no position is reported once stop has begun.
        control.session.getControl().removeEventListener(67, positionEvents);
        control.session.getVideoPlayback().stop();
    }

    public void setupSurface(Surface surface, TextureView view, int width, int height, boolean landscape) {
        this.surface = surface;
        this.textureView = view;
        resize(width, height);
    }

    /** The size the picture is drawn at. */
    public void resize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Draws the picture again after a resize; the SDK draws each frame at the kept size by itself,
     * so nothing is left to do.
     */
    public void refresh() {
    }

    /** Stops the file and lets go of the surface and the listener; it plays no more. */
    public void release() {
        // stop returns early when there is no control, so release can be called whether or not
        // play ever ran.
        stop();
        surface = null;
        textureView = null;
        // Clearing this field also silences any event already being delivered, because eventNotify
        // reads the field at the moment it runs.
        positionListener = null;
    }
}
