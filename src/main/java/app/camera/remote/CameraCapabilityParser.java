/*
 * Reads what a connected camera reports about itself. parseSupportedCommands stores the device's
 * supported command codes in the static CameraService.supportCmdSet, then narrows the device's
 * capability flags and sets its copy and storage params from them. parseSdCardInfo fills free
 * space and capacity from an SD card reply.
 */
package app.camera.remote;

import app.AppHolder;
import app.camera.DeviceXmlUtils;
import app.feature.caps.DeviceCapability;
import app.util.FileUtils;
import core.net.XmlResponse;
import app.base.util.Logger;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CameraCapabilityParser {
    public void parseSupportedCommands(Device device, Document document) {
        NodeList topNodes = document.getChildNodes();
        if(topNodes.getLength()<=0){
            return ;
        }
        // Only the first top-level node is read. Each of its element children contributes its text
        // as one command code, and text or comment children are skipped.
        NodeList secondNodes = topNodes.item(0).getChildNodes();
        int length = secondNodes.getLength();
        List<String> commands= new ArrayList<String>();
        for (int i=0 ; i<length ; i++){
            if(secondNodes.item(i).getNodeType() == Node.ELEMENT_NODE){
                commands.add(secondNodes.item(i).getTextContent()) ;
            }
        }
        // The set is static and is replaced, not merged, so it reflects only the last device
        // parsed.
        CameraService.supportCmdSet.clear();
        CameraService.supportCmdSet.addAll(commands);
        DeviceCapability capability = AppHolder.getInstance().behaviorRegistry.getDeviceBehavior(device);
        // The &= only clears flags: a flag stays true only if it already was and the matching
        // command is listed. It is never set true here.
        capability.wifiNameSupported &= commands.contains(AbsApi.Manage_Wifi_Name.cmd);
        capability.wifiPasswordSupported &= commands.contains(AbsApi.Manage_Wifi_Password.cmd);
        capability.formatSdCardSupported &= commands.contains(AbsApi.Manage_Sdcard_Format.cmd);
        capability.factoryResetSupported &= commands.contains(AbsApi.Manage_Reset_Config.cmd);
        capability.volgateLevelSupported &= commands.contains(AbsApi.Config_Volgate_level.cmd);
        capability.supportsLock &= commands.contains(AbsApi.Media_Video_Lock.cmd);
        // Unlike the flags above, these fields are assigned outright from the listed codes, so
        // they can turn true as well as false.
        device.params.isCanCopy = (CameraService.supportCmdSet.contains("9950") &&   CameraService.supportCmdSet.contains("9949")
                && CameraService.supportCmdSet.contains("8018"));
        device.params.isHasEmmc = CameraService.supportCmdSet.contains("9950");
    }

    public void parseSdCardInfo(Device device, XmlResponse xmlResponse ){
        DeviceParamInfo params = device.params ;
        boolean parsed = false ;
        String text = DeviceXmlUtils.getText(xmlResponse) ;
        // "free|capacity"
        String split[] = text.split("\\|");
        // For example, 1024|4096 gives sdFree 1024 and capacity 4096. Any other number of parts,
        // or a part that is not a number, falls back to the code below.
        if (split.length == 2) {
            try {
                params.sdFree = Long.parseLong(split[0]);
                device.sdCapacity = Long.parseLong(split[1]);
                parsed = true;
            } catch (Exception e) {
                Logger.d("NvtUtils", "sd capacity getElementInt fail :" + e);
            }
        }
        if(!parsed){
            params.sdFree = DeviceXmlUtils.getLongValue(xmlResponse);
            long totalSize = DeviceXmlUtils.getTotalSize(xmlResponse);
            // A TotalSize above 0 and other than 999 is taken as the capacity.
            if(totalSize> 0 && totalSize !=999){
                device.sdCapacity = DeviceXmlUtils.getTotalSize(xmlResponse);
            }else{// TotalSize 不可用时，拿usedSize +freeSize来算下
                // params.sdUsed is what parseFileList stores from file sizes, and roundToCapacity
                // rounds its sum with sdFree.
                long newCapacity = FileUtils.roundToCapacity(params.sdUsed+params.sdFree);
                if(device.sdCapacity < newCapacity ){// 可能大于原先的值
                    device.sdCapacity = newCapacity ;
                }
            }
        }
    }

    }
