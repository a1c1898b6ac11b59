package kd.bos.logging;

/**
 * Stand-in of the platform's log.
 */
public interface Log {

    void info(String message);

    void error(String message, Throwable throwable);
}
