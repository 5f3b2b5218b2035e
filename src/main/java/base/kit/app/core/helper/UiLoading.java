/*
 * Switches the phone's network choice at two points of the camera screens through the phone
 * service module.
 */
package base.kit.app.core.helper;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;

/**
 * The app's network around the camera's screens: its requests go over the joined Wi-Fi (the
 * camera's, which has no internet) while it talks to the camera, and back to the phone's
 * priority network when the camera did not answer.
 */
public class UiLoading {

    /** Before the app talks to the camera (discovery, the preview). */
    public static void beforeDeviceAccess() {
        // Passes true; call it before any request to the camera is made.
        DalterexSDK.getModule(PhoneService.class).netMgr.switchToPriorityNetwork(true);
    }

    /** Before the connect help is shown: no camera answered on this Wi-Fi. */
    public static void beforeHelpDialog() {
        // Passes false, undoing the choice made for camera access.
        DalterexSDK.getModule(PhoneService.class).netMgr.switchToPriorityNetwork(false);
    }
}
