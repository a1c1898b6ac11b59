package kd.bos.exception;

/**
 * Stand-in of the platform's exception.
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }
}
