/*
 * Records, after each intercepted executor call has run, which cached queries ran with which cache
 * keys and which write statements ran. On commit it hands both sets to the caching manager and
 * empties them. setProperties has to run before intercept, because intercept uses the manager that
 * setProperties fetches.
 */
package com.altanix.mybatis.plugin.cache;

import com.altanix.mybatis.plugin.cache.impl.EnhancedCachingManagerImpl;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * The plug-in's entry point, registered in the MyBatis config. Queries and writes are kept until
 * a commit on any session, which then drops the cached results of the reads linked to the writes.
 */
@Intercepts({
        @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
        @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),
        @Signature(type = Executor.class, method = "commit", args = {boolean.class})})
public class EnhancedCachingInterceptor implements Interceptor {

    // Shared singleton, fetched in setProperties and initialized there only if no earlier caller
    // already did so.
    private EnhancedCachingManager cachingManager;
    // Filled from every session between commits; the concurrent sets let several threads add at
    // once.
    private CacheKeysPool queryCacheKeysPool = new CacheKeysPool();
    private Set<String> updateStatementIds = ConcurrentHashMap.newKeySet();

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // The real call runs first, so the bookkeeping below happens only after it returns; if
        // proceed throws, nothing is recorded.
        Object result = invocation.proceed();
        if (cachingManager.isCacheEnabled()) {
            Object[] args = invocation.getArgs();
            String methodName = invocation.getMethod().getName();
            if ("query".equals(methodName)) {
                MappedStatement ms = (MappedStatement) args[0];
                // Statements whose namespace has no cache are not tracked.
                if (ms.getCache() != null) {
                    cachingManager.appendStatementCacheMap(ms.getId(), ms.getCache());
                    Executor executor = (Executor) invocation.getTarget();
                    // Builds the key from the same statement, parameter, row bounds and bound SQL
                    // the executor uses, so it matches the key the result is cached under.
                    queryCacheKeysPool.put(ms.getId(), executor.createCacheKey(ms, args[1], (RowBounds) args[2], ms.getBoundSql(args[1])));
                }
            } else if ("update".equals(methodName)) {
                // Only the write's statement id is kept, not its parameters.
                updateStatementIds.add(((MappedStatement) args[0]).getId());
            } else {
                // Reached only for commit, the third intercepted method. Keys are handed over
                // before related caches are cleared, and both collections are then emptied so the
                // next commit only sees later work.
                cachingManager.refreshCacheKey(queryCacheKeysPool);
                cachingManager.clearRelatedCaches(updateStatementIds);
                queryCacheKeysPool.clear();
                updateStatementIds.clear();
            }
        }
        return result;
    }

    @Override
    public void setProperties(Properties properties) {
        cachingManager = EnhancedCachingManagerImpl.getInstance();
        if (!cachingManager.isInitialized()) {
            cachingManager.initialize(properties);
        }
    }
}
