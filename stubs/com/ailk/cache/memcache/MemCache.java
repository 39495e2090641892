/* Stand-in for a cache of the wade memcache client, the maker's own library, on spymemcached. */
package com.ailk.cache.memcache;

import net.spy.memcached.MemcachedClient;

public class MemCache {

    private final MemcachedClient client;

    MemCache(MemcachedClient client) {
        this.client = client;
    }

    public Object get(String key) {
        return client.get(key);
    }

    public boolean set(String key, Object value) throws Exception {
        return client.set(key, 0, value).get();
    }

    public boolean delete(String key) throws Exception {
        return client.delete(key).get();
    }
}
