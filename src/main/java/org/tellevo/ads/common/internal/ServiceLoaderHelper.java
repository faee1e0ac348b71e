/*
 * Finds implementations of a service interface with java.util.ServiceLoader, keeps them in
 * discovery order and logs what was found under the ModuleManager tag.
 */
package org.tellevo.ads.common.internal;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.ServiceLoader;
import java.util.Set;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.spi.IService;

abstract class ServiceLoaderHelper {
    public static final Set loadServices(final Class interfaceClass) {
        AdsLog.iTag("ModuleManager", "正在通过 resource 装载 service: " + interfaceClass.getName());

        ServiceLoader loader = ServiceLoader.load(interfaceClass);
        Iterator it = loader.iterator();

        // LinkedHashSet keeps the order ServiceLoader returned and drops entries that compare
        // equal.
        Set implementationSet = new LinkedHashSet();
        while (it.hasNext()) {
            implementationSet.add(it.next());
        }

        if (implementationSet.isEmpty()) {
            AdsLog.e("通过 resources 没有发现服务: " + interfaceClass.getName() + " ！");
        } else {
            AdsLog.iTag("ModuleManager", "通过 resources 装载服务: " + interfaceClass.getName() + " 成功！");
            AdsLog.iTag("ModuleManager", "发现 service 的实现列表：");
            for (Object object : implementationSet) {
                // Each implementation is cast to IService for logging, so a found class that does
                // not implement it throws ClassCastException here.
                IService service = (IService) object;
                AdsLog.iTag("ModuleManager", "\t\t" + service.getClass().getCanonicalName());
            }
        }
        // Returns null rather than an empty set when nothing was found, and ServiceRegistry checks
        // for that null before storing anything.
        if (implementationSet.isEmpty()) {
            return null;
        }
        return implementationSet;
    }
}
