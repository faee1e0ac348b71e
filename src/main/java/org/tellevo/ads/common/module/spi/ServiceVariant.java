/*
 * Variant name on a service implementation, read at runtime by ModuleManager. When the annotation
 * is absent or has no value, the variant is "default".
 */
package org.tellevo.ads.common.module.spi;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface ServiceVariant {
    String variant() default "default";
}
