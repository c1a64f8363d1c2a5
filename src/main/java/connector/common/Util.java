/*
 * Emptiness tests for strings, collections, maps and arrays where null counts as empty. The String
 * overloads isEmpty and isNotNullOrEmpty both route through isNullOrEmpty, so a change there
 * changes all three.
 */
package connector.common;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks shared by the connectors.
 */
public final class Util {

    /**
     * Private so that this holder of static methods is never instantiated.
     */
    private Util() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static boolean isEmpty(String value) {
        return isNullOrEmpty(value);
    }

    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isEmpty(Object[] values) {
        return values == null || values.length == 0;
    }
}
