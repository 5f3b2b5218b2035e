/*
 * Copies the shared tmpDownFileList at start, builds one row per file in the same order, and hands
 * the copy to the app-wide CameraDownloadMgr with itself as listener. The listener callbacks may
 * arrive on another thread and are moved to the UI thread, where each file's row is found by its
 * index in files. finished decides what the button does and whether onDestroy stops the manager.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.download.CameraDownloadMgr;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads each file of RemoteResService.tmpDownFileList (filled by the screen that starts it)
 * from the connected camera, showing each file's progress and result. Cancel stops the download;
 * once all have ended the button closes the screen.
 */
public class FileDownloadActivity extends AbsActionbarActivity implements CameraDownloadMgr.DownloadListener {

    /**
     * Copy of the shared list taken in onCreate; rows holds each file's view at the same index.
     */
    public List<RemoteFile> files;
    public final List<View> rows = new ArrayList<>();
    public TextView summaryText;
    public Button cancelBtn;
    public CameraDownloadMgr downloadMgr;
    /**
     * Counts files that ended with RESULT_DONE; the summary shows it against files.size().
     */
    public int doneCount;
    /** All files have ended (downloaded, failed or cancelled). */
    public volatile boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        setTitle(R.string.file_download_title);
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        // Copied so that another screen refilling the shared list cannot shift files against rows.
        files = new ArrayList<>(albumService.remoteResService.tmpDownFileList);
        downloadMgr = albumService.cameraDownloadMgr;

        summaryText = findViewById(R.id.file_download_summary);
        cancelBtn = findViewById(R.id.file_download_cancel);
        ViewGroup list = findViewById(R.id.file_download_list);
        for (RemoteFile rf : files) {
            View row = getLayoutInflater().inflate(R.layout.item_file_download, list, false);
            ((TextView) row.findViewById(R.id.file_download_name)).setText(rf.name);
            ((TextView) row.findViewById(R.id.file_download_status)).setText(R.string.file_download_waiting);
            list.addView(row);
            rows.add(row);
        }
        updateSummary();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finished) {
                    finish();
                } else {
                    downloadMgr.stopDownload();
                }
            }
        });

        // download returns false when it refuses this list. The rows then stay at waiting and the
        // screen closes at once.
        if (!downloadMgr.download(files, this)) {
            // the running download is another screen's: leave it
            finished = true;
            showToast(R.string.file_download_busy);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving before onAllEnd, by back or otherwise, stops the download this screen began.
        if (!finished) {
            downloadMgr.stopDownload();
        }
    }

    @Override
    public void onFileStart(final RemoteFile rf) {
        // Callbacks may come from the download thread, so views are changed only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPercent(rf, 0);
            }
        });
    }

    @Override
    public void onFilePercent(final RemoteFile rf, final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPercent(rf, percent);
            }
        });
    }

    @Override
    public void onFileEnd(final RemoteFile rf, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View row = row(rf);
                // Only a done file counts and fills the bar. Stopped and failed files keep the bar
                // at their last percent.
                if (result == CameraDownloadMgr.RESULT_DONE) {
                    doneCount++;
                    ((ProgressBar) row.findViewById(R.id.file_download_progress)).setProgress(100);
                    ((TextView) row.findViewById(R.id.file_download_status)).setText(R.string.file_download_done);
                } else {
                    ((TextView) row.findViewById(R.id.file_download_status)).setText(
                            result == CameraDownloadMgr.RESULT_STOPPED ? R.string.file_download_stopped : R.string.file_download_failed);
                }
                updateSummary();
            }
        });
    }

    @Override
    public void onAllEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread together with the button text. From then on a click closes
                // the screen instead of stopping the download.
                finished = true;
                cancelBtn.setText(R.string.file_download_close);
            }
        });
    }

    private void showPercent(RemoteFile rf, int percent) {
        View row = row(rf);
        ((ProgressBar) row.findViewById(R.id.file_download_progress)).setProgress(percent);
        ((TextView) row.findViewById(R.id.file_download_status)).setText(getString(R.string.file_download_percent, percent));
    }

    private View row(RemoteFile rf) {
        // files and rows share indices, so a file's position gives its row. Every file the manager
        // reports must therefore be one of files.
        return rows.get(files.indexOf(rf));
    }

    private void updateSummary() {
        // Example: 2 of 5 files done passes 2 and 5 to the summary string.
        summaryText.setText(getString(R.string.file_download_summary, doneCount, files.size()));
    }
}
