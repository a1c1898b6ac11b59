package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in of the platform's data object: named values of an entity type. An entry is a List of
 * DynamicObject, a reference is a DynamicObject; the primary key is the value "id".
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = values.get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public Object getPkValue() {
        return values.get("id");
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
