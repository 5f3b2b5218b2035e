/*
 * HttpFileTransport.download calls onStart, then onDownloadPercent as the download goes, then at
 * most one of onFinish, onStopped or onDownError; an HTTP error status reports onDownError without
 * onStart.
 */
package app.net.listener;

/**
 * Hears how a file transfer from the camera goes.
 */
public interface TransferListener {

    void onStart(long totalSize);

    void onDownloadPercent(int percent);

    void onFinish(String localPath);

    void onDownError(Exception e, String localPath);

    void onStopped(String remoteUrl, String localPath);
}
