/*
 * Builds the album module's local and remote resource services plus a camera download manager,
 * driving them through the base service's lifecycle hooks. The services are created in init,
 * receive delayed setup in initDelay, and are torn down in onDestroy, so init must run first.
 */
package com.dalterex.app.core.modules.album.service;

import app.base.util.Logger;

import android.content.Context;

import com.dalterex.app.core.modules.album.service.download.CameraDownloadMgr;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

/**
 * @Package com.dalterex.app.core.modules.album.service
 */
public class AlbumService extends AbsService {
    public LocalResService localResService;
    public RemoteResService remoteResService;

    public CameraDownloadMgr cameraDownloadMgr;

    public AlbumService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        localResService = new LocalResService(context);

        remoteResService = new RemoteResService(context,this);

        localResService.init();

        remoteResService.init();
    }

    @Override
    public void initDelay() {

        try{
            Logger.d(TAG,"init local and remote resource start");

            localResService.initDelay();

            remoteResService.initDelay();

            Logger.d(TAG,"init local and remote resource done");
        }catch (Exception e){
            Logger.error(TAG,e);
        }

        // This sits outside the try, so the download manager is still created when delayed
        // resource setup throws.
        cameraDownloadMgr = new CameraDownloadMgr(DalterexSDK.getModule(CameraService.class));
    }

    @Override
    public void initInnerDelay() {

    }

    @Override
    public void onDestroy() {

        // Requires initDelay to have run, because cameraDownloadMgr is assigned only there.
        localResService.onDestroy();

        cameraDownloadMgr.onDestroy();

        remoteResService.onDestroy();

    }
}
