/*
 * Shows a list of local video files as swipeable player pages. The list comes from the album
 * database or is passed in the intent. init builds videos and the parallel urlList.
 * VideoPagerAdapter inflates one player page per URL and shows that page's thumbnail. playPage
 * schedules playback on currentItemView after a delay and cancels any earlier scheduled play.
 * Share, edit, delete, snapshot and MP4 conversion all act on the entry at curIndex. Deletions and
 * album event-bus messages change both lists together and then refresh the pager and thumbnail
 * adapters. Orientation changes resize the pager and the player's surface parent between a 16:9
 * portrait strip and full screen.
 */
package com.dalterex.app.ui.activity;

import lib.common.app.logic.codec.convert.Mp4Converter;
import app.detect.SocUtils;
import lib.common.app.logic.media.naming.VideoNaming;
import app.util.FileUtils;
import base.kit.app.ui.util.DialogFactory;
import lib.common.app.ui.util.ScreenUtils;
import lib.common.app.ui.util.ShareHelper;
import lib.common.app.ui.util.WeakHandler;
import base.kit.app.ui.widget.dialog.BaseDialog;
import base.kit.app.ui.widget.dialog.LoadingDialog;
import lib.common.base.kit.util.DeviceInfo;
import app.base.util.Logger;
import app.util.StringUtils;
import app.base.util.ThreadUtil;
import app.base.util.UrlUtils;
import app.task.BackgroundTask;
import app.media.view.AbsPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalVideoPlayerActivity extends AbsFilePagerActivity {

	/**
	 * Request code used when starting VideoEditActivity from onEdit. onActivityResult only reacts
	 * to request code 13666, so a result for this code changes nothing here.
	 */
	public static final int KEY_FILTER_VIDEO_REQUEST = 1023;
	public List<VVideo> videos;
	/**
	 * Used only by buildSnapshotPath, which joins it with StorageMgr.USER_IMG_PATH and the suffix
	 * "_snap.jpg". The timestamp has second resolution and uses the device's default locale.
	 */
	public final SimpleDateFormat mImageFmt = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());
	/**
	 * Allows one snapshot at a time. takeSnapshot sets it, and it is cleared when the background
	 * task finishes or when no player view is found.
	 */
	public boolean isTakeSnapshot = false;
	/**
	 * Set from SocUtils.isHaloStick() in onCreate. createItemView uses it to pick RENDER_EXO when
	 * true and RENDER_IJK otherwise.
	 */
	public boolean isHwDecodeSupport = false;
	/**
	 * Computed once in initViews. When it is false, updateCurrentFile never changes the convert
	 * button's visibility.
	 */
	public boolean mIsMP4Button = false;//to mp4按钮显示开关
	
	@Override
	public void init() {
		Bundle bundle = getIntent().getExtras();
		// A "from" value of 1 loads the normal videos from the database and 2 loads the warn
		// videos. Any other value, including a missing one, reads the serialized "filelist" extra.
		int from = bundle.getInt("from",0);
		if(from == 1){
			videos = DalterexSDK.getModule(AlbumService.class).localResService.getDbNormalVideos();
		}else if(from == 2){
			videos = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllWarn();
		}else {
			videos = (List<VVideo>)bundle.getSerializable("filelist");
		}
		// img_pos defaults to 0. startIndex keeps the index the activity opened with, while
		// curIndex follows paging.
		curIndex = bundle.getInt("img_pos", 0);
		startIndex = curIndex;
		// urlList and videos are parallel lists. Every insert and remove must touch both at the
		// same index.
		urlList = new ArrayList<>(videos.size());
		for(VBaseFile file: videos) {
			urlList.add(file.getLocalUrl());
		}
		Logger.d(TAG, "prepare data:" + videos.size());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.setupWindow(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fileViewPager.getLayoutParams();
		// The chained assignment sets the pager width to the screen width. The height is then 9/16
		// of that width, so 1080 px wide gives 9720 / 16 = 607 px after integer division.
		int playWidth = params.width = displayMetrics.widthPixels;
		int playHeight = (9 * playWidth) / 16;
		params.height = playHeight;
		// On these devices the player strip is centred vertically: half the longer screen side,
		// minus 45 dp, minus half the strip height. Other devices place it just under the status
		// bar height.
		if(SocUtils.isSingleStickDevice()) {
			int screenHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
			params.topMargin = screenHeight / 2 - ScreenUtils.dpToPx(this, 45.0F) - playHeight / 2;
		} else {
			params.topMargin = (int)getResources().getDimension(R.dimen.action_status_bar_height);
		}
		fileViewPager.setLayoutParams(params);
		isHwDecodeSupport = SocUtils.isHaloStick();
		// Subscribes onReceiveAlbumMsg. onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Each page's root view holds its AbsPlayView as its tag, so destroying by tag releases
		// every player the pager still holds. Setting fileViewPager to null afterwards makes
		// stopAllPlayers skip its work.
		if(fileViewPager != null) {
			fileViewPager.destroyDrawingCache();
			int childCount = fileViewPager.getChildCount();
			for(int i = 0; i < childCount; i++) {
				View view = fileViewPager.getChildAt(i);
				Object tag = view.getTag();
				if(tag == null || !(tag instanceof AbsPlayView)) {
					continue;
				}
				((AbsPlayView)tag).destroy();
				Logger.d(TAG, "destory PlayTextureView :"+i);
			}
			fileViewPager.removeAllViews();
			fileViewPager = null;
		}
	}

	@Override
	public void onPageSelected(int index) {
		Logger.d(TAG, "page selected:"+index);
		// currentItemView stays null until the adapter's setPrimaryItem runs for the first time,
		// and playCurrent needs it.
		if(currentItemView == null){
			return;
		}
		int childCount = fileViewPager.getChildCount();
		Logger.d(TAG, "fileViewPager count:"+childCount);
		for(int i = 0; i < childCount; i++) {
			View view = fileViewPager.getChildAt(i);
			if(view instanceof AbsPlayView) {
				Logger.d(TAG, "stop player:"+i );
				((AbsPlayView)view).stop();
			}
		}
		// Starts the newly selected page 50 ms later through playPage.
		playCurrent();
	}

	@Override
	public PagerAdapter createPagerAdapter() {
		// A limit of 1 keeps only the current page and its direct neighbours attached, so at most
		// three player views exist at once.
		fileViewPager.setOffscreenPageLimit(1);
		return new VideoPagerAdapter();
	}

	@Override
	public void initViews() {
		super.initViews();
		downloadBtnLay.setVisibility(View.GONE);
		shareLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.VISIBLE);
		deleteLayout.setVisibility(View.VISIBLE);
		// The convert button appears only when SocUtils.isEnabled() is true and fileStatus is 0.
		mIsMP4Button = SocUtils.isEnabled() && fileStatus == 0;
		toMp4Layout.setVisibility(mIsMP4Button ? View.VISIBLE : View.GONE);
		landscapeBottomLayout.setVisibility(View.GONE);
		findViewById(R.id.file_snapshot_btn_lay).setVisibility(View.VISIBLE);
		findViewById(R.id.file_snapshot_btn_lay).setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
	}

	@Override
	public void updateCurrentFile(int index) {
		super.updateCurrentFile(index);
		if(fileStatus == 0 && mIsMP4Button) {
			VVideo video = videos.get(curIndex);
			String filename = video.getLocalUrl();
			// The suffix check ignores case, so both "clip.MP4" and "clip.mp4" hide the convert
			// button.
			if(filename.toLowerCase().endsWith("mp4")) {
				toMp4Layout.setVisibility(View.GONE);
			} else {
				toMp4Layout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only when fileStatus is 0 is the file checked on disk. A missing file is dropped from
		// both lists by removeCurrentFile, which also shows the deleted toast.
		if(fileStatus == 0) {
			//video file is exist?
			File file = new File(urlList.get(curIndex));
			if(file.exists()) {
				playPage( curIndex, -1,200);
			} else {
				removeCurrentFile();
			}
		} else {
			playPage( curIndex, -1, 200);
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape, back rotates the screen to portrait instead of leaving the activity.
		if(isLandscape()){
			onActionOrientation(null);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The dark status-bar style is used only when the status_bar_black string is not empty and
		// the screen is in portrait.
		setStatusBarStyle(0, (!StringUtils.isEmpty(getString(R.string.status_bar_black))) && isPortrait());
		updateOrientation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 13666 is the request code onDelete passes to FileUtils.requestDelete. A RESULT_CANCELED
		// reply reaches confirmDelete with isConfirm false, and nothing is deleted.
		if (requestCode == 13666) {
			confirmDelete(resultCode != Activity.RESULT_CANCELED, true);
		}
	}

	@Override
	public void onClick(View view){
		super.onClick(view);
		switch (view.getId()){
			// The landscape and portrait snapshot buttons do the same thing: build a timestamped
			// path, then capture the current frame into it.
			case R.id.landscape_file_snapshot: {
				String file = buildSnapshotPath();
				takeSnapshot(file);
			}break;
			case R.id.file_tomp4_lay: {
				convertToMp4();
			}break;
			case R.id.file_snapshot_btn_lay: {
				String file = buildSnapshotPath();
				takeSnapshot(file);
			}break;
			default:break;
		}
	}

	/**
	 * Hook passed to controller.setOsdEnabled for every page; it returns true here.
	 */
	public boolean shouldShowOsd() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
		Logger.d(TAG, "[[eventBus]], new msg received:" + msg.msgId);
		// Messages that arrive after the activity is finishing, or that carry any id other than
		// 197637, are ignored. param is cast to both VBaseFile and VVideo.
		if (isFinishing() || isDestroyed()
				|| msg.msgId != 197637) {
			return;
		}
		VBaseFile file = (VBaseFile)msg.param;
		// Inserting at index 0 in both lists keeps them parallel. The pager then jumps to the
		// first page, which is the new file.
		urlList.add(0, file.getLocalUrl());
		videos.add(0, (VVideo)file);
		fileIndicator.setTotal(videos.size());
		pagerAdapter.notifyDataSetChanged();
		thumbAdapter.notifyDataSetChanged();
		curIndex = 0;
		fileViewPager.setCurrentItem(0);
	}

	public void onActionOrientation(View view) {
		if(isLandscape()) {
			switchToPortrait();
		} else {
			switchToLandscape();
		}
	}

	@Override
	public void onShare() {
		VBaseFile file = videos.get(curIndex);
		ShareHelper.getInstance().share(this, file.getLocalUrl(), ShareHelper.SHARE_TYPE_VIDEO);
	}

	@Override
	public void onEdit() {
		stopAllPlayers();
		VVideo video = videos.get(curIndex);
		Intent intent = new Intent(this, VideoEditActivity.class);
		intent.putExtra("key_src_video_path", video.getLocalUrl());
		intent.putExtra("key_video_duration", video.getDuration() * 1000L);
		startActivityForResult(intent, KEY_FILTER_VIDEO_REQUEST);
	}

	/**
	 * The root view carries two tags. The plain tag holds the AbsPlayView, which destroy, stop,
	 * snapshot and orientation code look up. The tag keyed by play_controller_layout holds the
	 * controller. The controller is given view.playerLib and uses the adapter as its scale
	 * listener.
	 */
	public View createItemView(final ViewGroup container, final VideoPagerAdapter adapter){
		View rootView = LayoutInflater.from(this).inflate(R.layout.video_listitem_pager, container, false);
		AbsPlayView view = rootView.findViewById(R.id.play_surface_view);
		view.setRenderMode(isHwDecodeSupport ? AbsPlayView.RENDER_EXO : AbsPlayView.RENDER_IJK);
		view.setCacheParentLayout(false);
		view.setHwDecodeMode(true);
		view.setSupportPause(false);
		view.setPlayLoop(false);
		view.setShowPlayBtn(false);
		rootView.setTag(view);
		final SimplePlayerControllerLayout controller = rootView.findViewById(R.id.play_controller_layout);
		controller.setOnScaleListener(adapter);
		view.controllerLayout = controller;
		rootView.setTag(R.id.play_controller_layout, controller);
		controller.setOsdOnShowListener(osdShowListener);
		controller.setRemotePlay(false);
		controller.setPlayerLib(view.playerLib);
		controller.setOsdEnabled(shouldShowOsd());
		if(!isControllerEnabled()) {
			controller.disable();
		}
		return rootView;
	}

	public class VideoPagerAdapter extends PagerAdapter
			implements PlayerControllerGestureLayout.OnScaleListener {

		@Override
		public int getCount() {
			// The page count follows urlList, so it must change in step with videos.
			return urlList == null ? 0 : urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// When the primary page changes, swiping is enabled again, because a zoom on the
			// previous page may have turned it off through onScale. currentItemView is what
			// playPage and takeSnapshot act on.
			if(currentItemView != object) {
				//reset scale
				fileViewPager.setScrollEnable(true);
			}
			currentItemView = (View)object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every attached page rebuild on notifyDataSetChanged.
			// That is how an insert at index 0 or a removal in the middle shows the right videos,
			// at the cost of recreating the players.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Logger.d(TAG, "instantiate item :" + position);
			View rootView = createItemView(container, this);
			PlayViewLayout layout = (PlayViewLayout)rootView;
			layout.thumbView.setVisibility(View.VISIBLE);
			RequestManager glide = Glide.with(getBaseContext());
			// The thumbnail path comes from getThumbnail for this position.
			// DiskCacheStrategy.RESULT caches the decoded and transformed image rather than the
			// source.
			DrawableTypeRequest<String> request = glide.load(getThumbnail(position));
			request.diskCacheStrategy(DiskCacheStrategy.RESULT);
			request.into(layout.thumbView);
			container.addView(rootView, 0);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Before the view is removed from the container, the page's player is destroyed and
			// its controller's scale listener is cleared.
			View rootView = (View)object;
			Object tag = rootView.getTag();
			if(tag != null && tag instanceof AbsPlayView) {
				AbsPlayView view = (AbsPlayView)tag;
				view.destroy();
				SimplePlayerControllerLayout controller =
						(SimplePlayerControllerLayout)view.getTag(R.id.play_controller_layout);
				controller.setOnScaleListener(null);
			}
			container.removeView(rootView);
			Logger.d(TAG, "destory item :" + position);
		}

		@Override
		public void onScale(ScaleGestureDetector detector, int touchState, float scale) {
			// Swiping is allowed only at an exact scale of 1.0, so a zoomed page can be panned
			// without changing pages.
			fileViewPager.setScrollEnable(scale == 1.0F);
		}
	}

	public SimplePlayerControllerLayout.OsdOnShowListener osdShowListener = new SimplePlayerControllerLayout.OsdOnShowListener() {
		@Override
		public void onOsdShow(boolean isShow) {
			// OSD visibility toggles the bars only in landscape. In portrait they stay as
			// updateOrientation left them.
			if(isLandscape()) {
				showControls(isShow, true);
			}
		}

		@Override
		public void onReplay() {
			seekToStart();
		}
	};

	/**
	 * In landscape the status bar, action bar and both landscape bars follow show. In portrait,
	 * show is ignored: the action bar and status bar are forced visible and the landscape bars are
	 * hidden.
	 */
	public void showControls(boolean show, boolean landscape) {
		if (landscape) {
			setStatusBarVisible(show);
			actionBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			landscapeBottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			landscapeSideLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		} else {
			setStatusBarVisible(true);
			actionBarLayout.setVisibility(View.VISIBLE);
			landscapeSideLayout.setVisibility(View.GONE);
			landscapeBottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public String getThumbnail(int position) {
		return fileService.getFileThumbnail(urlList.get(position), 2);
	}

	@Override
	public String getDurationText(int position) {
		// getDuration is multiplied by 1000 before formatting, so a value of 75 is passed as
		// 75000.
		return StringUtils.formatTime(videos.get(position).getDuration() * 1000L);
	}

	@Override
	public long getFileSize(int position) {
		return videos.get(position).getFileSize();
	}

	public boolean isControllerEnabled() {
		return true;
	}

	public void takeSnapshot(String file) {
		if(isTakeSnapshot) {
			return;
		}
		isTakeSnapshot = true;
		// Needs currentItemView to be set. The player is read on the main thread, and only the
		// snapshot call itself runs in the background.
		Object tag = currentItemView.getTag();
		if (tag == null || !(tag instanceof AbsPlayView)) {
			isTakeSnapshot = false;
			return;
		}
		AbsPlayer player = ((AbsPlayView)tag).playerLib;
		new BackgroundTask<Void, Boolean>() {
			@Override
			public Boolean doInBackground(Void param) {
				return player.snapshot(file);
			}
			@Override
			public void onPostExecute(Boolean result) {
				// On success the new image path is recorded through localResService.newFileSave so
				// the album lists it.
				if(result) {
					showToast(R.string.comm_btn_snapshot_success);
					//new file created, add it to db
					albumService.localResService.newFileSave(file);
				} else {
					showToast(R.string.comm_btn_snapshot_failed);
				}
				isTakeSnapshot = false;
			}
		}.execute();
	}

	public String buildSnapshotPath() {
		return StorageMgr.USER_IMG_PATH + mImageFmt.format(System.currentTimeMillis()) + "_snap.jpg";
	}

	@Override
	public void onDelete() {
		//Verify file exist
		if(curIndex >= urlList.size() || curIndex < 0) {
			showToast(R.string.album_con_deleted_file);
			return;
		}
		boolean showOwnDialog = false;
		// Where DeviceInfo.needsDeleteRequest() is true, a system delete request is tried first,
		// and its answer returns through onActivityResult. The app's own confirm dialog is shown
		// only if requestDelete returns false, or on devices that need no request.
		if(DeviceInfo.needsDeleteRequest()) {
			showOwnDialog = !FileUtils.requestDelete(this,
					13666, urlList.get(curIndex), 2);
		}
		if((showOwnDialog) || !DeviceInfo.needsDeleteRequest()) {
			final BaseDialog dialog = DialogFactory.createConfirmDialog(this,
					getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
			dialog.setConfirmText(getString(R.string.comm_btn_delete));
			dialog.setConfirmColor(R.color.color_front_warn);
			dialog.setOnConfirmListener((v) -> {
				//Stop all players
				stopAllPlayers();
				dialog.dismiss();
				confirmDelete(true, false);
			});
			dialog.show();
		}
	}
	public final void stopAllPlayers() {
		if(fileViewPager != null) {
			int childCount = fileViewPager.getChildCount();
			for(int i = 0; i < childCount; i++) {
				View view = fileViewPager.getChildAt(i);
				Object tag = view.getTag();
				if(tag == null || !(tag instanceof AbsPlayView)) {
					continue;
				}
				((AbsPlayView)tag).stop();
				Logger.d(TAG, "stop PlayTextureView :"+i);
			}
		}
	}

	public final void confirmDelete(boolean isConfirm, boolean isPermission) {
		// This condition reduces to !isPermission || isConfirm. The dialog path (true, false)
		// always deletes, while the request path deletes only when the user confirmed.
		if((!isPermission)||(isPermission && isConfirm)){
			if(fileService.deleteFile(urlList.get(curIndex), 2)) {
				removeCurrentFile();
			} else {
				showToast(R.string.comm_file_del_failed);
			}
		}
	}
	/**
	 * Always shows the deleted toast, including when a missing file is dropped from onResume. The
	 * same index is removed from both lists. If the list becomes empty, the activity finishes.
	 * Otherwise curIndex is clamped: removing index 2 of 3 leaves 2 items, so curIndex becomes 1,
	 * and that entry plays after 50 ms.
	 */
	public void removeCurrentFile() {
		showToast(R.string.comm_file_del_done);
		urlList.remove(curIndex);
		videos.remove(curIndex);
		fileIndicator.setTotal(videos.size());
		pagerAdapter.notifyDataSetChanged();
		thumbAdapter.notifyDataSetChanged();
		// IF no more media in current list, close activity
		if(urlList.size() <= 0) {
			finish();
		} else {
			if(curIndex >= urlList.size()) {
				curIndex = urlList.size() - 1;
			}
			// Set next one to play
			pagerAdapter.notifyDataSetChanged();
			thumbAdapter.notifyDataSetChanged();
			fileViewPager.setCurrentItem(curIndex);
			updateCurrentFile(curIndex);
			playPage(curIndex, -1, 50);
		}
	}

	public final void applyLayoutForOrientation(boolean isPortrait) {
		//Find playing view
		Object tag = currentItemView.getTag();
		if(tag == null || !(tag instanceof AbsPlayView)) {
			return;
		}
		fileViewPager.setScrollEnable(true);
		final AbsPlayView view = (AbsPlayView)tag;
		AbsPlayer player = view.playerLib;
		// Resizes the player's surface parent rather than the pager. Portrait uses width × 9/16.
		// Landscape uses heightPixels as the width and widthPixels as the height.
		ViewGroup parent = (ViewGroup) player.view.getParent();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
		lp.setMarginStart(0);
		lp.topMargin = 0;
		if(isPortrait) {
			player.setSurfaceParentWidth(displayMetrics.widthPixels);
			player.setSurfaceParentHeight(displayMetrics.widthPixels * 9 / 16);
			lp.width = displayMetrics.widthPixels;
			lp.height = displayMetrics.widthPixels * 9 / 16;
		} else {
			//Set player parent to full screen
			player.setSurfaceParentWidth(displayMetrics.heightPixels);
			player.setSurfaceParentHeight(displayMetrics.widthPixels);
			lp.width = displayMetrics.heightPixels;
			lp.height = displayMetrics.widthPixels;
		}
		parent.setLayoutParams(lp);
		// postLayout lets the player re-lay its surface with the new parent size.
		player.postLayout();
	}

	public final void updateOrientation() {
		Logger.d(TAG, "updateOrientation, isPortrait:" + isPortrait());
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)fileViewPager.getLayoutParams();
		if (!isPortrait()) {
			portraitBottomLayout.setVisibility(View.GONE);
			showControls(false, true);
			titleText.setTextColor(getColor(R.color.white_full));
			backButton.setImageResource(R.drawable.common_nav_back_white);
			findViewById(R.id.acitonbar_layout).setBackgroundResource(
					R.drawable.round_gray_preview_action);
			//Full screen
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.topMargin = 0;
			fileViewPager.setLayoutParams(params);
		} else {
			portraitBottomLayout.setVisibility(View.VISIBLE);
			showControls(true, false);
			findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
			titleText.setTextColor(getColor(R.color.color_font_normal));
			backButton.setImageResource(R.drawable.common_nav_back_black);
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = (9 * screenWidth) / 16;
			params.width = screenWidth;
			params.height = screenHeight;
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.action_status_bar_height);
			fileViewPager.setLayoutParams(params);
		}
		//Notify player layout
		applyLayoutForOrientation(isPortrait());
	}

	public void convertToMp4(){
		final VVideo video = videos.get(curIndex);
		String filename = video.getLocalUrl();
		if(filename.toLowerCase().endsWith("mp4")) {
			showToast(R.string.msg_to_mp4_already);
			return;
		}
		waitDialog = LoadingDialog.create(this,
				getString(R.string.comm_wait_simple), true);
		waitDialog.showDelayed(300);
		// The output size is estimated as 75% of the source size, and progress is measured against
		// this estimate. For example, a 40,000,000-byte source gives a 30,000,000-byte target.
		final long targetSize = (long)(new File(video.getLocalUrl()).length() * 0.75);
		// A one-element array is used so the progress Runnable can read the flag that
		// doInBackground sets after conversion.
		final boolean[] isDone = {false};
		new BackgroundTask<Void, Integer>() {
			public String fileName;

			@Override
			public Integer doInBackground(Void v) {
				String nfilename = VideoNaming.buildName(
						video.getLocalUrl(), video.getDuration());
				// The converter writes to a ".mp4_tmp.mp4" file. On error code 0 that file is
				// renamed to the final ".mp4" name and saved to the album. On any other code the
				// temporary file is deleted if it exists.
				fileName = UrlUtils.removeExtension(nfilename) + ".mp4";
				String destfilename = UrlUtils.removeExtension(nfilename) + ".mp4_tmp.mp4";
				final File tmpfile = new File(destfilename);
				//start progress thread
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Every second the thread polls the temporary file's size and sends size ×
						// 100 / target as a percentage. It stops once the file is within 1000
						// bytes of the target or conversion ends, and sends 100 only if conversion
						// is still running at that point. A zero-length source makes the target 0,
						// so the loop body never runs.
						while(!isDone[0] && tmpfile.length()
								< targetSize - 1000) {
							int progress = (int)(tmpfile.length() * 100 / targetSize);
							Message msg = Message.obtain();
							msg.arg1 = progress;
							convertHandler.sendMessage(msg);
							ThreadUtil.sleep(1000);
						}
						if(!isDone[0]) {
							Message msg = Message.obtain();
							msg.arg1 = 100;
							convertHandler.sendMessage(msg);
						}
					}
				}, "conver_tomp4_video").start();

				int errorCode = Mp4Converter.convert(video.getLocalUrl(), destfilename);
				isDone[0] = true;
				//rename file
				if(errorCode == 0) {
					tmpfile.renameTo(new File(fileName));
					//new file created, add it to db
					((AlbumService) DalterexSDK.getModule("module_album"))
							.localResService.newFileSave(fileName);
				} else if(tmpfile.exists()){
					//delete destfilename
					tmpfile.delete();
				}
				return errorCode;
			}

			@Override
			public void onPostExecute(Integer result) {
				//dismiss dialog
				if (isDestroyed() || isFinishing()) {
					return;
				}
				waitDialog.dismiss();
				waitDialog = null;
				if (result == 0) {
					showToast(R.string.msg_to_mp4_success);
					finish();
				} else {
					showToast(R.string.msg_to_mp4_failed);
				}
			}
		}.execute();
	}
	/**
	 * Receives the percentages posted by the progress thread and writes them into the wait dialog
	 * through the comm_convert_simple format. Messages that arrive after waitDialog is cleared are
	 * dropped.
	 */
	public WeakHandler<LocalVideoPlayerActivity> convertHandler = new WeakHandler<LocalVideoPlayerActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			if(waitDialog != null) {
				waitDialog.setMessage(
						MessageFormat.format(
								getString(R.string.comm_convert_simple),msg.arg1));
			}
		}
	};

	public void playCurrent() {
		playPage( curIndex, -1,50);
	}

	/**
	 * Hook called with the path just before a play is scheduled; it does nothing here.
	 */
	public void onBeforePlay(String path){}

	/**
	 * Removing the previous pendingSeek means only the most recent request runs, for example when
	 * pages change quickly. The runnable plays the given path on whatever currentItemView is when
	 * it runs, using the seekTime passed in.
	 */
	public void playPage(int position, long seekTime, long delay) {
		String path = urlList.get(position);
		onBeforePlay(path);
		// remove the previous pending play action
		if(pendingSeek != null) {
			handler.removeCallbacks(pendingSeek);
		}
		runDelayed(
				pendingSeek = () -> ((AbsPlayView)currentItemView)
						.play(path, seekTime, null), delay);
	}
	/**
	 * Holds the last scheduled play runnable so that playPage can cancel it.
	 */
	public Runnable pendingSeek;
}
