package com.fentalix.beetsshort;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.drake.statelayout.StateConfig;

/**
 * The app's Application: holds the process-wide context and flags its callers read, and starts each
 * part of the app once.
 * Its callers reach it as {@code AppApplication.instance} and {@code AppApplication.getInstance()}.
 */
public class AppApplication extends Application {
    public static AppApplication instance;
    public static Context appContext;
    /** Logging on: the app is built debuggable. */
    public static boolean debug;
    /** Set when an ad was shown or clicked: the next return to the foreground shows no float window. */
    public static boolean isReady;

    public static AppApplication getInstance() {
        return instance;
    }

    public static void markClicked(boolean clicked) {
        isReady = clicked;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // the loading / empty / error pages of every StateLayout and PageRefreshLayout
        StateConfig.setLoadingLayout(R.layout.layout_loading);
        StateConfig.setEmptyLayout(R.layout.layout_empty);
        StateConfig.setErrorLayout(R.layout.layout_error);
    }
}
