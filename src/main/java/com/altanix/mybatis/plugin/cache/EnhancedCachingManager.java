/*
 * Contract for a cache manager that links writing statements to reading statements by table,
 * tracks each statement's cache and cached keys, and clears readers' entries after writes.
 */
package com.altanix.mybatis.plugin.cache;

import java.util.Properties;
import java.util.Set;

import org.apache.ibatis.cache.Cache;

public interface EnhancedCachingManager {


    boolean isInitialized();

    boolean isCacheEnabled();

    void initialize(Properties properties);


    void refreshCacheKey(CacheKeysPool keysPool);

    void clearRelatedCaches(Set<String> updateStatementIds);

    void appendStatementCacheMap(String statementId, Cache cache);

}
