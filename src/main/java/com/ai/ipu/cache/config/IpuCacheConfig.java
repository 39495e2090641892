/*
 * Loads cache definitions once from ipu-cache.xml on the classpath into a lazily built singleton,
 * and answers static lookups for each cache's type, attributes and server list. Parsing turns
 * every cache element into a map holding its name, type, config_attr name/value pairs and
 * server_attr maps. Each entry is stored under the cache name followed by its Version attribute,
 * "0.0" when absent. The same versioned name is also registered in BaseFactory so the redis
 * registries use matching keys. Further configuration can be merged in later through the static
 * parseIpuConfig, and any entry with the same versioned key replaces the earlier one.
 */
package com.ai.ipu.cache.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.cache.BaseFactory;
import com.ai.ipu.common.xml.Dom4jHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NonJavaDoc
public class IpuCacheConfig {
    private static final String CACHE_CONFIG_FILE = "ipu-cache.xml";

    private static final String ROOT_PATH = "caches";

    private static final String CONFIG_PATH = "cache";

    private static final String CONFIG_PATH_ATTR = "cache_attr";

    private static final String SERVERS_PATH = "servers";

    private static final String CONFIG_ATTR = "config_attr";

    private static final String SERVER_ATTR = "server_attr";

    public static final String CACHE_NAME = "cache_name";

    private static final String CACHE_TYPE = "cache_type";

    private static final String CACHE_SERVER = "cache_server";

    private static final String CACHE_ATTR = "cache_attr";

    private static final String ATTR_NAME = "name";

    private static final String ATTR_VALUE = "value";

    private static final String ATTR_TYPE = "type";

    /**
     * Built by the first getInstance call; every static accessor goes through it, so the first
     * lookup triggers the file parse.
     */
    private static IpuCacheConfig config;

    /**
     * Keyed by versioned name, for example "orderCache0.0"; each value is the map built in
     * parseIpuConfig.
     */
    private Map<String, Object> cachesMap;

    /**
     * Plain cache name to version text, used to rebuild the versioned key for lookups.
     */
    private Map<String, String> versionsMap;

    private String configSource;

    private static final String LOCAL_FILE = "localFile";

    private static final String DEFAULT_VERSION = "0.0";

    private static final String CONFIG_VERSION = "Version";

    /**
     * @throws Exception 异常
     */
    private IpuCacheConfig() throws Exception {
        // The resource is resolved through the class loader, so the file must sit at the classpath
        // root.
        Dom4jHelper dh = new Dom4jHelper(
                getClass().getClassLoader().getResourceAsStream(CACHE_CONFIG_FILE));
        this.configSource = LOCAL_FILE;
        cachesMap = new HashMap<String, Object>();
        versionsMap = new HashMap<String, String>();
        cachesMap.putAll(parseIpuConfig(dh.getAll()));
        System.out.println("cachesMap:" + cachesMap.keySet());
    }

    /**
     * @throws Exception 异常
     * @return IpuCacheConfig
     */
    public static synchronized IpuCacheConfig getInstance() throws Exception {
        // Synchronized so that concurrent first calls build and parse only one instance.
        if (config == null) {
            config = new IpuCacheConfig();
        }

        return config;
    }

    /**
     * @return Map<String, Object>
     */
    private Map<String, Object> getCacheMap() {
        return this.cachesMap;
    }

    /**
     * @param cacheName 缓存名称
     * @throws Exception 异常
     * @return Map<String, Object>
     */
    public static Map<String, Object> getCacheEntity(String cacheName) throws Exception {
        // The cast is unchecked; each stored value is the HashMap built in parseIpuConfig.
        return (Map<String, Object>) getInstance().getCacheMap()
                .get(getInstance().getFixedName(cacheName));
    }

    /**
     * @param cacheName 缓存名称
     * @throws Exception 异常
     * @return List<Map<String, String>>
     */
    public static List<Map<String, String>> getCacheServers(String cacheName) throws Exception {
        Map<String, Object> cache = getCacheEntity(cacheName);
        @SuppressWarnings("unchecked")
        List<Map<String, String>> entity = cache == null ? null
                : (List<Map<String, String>>) cache.get(CACHE_SERVER);
        return entity;
    }

    /**
     * @param cacheName 缓存名字
     * @param name 属性名称
     * @throws Exception 异常
     * @return String
     */
    @SuppressWarnings("unchecked")
    public static String getCacheAttr(String cacheName, String name) throws Exception {
        Map<String, Object> cache = getCacheEntity(cacheName);
        // A parsed entry always has a CACHE_ATTR map, possibly empty, so only a missing cache
        // returns null; a missing attribute also gives null.
        return cache == null ? null : ((Map<String, String>) cache.get(CACHE_ATTR)).get(name);
    }

    /**
     * @param cacheName 缓存名字
     * @param name 属性名称
     * @param defaultValue 默认值
     * @throws Exception 异常
     * @return String
     */
    public static String getCacheDefaultAttr(String cacheName, String name, String defaultValue)
            throws Exception {
        String value = getCacheAttr(cacheName, name);
        return null == value ? defaultValue : value;
    }

    /**
     * @param cacheName 缓存名字
     * @throws Exception 异常
     * @return String
     */
    @SuppressWarnings("unchecked")
    public static String getCacheType(String cacheName) throws Exception {
        // Same lookup as getCacheEntity, but it returns only the type string, for example "redis"
        // or "jvm".
        Object cache = getInstance().getCacheMap().get(getInstance().getFixedName(cacheName));

        if (cache == null) {
            return null;
        }

        return ((Map<String, String>) cache).get(CACHE_TYPE);
    }

    /**
     * @param cacheName 缓存名字
     * @throws Exception 异常
     * @return String
     */
    public static String getVersion(String cacheName) throws Exception {
        // Returns null for a name that no parsed configuration has registered.
        return getInstance().versionsMap.get(cacheName);
    }

    /**
     * @param cacheName 缓存名字
     * @throws Exception 异常
     * @return String
     */
    private String getFixedName(String cacheName) throws Exception {
        // With no recorded version the suffix is the text "null", which matches no stored key, so
        // lookups for unknown names come back null.
        return cacheName + this.versionsMap.get(cacheName);
    }

    /**
     * @param source 缓存来源
     */
    private void setConfigSource(String source) {
        this.configSource = source;
    }

    /**
     * @param cacheName 缓存名字
     * @param version 缓存版本
     */
    private void setVersion(String cacheName, String version) {
        this.versionsMap.put(cacheName, version);
    }

    /**
     * @param data 配置数据
     * @param source 缓存来源
     * @throws Exception 异常
     * @return Map<String, Object>
     */
    public static Map<String, Object> parseIpuConfig(HashMap<String, ?> data, String source)
            throws Exception {
        // Parsing first records versions and fixed names, then the result is merged into the live
        // map, overwriting entries that have the same versioned key.
        Map<String, Object> map = getInstance().parseIpuConfig(data);
        getInstance().setConfigSource(source);
        getInstance().getCacheMap().putAll(map);

        return map;
    }

    /**
     * @param data 配置数据
     * @throws Exception 异常
     * @return Map<String, Object>
     */
    public Map<String, Object> parseIpuConfig(Map<String, ?> data) throws Exception {
        // Expects data under "caches" to be a list with one map per cache, each holding a
        // cache_attr map and a "cache" list of child entries.
        Map<String, Object> ipuCache = new HashMap<String, Object>();

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> configs = (List<Map<String, Object>>) data.get(ROOT_PATH);
        for (Map<String, Object> config : configs) {
            Map<String, Object> cacheMap = new HashMap<String, Object>();
            List<Map<String, String>> cacheServer = new ArrayList<Map<String, String>>();
            Map<String, String> configAttr = new HashMap<String, String>();

            @SuppressWarnings("unchecked")
            Map<String, String> cacheAttrMap = (Map<String, String>) config.get(CACHE_ATTR);

            @SuppressWarnings("unchecked")
            List<Map<String, Object>> cacheList = (List<Map<String, Object>>) config
                    .get(CONFIG_PATH);

            // Each child entry is either a config_attr name/value pair or a servers list; if both
            // are present, only the config_attr is taken.
            for (Map<String, Object> map : cacheList) {
                if (map.get(CONFIG_ATTR) != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> configValue = (Map<String, String>) map.get(CONFIG_ATTR);
                    // A repeated attribute name keeps the last value, so two Version entries leave
                    // the later one in force.
                    configAttr.put(configValue.get(ATTR_NAME), configValue.get(ATTR_VALUE));
                } else if (map.get(SERVERS_PATH) != null) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> serverList = (List<Map<String, Object>>) map
                            .get(SERVERS_PATH);
                    for (Map<String, Object> server : serverList) {
                        // Each server contributes its server_attr map; RedisCacheFactory later
                        // reads "ip" and "port" from it.
                        cacheServer.add((Map<String, String>) server.get(SERVER_ATTR));
                    }
                }
            }
            cacheMap.put(CACHE_NAME, cacheAttrMap.get(ATTR_NAME));
            cacheMap.put(CACHE_TYPE, cacheAttrMap.get(ATTR_TYPE));
            cacheMap.put(CACHE_ATTR, configAttr);
            cacheMap.put(CACHE_SERVER, cacheServer);
      
            // Version and fixed name are recorded before the key is built, because getFixedName
            // reads versionsMap; for example, name "orderCache" with Version "2" gives key
            // "orderCache2".
            setVersion(cacheAttrMap.get(ATTR_NAME), configAttr.getOrDefault(CONFIG_VERSION, DEFAULT_VERSION));
            BaseFactory.setFixedName(cacheAttrMap.get(ATTR_NAME), configAttr.getOrDefault(CONFIG_VERSION, DEFAULT_VERSION));
            ipuCache.put(getFixedName(cacheAttrMap.get(ATTR_NAME)), cacheMap);
        }

        return ipuCache;
    }

}
