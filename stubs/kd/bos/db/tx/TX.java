package kd.bos.db.tx;

/**
 * Stand-in of the platform's transaction entry, over the in-memory database.
 */
public final class TX {

    private TX() {
    }

    /**
     * Opens a transaction on this thread, or joins the one it has open.
     */
    public static TXHandle required() {
        return new TXHandle();
    }
}
