/*
 * On each resume, while the app is bound to a device's network, switches to the priority network
 * so this screen can reach the internet, and switches back when back is pressed. onCreate must
 * fetch networkMgr from PhoneService before onResume reads it.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;

/**
 * <p>
 * Description: 绑定设备网络时，进入页面切换网络以便访问互联网<br>
 * 按返回键时再切换回来<br>
 */
public class InternetActivity extends AbsActionbarActivity {

    public NetworkMgr networkMgr;
    /**
     * Set once a switch has happened in onResume; onBackPressed reverses the switch only while
     * this is true.
     */
    public boolean priorityNetworkSwitched = false;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.networkMgr != null
                && priorityNetworkSwitched) {
            this.networkMgr.switchToPriorityNetwork(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         this.networkMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.networkMgr.isBindDevNetwork()) {
            this.networkMgr.switchToPriorityNetwork(false);
            this.priorityNetworkSwitched = true;
        }

    }
}
