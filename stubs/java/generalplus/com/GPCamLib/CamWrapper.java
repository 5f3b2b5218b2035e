/**
 * A stand-in for the GeneralPlus camera library (a vendor SDK with native code, not served):
 * only the members the app uses.
 */
package generalplus.com.GPCamLib;

public class CamWrapper {

    /**
     * The camera's command address.
     */
    public static final String COMMAND_URL = "192.168.1.1";
}
