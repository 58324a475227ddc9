package com.altanix.mybatis.plugin.cache;

import java.util.Set;

import org.apache.ibatis.io.ResolverUtil;

public class PackageScaner {

    /**
     * Classes of the package and its subpackages found on the class path.
     */
    public static Set<Class<?>> getClasses(String packageName) {
        return new ResolverUtil<Object>().find(new ResolverUtil.IsA(Object.class), packageName).getClasses();
    }
}
