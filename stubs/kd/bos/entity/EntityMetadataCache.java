package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDException;

/**
 * Stand-in of the platform's metadata cache: holds the entity types the host registers.
 */
public class EntityMetadataCache {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>(16);

    public static void register(DynamicObjectType type) {
        TYPES.put(type.getName(), type);
    }

    /**
     * The registered type; an unknown entity throws.
     */
    public static DynamicObjectType getDataEntityType(String entityNumber) {
        DynamicObjectType type = entityNumber == null ? null : TYPES.get(entityNumber);
        if (type == null) {
            throw new KDException("entity metadata not found: " + entityNumber);
        }
        return type;
    }

    /**
     * The registered type, or a new type of that name for an entity the host didn't register.
     */
    public static DynamicObjectType getOrCreate(String entityNumber) {
        return TYPES.getOrDefault(entityNumber, new DynamicObjectType(entityNumber));
    }
}
