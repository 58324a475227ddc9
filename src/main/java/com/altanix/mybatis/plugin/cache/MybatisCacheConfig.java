/*
 * Type-level marker; the cache manager's package scan reads a mapper's method annotations only
 * when it is present.
 */
package com.altanix.mybatis.plugin.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MybatisCacheConfig {
}
