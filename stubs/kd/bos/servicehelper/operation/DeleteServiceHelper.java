package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryDatabase;

/**
 * Stand-in of the platform's delete service over the in-memory database.
 */
public class DeleteServiceHelper {

    /**
     * Deletes the matching rows of the entity and tells how many they were.
     */
    public static int delete(String entity, QFilter[] filters) {
        return InMemoryDatabase.delete(entity, filters);
    }
}
