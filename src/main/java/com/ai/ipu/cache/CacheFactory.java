/*
 * Hands out cache clients by name or by type, and closes and resets them. The cache type comes
 * from the ipu-cache configuration, with redis used when none is set. For redis, the configured
 * clientType chooses between a cluster client and a single Jedis connection from
 * RedisCacheFactory. JVM caches are kept in a static map so one instance is shared per name, while
 * redis and wadeMem clients get a new wrapper on each call. resetCache clears the JVM caches and
 * also resets every redis pool and cluster.
 */
package com.ai.ipu.cache;

import com.ai.ipu.cache.config.IpuCacheConfig;
import com.ai.ipu.cache.jvm.JCache;
import com.ai.ipu.cache.mem.impl.WadeMemCache;
import com.ai.ipu.cache.redis.RedisCacheFactory;
import com.ai.ipu.cache.redis.impl.JedisCache;
import com.ai.ipu.cache.redis.impl.JedisClusterCache;
import com.ailk.cache.memcache.MemCacheFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    /**
     * JVM caches by plain cache name, shared across threads; only resetCache removes entries.
     */
    private static Map<String, ICache> caches = new ConcurrentHashMap<String, ICache>();

    private CacheFactory() {
    }

    public enum CacheType {
        mem, redis, jvm, wadeMem
    }

    public static final String DEFAULT_CACHE_TYPE = "redis";

    public static ICache getCache(CacheType type, String cacheName) throws Exception {
        return createCache(type, cacheName);
    }

    public static ICache getCache(String cacheName) throws Exception {

        // A name with no config entry yields null here, so it falls back to redis.
        String cacheType = IpuCacheConfig.getCacheType(cacheName);
        cacheType = (cacheType == null) ? DEFAULT_CACHE_TYPE : cacheType;

        // valueOf is case-sensitive, so a configured type that does not exactly match a constant,
        // for example "Redis", throws IllegalArgumentException.
        return getCache(CacheType.valueOf(cacheType), cacheName);
    }

    private static ICache createCache(CacheType type, String cacheName) throws Exception {
        switch (type) {
            case redis:
                // The comparison is case-insensitive; anything other than JedisCluster, including
                // JedisSentinel, takes the single-connection path, which picks pool or sentinel
                // itself.
                String jedisType = IpuCacheConfig.getCacheDefaultAttr(cacheName, "clientType", "Jedis");
                if ("JedisCluster".equalsIgnoreCase(jedisType)) {
                    return new JedisClusterCache(RedisCacheFactory.getJedisCluster(cacheName));
                } else {
                    return new JedisCache(RedisCacheFactory.getJedis(cacheName));
                }
            case jvm:
                // putIfAbsent keeps the first instance if two threads race past the containsKey
                // check, and get then returns that one to both.
                if (!caches.containsKey(cacheName)) {
                    caches.putIfAbsent(cacheName, new JCache());
                }

                return caches.get(cacheName);
            case wadeMem:
                return new WadeMemCache(MemCacheFactory.getCache(cacheName));

            // Reached for the mem type, so callers receive null for it.
            default:
                return null;
        }

    }

    public static boolean isIpuCache(String cacheName) throws Exception {
        Map<String, Object> cacheEntity = IpuCacheConfig.getCacheEntity(cacheName);
        return cacheEntity != null && !cacheEntity.isEmpty();
    }

    public static void close(String cacheName, ICache cache) throws Exception {
        if (cache == null) {
            return;
        }

        // Only JedisCache wrappers are closed; cluster, JVM and wadeMem caches are left open.
        if (cache instanceof JedisCache) {
            ((JedisCache) cache).close();
        }
    }

    public static void closeAll() {
        RedisCacheFactory.closeAll();
    }

    public static void resetCache() {
        caches.clear();
        RedisCacheFactory.resetRedis();
    }

}
