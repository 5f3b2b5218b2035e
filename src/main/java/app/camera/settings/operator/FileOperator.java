/*
 * Wraps the SDK playback client for browsing, previewing, downloading and deleting camera files,
 * with one forwarded call per method. Listing takes two steps. First refreshFileList sets the
 * camera's list filter and sort. Then getFileCount and getFiles(type, start, end) page through
 * that list, so when needsRefresh is on, the filter must be set before counting. paramSource is
 * only stored here, assigned after construction through setParamSource.
 */
package app.camera.settings.operator;

import com.icatchtek.control.customer.ICatchCameraPlayback;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;

import java.util.List;

/**
 * The camera's files through the SDK playback client. File types: 1 image, 2 video, 15 all.
 * With needsRefresh set, listing first narrows the camera's list to one type
 * (refreshFileList); otherwise counts and index ranges cover every file.
 */
public class FileOperator {
    public ICatchCameraPlayback playbackClient;
    public CameraParamSource paramSource;
    /**
     * Read by callers to decide whether to call refreshFileList first; nothing in this class reads
     * or changes it.
     */
    public boolean needsRefresh = false;

    public FileOperator(ICatchCameraPlayback playbackClient) {
        this.playbackClient = playbackClient;
    }

    public void setParamSource(CameraParamSource paramSource) {
        this.paramSource = paramSource;
    }

    public boolean deleteFile(ICatchFile file) {
        return playbackClient.deleteFile(file);
    }

    public ICatchFrameBuffer getImageBuffer(ICatchFile file) {
        return playbackClient.getThumbnail(file);
    }

    public ICatchFrameBuffer getVideoBuffer(ICatchFile file) {
        return playbackClient.getQuickview(file);
    }

    public ICatchFrameBuffer getThumbnailBuffer(ICatchFile file) {
        return playbackClient.getThumbnail(file);
    }

    /** Blocks until the file is written to path; false on failure or cancelDownload. */
    public boolean downloadFile(ICatchFile file, String path) {
        return playbackClient.downloadFile(file, path);
    }

    /**
     * Meant to be called from a thread other than the one blocked inside downloadFile.
     */
    public void cancelDownload() {
        playbackClient.cancelFileDownload();
    }

    /** Number of files in the camera's current list. */
    public int getFileCount() {
        return playbackClient.getFileCount();
    }

    /** Narrows the camera's list to one file type before counting and paging. */
    public void refreshFileList(int fileType, int sortType) {
        playbackClient.setFileListAttribute(fileType, sortType);
    }

    public List<ICatchFile> getFiles(int fileType) {
        return playbackClient.listFiles(fileType);
    }

    /** Entries start..end (1-based, inclusive) of the current list, of the given type. */
    public List<ICatchFile> getFiles(int fileType, int start, int end) {
        // Example: with 45 files and pages of 20, the calls use 1..20, 21..40 and 41..45.
        return playbackClient.listFiles(fileType, start, end);
    }
}
