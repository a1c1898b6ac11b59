/*
 * Only "=" and "in" are compared; any other operator throws, unlike the platform's QFilter, which
 * also supports comparisons such as greater-than and like.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/**
 * Stand-in of the platform's query filter: a property compared with "=" or "in". Numbers compare
 * by value.
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /**
     * Whether the given property value passes this filter.
     */
    public boolean test(Object actual) {
        if ("=".equals(cp)) {
            return same(actual, value);
        }
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : Arrays.asList(value instanceof Object[] ? (Object[]) value : new Object[]{value});
            return values.stream().anyMatch(v -> same(actual, v));
        }
        throw new UnsupportedOperationException("compare " + cp);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }
}
