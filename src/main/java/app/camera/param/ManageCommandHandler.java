/*
 * Turns management API calls on a camera device into command strings and reads the storage list a
 * device returns. buildCommand appends the request's parameter, or one field of a JSON parameter,
 * to the prefix from buildPrefix and stores the result on the request. handleResponse acts only
 * for Manage_Sdcard_List: it turns each Option element of an XML reply into a DeviceSdCard, sorts
 * the cards, and writes the list and two parallel arrays of indexes and labels into device.params.
 */
package app.camera.param;

import app.util.StringUtils;
import app.kit.base.net.message.ApiEvent;
import app.kit.base.net.message.ApiRequest;
import core.net.XmlResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManageCommandHandler extends CommandHandler {
    /**
     * The built command goes into apiRequest.command, and the returned string is always empty.
     * Apis without a case here get the bare prefix.
     */
    @Override
    public String buildCommand(AbsApi api, ApiRequest apiRequest) {
        String cmdCustom = "";
        Device device = (Device) apiRequest.device ;
        JSONObject jsonObject = null ;
        String cmd = buildPrefix(api, device);
        switch (api) {
            case Manage_Sdcard_Select:
                // The param is appended by string concatenation, so a null param appends the text
                // null.
                cmd += apiRequest.param ;
                break;
            case Manage_Wifi_Name:
                // The param must be a JSONObject here, or the cast throws ClassCastException.
                // optString does not throw when the key is missing.
                jsonObject = (JSONObject) apiRequest.param;
                cmd += jsonObject.optString("username");
                break;
            case Manage_Wifi_Password:
                jsonObject = (JSONObject) apiRequest.param;
                cmd +=jsonObject.optString("password");
                break;
            case Manage_Sdcard_Format:
            case Manage_Sdcard_SetDefault:
                cmd += apiRequest.param ;
                break;
        }
        apiRequest.command = cmd ;
        return cmdCustom;
    }

    /**
     * Acts only on an XmlResponse with code 0 and a parsed document. Every other reply, and every
     * api except Manage_Sdcard_List, leaves the device unchanged.
     */
    @Override
    public void handleResponse(AbsApi api, ApiEvent response) {
        if (response instanceof XmlResponse && response.code == 0 ) {
            XmlResponse xmlResponse = (XmlResponse) response;
            Device device = (Device) response.device ;
            if(xmlResponse.document == null) return ;
            switch (api) {
                case Manage_Sdcard_List:
                    List<DeviceSdCard> deviceSdCards = null;
                    // getElementsByTagName finds Option elements at any depth, in document order.
                    // With none, storageList and the arrays keep their earlier values.
                    NodeList nodeList = xmlResponse.document.getElementsByTagName("Option");
                    int length = nodeList.getLength();
                    if(length > 0) {
                        deviceSdCards = new ArrayList<DeviceSdCard>(length);
                        for (int i = 0; i < length; i++) {
                            DeviceSdCard sdCard = new DeviceSdCard();
                            deviceSdCards.add(sdCard);
                            Node optionNode = nodeList.item(i);
                            NodeList optionChildNodes = optionNode.getChildNodes();
                            // Children are matched by exact, case-sensitive names, so whitespace
                            // text nodes and unknown elements fall through. A repeated child
                            // overwrites the earlier value. A non-numeric FreeSize or TotalSize
                            // throws NumberFormatException out of this method.
                            for (int j = 0; j < optionChildNodes.getLength(); j++) {
                                Node childNode = optionChildNodes.item(j);
                                if ("Driver".equals(childNode.getNodeName())) {
                                    sdCard.driver = childNode.getTextContent();
                                } else if ("Name".equals(childNode.getNodeName())) {
                                    sdCard.name = childNode.getTextContent();
                                    // The comparison ignores case, so sd card or SD CARD is also
                                    // relabelled.
                                    if("SD Card".equalsIgnoreCase(sdCard.name)){
                                        sdCard.name = "TF Card" ;
                                    }
                                } else if ("FreeSize".equals(childNode.getNodeName())) {
                                    sdCard.sdFree = Long.parseLong(childNode.getTextContent());
                                } else if ("TotalSize".equals(childNode.getNodeName())) {
                                    sdCard.sdCapacity = Long.parseLong(childNode.getTextContent());
                                } else if ("Index".equals(childNode.getNodeName())) {
                                    sdCard.index = childNode.getTextContent();
                                } else if ("Type".equals(childNode.getNodeName())) {
                                    sdCard.type = childNode.getTextContent();
                                }
                            }
                            if(StringUtils.isEmpty(sdCard.type)){//没有type时，拿index来处理
                                sdCard.type = sdCard.index ;
                            }
                        }
                        if (deviceSdCards.size() > 0) {
                            // Sorting uses DeviceSdCard's natural ordering, so the list and both
                            // arrays below share that sorted order.
                            Collections.sort(deviceSdCards);
                            device.params.storageList = deviceSdCards;
                            device.params.sdcardOptions = new String[deviceSdCards.size()];
                            device.params.sdcardLabels = new String[deviceSdCards.size()];
                            for (int i = 0; i < deviceSdCards.size(); i++) {
                                DeviceSdCard deviceSdCard = deviceSdCards.get(i);
                                // Used space is derived here, not read from the reply: TotalSize
                                // 32000 and FreeSize 12000 give sdUsed 20000.
                                deviceSdCard.sdUsed = deviceSdCard.sdCapacity - deviceSdCard.sdFree;
                                // sdcardOptions[i] holds the index and sdcardLabels[i] the display
                                // name of the same card, for example a card relabelled TF Card.
                                device.params.sdcardOptions[i] = deviceSdCard.index;
                                device.params.sdcardLabels[i] = deviceSdCard.name;
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onDeviceEvent(Device device, Object s, Object value) {

    }
}
