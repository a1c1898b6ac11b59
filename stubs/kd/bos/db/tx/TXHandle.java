package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in of the platform's transaction handle. The first handle a thread opens owns the
 * transaction and the ones opened inside it join it. When the owner closes, the in-memory
 * database's writes stay, or are undone newest first if any handle marked a rollback.
 */
public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<TXHandle> OPEN = new ThreadLocal<>();

    private final TXHandle owner;

    private final Deque<Runnable> undoSteps = new ArrayDeque<>(16);

    private boolean rollback;

    TXHandle() {
        TXHandle open = OPEN.get();
        owner = open == null ? this : open;
        if (open == null) {
            OPEN.set(this);
        }
    }

    /**
     * Keeps how to undo a write of this thread, when it has a transaction open.
     */
    public static void recordUndo(Runnable undoStep) {
        TXHandle open = OPEN.get();
        if (open != null) {
            open.undoSteps.push(undoStep);
        }
    }

    public void markRollback() {
        owner.rollback = true;
    }

    @Override
    public void close() {
        if (owner == this) {
            OPEN.remove();
            if (rollback) {
                undoSteps.forEach(Runnable::run);
            }
        }
    }
}
