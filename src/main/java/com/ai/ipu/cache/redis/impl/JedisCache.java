/*
 * Wraps a single Jedis connection as a cache whose values are stored and read back as strings;
 * close passes the connection to RedisCacheFactory.closeJedis instead of closing it here.
 */
package com.ai.ipu.cache.redis.impl;

import com.ai.ipu.cache.ICache;
import com.ai.ipu.cache.redis.RedisCacheFactory;

import redis.clients.jedis.Jedis;

public class JedisCache implements ICache {

    private final Jedis jedis;

    public JedisCache(Jedis jedis) {
        this.jedis = jedis;
    }

    @Override
    public void put(String key, Object value) throws Exception {
        // String.valueOf turns 2 into "2" and a null value into the string "null", so get yields a
        // String and not the original object.
        jedis.set(key, String.valueOf(value));
    }

    @Override
    public Object get(String key) throws Exception {
        return jedis.get(key);
    }

    @Override
    public void remove(String key) throws Exception {
        jedis.del(key);
    }

    public void close() {
        RedisCacheFactory.closeJedis(jedis);
    }

}
