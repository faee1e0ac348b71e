/*
 * Reads the active connection from ConnectivityManager and reports whether it is connected and
 * what kind it is. It also forwards network-change listeners to the NetworkChangedReceiver
 * singleton. isConnected and getNetworkType both go through getActiveNetworkInfo, so a missing
 * ConnectivityManager counts as no connection in both.
 */
package org.tellevo.ads.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.tellevo.ads.common.receiver.NetworkChangedReceiver;

public final class NetworkUtils {

    /** The network kind; value is the OpenRTB connection type. */
    public enum NetworkType {
        NETWORK_ETHERNET(1),
        NETWORK_WIFI(2),
        NETWORK_2G(4),
        NETWORK_3G(5),
        NETWORK_4G(6),
        NETWORK_5G(7),
        NETWORK_UNKNOWN(0),
        /**
         * Shares value 0 with NETWORK_UNKNOWN, so only the enum constant, not value, tells "no
         * connection" from "unrecognized transport".
         */
        NETWORK_NO(0);

        public final int value;

        NetworkType(int value) {
            this.value = value;
        }
    }

    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null or disconnected network gives NETWORK_NO before the transport type is looked at.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return NetworkType.NETWORK_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkType.NETWORK_5G;
                    // Any mobile subtype not listed above, including unknown ones, counts as 3G.
                    // For example, TYPE_MOBILE with NETWORK_TYPE_LTE gives NETWORK_4G (value 6),
                    // while NETWORK_TYPE_HSPA falls here and gives NETWORK_3G (value 5).
                    default:
                        return NetworkType.NETWORK_3G;
                }
            default:
                // Transports other than ethernet, wifi and mobile land here.
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    public static void registerNetworkStatusChangedListener(Context context, NetworkChangedReceiver.OnNetworkStatusChangedListener listener) {
        NetworkChangedReceiver.getInstance().registerListener(context, listener);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager there is no active network, which callers treat as not
        // connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
