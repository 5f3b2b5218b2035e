/*
 * Static helpers convert iCatch SDK files into the app's remote image and video models and
 * translate work mode codes between the app and the SDK. They also parse capture times from file
 * names and fetch thumbnails through the file operator of the shared CameraSettingsManager.
 */
package app.camera.settings;

import android.graphics.Bitmap;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;

import app.detect.session.DeviceProbe;
import app.camera.settings.operator.FileOperator;
import app.camera.settings.util.FileUriUtil;
import app.image.BitmapWriter;

import app.base.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ICatchHelper {
	public static final String TAG = "ICatchHelper";
	
	// app work modes 0/1 <-> SDK modes 1/2
	public static int mapWorkMode(int mode, boolean toIcatch){
		if(toIcatch){
			switch (mode) {
			case 0:
				return 1;
			case 1:
				return 2;
			// Unknown codes pass through unchanged in both directions; for example, 5 maps to 5.
			default:return mode;
			}
		}else{
			switch (mode) {
			case 1:
				return 0;
			case 2:
				return 1;
			default:return mode;
			}
		}
	}

	/**
	 * Returns null for any type other than image or video. In the image branch, createTime is
	 * first set from the file date and then overwritten by the time parsed from the name, so the
	 * name-derived time wins.
	 */
	public static RemoteFile toRemoteFile(ICatchFile file, int fileType, SimpleDateFormat sdf) {
		RemoteFile rf = null;
		if(fileType == ICatchFile.TYPE_IMAGE){
			rf = new RemoteImage();
			if(!"not set".equals(file.getFileDate())){
				rf.createTime = FileDateUtil.parseDate(file.getFileDate());
			}
			rf.fileSize = file.getFileSize();
			rf.name = file.getFileName();
			rf.remoteUrl = file.getFilePath();
			rf.createTime = ICatchHelper.parseFileTime(rf.name, sdf);
			rf.iCatchFile = file;
		}else if(fileType == ICatchFile.TYPE_VIDEO){
			rf = new RemoteVideo();
			rf.fileSize = file.getFileSize();
			rf.name = file.getFileName();
			rf.remoteUrl = file.getFilePath();
			rf.createTime = ICatchHelper.parseFileTime(rf.name, sdf);
			((RemoteVideo)rf).startTime = rf.createTime / 1000;
			((RemoteVideo)rf).duration = file.getFileDuration();
			((RemoteVideo)rf).endTime = ((RemoteVideo)rf).startTime + ((RemoteVideo)rf).duration;
			rf.iCatchFile = file;
		}
		return rf;
	}
	
	/**
	 * Underscores are removed, and the first 14 characters (a shorter name whole) are parsed with
	 * the given formatter. If parsing fails, the current time is returned instead of an error.
	 */
	public static long parseFileTime(String fName, SimpleDateFormat sdf){
		// A null name throws NullPointerException here, which the ParseException handler below
		// does not catch.
		String fileName = fName.replace("_", "");
		fileName = fileName.substring(0, Math.min(14, fileName.length()));
		try {
			return sdf.parse(fileName).getTime();
		} catch (ParseException e) { 
			Logger.exception(TAG, e);
		}
		
		return System.currentTimeMillis();
	}
	
	/**
	 * Returns true only when a thumbnail file was written. The checks run in order: the URI
	 * resolves, thumbnails are allowed, then the file operator exists. Images are decoded with a
	 * 200 by 200 target and saved. Videos try the video buffer, fall back to the thumbnail buffer,
	 * and pass the raw bytes to DeviceProbe.saveThumbnail. A URI that is neither image nor video
	 * returns false.
	 */
	public static boolean loadThumbnail(String imageUri, RemoteFile rf) {
		Logger.debug(TAG, "getStreamFromTUTK imageUri:" + imageUri);
		ICatchFile iCatchFile = FileUriUtil.toICatchFile(imageUri);
		if (iCatchFile == null) {
			Logger.debug(TAG, "file is null");
			return false;
		}

		if (!CameraSettingsManager.getInstance().thumbnailAllowed) {
			Logger.debug(TAG, "isAllowDownThumb is false");
			return false;
		}

		FileOperator fileOperator = CameraSettingsManager.getInstance().fileOperator;
		if (fileOperator == null) {
			return false;
		}

		if (FileUriUtil.isImageUri(imageUri)) {
			ICatchFrameBuffer buffer = fileOperator.getImageBuffer(iCatchFile);
			if (buffer != null) {
				Bitmap bitmap = CameraMediaUtils.decodeSampledBitmap(
						buffer.getBuffer(), 200, 200);
				if (bitmap != null) {
					return BitmapWriter.save(bitmap, rf.getThumbnailLocalPath());
				}
			}
		} else if (FileUriUtil.isVideoUri(imageUri)) {
			ICatchFrameBuffer buffer = fileOperator.getVideoBuffer(iCatchFile);
			// The fallback is used when the video buffer is null or has no frame bytes.
			if (buffer == null || buffer.getFrameSize() <= 0) {
				Logger.error(TAG, "buffer == null  send _LOAD_BITMAP_FAILED 01");
				buffer = fileOperator.getThumbnailBuffer(iCatchFile);
			}
			if (buffer != null && buffer.getFrameSize() > 0) {
				byte[] bytes = buffer.getBuffer();
				if (bytes != null) {
					String path = DeviceProbe.saveThumbnail(rf, bytes, rf.getThumbnailLocalPath());
					// Success here means DeviceProbe returned a path, not null.
					return path != null;
				}
			}
		}
		return false;
	}
	

}
