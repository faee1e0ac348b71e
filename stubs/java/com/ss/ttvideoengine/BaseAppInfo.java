// Stand-in for the video engine's app-info holder (com.ss.ttvideoengine): app version and open-API host, unset by default.
package com.ss.ttvideoengine;

public class BaseAppInfo {
    public static String mAppVersion;
    public static String mOpenApiHostName;
}
