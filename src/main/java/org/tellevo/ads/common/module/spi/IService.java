package org.tellevo.ads.common.module.spi;

/**
 * A service that ModuleManager finds through ServiceLoader (META-INF/services).
 */
public interface IService {
}
