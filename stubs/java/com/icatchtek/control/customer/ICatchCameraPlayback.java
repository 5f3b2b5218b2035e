// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.icatchtek.standin.SimulatedCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The camera's files: listing, thumbnails, download and delete. The list attribute (type bits)
 * set by setFileListAttribute decides what getFileCount counts and what index ranges refer to;
 * it starts at 15, every file.
 */
public class ICatchCameraPlayback {
    private final ICatchCameraSession session;
    private volatile int listType = ICatchFile.TYPE_ALL;
    private final AtomicBoolean cancel = new AtomicBoolean(false);

    ICatchCameraPlayback(ICatchCameraSession session) {
        this.session = session;
    }

    public boolean setFileListAttribute(int fileType, int sortType) {
        if (session.camera() == null) {
            return false;
        }
        listType = fileType;
        return true;
    }

    public int getFileCount() {
        SimulatedCamera camera = session.camera();
        return camera == null ? 0 : camera.files(listType).size();
    }

    /** Every file of the given type bits. */
    public List<ICatchFile> listFiles(int fileType) {
        SimulatedCamera camera = session.camera();
        return camera == null ? null : camera.files(fileType);
    }

    /**
     * Entries start..end (1-based, inclusive) of the current list, keeping those of the given
     * type bits.
     */
    public List<ICatchFile> listFiles(int fileType, int startIndex, int endIndex) {
        SimulatedCamera camera = session.camera();
        if (camera == null) {
            return null;
        }
        List<ICatchFile> all = camera.files(listType);
        List<ICatchFile> result = new ArrayList<ICatchFile>();
        for (int i = Math.max(1, startIndex); i <= endIndex && i <= all.size(); i++) {
            ICatchFile f = all.get(i - 1);
            if ((f.getFileType() & fileType) != 0) {
                result.add(f);
            }
        }
        return result;
    }

    public boolean deleteFile(ICatchFile file) {
        SimulatedCamera camera = session.camera();
        return camera != null && camera.delete(file);
    }

    /** Copies the file to a local path; false when it is missing, cancelled or the link drops. */
    public boolean downloadFile(ICatchFile file, String path) {
        SimulatedCamera camera = session.camera();
        if (camera == null) {
            return false;
        }
        cancel.set(false);
        return camera.copyTo(file, path, cancel);
    }

    /** Stops a download in progress. */
    public boolean cancelFileDownload() {
        cancel.set(true);
        return true;
    }

    /** The small JPEG the camera keeps for the file; null when it has none. */
    public ICatchFrameBuffer getThumbnail(ICatchFile file) {
        SimulatedCamera camera = session.camera();
        byte[] bytes = camera == null ? null : camera.thumbnail(file);
        return bytes == null ? null : new ICatchFrameBuffer(bytes);
    }

    /** The larger preview JPEG; this camera keeps one picture per file, so the same as the thumbnail. */
    public ICatchFrameBuffer getQuickview(ICatchFile file) {
        return getThumbnail(file);
    }
}
