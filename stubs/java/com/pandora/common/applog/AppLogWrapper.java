// Stand-in for the video SDK's analytics holder (com.pandora.common.applog): one analytics instance per process.
package com.pandora.common.applog;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IAppLogInstance;

public final class AppLogWrapper {
    private static final IAppLogInstance instance = AppLog.newInstance();

    public static IAppLogInstance getAppLogInstance() {
        return instance;
    }
}
