/*
 * Checks, without any server, the configuration read for the named caches, the pool settings
 * derived from it, and the lifecycle of the JVM cache. The tests share the static state of
 * IpuCacheConfig and CacheFactory, so a resetCache call or a cache added through addCaches stays
 * in effect for later tests; ServerCacheTest also uses addCaches.
 */
package com.ai.ipu.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.cache.config.IpuCacheConfig;
import com.ai.ipu.cache.jvm.JCache;
import com.ai.ipu.cache.util.IpuCacheConstant.RedisConstant;
import com.ai.ipu.cache.util.IpuCacheUtil;
import com.ai.ipu.common.xml.Dom4jHelper;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.JedisPoolConfig;

public class CacheFactoryTest {

    /**
     * Parses an XML string through Dom4jHelper into nested attribute and child maps and hands them
     * to IpuCacheConfig.parseIpuConfig with "test" as the second argument, so a test can add
     * caches at run time.
     */
    static void addCaches(String xml) throws Exception {
        IpuCacheConfig.parseIpuConfig(
                new Dom4jHelper(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getAll(), "test");
    }

    @Test
    public void configIsReadFromIpuCacheXml() throws Exception {
        assertEquals("jvm", IpuCacheConfig.getCacheType("ipu_jvm"));
        assertEquals("1.0", IpuCacheConfig.getVersion("ipu_jvm"));
        assertEquals("0.0", IpuCacheConfig.getVersion("ipu_redis"));
        List<Map<String, String>> servers = IpuCacheConfig.getCacheServers("ipu_cluster");
        assertEquals(3, servers.size());
        assertEquals("127.0.0.1", servers.get(0).get("ip"));
        assertEquals("7000", servers.get(0).get("port"));
        assertEquals("JedisSentinel", IpuCacheConfig.getCacheAttr("ipu_sentinel", "clientType"));
        // Because Jedis is also the fallback, this assertion holds whether or not ipu_mem sets
        // clientType itself.
        assertEquals("Jedis", IpuCacheConfig.getCacheDefaultAttr("ipu_mem", "clientType", "Jedis"));
        assertTrue(CacheFactory.isIpuCache("ipu_jvm"));
        assertFalse(CacheFactory.isIpuCache("unknown"));
    }

    @Test
    public void poolConfigTakesTheCacheAttributesOrTheDefaults() throws Exception {
        JedisPoolConfig config = IpuCacheUtil.createPoolConfig("ipu_redis");
        // The 20 comes from ipu_redis's own attribute; max idle is expected to equal the default,
        // and max wait is always the constant.
        assertEquals(20, config.getMaxTotal());
        assertEquals(RedisConstant.DEFAULT_MAX_IDLE, config.getMaxIdle());
        assertEquals(RedisConstant.DEFAULT_MAX_WAIT_MILLIS, config.getMaxWaitMillis());
    }

    @Test
    public void jvmCacheKeepsEntriesUntilReset() throws Exception {
        ICache cache = CacheFactory.getCache("ipu_jvm");
        cache.put("a", 1);
        cache.put("b", "two");
        // The Integer 1 compares equal because JCache returns the stored object unchanged, unlike
        // the Redis caches, which return strings.
        assertEquals(1, cache.get("a"));
        assertEquals("two", cache.get("b"));
        cache.remove("a");
        assertNull(cache.get("a"));
        // A second lookup of the same name returns the same instance, so every caller shares its
        // entries until resetCache.
        assertSame(cache, CacheFactory.getCache("ipu_jvm"));

        CacheFactory.resetCache();
        ICache fresh = CacheFactory.getCache("ipu_jvm");
        // After resetCache the factory hands out a new instance, and b is gone because it lived in
        // the old instance's map.
        assertNotSame(cache, fresh);
        assertNull(fresh.get("b"));
    }

    @Test
    public void parsedCacheIsServed() throws Exception {
        addCaches("<caches><cache name='added_jvm' type='jvm'>"
                + "<config name='Version' value='2.1'/></cache></caches>");
        assertEquals("2.1", IpuCacheConfig.getVersion("added_jvm"));
        ICache cache = CacheFactory.getCache("added_jvm");
        // A cache of type jvm that is added at run time is served as a JCache, and a later lookup
        // reaches the same entries.
        assertTrue(cache instanceof JCache);
        cache.put("k", "v");
        assertEquals("v", CacheFactory.getCache("added_jvm").get("k"));
    }
}
