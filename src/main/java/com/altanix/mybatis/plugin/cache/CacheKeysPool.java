package com.altanix.mybatis.plugin.cache;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Statement id to the cache keys under which its query results were stored.
 */
public class CacheKeysPool {

    private Map<String, Set<Object>> pool = new ConcurrentHashMap<>();

    /**
     * Adds the other pool's keys; keys already held for a statement stay.
     */
    public void putAll(CacheKeysPool keysPool) {
        for (Map.Entry<String, Set<Object>> entry : keysPool.pool.entrySet()) {
            pool.computeIfAbsent(entry.getKey(), id -> ConcurrentHashMap.newKeySet()).addAll(entry.getValue());
        }
    }

    public void put(String statementId, Object cacheKey) {
        pool.computeIfAbsent(statementId, id -> ConcurrentHashMap.newKeySet()).add(cacheKey);
    }

    /**
     * Never null: a statement with no keys gets an empty set.
     */
    public Set<Object> get(String statementId) {
        return pool.getOrDefault(statementId, Collections.emptySet());
    }

    public void remove(String statementId) {
        pool.remove(statementId);
    }

    public void clear() {
        pool.clear();
    }
}
