/*
 * Builds this module's route table by mapping URL keys to activity classes. initMap fills the
 * inherited routerBeanMap with one RouterBean per activity, 19 in all. Each key is the configured
 * default scheme, then "://app/", then a path. Only the user_info route carries a page
 * interceptor. getHost returns "app", the same host segment that every key uses.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.dalterex.app.device.bt.search.BtSearchActivity;
import com.dalterex.app.pdf.LocalPDFPreviewActivity;
import com.dalterex.app.phone.track.GPSSportRecordActivity;
import com.dalterex.app.ui.activity.AlbumSimpleActivity;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;
import com.dalterex.app.ui.activity.AppMessageActivity;
import com.dalterex.app.ui.activity.AppPolicyActivity;
import com.dalterex.app.ui.activity.AppSettingActivity;
import com.dalterex.app.ui.activity.CameraGuideActivity;
import com.dalterex.app.ui.activity.CameraListActivity;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.LocalAlbumActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.NewUserIntroActivity;
import com.dalterex.app.ui.activity.OfflineGoogleMapActivity;
import com.dalterex.app.ui.activity.UserInfoActivity;
import com.dalterex.app.ui.activity.UserLoginActivity;
import com.dalterex.app.ui.activity.UserVerifyActivity;
import com.xiaojinzi.component.Component;
import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.anno.support.RouterGeneratedAnno;
import com.xiaojinzi.component.bean.PageInterceptorBean;
import com.xiaojinzi.component.bean.RouterBean;

import java.util.ArrayList;

/**
 * AppRouterGenerated
 */
@Keep
@ComponentGeneratedAnno
@RouterGeneratedAnno
public final class AppRouterGenerated extends ModuleRouterImpl {
    @Override
    public void initMap() {
        // The parent's initMap runs before any entry is added here, so whatever it sets up on the
        // map comes first.
        super.initMap();
        String scheme = Component.getConfig().getDefaultScheme();
        // The variable is reused, but each block assigns a new RouterBean, so no two routes share
        // a bean.
        RouterBean bean;
        // LocalAlbumActivity ========

        bean = new RouterBean();
        // Every route in this table gets an empty description.
        bean.setDesc("");
        bean.setTargetClass(LocalAlbumActivity.class);
        // Routes without interceptors still get an empty list, not null, so code reading
        // getPageInterceptors() always finds a list.
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        // put replaces any earlier entry with the same key. All 19 paths here are distinct, so no
        // route overwrites another.
        routerBeanMap.put(scheme + "://app/local_album", bean);

        // MainActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(MainActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/main", bean);

        // OfflineGoogleMapActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(OfflineGoogleMapActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        // The path "offline_google" is shorter than the class name. Callers must use the path
        // exactly as written here.
        routerBeanMap.put(scheme + "://app/offline_google", bean);

        // AppMessageActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(AppMessageActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/app_message", bean);

        // GPSSportRecordActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(GPSSportRecordActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/gps_sport_record", bean);

        // CameraGuideActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(CameraGuideActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        // The Camera* activities are keyed under "device_" paths (device_guide, device_preview,
        // device_list), not "camera_".
        routerBeanMap.put(scheme + "://app/device_guide", bean);

        // UserLoginActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(UserLoginActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/user_login", bean);

        // LocalPDFPreviewActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(LocalPDFPreviewActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/local_pdf_preview", bean);

        // UserInfoActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(UserInfoActivity.class);
        // This is the only list sized for one element, because it holds exactly one interceptor.
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(1));
        // The interceptor is referenced by the name "user_login", with first argument 0, rather
        // than by a class.
        bean.getPageInterceptors().add(new PageInterceptorBean(0,"user_login"));

        // This route is registered only after its interceptor list has been filled in.
        routerBeanMap.put(scheme + "://app/user_info", bean);

        // BtSearchActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(BtSearchActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/bt_search", bean);

        // AppFeedbackOptionActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(AppFeedbackOptionActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        // AppFeedbackOptionActivity is keyed as "app_feedback", without the "option" part.
        routerBeanMap.put(scheme + "://app/app_feedback", bean);

        // AlbumSimpleActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(AlbumSimpleActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        // AlbumSimpleActivity answers to "select_album", a path unrelated to its class name.
        routerBeanMap.put(scheme + "://app/select_album", bean);

        // AppSettingActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(AppSettingActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/app_setting", bean);

        // CameraPreviewActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(CameraPreviewActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/device_preview", bean);

        // AppPolicyActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(AppPolicyActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/app_policy", bean);

        // NewUserIntroActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(NewUserIntroActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        // NewUserIntroActivity is keyed as the shorter "new_user".
        routerBeanMap.put(scheme + "://app/new_user", bean);

        // UserVerifyActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(UserVerifyActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/user_verify", bean);

        // CameraListActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(CameraListActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        routerBeanMap.put(scheme + "://app/device_list", bean);

        // AppAboutActivity ========

        bean = new RouterBean();
        bean.setDesc("");
        bean.setTargetClass(AppAboutActivity.class);
        bean.setPageInterceptors(new ArrayList<PageInterceptorBean>(0));
        // This is the last of the 19 entries. A new route needs its own block like this, with a
        // key not already in the map.
        routerBeanMap.put(scheme + "://app/app_about", bean);
    }

    @Override
    public String getHost() {
        // This must match the "app" host segment that initMap builds into every key.
        return "app";
    }

}
