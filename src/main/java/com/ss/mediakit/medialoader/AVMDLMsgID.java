/*
 * Assigns a fixed integer code to each kind of message, as package-private compile-time constants
 * with no methods or state. Code that uses these constants gets the values copied in when it is
 * compiled, so changing a value means recompiling that code. The numbers are not one running
 * sequence. They sit in bands at 0–24, 50, 70, 700, 900, 1000 and 2000, and every value here is
 * distinct, so a new ID needs an unused number.
 */
package com.ss.mediakit.medialoader;

class AVMDLMsgID {
    public static final int MsgIsTaskLog = 0;
    public static final int MsgIsOwnVdpLog = 1;
    public static final int MsgIsSpeedInfo = 2;
    public static final int MsgIsFileCacheProgress = 3;
    public static final int MsgIsPreloadEnd = 4;
    public static final int MsgIsIOSpeedInfo = 5;
    public static final int MsgIsCDNLog = 6;
    public static final int MsgIsPreloadCancel = 7;
    public static final int MsgIsPreloadFail = 8;
    public static final int MsgIsOnLiveLoaderError = 9;
    public static final int MsgIsOwnLiveLoaderLog = 10;
    public static final int MsgIsOwnLiveLoaderLogSample = 11;
    public static final int MsgIsLoaderTypeSwitch = 12;
    public static final int MsgIsPcdnTaskLog = 13;
    public static final int MsgIsAlogInfo = 14;
    public static final int MsgIsDNSLog = 15;
    public static final int MsgIsDownloaderLogTTNet = 16;
    /**
     * Numbering resumes at 19, so 17 and 18 are not assigned in this class.
     */
    public static final int MsgIsDownloaderLog = 19;
    public static final int MsgIsTaskFail = 20;
    public static final int MsgIsDownloadEnd = 21;
    public static final int MsgIsDownloadSuspend = 22;
    public static final int MsgIsCopyOperation = 23;
    public static final int MsgIsTaskOpen = 24;
    public static final int MsgIsPlayTaskState = 50;
    public static final int MsgIsPlayTaskEnd = 51;
    public static final int MsgIsPlayTaskCacheEnd = 52;

    /**
     * HeartBeat Info
     **/
    public static final int MsgIsHeartBeatLog = 70;
    /**
     * The loader event codes follow the heartbeat code at 70 directly, running from 71 through 74.
     */
    public static final int MsgIsLoaderEventStart = 71;
    public static final int MsgIsLoaderEventCancel = 72;
    public static final int MsgIsLoaderEventCompleted = 73;
    public static final int MsgIsLoaderEventUnKnown = 74;

    public static final int MsgIsSpeedTestSampledByTime = 700;
    /**
     * Declared before 701 and 702 but holds the highest value in the 700 band, because declaration
     * order has no effect on the codes.
     */
    public static final int MsgIsGlobalSpeedSample = 703;
    public static final int MsgIsHiJackError = 701;
    public static final int MsgIsSpeedTestSampledByTimeV2 = 702;
    /**
     * 902 is declared ahead of 901, and each constant is matched by its value, not by its
     * position.
     */
    public static final int MsgIsFileDeleteSizeByUsedTime = 902;
    public static final int MsgIsNeedNetworkSwitch = 901;
    public static final int MsgIsNewProxyLog = 1000;
    public static final int MsgIsNewProtocolLog = 1001;
    public static final int MsgIsNewPreloadLog = 1002;
    public static final int MsgIsNewTaskLog = 1003;
    public static final int MsgIsNewSampleLog = 1004;
    public static final int MsgIsStorageLog = 1005;
    /**
     * Sits alone in the 2000 band, apart from the log codes at 1000 through 1005.
     */
    public static final int MsgIsReportHttpRespHeaders = 2000;
}
