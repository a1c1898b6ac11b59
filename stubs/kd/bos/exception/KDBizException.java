package kd.bos.exception;

/**
 * Stand-in of the platform's business exception, whose message is shown to the user.
 */
public class KDBizException extends KDException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
