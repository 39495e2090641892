/*
 * Creates and caches redis connection sources per cache: a JedisCluster, a single-node JedisPool,
 * or a JedisSentinelPool. Each source is stored under the versioned name from BaseFactory, so the
 * cache config must be parsed before any of these are called. getJedis reads clientType to pick
 * the plain pool or the sentinel pool, then keeps one connection per thread and cache, reusing it
 * while it stays connected. The close methods release the current thread's connections or hand a
 * failed one back to its pool, falling back to quitting and disconnecting it directly. resetRedis
 * closes the thread's connections and every pool and cluster, and empties the registries so the
 * next call builds fresh ones.
 */
package com.ai.ipu.cache.redis;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.cache.BaseFactory;
import com.ai.ipu.cache.config.IpuCacheConfig;
import com.ai.ipu.cache.util.IpuCacheConstant.RedisConstant;
import com.ai.ipu.cache.util.IpuCacheUtil;
import com.google.common.base.Objects;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.jsoup.helper.StringUtil;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.util.Pool;

public class RedisCacheFactory extends BaseFactory {

    private static final ILogger LOGGER = IpuLoggerFactory.createLogger(RedisCacheFactory.class);

    /**
     * Guava BiMaps keyed by versioned name; a BiMap also rejects one pool instance being stored
     * under two names.
     */
    private static BiMap<String, JedisPool> pool = HashBiMap.create();

    private static BiMap<String, JedisCluster> cluster = HashBiMap.create();

    private static BiMap<String, JedisSentinelPool> sentinelPool = HashBiMap.create();

    /**
     * Serializes getJedis so that pool creation and the thread-local lookup do not interleave
     * across threads.
     */
    private static ReentrantLock reLock = new ReentrantLock();

    /**
     * Per-thread map from versioned name to the connection that thread last borrowed; other
     * threads' connections are never seen here.
     */
    private static final ThreadLocal<Map<String, Jedis>> jedisLocal = new ThreadLocal<Map<String, Jedis>>() {
        @Override
        protected Map<String, Jedis> initialValue() {
            return new HashMap<String, Jedis>();
        }
    };

    private RedisCacheFactory() {
    }

    public static synchronized JedisCluster getJedisCluster(String cacheName) throws Exception {
        // Synchronized on the class, so only one cluster client is created per versioned name.
        if (cluster.get(getFixedName(cacheName)) == null) {
            cluster.put(getFixedName(cacheName), createJedisCluster(cacheName));
        }
        return cluster.get(getFixedName(cacheName));
    }

    public static JedisCluster createJedisCluster(String cacheName) throws Exception {
        List<Map<String, String>> clusterList = IpuCacheConfig.getCacheServers(cacheName);
        if (null == clusterList || clusterList.isEmpty()) {
            throw new IllegalArgumentException("请确认server是否配置正确");
        }
        Set<HostAndPort> nodes = new HashSet<HostAndPort>();
        for (int i = 0; i < clusterList.size(); i++) {
            Map<String, String> server = clusterList.get(i);
            // Every configured server becomes a seed node; port must parse as an integer or
            // NumberFormatException is thrown.
            nodes.add(new HostAndPort(server.get("ip"), Integer.parseInt(server.get("port"))));
        }

        JedisPoolConfig config = IpuCacheUtil.createPoolConfig(cacheName);

        int soTimeout = RedisConstant.DEFAULT_SO_TIMEOUT;
        int connTimeout = RedisConstant.DEFAULT_CONN_TIMEOUT;
        int maxAttempts = RedisConstant.DEFAULT_MAX_ATTEMPTS;

        // Blank or absent attributes keep the RedisConstant defaults; non-numeric values throw
        // NumberFormatException.
        String strSoTimeout = IpuCacheConfig.getCacheAttr(cacheName, "soTimeout");
        String strConnTimeout = IpuCacheConfig.getCacheAttr(cacheName, "connTimeout");
        String strMaxAttempts = IpuCacheConfig.getCacheAttr(cacheName, "maxAttempts");

        if (!StringUtil.isBlank(strSoTimeout)) {
            soTimeout = Integer.parseInt(strSoTimeout);
        }
        if (!StringUtil.isBlank(strConnTimeout)) {
            connTimeout = Integer.parseInt(strConnTimeout);
        }
        if (!StringUtil.isBlank(strMaxAttempts)) {
            maxAttempts = Integer.parseInt(strMaxAttempts);
        }

        String auth = IpuCacheConfig.getCacheAttr(cacheName, "auth");
        JedisCluster jedisCluster;
        // A blank auth attribute means the cluster is opened without a password.
        if (StringUtil.isBlank(auth)) {
            jedisCluster = new JedisCluster(nodes, connTimeout, soTimeout, maxAttempts, config);
        }
        else {
            jedisCluster = new JedisCluster(nodes, connTimeout, soTimeout, maxAttempts, auth,
                    config);
        }

        return jedisCluster;
    }

    /**
     * @param cacheName 缓存名字
     * @throws Exception 异常
     * @return Jedis
     */
    public static Jedis getJedis(String cacheName) throws Exception {
        // With assertions enabled, this catches a re-entrant call from a thread that already holds
        // the lock.
        assert !reLock.isHeldByCurrentThread();
        reLock.lock();
        try {

            Pool<Jedis> jedisPool;

            String jedisType = IpuCacheConfig.getCacheDefaultAttr(cacheName, "clientType", "Jedis");

            // The match is exact and case-sensitive: only "Jedis", which is also the default, uses
            // the plain pool, and any other value uses the sentinel pool.
            if (Objects.equal(jedisType, "Jedis")) {
                jedisPool = getJedisPool(cacheName);
            }
            else {
                jedisPool = getJedisSentinelPool(cacheName);
            }

            Jedis jedis = jedisLocal.get().get(getFixedName(cacheName));
            // A cached connection that has dropped is replaced by a fresh one from the pool; the
            // old one is not returned here.
            if (jedis == null || !jedis.isConnected()) {
                jedis = jedisPool.getResource();
                jedisLocal.get().put(getFixedName(cacheName), jedis);
            }

            return jedis;
        }
        finally {
            reLock.unlock();
        }
    }

    public static JedisPool getJedisPool(String cacheName) throws Exception {
        if (pool.get(getFixedName(cacheName)) == null) {
            pool.put(getFixedName(cacheName), createJedisPool(cacheName));
        }
        return pool.get(getFixedName(cacheName));
    }

    private static JedisPool createJedisPool(String cacheName) throws Exception {
        List<Map<String, String>> clusterList = IpuCacheConfig.getCacheServers(cacheName);
        if (null == clusterList || clusterList.isEmpty()) {
            throw new IllegalArgumentException("请确认server是否配置正确");
        }
        // Only the first configured server is used; any others in the list are ignored for a plain
        // pool.
        Map<String, String> server = clusterList.get(0);

        JedisPoolConfig config = IpuCacheUtil.createPoolConfig(cacheName);

        int connTimeout = RedisConstant.DEFAULT_CONN_TIMEOUT;
        String strConnTimeout = IpuCacheConfig.getCacheAttr(cacheName, "connTimeout");
        if (!StringUtil.isBlank(strConnTimeout)) {
            connTimeout = Integer.parseInt(strConnTimeout);
        }
        String host = server.get("ip");
        int port = Integer.parseInt(server.get("port"));
        String auth = IpuCacheConfig.getCacheAttr(cacheName, "auth");
        JedisPool jedisPool;
        if (StringUtil.isBlank(auth)) {
            jedisPool = new JedisPool(config, host, port, connTimeout);
        }
        else {
            jedisPool = new JedisPool(config, host, port, connTimeout, auth);
        }

        // The pool is stored here and again by getJedisPool under the same key, which leaves the
        // same entry in place.
        pool.put(getFixedName(cacheName), jedisPool);
        return pool.get(getFixedName(cacheName));
    }

    public static JedisSentinelPool getJedisSentinelPool(String cacheName) throws Exception {
        if (sentinelPool.get(getFixedName(cacheName)) == null) {
            sentinelPool.put(getFixedName(cacheName), createJedisSentinelPool(cacheName));
        }
        return sentinelPool.get(getFixedName(cacheName));
    }

    private static JedisSentinelPool createJedisSentinelPool(String cacheName) throws Exception {
        List<Map<String, String>> clusterList = IpuCacheConfig.getCacheServers(cacheName);
        if (null == clusterList || clusterList.isEmpty()) {
            throw new IllegalArgumentException("请确认server是否配置正确");
        }
        Set<String> sentinelSet = new HashSet<String>();

        for (int i = 0; i < clusterList.size(); i++) {
            Map<String, String> server = clusterList.get(i);
            sentinelSet.add(server.get("ip") + ":" + server.get("port"));
        }

        JedisPoolConfig config = IpuCacheUtil.createPoolConfig(cacheName);

        int connTimeout = RedisConstant.DEFAULT_CONN_TIMEOUT;
        String strConnTimeout = IpuCacheConfig.getCacheAttr(cacheName, "connTimeout");
        if (!StringUtil.isBlank(strConnTimeout)) {
            connTimeout = Integer.parseInt(strConnTimeout);
        }

        String auth = IpuCacheConfig.getCacheAttr(cacheName, "auth");
        // The master name defaults to "mymaster" when no masterName attribute is configured.
        String mastername = IpuCacheConfig.getCacheDefaultAttr(cacheName, "masterName", "mymaster");
        JedisSentinelPool jedisSentinelPool;
        if (StringUtil.isBlank(auth)) {
            jedisSentinelPool = new JedisSentinelPool(mastername, sentinelSet, config, connTimeout);
        }
        else {
            jedisSentinelPool = new JedisSentinelPool(mastername, sentinelSet, config, connTimeout,
                    auth);
        }

        sentinelPool.put(getFixedName(cacheName), jedisSentinelPool);
        return sentinelPool.get(getFixedName(cacheName));
    }

    public static void closeAll() {
        // Only the calling thread's connections are closed; connections held by other threads stay
        // open.
        for (Jedis jedis : jedisLocal.get().values()) {
            jedis.close();
        }
        jedisLocal.get().clear();
    }

    /**
     * @param jedis jedis
     */
    @SuppressWarnings("resource")
    public static void closeJedis(Jedis jedis) {
        String cacheName = "";
        try {
            // The key and value iterators of the same HashMap are walked in step, so cacheName
            // holds the key of the current value.
            Iterator<Jedis> it = jedisLocal.get().values().iterator();
            Iterator<String> itCacheName = jedisLocal.get().keySet().iterator();
            while (it.hasNext()) {
                cacheName = itCacheName.next();
                // On a match the entry is removed through the value iterator and cacheName keeps
                // its key; otherwise it is reset to "".
                if (Objects.equal(jedis, it.next())) {
                    it.remove();
                    break;
                }
                cacheName = "";
            }

            if (jedis != null) {
                jedis.close();
            }

        }
        catch (Exception e) {
            // On failure the connection is handed back as broken, using the cache name found
            // above, or "" if it was not in the thread map.
            closeBrokenResource(cacheName, jedis);
        }

    }

    /**
     * @param jedis jedis
     * @param cacheName 缓存名字
     */
    public static void closeBrokenResource(String cacheName, Jedis jedis) {
        try {
            String jedisType = IpuCacheConfig.getCacheDefaultAttr(cacheName, "clientType", "Jedis");
            // JedisCluster and other client types have no pool here, so nothing is returned for
            // them.
            if (Objects.equal(jedisType, "Jedis")) {
                pool.get(getFixedName(cacheName)).returnBrokenResource(jedis);
            }
            else if (Objects.equal(jedisType, "JedisSentinel")) {
                sentinelPool.get(getFixedName(cacheName)).returnBrokenResource(jedis);
            }

        }
        catch (Exception e) {
            // A missing pool for the name, or any failure while returning the connection, falls
            // back to tearing the connection down directly.
            destroyJedis(jedis);
        }
    }

    /**
     * @param jedis jedis
     */
    public static void destroyJedis(Jedis jedis) {
        if (jedis == null)
            return;
        try {
            // quit asks the server to close, and disconnect in finally still drops the socket if
            // quit fails; both errors are only logged.
            jedis.quit();
        }
        catch (Exception e) {
            LOGGER.error(">>> RedisCacheFactory-jedis.quit() : " + e);
        }
        finally {
            try {
                jedis.disconnect();
            }
            catch (Exception e) {
                LOGGER.error(">>> RedisCacheFactory-jedis.disconnect() : " + e);
            }
        }
    }

    public static void resetRedis() {
        // Only the calling thread's cached connections are closed before the shared pools are shut
        // down.
        closeAll();

        // 关闭连接池
        if (!pool.isEmpty()) {
            Iterator<Map.Entry<String, JedisPool>> it = pool.entrySet().iterator();
            while (it.hasNext()) {
                it.next().getValue().close();
            }
            pool.clear();
        }
        if (!sentinelPool.isEmpty()) {
            Iterator<Map.Entry<String, JedisSentinelPool>> it = sentinelPool.entrySet().iterator();
            while (it.hasNext()) {
                it.next().getValue().close();
            }
            sentinelPool.clear();
        }

        try {
            // An IOException from any cluster close ends the loop before clear, so the cluster map
            // then keeps its entries.
            if (!cluster.isEmpty()) {
                Iterator<Map.Entry<String, JedisCluster>> it = cluster.entrySet().iterator();
                while (it.hasNext()) {
                    it.next().getValue().close();
                }
                cluster.clear();
            }
        }
        catch (IOException e) {
            LOGGER.error(">>> RedisCacheFactory-cluster.close() : " + e);
        }

    }

}
