/*
 * Runs AI tasks on one shared pool of four daemon threads, named idi-ai-1 and upward as they
 * start. submitAI queues the task and returns its Future, and the daemon threads do not keep the
 * JVM alive.
 */
package kd.data.idi.engine;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务管理
 */
public class IDITaskManager {

    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();

    private static final ExecutorService AI_POOL = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "idi-ai-" + THREAD_NUMBER.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private IDITaskManager() {
    }

    /**
     * 提交AI识别任务
     * @param task 任务
     * @return 任务结果
     */
    public static <T> Future<T> submitAI(Callable<T> task) {
        return AI_POOL.submit(task);
    }
}
