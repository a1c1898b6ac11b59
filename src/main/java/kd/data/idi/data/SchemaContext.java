/*
 * Keeps one SchemaContext per thread in a ThreadLocal: create sets it, get returns it or null, and
 * remove clears it so a reused thread does not keep an old context.
 */
package kd.data.idi.data;

/**
 * 决策方案执行上下文，每个线程一个
 */
public class SchemaContext {

    protected static final ThreadLocal<SchemaContext> current = new ThreadLocal<>();

    /**
     * 获取当前线程的上下文
     * @return 上下文，没有时为null
     */
    public static SchemaContext get() {
        return current.get();
    }

    /**
     * 把给定的上下文设为当前线程的上下文
     * @param context 上下文
     */
    public static void create(SchemaContext context) {
        current.set(context);
    }

    /**
     * 移除当前线程的上下文
     */
    public static void remove() {
        current.remove();
    }
}
