/*
 * Hands out one process-wide ConcurrentHashMap shared by all callers; it removes nothing itself,
 * and null keys or values throw NullPointerException.
 */
package kd.data.idi.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存管理
 */
public class CacheManager {

    private static final Map<String, Object> LOCAL_MEMORY_CACHE = new ConcurrentHashMap<>(16);

    private CacheManager() {
    }

    /**
     * 获取进程内的本地内存缓存
     * @return 本地内存缓存
     */
    public static Map<String, Object> getLocalMemoryCache() {
        return LOCAL_MEMORY_CACHE;
    }
}
