/*
 * Adapts a MemCache to the cache contract by mapping put to set and remove to delete, with get
 * passed straight through.
 */
package com.ai.ipu.cache.mem.impl;

import com.ai.ipu.cache.ICache;
import com.ailk.cache.memcache.MemCache;

public class WadeMemCache implements ICache {

    private final MemCache cache;

    public WadeMemCache(MemCache cache) {
        this.cache = cache;
    }

    @Override
    public void put(String key, Object value) throws Exception {
        // The MemCache set writes with expiry 0, so the entry does not expire, and it waits for
        // the server's reply before returning.
        cache.set(key, value);
    }

    @Override
    public Object get(String key) throws Exception {
        return cache.get(key);
    }

    @Override
    public void remove(String key) throws Exception {
        cache.delete(key);
    }

}
