/*
 * Base for home-screen tabs. onCreateView calls createView, then initView, then initData, so
 * initData can use the views that initView found; both can use rootView and findView.
 * onDestroyView clears rootView, and isViewDestroyed lets late callbacks check before touching
 * views. All toasts go through showTip.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.ui.activity.abs.BaseActivity;

import base.kit.app.ui.widget.dialog.LoadingDialog;
import lib.support.common.tools.toast.ToastUtils;

/**
 * A tab of the home screen: its view comes from createView, then initView finds its parts and
 * initData its data, before the tab starts.
 */
public abstract class BaseTabFragment extends BaseFragment {
    /**
     * Both tags default to the concrete subclass's simple name, read when the object is
     * constructed.
     */
    public String tabTag = getClass().getSimpleName();
    public String logTag = getClass().getSimpleName();
    /** The host screen, set when the tab is attached to it. */
    public BaseActivity activity;
    public LoadingDialog loadingDialog;
    public View rootView;

    public abstract void initData();

    public abstract void initView();

    public abstract String getTabTag();

    /** The tab is shown again (picked in the home screen). */
    public abstract void onTabRefresh();

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes attaching to a host that is not a BaseActivity fail with a
        // ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, container);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView cleared, findView throws a NullPointerException, so callbacks that can
        // arrive late should check isViewDestroyed first.
        rootView = null;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /** The tab's view is gone (or the tab left its screen): its views must not be touched. */
    public boolean isViewDestroyed() {
        return rootView == null || !isAdded();
    }

    public void showTip(int strRes) {
        ToastUtils.show(strRes);
    }

    public void showSuccessToast(int strRes) {
        showTip(strRes);
    }

    /**
     * Success and failure toasts look the same; a subclass can override either one.
     */
    public void showFailToast(int strRes) {
        showTip(strRes);
    }
}
