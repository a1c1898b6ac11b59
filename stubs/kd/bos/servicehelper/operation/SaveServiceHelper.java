package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryDatabase;

/**
 * Stand-in of the platform's save service over the in-memory database.
 */
public class SaveServiceHelper {

    /**
     * Saves the objects; new objects get a Long id.
     */
    public static DynamicObject[] save(DynamicObject[] objects) {
        return InMemoryDatabase.save(objects);
    }
}
