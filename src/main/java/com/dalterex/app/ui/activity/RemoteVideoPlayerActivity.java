/*
 * Plays camera-side videos in a swipeable pager, extending the local-file player with remote play
 * URLs, downloading, deleting, editing and sharing. init copies the shared pending-download list
 * into remoteVideoList. When a device and a router are present, buildPlayUrls fills urlList with
 * one URL per video in the same order, so an index used by the pager, thumbnails and bottom menu
 * names the same video in both lists. currentVideo follows the selected page and drives the bottom
 * menu, track loading and device-specific playback. The activity subscribes to EventBus on resume
 * and unsubscribes on destroy, and it stops the playing views before finishing, deleting, editing
 * or downloading.
 */
package com.dalterex.app.ui.activity;

import app.net.model.DevConnInfo;
import app.kit.base.cam.net.NetConstants;
import app.base.util.Logger;
import app.base.util.NamedTask;
import app.base.util.UrlUtils;
import app.detect.SocUtils;
import app.kit.client.device.proto.cmd.api.TrackUtils;
import app.detect.preview.PreviewSettings;
import app.feature.model.ModelFeatures;
import base.kit.app.ui.util.DialogFactory;
import app.kit.client.ui.dialog.ShareType;
import app.kit.client.ui.event.EventBusHelper;
import app.kit.client.ui.task.DeleteVideoTask;
import base.kit.app.ui.widget.dialog.BaseDialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteVideoPlayerActivity extends LocalVideoPlayerActivity {
    /**
     * Value the from_where extra may carry; init stores that extra in fromWhere.
     */
    public static final int FROM_RECYCLE_VIDEO = 1;
    /**
     * Videos shown by the pager, in page order, copied from the shared tmpDownFileList with each
     * entry cast to RemoteVideo.
     */
    public List<RemoteVideo> remoteVideoList;
    /**
     * Maps each play URL built by buildPlayUrls back to its video; if two videos yield the same
     * URL, the later one wins.
     */
    public HashMap<String, RemoteVideo> remoteVideoMap;
    public AbsDeviceRouter deviceRouter;
    /**
     * Video of the selected page, set by onPageSelected or initViews; null until one of them runs.
     */
    public RemoteVideo currentVideo;
    public Device device;
    /**
     * Formats creation times as time of day only, e.g. 14:05:09; the date part is dropped.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    public int fromWhere = 0;

    @Override
    public void init() {
        // The extras bundle is used directly, so the intent must carry extras or init throws.
        Bundle extras = getIntent().getExtras();
        // Each shared entry is cast to RemoteVideo, so the list must hold remote videos only, or a
        // ClassCastException is thrown.
        List<RemoteFile> list = this.albumService.remoteResService.tmpDownFileList;
        this.remoteVideoList = new ArrayList(list.size());
        for (RemoteFile remoteFile : list) {
            this.remoteVideoList.add((RemoteVideo) remoteFile);
        }
        this.remoteVideoMap = new HashMap<>();
        // Stays empty unless buildPlayUrls runs below.
        this.urlList = new ArrayList(this.remoteVideoList.size());
        // Clamps the requested start page to the last item, e.g. img_pos 5 with 3 videos starts at
        // index 2. An empty list gives -1, and no URLs are built for it: there is nothing to play
        // and the screen closes.
        int min = Math.min(extras.getInt("img_pos", 0), this.remoteVideoList.size() - 1);
        this.startIndex = min;
        this.curIndex = min;
        // finish() does not return from init, so the remaining steps still run; the size check
        // below keeps an empty list from building URLs.
        if (min < 0) {
            finish();
        }
        this.fromWhere = extras.getInt("from_where", 0);
        // Both values come from CameraService and may be null with no connected camera, in which
        // case no play URLs are built.
        this.device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        this.deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;
        if (device != null && this.deviceRouter != null && this.remoteVideoList.size() > 0) {
            buildPlayUrls();
            Logger.d(this.TAG, "prepare data:" + this.remoteVideoList.size());
        }
    }

    @Override
    public View createItemView(ViewGroup viewGroup, LocalVideoPlayerActivity.VideoPagerAdapter playerPagerAdapter) {
        // Every pager page is inflated here and tagged with its play view, which
        // stopPlayTextureViews later finds through getTag().
        View itemView = LayoutInflater.from(this).inflate(R.layout.video_listitem_pager, viewGroup, false);
        AbsPlayView absPlayView = itemView.findViewById(R.id.play_surface_view);
        if (this.needRotate) {
            absPlayView.rotate(3);
        }
        absPlayView.setCacheParentLayout(true);
        absPlayView.setHwDecodeMode(true);
        absPlayView.setSupportPause(false);
        absPlayView.setPlayLoop(false);
        absPlayView.setShowPlayBtn(false);
        itemView.setTag(absPlayView);
        SimplePlayerControllerLayout simplePlayerControllerLayout = itemView.findViewById(R.id.play_controller_layout);
        simplePlayerControllerLayout.setOnScaleListener(playerPagerAdapter);
        absPlayView.controllerLayout = simplePlayerControllerLayout;
        simplePlayerControllerLayout.setOsdOnShowListener(this.osdShowListener);
        simplePlayerControllerLayout.setRemotePlay(true);
        simplePlayerControllerLayout.setPlayerLib(absPlayView.playerLib);
        simplePlayerControllerLayout.setOnlineSupported(isDeviceSupported());
        // isTrackReady dereferences currentVideo, so it has to be set before any page is created.
        if (!isTrackReady()) {
            simplePlayerControllerLayout.hideTrack();
        }
        // The controller is also stored under its layout id, so it can be read back from the page
        // view without another findViewById.
        itemView.setTag(R.id.play_controller_layout, simplePlayerControllerLayout);
        return itemView;
    }

    @Override
    public boolean isDeviceSupported() {
        return ModelFeatures.isOnlineSupported(this.device);
    }

    @Override
    public String buildSnapshotPath() {
        // Uses the current page's video name, as returned without extension by
        // UrlUtils.getFileNameNoExt, with a _snap.jpg suffix under USER_IMG_PATH.
        RemoteFile remoteFile = this.remoteVideoList.get(this.curIndex);
        StringBuilder sb = new StringBuilder();
        sb.append(StorageMgr.USER_IMG_PATH);
        sb.append(UrlUtils.getFileNameNoExt(remoteFile.name));
        sb.append("_snap.jpg");
        return sb.toString();
    }

    @Override
    public boolean isTrackReady() {
        // Returns whatever SocUtils.isInvalidStreamApi reports for the connected device and the
        // current video's remote URL.
        return SocUtils.isInvalidStreamApi(this.device, this.currentVideo.remoteUrl);
    }

    @Override
    public void seekToStart() {
        // With no device or devType 8, the current controller restarts in place on the next queued
        // run; otherwise the page replays through playPage with seek position -1 after 1000 ms.
        if (device == null || device.devType == 8) {
            runDelayed(new Runnable() {
                @Override
                public final void run() {
                    ((AbsPlayView) RemoteVideoPlayerActivity.this.currentItemView).controllerLayout.restart(true);
                }
            }, 0);
        } else {
            playPage(this.curIndex, -1, 1000);
        }
    }

    public void onFileDeleted() {
        showToast(R.string.comm_file_del_done);
        // Refreshes the indicator and adapters from the list sizes as they stand, so the deleted
        // entry has to be gone from them before this runs.
        this.fileIndicator.setTotal(this.remoteVideoList.size());
        this.pagerAdapter.notifyDataSetChanged();
        this.thumbAdapter.notifyDataSetChanged();
        if (this.urlList.size() <= 0) {
            finish();
            return;
        }
        // Clamps the index when the last page was deleted, e.g. curIndex 4 with 4 URLs left moves
        // to 3.
        if (this.curIndex >= this.urlList.size()) {
            this.curIndex = this.urlList.size() - 1;
        }
        this.pagerAdapter.notifyDataSetChanged();
        this.thumbAdapter.notifyDataSetChanged();
        this.fileViewPager.setCurrentItem(this.curIndex);
        onPageSelected(this.curIndex);
        playPage(this.curIndex, -1, 50);
        // The play info refreshes 100 ms later, after the 50 ms play delay above has passed.
        runDelayed(new Runnable() {
            @Override
            public final void run() {
                RemoteVideoPlayerActivity.this.updatePlayInfo();
            }
        }, 100);
    }

    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Portrait and landscape download buttons both lead to downloadFile.
        if (id == R.id.file_download_btn_lay || id == R.id.landscape_file_download) {
            downloadFile();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate, so the value is already in place for anything the base class
        // reads while creating.
        this.fileStatus = 1;
        super.onCreate(bundle);
    }

    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        // For devApiType 7 the device playback stop runs on a NamedTask worker rather than on the
        // main thread.
        if (device != null && device.devApiType == 7) {
            new NamedTask(" GoPlusCmd.stopPlayback") {
                @Override
                public void vrun() {
                    PreviewSettings.stopPlayback();
                }
            }.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg albumEBusMsg) {
        // Messages arriving while the activity is finishing or destroyed are dropped, since the
        // page views may be gone.
        if (!isFinishing() && !isDestroyed()) {
            Logger.d(this.TAG, "[[eventBus]], new msg received:" + albumEBusMsg.msgId);
            // Message id 197636 refreshes the track only when its param equals a VTrack built from
            // the current video's remote URL, so messages for other videos are ignored.
            if (albumEBusMsg.msgId == 197636 && this.currentVideo != null && new VTrack(this.currentVideo.remoteUrl).equals(albumEBusMsg.param)) {
                ((AbsPlayView) this.currentItemView).refreshTrack();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg cameraEBusMsg) {
        Logger.d(this.TAG, "[[eventBus]], new msg received:" + cameraEBusMsg.msgId);
        // Message id 263426 shows the disconnect toast and closes the player.
        if (cameraEBusMsg.msgId == 263426) {
            showToast(R.string.comm_msg_camera_disconnect);
            finish();
        }
    }

    public void onResume() {
        super.onResume();
        // Subscribes both @Subscribe handlers; onDestroy unsubscribes them.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDelete() {
        final BaseDialog dialog = DialogFactory.createConfirmDialog(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        dialog.setConfirmText(getString(R.string.comm_btn_delete));
        dialog.setConfirmColor(R.color.color_front_warn);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            public final void onClick(View view) {
                dialog.dismiss();
                // Deletes only while curIndex still points inside urlList; otherwise the file is
                // reported as already deleted.
                if (RemoteVideoPlayerActivity.this.curIndex < RemoteVideoPlayerActivity.this.urlList.size()) {
                    // Playback is stopped before DeleteVideoTask starts.
                    stopPlayTextureViews();
                    new DeleteVideoTask(RemoteVideoPlayerActivity.this).execute();
                } else {
                    showToast(R.string.album_con_deleted_file);
                }
            }
        });
        dialog.show();
    }

    public void onEdit() {
        stopPlayTextureViews();
        // localFile is cast to VVideo, so the current video needs a local copy of that type; the
        // duration passed on is multiplied by 1000, e.g. 12 becomes 12000.
        VVideo vVideo = (VVideo) this.remoteVideoList.get(this.curIndex).localFile;
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("key_src_video_path", vVideo.getLocalUrl());
        intent.putExtra("key_video_duration", vVideo.getDuration() * 1000L);
        startActivity(intent);
    }

    /**
     * Reaches only pages currently attached as children of the pager; pages not attached are not
     * stopped.
     */
    private void stopPlayTextureViews() {
        AbsPlayView absPlayView;
        ViewGroup viewGroup = this.fileViewPager;
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object tag = this.fileViewPager.getChildAt(i).getTag();
                // Only children tagged with an AbsPlayView are stopped, matching the tag set in
                // createItemView.
                if (tag != null && (tag instanceof AbsPlayView)) {
                    absPlayView = (AbsPlayView) tag;
                    absPlayView.stop();
                    Logger.d(this.TAG, "stop PlayTextureView :" + i);
                }
            }
        }
    }

    public void onShare() {
        // Shares the local copy of the current video; media type 1 is offered as an image and any
        // other type as a video.
        final VBaseFile vBaseFile = this.remoteVideoList.get(this.curIndex).localFile;
        DialogFactory.createShareDialog(this, vBaseFile.getMediaType() == 1 ? ShareType.SHARE_TYPE_IMG : ShareType.SHARE_TYPE_VIDEO, new ShareViewLayout.ShareDataProvider() {
            @Override
            public final ShareViewLayout.ShareData getShareData() {
                return new ShareViewLayout.ShareData(Uri.parse("file://" + vBaseFile.getLocalUrl()),
                        vBaseFile.getMediaType() == 1 ? ShareType.SHARE_TYPE_IMG : ShareType.SHARE_TYPE_VIDEO, "");
            }
        }).display();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Keeps a video already chosen by onPageSelected, and otherwise falls back to the start
        // page (none in an empty list).
        if (this.currentVideo == null && this.curIndex >= 0) {
            this.currentVideo = this.remoteVideoList.get(this.curIndex);
        }
        // updateBottomMenu ignores null, so with an empty list the menu is left as it is.
        updateBottomMenu(this.currentVideo);
        this.landscapeDownloadBtn.setOnClickListener(this);
        this.downloadBtnLay.setOnClickListener(this);
    }

    public final void downloadFile() {
        // An already downloaded video only shows a toast.
        if (!this.remoteVideoList.get(this.curIndex).isDownloaded()) {
            stopPlayTextureViews();
            Intent intent = new Intent(this, FileDownloadActivity.class);
            Bundle bundle = new Bundle();
            // The shared list becomes a single entry holding the current video, handed over
            // through the service while the Bundle stays empty; remoteVideoList is a separate
            // list, so this player's pages are unaffected.
            this.albumService.remoteResService.tmpDownFileList.clear();
            this.albumService.remoteResService.tmpDownFileList.add(this.remoteVideoList.get(this.curIndex));
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        showToast(R.string.file_list_item_downloaded);
    }

    public final void buildPlayUrls() {
        String playUrl;
        // urlList and remoteVideoMap are rebuilt together, one URL per video in list order, so
        // urlList index i always plays remoteVideoList item i.
        this.urlList.clear();
        this.remoteVideoMap.clear();
        DevConnInfo playbackParams = new DevConnInfo();
        // An address that names its port ("host:port") keeps it; else the camera's HTTP port.
        String[] hostPort = this.device.ipAddrStr.split(":");
        playbackParams.ip = hostPort[0];
        // For example host:8080 gives port 8080; a port part that is not a number throws
        // NumberFormatException.
        playbackParams.port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : NetConstants.HTTP_PORT;
        for (RemoteVideo remoteVideo : this.remoteVideoList) {
            // Downloaded videos play from their local path, others from the URL the device router
            // builds.
            if (remoteVideo.isDownloaded()) {
                playUrl = remoteVideo.localFile.getLocalUrl();
            } else {
                playUrl = this.deviceRouter.getPlayBackFileUrl(playbackParams, remoteVideo);
            }
            this.remoteVideoMap.put(playUrl, remoteVideo);
            this.urlList.add(playUrl);
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Reads curIndex rather than i, so curIndex must already name the newly selected page.
        this.currentVideo = this.remoteVideoList.get(this.curIndex);
        super.onPageSelected(i);
        updateBottomMenu(this.currentVideo);
    }

    @Override
    public boolean isDownloadedAt(int i) {
        // Index lookups for the base class read remoteVideoList, which shares its order with
        // urlList.
        return this.remoteVideoList.get(i).isDownloaded();
    }

    @Override
    public String getThumbnail(int i) {
        return this.remoteVideoList.get(i).getThumbnailLocalPath();
    }

    @Override
    public long getFileSize(int i) {
        return this.remoteVideoList.get(i).fileSize;
    }

    @Override
    public void onBeforePlay(String url) {
        // Track files are fetched only for devices TrackUtils reports as supporting them; the url
        // argument is not used.
        if (!TrackUtils.isTrackSupported(this.device)) {
            return;
        }
        String remoteUrl = currentVideo.remoteUrl;
        long startTime = currentVideo.startTime;
        // The track spans currentVideo from startTime to startTime + duration, e.g. start 100 and
        // duration 30 cover 100 to 130.
        final VTrack track = VTrack.newVTrack(device, remoteUrl, startTime, currentVideo.duration + startTime);
        // A track already present skips the background download.
        if (track.exist()) {
            return;
        }
        new NamedTask("onPlayVideo_down_track") {
            @Override
            public void vrun() {
                // The device is checked again on the worker thread, because it can disconnect
                // before the task runs.
                if (RemoteVideoPlayerActivity.this.device != null
                        && RemoteVideoPlayerActivity.this.device.isConnected()) {
                    DalterexSDK.getModule(CameraService.class).deviceRouter
                            .downloadTrack(RemoteVideoPlayerActivity.this.device,
                            RemoteVideoPlayerActivity.this.currentVideo, track);
                }
            }
        }.start();
    }

    @Override
    public String getCreateTimeText(int i) {
        // createTime is passed to Date as milliseconds since the epoch.
        return this.dateFormat.format(new Date(this.remoteVideoList.get(i).createTime));
    }

    @Override
    public void exitPlayer() {
        // Unlike onDestroy, the device playback stop here runs on the calling thread before
        // finishing.
        if (device != null && device.devApiType == 7) {
            PreviewSettings.stopPlayback();
        }
        finish();
    }

    @Override
    public void finish() {
        // Every finish path, including those from init, deletion and camera disconnect, stops the
        // attached play views first.
        stopPlayTextureViews();
        super.finish();
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean animated) {
        super.onVisibilityChanged(visible, animated);
    }

    public final void fixLocalUrl(int i) {
        RemoteVideo remoteVideo = this.remoteVideoList.get(i);
        // The check ignores case, so HTTP and https URLs are also replaced once the video has a
        // local copy.
        if (remoteVideo.isDownloaded() && this.urlList.get(i).toLowerCase().startsWith("http")) {
            this.urlList.set(i, remoteVideo.localFile.getLocalUrl());
        }
    }

    @Override
    public void playPage(int index, long seekPos, long delay) {
        // With no device or any devType but 7, the page's URL plays through the base class after
        // fixLocalUrl; devType 7 ignores index and urlList and starts device playback of
        // currentVideo.index in the background.
        if (device == null || device.devType != 7) {
            fixLocalUrl(index);
            super.playPage(index, seekPos, delay);
            return;
        }
        // After the given delay, the device's live stream URL plays in the current page view at
        // seekPos.
        final String liveUrl = device.streamLiveUrl;
        new NamedTask("start_playback") {
            @Override
            public void vrun() {
                PreviewSettings.startPlayback(RemoteVideoPlayerActivity.this.currentVideo.index);
                RemoteVideoPlayerActivity.this.runDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ((AbsPlayView) RemoteVideoPlayerActivity.this.currentItemView).play(liveUrl, seekPos, null);
                    }
                }, delay);
            }
        }.start();
    }

    public void updateBottomMenu(RemoteFile remoteFile) {
        // Logs and updates nothing for a null file.
        if (remoteFile != null) {
            Logger.d(this.TAG, "updateBottomMenu img:" + remoteFile.remoteUrl);
            boolean isDownloaded = remoteFile.isDownloaded();
            // Edit and share show only for downloaded files, and download only for files not yet
            // downloaded.
            this.editLayout.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
            this.landscapeEditBtn.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
            this.shareLayout.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
            this.landscapeShareBtn.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
            this.downloadBtnLay.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
            this.landscapeDownloadBtn.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
            // Delete buttons hide for files that isFileSupported rejects.
            boolean isFileSupported = isFileSupported(remoteFile);
            this.deleteLayout.setVisibility(isFileSupported ? View.VISIBLE : View.GONE);
            this.landscapeDeleteBtn.setVisibility(isFileSupported ? View.VISIBLE : View.GONE);
            this.thumbAdapter.notifyDataSetChanged();
        }
    }

    public final boolean isFileSupported(RemoteFile remoteFile) {
        // Only makeType 1 files in fitcamx app mode are rejected; every other file is supported.
        return !(remoteFile.makeType == 1 && DalterexSDK.appMode == AppMode.fitcamx);
    }
}
