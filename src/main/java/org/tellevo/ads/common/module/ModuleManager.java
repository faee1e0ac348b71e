/*
 * Looks up service implementations by interface, optionally picking one variant. Each lookup asks
 * ServiceRegistry for the list of implementations of the interface, then returns the first entry
 * whose @ServiceVariant value matches the requested variant, or null with a log line. The string
 * overload first resolves the interface by class name and then takes the same path. The class also
 * holds one application Context, which is set once through setAppContext.
 */
package org.tellevo.ads.common.module;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;

import org.tellevo.ads.common.internal.ServiceRegistry;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.spi.IService;
import org.tellevo.ads.common.module.spi.ServiceVariant;

/**
 * 模块管理器，可通过 ModuleManager 按接口类获取实现了 IService 接口的模块实例。
 */
public class ModuleManager {
    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach it.
     */
    private static final ModuleManager instance = new ModuleManager();
    private Context appContext;

    private ModuleManager() {}

    public static ModuleManager getInstance() {
        return instance;
    }

    private List listServices(Class service, boolean reload) {
        return ServiceRegistry.getInstance().getServices(service, reload);
    }

    private String getVariant(IService service) {
        // 读取实现类上的 @ServiceVariant，未声明时为 "default"
        ServiceVariant variant = service.getClass().getAnnotation(ServiceVariant.class);
        return variant == null ? "default" : variant.variant();
    }

    /**
     * Entries are checked in list order, so when two implementations share a variant the earlier
     * one wins. An empty list yields null.
     */
    private IService findService(Class service, boolean reload, String variant) {
        List nodes = listServices(service, reload);
        for (IService s : (List<IService>) nodes) {
            String v = getVariant(s);
            if (variant.equals(v)) {
                return s;
            }
        }

        AdsLog.iTag("ModuleManager", "Service " + service.getName() + " 的 variant " + variant + " 没找到！");
        return null;
    }

    @Nullable
    public Context getAppContext() {
        return appContext;
    }

    @Nullable
    public <T extends IService> T getService(Class<T> service) {
        return getService(service, false, "default");
    }

    public void setAppContext(@Nullable Context context) {
        // Only the first non-null context is kept, and it is reduced to the application context so
        // that a passed Activity is not retained. Later calls change nothing.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    @Nullable
    public <T extends IService> T getService(Class<T> service, boolean reload) {
        return getService(service, reload, "default");
    }

    @Nullable
    public <T extends IService> T getService(Class<T> service, boolean reload, String variant) {
        // A null or empty variant falls back to "default", which is also the variant an
        // unannotated implementation reports.
        if (TextUtils.isEmpty(variant)) {
            variant = "default";
        }

        IService s = findService(service, reload, variant);
        if (s == null) {
            AdsLog.iTag("ModuleManager", "获取 service: " + service.getName() + " -> null");
            return null;
        }
        AdsLog.iTag("ModuleManager", "获取 service: " + service.getName() + " -> " + s.getClass().getName() + "@" + s.hashCode());

        return (T) s;
    }

    /**
     * 按类名获取 API 接口的实例。
     *
     * @param apiName 定义 API 接口的类名
     * @return 接口的具体实例
     */
    @Nullable
    public IService getService(String apiName, boolean reload, String variant) {
        if (TextUtils.isEmpty(variant)) {
            variant = "default";
        }

        // Any failure, such as an unknown or null class name, is logged and turned into a null
        // return.
        try {
            Class c = Class.forName(apiName);

            Object ret = getService(c, reload, variant);
            return (IService) ret;
        } catch (Throwable t) {
            AdsLog.iTag("ModuleManager", "API 定义类：" + apiName + " 找不到，error: " + t.getMessage());
            AdsLog.eTag("ModuleManager", t);
        }
        return null;
    }
}
