/*
 * A static facade that forwards every call to the object returned by v_2.V(), fetched afresh on
 * each call, either by calling one of its methods directly or by going through one of its fields
 * (h, d, e, f, g, n). No state is kept in this class. Results, including the int codes, are passed
 * back exactly as the delegate returns them.
 */
package com.lanterel.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import jk.v_2;

public class W18DVToolApi {
    /**
     * The two initTool overloads reach different methods: an Activity goes to l and an Application
     * goes to m.
     */
    public static void initTool(Activity activity) {
        v_2.V().l(activity);
    }

    public static void initTool(Application application) {
        v_2.V().m(application);
    }

    public static DVCtrlApi getDVCtrl() {
        // V() is called twice. If field n is null the result is null and a() is never called.
        return v_2.V().n == null ? null : v_2.V().n.a();
    }

    public static JSONObject getDevInfos() {
        return v_2.V().h.m();
    }

    public static JSONObject getSetData(String key) {
        return v_2.V().d.c(key);
    }

    public static JSONArray getAllSetData() {
        return v_2.V().d.b();
    }

    /**
     * All file queries and the count go through field e. The length and index values reach it
     * unchecked.
     */
    public static JSONArray getAllFilesOrderByTimeDESC() {
        return v_2.V().e.j();
    }

    public static JSONArray getFilesOrderByTimeWithLength(int length) {
        return v_2.V().e.b(length);
    }

    public static JSONArray getFilesOrderByTimeIndexAndLength(int index, int length) {
        return v_2.V().e.c(index, length);
    }

    public static int getAllFileCount() {
        return v_2.V().e.h();
    }

    public static int updateDevStatus() {
        return v_2.V().j0();
    }

    public static int refreshFileData() {
        return v_2.V().n0();
    }

    public static boolean isDeviceConnected() {
        return v_2.V().d0();
    }

    public static void disConnectDevice() {
        v_2.V().N();
    }

    public static void searchDevice() {
        v_2.V().C();
    }

    public static int deleteDevFile(String forDalterexDel) {
        return v_2.V().w(forDalterexDel);
    }

    /**
     * The six-argument overload goes to e with the ratio. The four-argument one goes to d with no
     * ratio at all.
     */
    public static int initVideoView(Context application, RelativeLayout layout, int viewWidth, int viewHeight, int ratioWidth, int ratioHeight) {
        return v_2.V().e(application, layout, viewWidth, viewHeight, ratioWidth, ratioHeight);
    }

    public static int initVideoView(Context application, RelativeLayout layout, int viewWidth, int viewHeight) {
        return v_2.V().d(application, layout, viewWidth, viewHeight);
    }

    public static int changeVideoViewRatio(int ratioWidth, int ratioHeight) {
        return v_2.V().c(ratioWidth, ratioHeight);
    }

    public static int getRenderViewRatioWidth() {
        return v_2.V().Z();
    }

    public static int getRenderViewRatioHeight() {
        return v_2.V().X();
    }

    public static int setClearColor(float red,float green,float blue,float alpha) {
        return v_2.V().b(red,green,blue,alpha);
    }

    public static void setDownloadCallbackListener(W18DLToolCallbackListener listener) {
        // This is the method n(listener), not the field n that getDVCtrl reads.
        v_2.V().n(listener);
    }

    /**
     * Both the download start and downloadCancel go through field g.
     */
    public static void downloadFile(String url, String path, String name) {
        v_2.V().g.d(url, path, name);
    }

    public static void downloadCancel() {
        v_2.V().g.b();
    }

    /**
     * Both getFileExtInfos overloads go through field f. Only this one passes obtainType and
     * splitCount. stopGetThumbs, cleanCache and getFileExtInfosFileSize also use f.
     */
    public static void getFileExtInfos(int obtainType,int splitCount,String savePath, String iPath, String pngName, String qualityChoice) {
        v_2.V().f.c(obtainType, splitCount, savePath, iPath, pngName, qualityChoice);
    }

    public static void getFileExtInfos(String savePath, String iPath, String pngName, String qualityChoice) {
        v_2.V().f.e(savePath, iPath, pngName, qualityChoice);
    }

    public static int getShotCut() {
        return v_2.V().b0();
    }

    public static int setShotCutSize(int width, int height) {
        return v_2.V().D(width, height);
    }

    /**
     * Starting and stopping the stream call two separate methods, w0 and x0.
     */
    public static int startVideoStream() {
        return v_2.V().w0();
    }

    public static int stopVideoStream() {
        return v_2.V().x0();
    }

    public static int stopGetThumbs() {
        return v_2.V().f.m();
    }

    public static int cleanCache() {
        return v_2.V().f.a();
    }

    public static void getFileExtInfosFileSize(String filePaths, String pngName) {
        v_2.V().f.d(filePaths, pngName);
    }
}
