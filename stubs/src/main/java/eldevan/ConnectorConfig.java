/*
 * Stand-in for the identity platform's application configuration, which can't be had: the
 * application's attributes (nested maps and lists as given) and a schema per object type.
 */
package eldevan;

import java.util.HashMap;
import java.util.Map;

public class ConnectorConfig {

    private final Map<String, Object> attributes;
    private final Map<String, Schema> schemas;

    public ConnectorConfig(Map<String, Object> attributes, Map<String, Schema> schemas) {
        this.attributes = attributes != null ? attributes : new HashMap<String, Object>();
        this.schemas = schemas != null ? schemas : new HashMap<String, Schema>();
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /** The value's text, or null when unset. */
    public String getString(String name) {
        Object value = attributes.get(name);
        return value != null ? value.toString() : null;
    }

    /** True for Boolean.TRUE or the text "true". */
    public boolean getBoolean(String name) {
        Object value = attributes.get(name);
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    public Schema getSchema(String objectType) {
        return schemas.get(objectType);
    }
}
