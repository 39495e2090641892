/*
 * Stand-in for the wade memcache client, the maker's own library: hands on to spymemcached, one
 * client a cache name, on the servers of the system property memcache.servers.
 */
package com.ailk.cache.memcache;

import java.util.HashMap;
import java.util.Map;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;

public class MemCacheFactory {

    private static final Map<String, MemCache> caches = new HashMap<String, MemCache>();

    private MemCacheFactory() {
    }

    public static synchronized MemCache getCache(String cacheName) throws Exception {
        if (!caches.containsKey(cacheName)) {
            String servers = System.getProperty("memcache.servers", "localhost:11211");
            caches.put(cacheName, new MemCache(new MemcachedClient(
                    new ConnectionFactoryBuilder().setDaemon(true).build(),
                    AddrUtil.getAddresses(servers))));
        }
        return caches.get(cacheName);
    }
}
