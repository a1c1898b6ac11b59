package kd.bos.algo;

/**
 * Stand-in of one row of a query result.
 */
public interface Row {

    Object get(String field);

    default String getString(String field) {
        Object value = get(field);
        return value == null ? null : String.valueOf(value);
    }

    default Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).longValue();
    }
}
