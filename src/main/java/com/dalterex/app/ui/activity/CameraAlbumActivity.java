/*
 * Lists the connected camera's files in a grid backed by the RemoteResService lists, one list per
 * tab. onCreate wires the tabs and registers for events, then loadFiles switches the camera and
 * fetches its list in the background before showTab fills the grid. refresh copies the current
 * tab's list into files on resume and on tab change, and the adapter reads only that copy.
 * openFile passes the chosen files to the next screen through the service's shared tmpDownFileList
 * or tmpFile, not through the Intent.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.base.util.Logger;
import app.task.BackgroundTask;

/**
 * The connected camera's album. It puts the camera in its playback mode, has its files listed
 * (RemoteResService), and shows one kind in a grid: tab 0 videos, 1 photos, 2 locked videos,
 * 3 time-lapse and parking videos; the Intent's "index_tab" picks the first. The shown files'
 * thumbnails are queued to the DownloadKeeper and appear as it brings them (album event 197635).
 * A video opens in RemoteVideoPlayerActivity with the tab's videos (ICatchPlayerActivity alone
 * on an iCatch camera), a photo goes to the download screen.
 */
public class CameraAlbumActivity extends AbsActionbarActivity {
    /**
     * Intent extra holding the tab index to open with; it defaults to 0.
     */
    public static final String KEY_INDEX_TAB = "index_tab";
    /**
     * Indexed by tab number, so this order must match the cases in filesOfTab.
     */
    public static final int[] TAB_IDS = {R.id.album_tab_video, R.id.album_tab_photo, R.id.album_tab_locked,
            R.id.album_tab_park};

    public AlbumService albumService;
    public CameraService cameraService;
    /**
     * Current tab, 0 to 3. Any other value shows the videos, the default branch of filesOfTab.
     */
    public int tabIndex;
    /** The shown tab's files. */
    public final List<RemoteFile> files = new ArrayList<RemoteFile>();
    /** The camera's files are being listed. */
    public boolean loading;
    public GridView grid;
    public View emptyView;
    public View loadingView;
    public FileAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_album);
        setTitle(R.string.album_title);
        albumService = DalterexSDK.getModule(AlbumService.class);
        cameraService = DalterexSDK.getModule(CameraService.class);
        tabIndex = getIntent().getIntExtra(KEY_INDEX_TAB, 0);
        grid = findViewById(R.id.album_grid);
        emptyView = findViewById(R.id.album_empty);
        loadingView = findViewById(R.id.album_loading);
        adapter = new FileAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(position);
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a final so each listener keeps its own tab number.
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        // Paired with unregister in onDestroy; onAlbumMsg depends on it to redraw arrived
        // thumbnails.
        EventBus.getDefault().register(this);
        loadFiles();
    }

    @Override
    public void onResume() {
        super.onResume();
        // a player may have deleted a file, a download may have brought one to the phone
        if (!loading) {
            // Skipped while listing runs, since onPostExecute shows the tab itself. The first
            // onResume after onCreate always lands here with loading set.
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the thumbnail jobs that showTab queued for this screen.
        if (albumService.remoteResService.downloadKeeper != null) {
            albumService.remoteResService.downloadKeeper.clearJobs();
        }
    }

    /** The camera goes to its playback mode and lists its files; then the tab is shown. */
    public void loadFiles() {
        // Set before the task starts, so the onResume that follows onCreate does not refresh a
        // list still being fetched.
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        new BackgroundTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void param) {
                Device device = cameraService.curConnectedDevice;
                // With no device or router nothing is fetched, and the tab later shows whatever
                // the service already holds.
                if (device == null || cameraService.deviceRouter == null) {
                    return false;
                }
                try {
                    // The mode switch comes before the listing call. An exception from either is
                    // logged and counts as a failed listing.
                    cameraService.swithchWorkMode(device, CameraService.CAMERA_PLAYBACK_MODE);
                    return cameraService.deviceRouter.handleDeviceRemoteFileList(device).code == 0;
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean listed) {
                // Cleared before the destroyed check, so the flag is reset even when the views are
                // no longer used.
                loading = false;
                // The task may end after the screen closed, and its views must not be touched
                // then.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                showTab(tabIndex);
            }
        }.execute();
    }

    /**
     * Returns the service's own list, not a copy. refresh copies it into files, so later changes
     * appear only on the next refresh.
     */
    public List<RemoteFile> filesOfTab(int tab) {
        RemoteResService remote = albumService.remoteResService;
        switch (tab) {
            case 1:
                return remote.imageFileList;
            case 2:
                return remote.lockedFileList;
            case 3:
                return remote.parkFileList;
            default:
                return remote.videoFileList;
        }
    }

    /** Shows the tab's files and queues their thumbnails. */
    public void showTab(int tab) {
        tabIndex = tab;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        refresh();
        // Drops the former tab's jobs and queues the new tab's files. A copy is passed so a later
        // refresh that clears files leaves the queued list as it was.
        if (albumService.remoteResService.downloadKeeper != null) {
            albumService.remoteResService.downloadKeeper.clearJobs();
            albumService.remoteResService.downloadKeeper.addJobs(new ArrayList<RemoteFile>(files));
        }
    }

    /** The tab's files as the service holds them now. */
    public void refresh() {
        // files is the adapter's data, so it is refilled in place and the adapter is told
        // afterwards.
        files.clear();
        files.addAll(filesOfTab(tabIndex));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void openFile(int position) {
        // position indexes files, the same list the adapter shows.
        RemoteFile rf = files.get(position);
        RemoteResService remote = albumService.remoteResService;
        Device device = cameraService.curConnectedDevice;
        // Anything that is not a RemoteVideo goes to the download screen as a one-file list.
        if (!(rf instanceof RemoteVideo)) {
            remote.tmpDownFileList.clear();
            remote.tmpDownFileList.add(rf);
            startActivity(new Intent(this, FileDownloadActivity.class));
        } else if (device != null && device.devType == 8) {
            remote.tmpFile = rf;
            startActivity(new Intent(this, ICatchPlayerActivity.class));
        } else {
            // The player gets only the tab's videos, in grid order, and pos is the chosen one's
            // index among them. Example: files photo, A, B with B chosen gives the list [A, B] and
            // pos 1.
            remote.tmpDownFileList.clear();
            int pos = 0;
            for (RemoteFile f : files) {
                if (f instanceof RemoteVideo) {
                    // Compared by identity, which works because rf was taken from this same files
                    // list.
                    if (f == rf) {
                        pos = remote.tmpDownFileList.size();
                    }
                    remote.tmpDownFileList.add(f);
                }
            }
            Intent intent = new Intent(this, RemoteVideoPlayerActivity.class);
            intent.putExtra("img_pos", pos);
            startActivity(intent);
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be notified directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumMsg(AlbumEBusMsg msg) {
        // 197635: a thumbnail arrived
        if (msg.msgId == 197635 && !isDestroyed()) {
            // A full redraw: getView reads every visible thumbnail again from its local path,
            // picking up the one that arrived.
            adapter.notifyDataSetChanged();
        }
    }

    public class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay with a file across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. Every field is set again below, so nothing from its
            // previous file remains.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(CameraAlbumActivity.this).inflate(R.layout.item_camera_album, parent, false);
            RemoteFile rf = files.get(position);
            ImageView thumb = view.findViewById(R.id.album_item_thumb);
            // a thumbnail is a small picture: read at once, or none until the DownloadKeeper has it
            thumb.setImageBitmap(BitmapFactory.decodeFile(rf.getThumbnailLocalPath()));
            ((TextView) view.findViewById(R.id.album_item_name)).setText(rf.name);
            // The mark is shown for files already downloaded to the phone.
            view.findViewById(R.id.album_item_mark).setVisibility(rf.isDownloaded() ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
