/*
 * Keeps one shared receiver that passes network connectivity changes on to a set of listeners.
 * Adding the first listener records the current network type and registers the receiver on the
 * application context. Removing the last listener unregisters it. On each connectivity broadcast
 * it waits 1000 ms, reads the network type again, and notifies listeners only if the type differs
 * from the last one seen. Listener changes and notifications are all posted through TaskManager's
 * main-thread executor.
 */
package org.tellevo.ads.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.NetworkUtils;

public class NetworkChangedReceiver extends BroadcastReceiver {
    /**
     * This is a raw HashSet, so duplicates collapse: a listener registered twice is notified once,
     * and a single unregister removes it.
     */
    private final Set listeners = new HashSet();
    /**
     * Holds the last network type seen, or null before any listener is registered. It is set on
     * the first registration and on each detected change, and compared on every broadcast.
     */
    private NetworkUtils.NetworkType networkType;

    /**
     * The nested holder class builds INSTANCE only when getInstance first touches it.
     */
    private abstract static class InstanceHolder {
        private static final NetworkChangedReceiver INSTANCE = new NetworkChangedReceiver();
    }

    public interface OnNetworkStatusChangedListener {
        void onConnected(NetworkUtils.NetworkType networkType2);

        void onDisconnected();
    }

    public static NetworkChangedReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * This reads the set directly, but registerListener adds listeners in a posted task, so a
     * listener whose registration is still queued reads as false.
     */
    public boolean isRegistered(OnNetworkStatusChangedListener listener) {
        boolean result = false;
        if (listener == null) {
            return false;
        }
        if (this.listeners.contains(listener)) {
            result = true;
        }
        return result;
    }

    public void onReceive(final Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // The type is read only after the delay. If several broadcasts arrive within a second,
            // each schedules a check, and only the first check that sees a new type notifies
            // listeners.
            TaskManager.getInstance().runMainThreadDelayed(new Runnable() {
                public void run() {
                    NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
                    // Example: going from WIFI to NETWORK_NO fires onDisconnected. A later
                    // NETWORK_NO broadcast matches the stored type and fires nothing.
                    if (NetworkChangedReceiver.this.networkType != networkType) {
                        NetworkChangedReceiver.this.networkType = networkType;
                        if (networkType == NetworkUtils.NetworkType.NETWORK_NO) {
                            for (OnNetworkStatusChangedListener listener : (Set<OnNetworkStatusChangedListener>) NetworkChangedReceiver.this.listeners) {
                                listener.onDisconnected();
                            }
                            // Returning here keeps a disconnect from also falling through to the
                            // onConnected loop.
                            return;
                        }
                        for (OnNetworkStatusChangedListener listener2 : (Set<OnNetworkStatusChangedListener>) NetworkChangedReceiver.this.listeners) {
                            listener2.onConnected(networkType);
                        }
                    }
                }
            }, 1000);
        }
    }

    
    /**
     * Null listeners or contexts are ignored without error.
     */
    public void registerListener(final Context context, final OnNetworkStatusChangedListener listener) {
        if (listener != null && context != null) {
            TaskManager.getInstance().runMainThread(() -> {
                addListener(listener, context);
            });
        }
    }

    private void addListener(OnNetworkStatusChangedListener listener, Context context) {
        int preSize = this.listeners.size();
        this.listeners.add(listener);
        // Both size checks must hold, so only the add that takes the set from empty to one member
        // registers the receiver. Re-adding a known listener leaves the size unchanged and does
        // not register it again.
        if (preSize == 0 && this.listeners.size() == 1) {
            this.networkType = NetworkUtils.getNetworkType(context);
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.getApplicationContext().registerReceiver(getInstance(), filter);
        }
    }

    public void unregisterListener(final Context context, final OnNetworkStatusChangedListener listener) {
        if (listener != null && context != null) {
            TaskManager.getInstance().runMainThread(new Runnable() {
                public void run() {
                    int preSize = NetworkChangedReceiver.this.listeners.size();
                    NetworkChangedReceiver.this.listeners.remove(listener);
                    // Only a removal that actually empties the set unregisters the receiver.
                    // Removing an unknown listener from a one-member set leaves the size at 1.
                    // Removing from an empty set gives preSize 0, so unregisterReceiver is never
                    // called twice.
                    if (preSize == 1 && NetworkChangedReceiver.this.listeners.isEmpty()) {
                        context.getApplicationContext().unregisterReceiver(NetworkChangedReceiver.getInstance());
                    }
                }
            });
        }
    }
}
