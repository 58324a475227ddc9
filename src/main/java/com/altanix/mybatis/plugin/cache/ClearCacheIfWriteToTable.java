/*
 * Marks a mapper method as a reader whose cached results are cleared when any table it lists is
 * written.
 */
package com.altanix.mybatis.plugin.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ClearCacheIfWriteToTable {
    String[] value();
}
