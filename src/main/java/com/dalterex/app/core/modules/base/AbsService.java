/*
 * Base class for SDK services. DalterexSDK.initModule builds a subclass through its Context
 * constructor and calls preInit reflectively. preInit registers the service with EventBus, runs
 * init() on the calling thread, then runs initDelay and initInnerDelay on a NamedTask. isInited
 * stays false until initDelay returns, and DalterexSDK.getModule spins on it.
 */
package com.dalterex.app.core.modules.base;

import app.base.util.Logger;
import app.base.util.NamedTask;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsService {
    /**
     * Uses the runtime subclass's simple name, so each service logs under its own tag.
     */
    public final String TAG = getClass().getSimpleName();

    public final Context context;

    public boolean isInited;


    public AbsService(Context context){
        this.context = context;
    }

    /**
     * Called by DalterexSDK.destroy through reflection. Unregister errors are ignored, since some
     * services never registered.
     */
    private void destroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        onDestroy();
    }

    public abstract void init();

    public abstract void initDelay();

    public void initInnerDelay() {

    }

    public abstract void onDestroy();

    public boolean isInited(){
        return isInited;
    }

    /**
     * 异步方式启动service
     */
    public void preInit(){
        isInited = false;
        try {
            // EventBus rejects a class that has no @Subscribe methods; such services log the
            // failure and continue.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Logger.d(TAG, "this service without subscribe EventBus.");
        }

        init();
        Logger.d(TAG, "init done.");

        new NamedTask("sdk_asyn_init: " + getClass().getSimpleName()) {
            @Override
            public void vrun() {
                AbsService.this.initDelay();
                Logger.d(AbsService.this.TAG, "initDelay done.");

                // Set before initInnerDelay so that callers blocked in DalterexSDK.getModule are
                // released early. onEnd sets it again.
                AbsService.this.isInited = true;

                AbsService.this.initInnerDelay();
                Logger.d(AbsService.this.TAG, "initInnerDelay done.");
            }

            @Override
            public void onEnd() {
                AbsService.this.isInited = true;
            }
        }.start();
    }
}
