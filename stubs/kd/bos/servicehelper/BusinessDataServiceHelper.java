package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's data service over the in-memory database.
 */
public class BusinessDataServiceHelper {

    /**
     * The object of that id with the selected properties, or null.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        List<DynamicObject> rows = InMemoryDatabase.find(entity, new QFilter[]{new QFilter("id", "=", pk)});
        return rows.isEmpty() ? null : InMemoryDatabase.select(rows.get(0), selectProperties);
    }

    /**
     * The matching objects with the selected properties.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return InMemoryDatabase.find(entity, filters).stream()
                .map(row -> InMemoryDatabase.select(row, selectProperties)).toArray(DynamicObject[]::new);
    }

    /**
     * A new, unsaved object of the entity.
     */
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getOrCreate(entity));
    }
}
