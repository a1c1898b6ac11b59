package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's query service over the in-memory database.
 */
public class QueryServiceHelper {

    /**
     * Rows of the selected fields. A field whose path runs through an entry (a list of rows) gives
     * one result row for each entry row.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        String[] fields = selectFields.split(",");
        List<Row> rows = new ArrayList<>(10);
        for (DynamicObject object : InMemoryDatabase.find(entity, filters)) {
            String entry = null;
            for (String field : fields) {
                String name = field.trim().split("\\.")[0];
                if (object.get(name) instanceof List) {
                    entry = name;
                }
            }
            if (entry == null) {
                rows.add(row(object, null, null, fields));
            } else {
                for (Object entryRow : (List<?>) object.get(entry)) {
                    rows.add(row(object, entry, entryRow, fields));
                }
            }
        }
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                return rows.iterator();
            }

            @Override
            public void close() {
            }
        };
    }

    private static Row row(DynamicObject object, String entry, Object entryRow, String[] fields) {
        Map<String, Object> values = new HashMap<>(fields.length);
        for (String field : fields) {
            String path = field.trim();
            boolean inEntry = entry != null && path.startsWith(entry + ".");
            values.put(path, inEntry ? InMemoryDatabase.path(entryRow, path.substring(entry.length() + 1))
                    : InMemoryDatabase.path(object, path));
        }
        return values::get;
    }

    /**
     * The selected fields of the first matching row, or null.
     */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = InMemoryDatabase.find(entity, filters);
        return rows.isEmpty() ? null : InMemoryDatabase.select(rows.get(0), selectFields);
    }

    /**
     * The ids of at most limit matching rows, in the order they were stored.
     */
    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int limit) {
        return InMemoryDatabase.find(entity, filters).stream().limit(limit)
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
