package kd.bos.dataentity.utils;

/**
 * Stand-in of the platform's object helper.
 */
public class ObjectUtils {

    /**
     * Null and an empty text are empty.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value instanceof CharSequence && ((CharSequence) value).length() == 0;
    }
}
