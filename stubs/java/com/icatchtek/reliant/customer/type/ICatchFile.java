// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.reliant.customer.type;

/**
 * Describes one file on the camera. The file's bytes stay on the camera; the playback client
 * reads them by handle.
 */
public class ICatchFile {
    /** File type bits, as used in listFiles/setFileListAttribute: 15 is every type. */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_ALL = 15;

    private final int fileHandle;
    private final int fileType;
    private final String filePath;
    private final String fileName;
    private final long fileSize;
    private final String fileDate;
    private final int fileDuration;
    private final int fileWidth;
    private final int fileHeight;
    private volatile int fileProtection;

    public ICatchFile(int fileHandle, int fileType, String filePath, long fileSize, String fileDate,
            int fileDuration, int fileWidth, int fileHeight, int fileProtection) {
        this.fileHandle = fileHandle;
        this.fileType = fileType;
        this.filePath = filePath;
        int slash = filePath.lastIndexOf('/');
        this.fileName = slash >= 0 ? filePath.substring(slash + 1) : filePath;
        this.fileSize = fileSize;
        this.fileDate = fileDate;
        this.fileDuration = fileDuration;
        this.fileWidth = fileWidth;
        this.fileHeight = fileHeight;
        this.fileProtection = fileProtection;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** "not set" when the camera has no date for the file. */
    public String getFileDate() {
        return fileDate;
    }

    /** Video length; -1 when unknown, 0 for images. */
    public int getFileDuration() {
        return fileDuration;
    }

    public int getFileWidth() {
        return fileWidth;
    }

    public int getFileHeight() {
        return fileHeight;
    }

    /** 0 = not protected (may be deleted), 1 = protected. */
    public int getFileProtection() {
        return fileProtection;
    }

    /** Stand-in plumbing, not an SDK member: the camera changes the flag. */
    public void updateProtection(int protection) {
        this.fileProtection = protection;
    }
}
