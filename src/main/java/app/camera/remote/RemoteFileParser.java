/*
 * Turns a camera's XML file listing into album entries. parseFileList walks each File element and
 * builds a RemoteVideo or RemoteImage from its child values. It splits the files into images,
 * ordinary videos, locked videos and one special category of videos, then passes the four sorted
 * lists to the album's remote resource service. isRearFile, isFrontFile and isLockedFile decide
 * camera position and locked state from names, paths and device brand or model. File sizes are
 * also summed into a used-space estimate that can update and persist the device's capacity.
 */
package app.camera.remote;

import app.detect.SocUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import app.kit.base.net.message.ApiEvent;
import core.net.XmlResponse;
import app.base.util.UrlUtils;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteFileParser {
    /**
     * Returns the raw FPATH text as parseFileList stored it, with drive prefix and backslashes
     * intact.
     */
    public String getOriginUrl(RemoteFile deviceFile){
        return deviceFile.remoteOrginUrl  ;
    }

    /**
     * Both arguments are lowercased first, so matching ignores case, and null arguments throw. For
     * one specific model and brand pair, only an e. in the name marks a rear file. Otherwise the
     * name markers b., b_t. or r., or the url markers _rear, emr_e or movie_e, do, so clip_b.mp4
     * is rear.
     */
    public final boolean isRearFile(Device device,String name, String url) {
        name = name.toLowerCase() ;
        url = url.toLowerCase() ;
        String devModel = device.getModel() ;
        String devBrand = device.getBrand() ;
        if(!StringUtils.isEmpty(devModel) && !StringUtils.isEmpty(devBrand)){
            if(devModel.equals("E88") && devBrand.equals("WJC")){
                return name.contains("e.");
            }
        }

        return  name.contains("b.") || name.contains("b_t.") ||
                name.contains("r.") || url.contains("_rear") || url.contains("emr_e") || url.contains("movie_e") ;
    }
    /**
     * Only the lowercased name is checked: any name containing i., such as clip_i.jpg, counts as
     * front.
     */
    public final boolean isFrontFile(Device device,String name, String url) {
        name = name.toLowerCase() ;
        if(name.contains("i.")){
            return true ;
        }
        return false;
    }
    /**
     * The locked markers RO, EMR or SOS in the url win, matched case-sensitively. Failing those,
     * devices of one specific brand are never locked, and all others use the ATTR flag passed in.
     * A null or empty url goes straight to the brand check.
     */
    public final boolean isLockedFile(Device device,String url , boolean attr) {
        if(! StringUtils.isEmpty(url)){
            if(url.contains("RO") || url.contains("EMR") || url.contains("SOS")){
                return true ;
            }
        }
        String devBrand = device.brand;
        if(!StringUtils.isEmpty(devBrand)){
            if(devBrand.equals("WJC")){
                return false;
            }
        }

        return attr ;
    }

    public void parseFileList(ApiEvent event) {
        Device device = (Device) event.device ;
        // A reply whose raw text contains Page Not found is dropped before the cast, leaving every
        // list and the device unchanged.
        if(event.text.contains("Page Not found"))return ;

        XmlResponse xmlResponse = (XmlResponse) event;
        Document document = xmlResponse.document;
        if (document != null) {
            NodeList fileNodeList = document.getElementsByTagName("File");
            List<RemoteFile> remoteImages = new LinkedList<RemoteFile>();
            List<RemoteVideo> remoteVideos = new LinkedList<RemoteVideo>();
            List<RemoteVideo> lockedVideos = new LinkedList<RemoteVideo>();
            List<RemoteVideo> timelapseVideos = new LinkedList<RemoteVideo>();
            RemoteFile remoteImage = null;
            RemoteVideo remoteVideo = null;
            // Both formats use the default time zone and are built per call. timeFormat reads the
            // TIME values, and nameFormat derives times from file names.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String gpsPath ;
            long usedSize = 0;
            for (int i = 0; i < fileNodeList.getLength(); i++) {
                // These are reset for every file node.
                String name = "";
                String fpath = "";
                String orginPath = "";
                String picUrl = "";
                long size = 0;
                long modifiedTime = 0;
                long timeStart=0;
                long timeStop =0;
                gpsPath = null ;
                boolean isLockedFlag = false;

                NodeList fileChildNode = fileNodeList.item(i).getChildNodes();

                for (int j = 0; j < fileChildNode.getLength(); j++) {
                    Node childNode = fileChildNode.item(j);


                    // Child names match case-insensitively. When TIME and TIME_START both appear,
                    // whichever comes later in the element sets modifiedTime.
                    if (childNode.getNodeName().equalsIgnoreCase("NAME")) {
                        name = childNode.getTextContent();
                    }else if (childNode.getNodeName().equalsIgnoreCase("FPATH")) {
                        String realFPath = childNode.getTextContent();
                        orginPath = childNode.getTextContent();
                        // Everything up to the first colon is dropped only when that colon is past
                        // index 0, so A:\CARDV\MOVIE\x.MP4 becomes /CARDV/MOVIE/x.MP4. orginPath
                        // keeps the raw text.
                        int indexOf = realFPath.indexOf(":");
                        if (indexOf > 0) {
                            fpath = realFPath.substring(indexOf + 1).replace("\\", "/");
                        } else {
                            fpath = realFPath.replace("\\", "/");
                        }
                    } else if (childNode.getNodeName().equalsIgnoreCase("THUMBNAIL")) {
                        String realFPath = childNode.getTextContent();
                        int indexOf = realFPath.indexOf(":");
                        if (indexOf > 0) {
                            picUrl = realFPath.substring(indexOf + 1).replace("\\", "/");
                        } else {
                            picUrl = realFPath.replace("\\", "/");
                        }
                    } else if (childNode.getNodeName().equalsIgnoreCase("SIZE")) {
                        // SIZE must be a decimal number; any other text throws
                        // NumberFormatException out of the whole parse.
                        size = Long.valueOf(childNode.getTextContent());
                    } else if (childNode.getNodeName().equalsIgnoreCase("ATTR")) {
                        // ATTR is read as hex and only bit 0 matters: 21 is 33, which is odd, so
                        // the file is flagged locked, while 20 is 32 and is not.
                        int attr = Integer.valueOf(childNode.getTextContent(),16);
                        if((attr & 1) == 1){
                            isLockedFlag = true ;
                        }else{
                            isLockedFlag = false ;
                        }
                    }else if(childNode.getNodeName().equalsIgnoreCase("TIME")){
                        // A time that fails to parse is ignored, leaving modifiedTime at its value
                        // from earlier children or at 0.
                        try {
                            String time = childNode.getTextContent();
                            if(!StringUtils.isEmpty(time)) {
                                modifiedTime = timeFormat.parse(time).getTime();
                            }
                        } catch (Exception e) {
                        }
                    }else if(childNode.getNodeName().equalsIgnoreCase("TIME_START")){
                        try {
                            String time = childNode.getTextContent();
                            if(!StringUtils.isEmpty(time)) {
                                modifiedTime = timeFormat.parse(time).getTime();
                                timeStart = modifiedTime;
                            }
                        } catch (Exception e) {
                        }
                    }else if(childNode.getNodeName().equalsIgnoreCase("TIME_STOP")){
                        try {
                            String time = childNode.getTextContent();
                            if(!StringUtils.isEmpty(time)) {
                                timeStop = timeFormat.parse(time).getTime();
                            }
                        } catch (Exception e) {
                        }
                    }else if(childNode.getNodeName().equalsIgnoreCase("GPSPATH")){
                        String path = childNode.getTextContent();
                        if(StringUtils.isNotEmpty(path)) {
                            gpsPath = path ;
                        }
                    }
                }

                // File elements without a name are skipped entirely and add nothing to usedSize.
                if (!StringUtils.isEmpty(name)) {
                    if (modifiedTime == 0) {
                        // This runs only when neither TIME nor TIME_START parsed; the name is then
                        // read with nameFormat.
                        modifiedTime = SocUtils.parseTimestamp(name, nameFormat);
                    }
                    if(size>0) {
                        // Each sized file adds its size plus 4096, so sizes 1000000 and 500 give
                        // 1008692, while zero-size files add nothing.
                        usedSize +=size+1024*4;
                    }
                    if (UrlUtils.isVideo(name)) {
                        remoteVideo = new RemoteVideo();
                        remoteVideo.createTime = modifiedTime;
                        remoteVideo.fileSize = size;
                        remoteVideo.name = name;
                        remoteVideo.remoteUrl = fpath;
                        remoteVideo.remoteOrginUrl = orginPath;
                        remoteVideo.thumbnailRemotePath = picUrl;
                        // startTime is modifiedTime divided by 1000; the TIME_START override below
                        // changes createTime only.
                        remoteVideo.startTime = modifiedTime / 1000 ;
                        remoteVideo.gpsPath = gpsPath ;
                        // A duration is set only when both TIME_START and TIME_STOP parsed. It is
                        // the difference of the two getTime() values, in seconds.
                        if(timeStart>0){
                            remoteVideo.createTime = timeStart ;
                            if(timeStop  >0){
                                remoteVideo.duration = (timeStop - timeStart) / 1000 ;
                            }
                        }

                        // Position is set only for double-camera devices. Rear is tested first, so
                        // a name matching both rear and front markers gets 2.
                        if(device.isDoubleCam()){
                            if(isRearFile(device, remoteVideo.name, remoteVideo.remoteUrl)){
                                remoteVideo.postion = 2 ;
                            }else if(isFrontFile(device, remoteVideo.name, remoteVideo.remoteUrl)){
                                remoteVideo.postion = 3 ;
                            }else{
                                remoteVideo.postion = 1 ;
                            }
                        }
                        // Locked wins over the special category, so makeType 1 videos go only to
                        // lockedVideos. The special check needs SocUtils.needsSpecialHandling plus
                        // a url marker; _T and the upper-case markers are case-sensitive, while
                        // parking is not.
                        if(isLockedFile(device, remoteVideo.remoteUrl, isLockedFlag)){
                            remoteVideo.makeType = 1 ;
                            lockedVideos.add(remoteVideo);
                        }else if(SocUtils.needsSpecialHandling(device) && remoteVideo.remoteUrl!=null &&
                                (remoteVideo.remoteUrl.contains("MOVIE_TL") || remoteVideo.remoteUrl.toLowerCase().contains("parking")||
                                        remoteVideo.remoteUrl.contains("24HOUR")|| remoteVideo.remoteUrl.contains("MOVIE_24H")||
                                        remoteVideo.remoteUrl.contains("_T"))

                                ){
                            remoteVideo.makeType = 8 ;
                            timelapseVideos.add(remoteVideo);
                        } else{
                            // Everything else lands in the ordinary video list with makeType left
                            // as constructed.
                            remoteVideos.add(remoteVideo);
                        }
                    } else {
                        // Any name that UrlUtils.isVideo rejects is treated as an image. Images
                        // get no thumbnail, GPS path or locked handling, and all go to one list.
                        remoteImage = new RemoteImage();
                        remoteImage.createTime = modifiedTime;
                        remoteImage.fileSize = size;
                        remoteImage.name = name;
                        remoteImage.remoteUrl = fpath;
                        remoteImage.remoteOrginUrl = orginPath;
                        if(timeStart>0){
                            remoteImage.createTime = timeStart ;
                        }
                        if(device.isDoubleCam()){
                            if(isRearFile(device, remoteImage.name, remoteImage.remoteUrl)){
                                remoteImage.postion = 2 ;
                            }else if(isFrontFile(device, remoteImage.name, remoteImage.remoteUrl)){
                                remoteImage.postion = 3 ;
                            }else{
                                remoteImage.postion = 1 ;
                            }
                        }
                        remoteImages.add(remoteImage);
                    }
                }
            }
            // Each list is sorted by its element type's natural ordering.
            Collections.sort(remoteImages) ;
            Collections.sort(remoteVideos) ;
            Collections.sort(lockedVideos) ;
            Collections.sort(timelapseVideos) ;

            // With no sized files, the previous sdUsed and capacity stand. Otherwise sdUsed is
            // replaced and capacity is recomputed from it plus sdFree; the DAO is written only
            // when the rounded figure differs.
            if(usedSize>0){
                device.params.sdUsed = usedSize ;
                final long calCapacity = FileUtils.roundToCapacity(device.params.sdUsed+device.params.sdFree);
                if(device.sdCapacity != calCapacity ){
                    device.sdCapacity = calCapacity ;
                    CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                    cameraService.devDao.updateSdCapacity(device) ;
                }
            }
            // The service receives all four lists for every parsed document, even when some or all
            // of them are empty.
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(remoteImages,remoteVideos,lockedVideos,timelapseVideos);
        }
    }
}
