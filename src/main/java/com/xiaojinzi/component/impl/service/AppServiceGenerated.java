/*
 * Registers four service implementations with ServiceManager when the module is created and
 * removes them when it is destroyed. Each one is keyed by a class from package kd and supplied
 * through a SingletonCallable whose getRaw builds the implementation. onDestroy unregisters the
 * same four keys, in the same order.
 */
package com.xiaojinzi.component.impl.service;

import android.app.Application;

import androidx.annotation.Keep;

import com.dalterex.app.ui.custom.suichepai.services.SuiChePaiJSBridgeService;
import com.dalterex.app.ui.fw.services.AppDeviceAbilityServicesImp;
import com.dalterex.app.ui.fw.services.AppPrivacyPolicyUrlServiceImpl;
import com.dalterex.app.ui.fw.services.AppThirdLoginServicesImp;
import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.anno.support.ServiceGeneratedAnno;
import com.xiaojinzi.component.support.SingletonCallable;

import kd.a_2;
import kd.b_2;
import kd.c_2;
import kd.d_2;

/**
 * AppServiceGenerated
 */
@Keep
@ComponentGeneratedAnno
@ServiceGeneratedAnno
public final class AppServiceGenerated extends ModuleServiceImpl {

    @Override
    public void onCreate(Application application) {
        // The parent's onCreate runs first, before any service is registered.
        super.onCreate(application);

        // AppThirdLoginServicesImp ========

        ServiceManager.register(c_2.class, new SingletonCallable<AppThirdLoginServicesImp>() {
            @Override
            public AppThirdLoginServicesImp getRaw() {
                // Each call to getRaw builds a new object. It creates the instance but does not
                // cache it.
                return new AppThirdLoginServicesImp();
            }
        });

        // AppPrivacyPolicyUrlServiceImpl ========

        ServiceManager.register(b_2.class, new SingletonCallable<AppPrivacyPolicyUrlServiceImpl>() {
            @Override
            public AppPrivacyPolicyUrlServiceImpl getRaw() {
                return new AppPrivacyPolicyUrlServiceImpl();
            }
        });

        // AppDeviceAbilityServicesImp ========

        ServiceManager.register(a_2.class, new SingletonCallable<AppDeviceAbilityServicesImp>() {
            @Override
            public AppDeviceAbilityServicesImp getRaw() {
                return new AppDeviceAbilityServicesImp();
            }
        });

        // SuiChePaiJSBridgeService ========

        ServiceManager.register(d_2.class, new SingletonCallable<SuiChePaiJSBridgeService>() {
            @Override
            public SuiChePaiJSBridgeService getRaw() {
                return new SuiChePaiJSBridgeService();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every key registered in onCreate must be unregistered here. A key left out would stay
        // registered after destroy.
        ServiceManager.unregister(c_2.class);
        ServiceManager.unregister(b_2.class);
        ServiceManager.unregister(a_2.class);
        ServiceManager.unregister(d_2.class);
    }

    @Override
    public String getHost() {
        // "app" is the same host that AppRouterGenerated returns.
        return "app";
    }

}
