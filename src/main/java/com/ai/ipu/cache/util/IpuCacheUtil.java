/*
 * Builds a Jedis pool configuration for one named cache. Pool size and the idle bounds come from
 * that cache's attributes and fall back to constants, while max wait, eviction interval, tests per
 * eviction run and minimum evictable idle time always come from constants.
 */
package com.ai.ipu.cache.util;

import com.ai.ipu.cache.config.IpuCacheConfig;
import com.ai.ipu.cache.util.IpuCacheConstant.Redis;
import com.ai.ipu.cache.util.IpuCacheConstant.RedisConstant;

import redis.clients.jedis.JedisPoolConfig;

public class IpuCacheUtil {
    private IpuCacheUtil() {
    }

    public static JedisPoolConfig createPoolConfig(String cacheName) throws Exception {
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(intAttr(cacheName, Redis.POOL_SIZE, RedisConstant.DEFAULT_POOL_SIZE));
        config.setMaxIdle(intAttr(cacheName, Redis.MAX_IDLE, RedisConstant.DEFAULT_MAX_IDLE));
        config.setMinIdle(intAttr(cacheName, Redis.MIN_IDLE, RedisConstant.DEFAULT_MIN_IDLE));
        config.setMaxWaitMillis(RedisConstant.DEFAULT_MAX_WAIT_MILLIS);
        config.setTimeBetweenEvictionRunsMillis(RedisConstant.DEFAULT_TIME_BETWEEN_EVICTION);
        config.setNumTestsPerEvictionRun(RedisConstant.DEFAULT_NUM_TESTS_PER_EVICTION);
        config.setMinEvictableIdleTimeMillis(RedisConstant.DEFAULT_MIN_EVICTABLE_IDLE);
        return config;
    }

    /**
     * Passes the default to the config lookup as a string and parses whatever comes back, so a
     * non-numeric attribute throws NumberFormatException; for example, ipu_redis gives a max total
     * of 20, and a cache without the attribute gets DEFAULT_POOL_SIZE.
     */
    private static int intAttr(String cacheName, String name, int defaultValue) throws Exception {
        return Integer.parseInt(IpuCacheConfig.getCacheDefaultAttr(cacheName, name,
                String.valueOf(defaultValue)));
    }
}
