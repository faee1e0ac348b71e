/*
 * Contract for a service that collects AdsEvent records through addEvent and sends them with
 * sendEvent. initialize wires in its cache, device, request and config services, any of which may
 * be null, and pause, resume and destroy follow the owner's lifecycle.
 */
package org.tellevo.ads.common.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.module.spi.IService;

public interface IEventService extends IService {

    void initialize(@Nullable ICacheService cacheService,
                    @Nullable IDeviceInfoService deviceInfoService,
                    @Nullable IRequestService requestService,
                    @Nullable IConfigService configService);

    void addEvent(@NonNull AdsEvent event);

    void sendEvent();

    void pause();

    void resume();

    void destroy();
}
