/*
 * Caches service implementations per interface in one shared instance, keyed by the interface's
 * class name. getServices loads them through ServiceLoaderHelper on first use or on reload and
 * returns a copy as a list.
 */
package org.tellevo.ads.common.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.tellevo.ads.common.log.AdsLog;

public class ServiceRegistry {

    private final Map services = new ConcurrentHashMap();

    private ServiceRegistry() {
    }

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    private static final Object LOCK = new Object();

    private void loadServices(final Class interfaceClass) {

        final Set currentService = ServiceLoaderHelper.loadServices(interfaceClass);
        // A failed load stores nothing, so an earlier result survives a reload, and a later call
        // without reload tries again.
        if (currentService == null) {
            AdsLog.e("Service: " + interfaceClass.getName() + "装载失败！");
            return;
        }
        this.services.put(interfaceClass.getName(), currentService);
    }

    public List getServices(Class interfaceClass, boolean reload) {

        // A reload always loads under LOCK. Otherwise the key is checked again inside the lock, so
        // two threads racing on the first call load only once.
        if (reload) {
            synchronized (LOCK) {
                loadServices(interfaceClass);
            }
        } else if (!this.services.containsKey(interfaceClass.getName())) {
            synchronized (LOCK) {
                if (!this.services.containsKey(interfaceClass.getName())) {
                    loadServices(interfaceClass);
                }
            }
        }
        Set result = (Set) this.services.get(interfaceClass.getName());
        if (result != null) {
            // Returns a new list on each call, or an empty list when nothing was loaded, never
            // null.
            return new ArrayList(result);
        }
        return new ArrayList();
    }
}
