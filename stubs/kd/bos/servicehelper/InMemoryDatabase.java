package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's database: one table of rows an entity, kept in memory. Rows go in
 * and come out as copies, so a caller's object never changes a stored row. A write inside a
 * transaction leaves its undo step with it.
 */
public final class InMemoryDatabase {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>(16);

    private static final AtomicLong IDS = new AtomicLong(1000L);

    private InMemoryDatabase() {
    }

    /**
     * Stores the objects, replacing rows with the same id; an object without id gets a new Long id.
     */
    public static synchronized DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null) {
                object.set("id", IDS.incrementAndGet());
            }
            put(object.getDataEntityType().getName(), object.getPkValue(), copy(object));
        }
        return objects;
    }

    /**
     * Copies of the rows of the entity that pass every filter.
     */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>(10);
        for (DynamicObject row : TABLES.getOrDefault(entity, new LinkedHashMap<>(0)).values()) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f.test(path(row, f.getProperty())))) {
                rows.add(copy(row));
            }
        }
        return rows;
    }

    /**
     * Deletes the rows of the entity that pass every filter and tells how many they were.
     */
    public static synchronized int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : find(entity, filters)) {
            put(entity, row.getPkValue(), null);
            count++;
        }
        return count;
    }

    /**
     * Stores the row under the id, or removes the id's row when the row is null.
     */
    private static synchronized void put(String entity, Object id, DynamicObject row) {
        Map<Object, DynamicObject> table = TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>(16));
        DynamicObject old = row == null ? table.remove(id) : table.put(id, row);
        TXHandle.recordUndo(() -> put(entity, id, old));
    }

    /**
     * The value of a dotted path through references, e.g. "included_template.number".
     */
    static Object path(Object object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).get(name);
        }
        return value;
    }

    /**
     * A new object of the row's type holding its id and the top-level properties the fields name.
     */
    static DynamicObject select(DynamicObject row, String selectFields) {
        DynamicObject selected = new DynamicObject(EntityMetadataCache.getOrCreate(row.getDataEntityType().getName()));
        selected.set("id", row.getPkValue());
        for (String field : selectFields.split(",")) {
            String name = field.trim().split("\\.")[0];
            selected.set(name, row.get(name));
        }
        return selected;
    }

    private static DynamicObject copy(DynamicObject object) {
        return (DynamicObject) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(object));
    }
}
