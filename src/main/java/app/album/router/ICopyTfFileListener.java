package app.album.router;

import com.dalterex.app.core.modules.album.model.RemoteFile;

/**
 * Hears how a copy of a camera file from its eMMC to its SD card goes, and can stop it.
 */
public interface ICopyTfFileListener {

    /** The copy is to stop being followed. */
    boolean isInterrupt();

    /** copySize bytes of rf are copied so far. */
    void copySize(RemoteFile rf, long copySize);
}
