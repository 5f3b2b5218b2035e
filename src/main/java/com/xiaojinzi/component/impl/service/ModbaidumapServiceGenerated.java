/*
 * Registers one map service implementation under la.a_2 with the name "baidu", removes it in
 * onDestroy, and reports host "modbaidumap". This la.a_2 is a different class from the kd.a_2 used
 * in AppServiceGenerated, even though the simple names match.
 */
package com.xiaojinzi.component.impl.service;

import android.app.Application;

import androidx.annotation.Keep;

import com.dalterex.modbaidumap.impl.BaiduMapServicesImpl;
import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.anno.support.ServiceGeneratedAnno;
import com.xiaojinzi.component.support.SingletonCallable;

import la.a_2;

/**
 * ModbaidumapServiceGenerated
 */
@Keep
@ComponentGeneratedAnno
@ServiceGeneratedAnno
public final class ModbaidumapServiceGenerated extends ModuleServiceImpl {

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);

        // BaiduMapServicesImpl ========

        ServiceManager.register(a_2.class, "baidu",new SingletonCallable<BaiduMapServicesImpl>() {
            @Override
            public BaiduMapServicesImpl getRaw() {
                return new BaiduMapServicesImpl();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The class and name must match the registration exactly, or the entry stays registered.
        ServiceManager.unregister(a_2.class, "baidu");
    }

    @Override
    public String getHost() {
        return "modbaidumap";
    }

}
