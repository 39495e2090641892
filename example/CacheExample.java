/*
 * Runs five named caches through the same put, read, remove and close steps, printing each cache's
 * type, version and values; every cache except the JVM one needs its server running.
 */
import com.ai.ipu.cache.CacheFactory;
import com.ai.ipu.cache.ICache;
import com.ai.ipu.cache.config.IpuCacheConfig;

/** Puts, reads and removes two entries in each cache of ipu-cache.xml. */
public class CacheExample {

    public static void main(String[] args) throws Exception {
        String[] names = {"ipu_jvm", "ipu_redis", "ipu_sentinel", "ipu_cluster", "ipu_mem"};
        for (String name : names) {
            ICache cache = CacheFactory.getCache(name);
            cache.put("greeting", "hello");
            // The Redis and cluster caches store String.valueOf(value), so count comes back there
            // as the string 2, while the JVM cache returns the Integer itself.
            cache.put("count", 2);
            System.out.println(name + " (" + IpuCacheConfig.getCacheType(name) + ", version "
                    + IpuCacheConfig.getVersion(name) + "): greeting=" + cache.get("greeting")
                    + ", count=" + cache.get("count"));
            cache.remove("greeting");
            System.out.println(name + ": greeting after remove=" + cache.get("greeting"));
            CacheFactory.close(name, cache);
        }
        CacheFactory.resetCache();
    }
}
