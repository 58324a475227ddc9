/*
 * Singleton that maps writing statements to the reading statements whose cached results they
 * invalidate, and evicts those results on request. initialize must run first: it scans the
 * configured package, groups statement ids by table into writers and readers, then joins them into
 * observers. Caches arrive per statement through appendStatementCacheMap and cached keys through
 * refreshCacheKey. clearRelatedCaches takes writer ids, finds their readers in observers and
 * removes each reader's recorded keys from its cache.
 */
package com.altanix.mybatis.plugin.cache.impl;

import com.altanix.mybatis.plugin.cache.CacheKeysPool;
import com.altanix.mybatis.plugin.cache.ClearCacheIfWriteToTable;
import com.altanix.mybatis.plugin.cache.EnhancedCachingManager;
import com.altanix.mybatis.plugin.cache.MybatisCacheConfig;
import com.altanix.mybatis.plugin.cache.PackageScaner;
import com.altanix.mybatis.plugin.cache.WriteToTable;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.cache.Cache;

public class EnhancedCachingManagerImpl implements EnhancedCachingManager {

    /**
     * Maps a writer statement id to the reader statement ids to clear after it runs; it is filled
     * only by initialize's join step.
     */
    private Map<String, Set<String>> observers = new ConcurrentHashMap<>();
    /**
     * Table name to writing statement ids; readersByTable maps table name to reading statement ids.
     */
    private Map<String, Set<String>> writersByTable = new ConcurrentHashMap<>();
    private Map<String, Set<String>> readersByTable = new ConcurrentHashMap<>();

    /**
     * Holds cached keys per reading statement id; refreshCacheKey merges keys in, and
     * clearRelatedCaches drops a statement's keys once it has evicted them.
     */
    private CacheKeysPool sharedCacheKeysPool = new CacheKeysPool();
    /**
     * Maps a statement id to the MyBatis cache holding its results; clearRelatedCaches evicts keys
     * from the cache it finds here.
     */
    private Map<String, Cache> statementCaches = new ConcurrentHashMap<>();
    private boolean initialized = false;
    private boolean cacheEnabled = false;
    private static EnhancedCachingManagerImpl enhancedCacheManager;

    private EnhancedCachingManagerImpl() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static EnhancedCachingManagerImpl getInstance() {
        return (enhancedCacheManager == null) ? (enhancedCacheManager = new EnhancedCachingManagerImpl()) : enhancedCacheManager;
    }


    public void refreshCacheKey(CacheKeysPool keysPool) {

        // Merges the given pool's entries into the shared pool, so clearRelatedCaches can later
        // evict those keys.
        sharedCacheKeysPool.putAll(keysPool);

    }


    /**
     * Entries of updateStatementIds are writing statement ids; ids without linked reads are skipped.
     */
    public void clearRelatedCaches(Set<String> updateStatementIds) {
        for (String observable : updateStatementIds) {
            Set<String> relatedStatements = observers.get(observable);
            if (relatedStatements == null) {
                continue;
            }
            for (String statementId : relatedStatements) {
                Cache cache = statementCaches.get(statementId);
                Set<Object> cacheKeys = sharedCacheKeysPool.get(statementId);
                // Evicts every key recorded for this reader from its cache, then drops the
                // reader's pool entry because those keys are gone.
                for (Object cacheKey : cacheKeys) {
                    cache.removeObject(cacheKey);
                }
                sharedCacheKeysPool.remove(statementId);
            }
        }

    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void initialize(Properties properties) {

        // A missing or empty scanPackage skips both scanning and the join, leaving observers
        // empty, but the flags below are still set.
        String scanPackage = properties.getProperty("scanPackage");

        if (!"".equals(scanPackage) && scanPackage != null) {

            Set<Class<?>> classes = PackageScaner.getClasses(scanPackage);

            for (Class<?> cls : classes) {
                MybatisCacheConfig mybatisCacheConfig = cls.getAnnotation(MybatisCacheConfig.class);
                if (mybatisCacheConfig != null) {
                    Method[] methods = cls.getMethods();
                    for (Method method : methods) {
                        WriteToTable writeToTable = method.getAnnotation(WriteToTable.class);
                        ClearCacheIfWriteToTable clearCacheIfWriteToTable = method.getAnnotation(ClearCacheIfWriteToTable.class);

                        // The id is the fully qualified interface name plus the method name, e.g.
                        // com.altanix.mybatis.StudentMapper.selectWithClass, which is the id the
                        // demo passes to selectList. Overloads with one name share an id.
                        String statementId = cls.getName() + "." + method.getName();
                        System.out.println("测试注入类型+方法名");
                        System.out.println(statementId);

                        // Because of the else, a method carrying both annotations is registered
                        // only as a writer.
                        if (writeToTable != null) {
                            for (String tableName : writeToTable.value()) {
                                // Adds the id to the table's existing set or starts a new set; the
                                // sets drop duplicate ids.
                                if (writersByTable.containsKey(tableName)) {

                                    Set<String> statementIds = writersByTable.get(tableName);
                                    statementIds.add(statementId);
                                    writersByTable.put(tableName, statementIds);

                                } else {

                                    Set<String> statementIds = new HashSet<>();
                                    statementIds.add(statementId);
                                    writersByTable.put(tableName, statementIds);
                                }
                            }
                        } else if (clearCacheIfWriteToTable != null) {
                            // Readers are grouped the same way, one entry per listed table;
                            // selectWithClass lands under both Student and Class.
                            for (String tableName : clearCacheIfWriteToTable.value()) {
                                if (readersByTable.containsKey(tableName)) {
                                    Set<String> statementIds = readersByTable.get(tableName);
                                    statementIds.add(statementId);
                                    readersByTable.put(tableName, statementIds);
                                } else {
                                    Set<String> statementIds = new HashSet<>();
                                    statementIds.add(statementId);
                                    readersByTable.put(tableName, statementIds);
                                }
                            }
                        }
                    }
                }
            }

            // Joins writers and readers on table name, e.g. ClassMapper.updateByPrimaryKey maps to
            // the Class readers ClassMapper.selectByPrimaryKey and StudentMapper.selectWithClass.
            // A writer of several tables gets the readers of each.
            for (Map.Entry<String, Set<String>> entry : readersByTable.entrySet()) {
                // A table that has readers but no writer adds nothing here, so those readers are
                // never cleared.
                if (writersByTable.containsKey(entry.getKey())) {

                    Set<String> statementIdSet = writersByTable.get(entry.getKey());

                    System.out.println("输出statementId：");
                    for (String statementId : statementIdSet) {
                        System.out.println("----------------------------------");
                        System.out.println(statementId);
                        // computeIfAbsent creates the writer's set on first use; the set drops
                        // duplicates, so a reader shared by two of the writer's tables appears
                        // only once.
                        observers.computeIfAbsent(statementId, id -> new HashSet<>()).addAll(entry.getValue());
                        System.out.println(entry.getValue());
                        System.out.println("----------------------------------");

                    }
                }
            }

        }

        //获取是否缓存开启
        String cacheEnabled = properties.getProperty("cacheEnabled", "true");
        // An absent cacheEnabled counts as true; any value other than exactly true leaves the flag
        // as it was, which is false unless set earlier.
        if ("true".equals(cacheEnabled)) {
            this.cacheEnabled = true;
        }
        this.initialized = true;
    }

    @Override
    public void appendStatementCacheMap(String statementId, Cache cache) {
        // The first cache registered for a statement id is kept, and later calls for that id
        // change nothing.
        if (statementCaches.containsKey(statementId)) {
            Cache registeredCache = statementCaches.get(statementId);
            if (registeredCache == null) {
                statementCaches.put(statementId, cache);
            }
        } else {
            statementCaches.put(statementId, cache);
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }


}
