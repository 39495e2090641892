/*
 * Runs the same put, read and remove cycle against live Redis, Sentinel, Redis Cluster and
 * memcached caches, and checks how CacheFactory.close, resetCache and the Redis pools work
 * together. The sentinel cache and ipu_redis reach the same server, so keys carry a prefix for
 * each test, and some tests read what another cache wrote.
 */
package com.ai.ipu.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.ipu.cache.redis.RedisCacheFactory;

import java.util.concurrent.FutureTask;

import org.junit.Test;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;

/** Needs the servers that scripts/servers starts. */
public class ServerCacheTest {

    private static void putGetRemove(ICache cache, String prefix) throws Exception {
        cache.put(prefix + "a", 1);
        cache.put(prefix + "b", "two");
        // String.valueOf lets one check fit both kinds: the Redis caches return the string 1,
        // while memcached gives back the stored Integer.
        assertEquals("1", String.valueOf(cache.get(prefix + "a")));
        assertEquals("two", cache.get(prefix + "b"));
        cache.remove(prefix + "a");
        assertNull(cache.get(prefix + "a"));
    }

    @Test
    public void redisCacheWorksAgainAfterClose() throws Exception {
        ICache cache = CacheFactory.getCache("ipu_redis");
        putGetRemove(cache, "redis.");
        CacheFactory.close("ipu_redis", cache);
        JedisPool pool = RedisCacheFactory.getJedisPool("ipu_redis");
        // After close the pool has no connection borrowed; the next getCache borrows one again, so
        // the active count goes from 0 to 1.
        assertEquals(0, pool.getNumActive());
        assertEquals("two", CacheFactory.getCache("ipu_redis").get("redis.b"));
        assertEquals(1, pool.getNumActive());
    }

    @Test
    public void otherThreadsUseTheCachesOwnPool() throws Exception {
        FutureTask<JedisPool> other = new FutureTask<JedisPool>(
                () -> RedisCacheFactory.getJedisPool("ipu_redis"));
        new Thread(other).start();
        // The pool built for ipu_redis is the same object whichever thread asks for it.
        assertSame(RedisCacheFactory.getJedisPool("ipu_redis"), other.get());
    }

    @Test
    public void sentinelCacheWritesToItsMaster() throws Exception {
        ICache cache = CacheFactory.getCache("ipu_sentinel");
        putGetRemove(cache, "sentinel.");
        // Reading the key back through ipu_redis shows that the sentinel's master is the server
        // ipu_redis points at.
        assertEquals("two", CacheFactory.getCache("ipu_redis").get("sentinel.b"));
        CacheFactory.close("ipu_sentinel", cache);
    }

    @Test
    public void clusterCacheSpreadsKeysOverTheNodes() throws Exception {
        ICache cache = CacheFactory.getCache("ipu_cluster");
        // slots 244, 12439 and 8374: one on each of the three nodes
        String[] keys = {"key:a", "key:b", "key:c"};
        for (String key : keys) {
            // The keys land on three different nodes, so the reads below pass only if the cluster
            // client follows each key to its own node.
            cache.put(key, key + "!");
        }
        for (String key : keys) {
            assertEquals(key + "!", cache.get(key));
        }
        putGetRemove(cache, "cluster.");
    }

    @Test
    public void wadeMemCacheWorksOnMemcached() throws Exception {
        putGetRemove(CacheFactory.getCache("ipu_mem"), "mem.");
    }

    @Test
    public void resetClosesThePools() throws Exception {
        CacheFactory.getCache("ipu_redis").put("reset", "x");
        CacheFactory.getCache("ipu_sentinel").put("reset", "y");
        JedisPool pool = RedisCacheFactory.getJedisPool("ipu_redis");
        JedisSentinelPool sentinelPool = RedisCacheFactory.getJedisSentinelPool("ipu_sentinel");

        CacheFactory.resetCache();
        // resetCache has closed both the plain pool and the sentinel pool; the new ipu_redis cache
        // then reads y, because the sentinel write to the same key on the same server came after
        // x.
        assertTrue(pool.isClosed());
        assertTrue(sentinelPool.isClosed());
        assertEquals("y", CacheFactory.getCache("ipu_redis").get("reset"));
        CacheFactory.closeAll();
    }

    @Test
    public void redisCacheWithoutServersIsRefused() throws Exception {
        // For each client type, a redis cache that sets only clientType and no servers must make
        // getCache throw IllegalArgumentException; fail reports the type that got through.
        for (String clientType : new String[] {"Jedis", "JedisSentinel", "JedisCluster"}) {
            CacheFactoryTest.addCaches("<caches><cache name='bare_" + clientType + "' type='redis'>"
                    + "<config name='clientType' value='" + clientType + "'/></cache></caches>");
            try {
                CacheFactory.getCache("bare_" + clientType);
                fail(clientType);
            } catch (IllegalArgumentException expected) {
                // no server configured
            }
        }
    }
}
