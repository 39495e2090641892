/*
 * Gives the same string-valued put, get and remove as the single-node Jedis cache, but on a
 * JedisCluster, which sends each key to the node that owns its hash slot; it has no close method.
 */
package com.ai.ipu.cache.redis.impl;

import com.ai.ipu.cache.ICache;

import redis.clients.jedis.JedisCluster;

public class JedisClusterCache implements ICache {

    private final JedisCluster cluster;

    public JedisClusterCache(JedisCluster cluster) {
        this.cluster = cluster;
    }

    @Override
    public void put(String key, Object value) throws Exception {
        // A null value is stored as the string "null".
        cluster.set(key, String.valueOf(value));
    }

    @Override
    public Object get(String key) throws Exception {
        return cluster.get(key);
    }

    @Override
    public void remove(String key) throws Exception {
        cluster.del(key);
    }

}
