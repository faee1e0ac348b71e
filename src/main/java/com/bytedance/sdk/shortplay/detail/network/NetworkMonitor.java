/*
 * Tracks the most recent connected network type and mobile generation in two static ints, which
 * start at -1. A broadcast receiver updates them after registerReceiver has attached it to
 * connectivity-change broadcasts, and the static getters return the latest values. Nothing is
 * updated before registration or when a broadcast reports a state other than connected.
 */
package com.bytedance.sdk.shortplay.detail.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.shortplay.detail.Logger;

public final class NetworkMonitor {

    static final class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }

        /* synthetic */ ConnectivityReceiver(byte b) {
            this();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo;
            // A null intent, a missing networkInfo extra or any state other than CONNECTED returns
            // early, so a disconnect leaves the last recorded values unchanged.
            if (intent != null && (networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo")) != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                networkType = networkInfo.getType();
                // A generation is computed only for network type 0; any other type updates
                // networkType and leaves networkGeneration as it was.
                if (networkType == 0) {
                    // Reset first so that a subtype matched by no case and no name ends up
                    // reported as -1.
                    networkGeneration = -1;
                    // Each case group sets a generation of 2, 3, 4 or 5 and returns straight away.
                    switch (networkInfo.getSubtype()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                        case 16:
                            networkGeneration = 2;
                            return;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            networkGeneration = 3;
                            return;
                        case 13:
                        case 18:
                            networkGeneration = 4;
                            return;
                        case 20:
                            networkGeneration = 5;
                            return;
                        default:
                            // unknown subtype: fall back to the subtype name for 3G variants
                            String subtypeName = networkInfo.getSubtypeName();
                            // Names are compared ignoring case, so "wcdma" also maps to 3; an
                            // empty name or no match keeps the -1 set above.
                            if (!TextUtils.isEmpty(subtypeName) && (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000"))) {
                                networkGeneration = 3;
                                return;
                            }
                            return;
                    }
                }
            }
        }
    }

    /**
     * Shared static state that is only written by the receiver; both values stay at -1 until a
     * connected broadcast arrives.
     */
    private static int networkGeneration = -1;
    private static int networkType = -1;

    public static int getNetworkGeneration() {
        return networkGeneration;
    }

    public static int getNetworkType() {
        return networkType;
    }

    public static void registerReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // Each call creates a fresh receiver, so calling registerReceiver twice processes
            // every broadcast twice.
            ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver((byte) 0);
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 on, the flags overload is used, with flag value 4.
                context.registerReceiver(connectivityReceiver, intentFilter, 4);
            } else {
                context.registerReceiver(connectivityReceiver, intentFilter);
            }
        } catch (Exception e) {
            // A registration failure is logged and swallowed, so both getters keep returning -1.
            Logger.log("", e);
        }
    }
}
