/*
 * Mutable record of what detection learned about a camera: type, address, network names,
 * credentials, firmware, identity, model, brand and sp. toString prints every field.
 */
package app.detect;

public class SocDetectInfo {

    public int devType;
    /**设备ip地址*/
    public String ipaddr = "";

    public String ssid = "";

    /**设备mac地址*/
    public String bssid = "";

    public String password = "";

    /**固件版本*/
    public String fwver = "";
    /**设备唯一标识uuid*/
    public String uuid = "";

    public String model = "";
    /**品牌*/
    public String brand;
    
    public String sp;
    
    /**
     * devType starts at -1 and the strings start empty; brand and sp stay null, so toString shows
     * them as null.
     */
    public SocDetectInfo() {
        devType = -1;
        ipaddr = "";
        ssid = "";
        bssid = "";
        password = "";
        fwver = "";
        uuid = "";
        model = "";
    }

    @Override
    public String toString() {
        return "SocDetectInfo{" +
                "devType=" + devType +
                ", ipaddr='" + ipaddr + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", password='" + password + '\'' +
                ", fwver='" + fwver + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", sp='" + sp + '\'' +
                '}';
    }
}
