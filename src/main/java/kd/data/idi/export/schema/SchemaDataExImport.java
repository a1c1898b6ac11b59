/*
 * Exports the decision schemas named by the given keys and imports them back. loadData reads each
 * schema's number, name and entry rows. parseImport turns the text into objects with the
 * interface's deSerialize, saves them all in one call, and then runs afterExecuteSave on each.
 */
package kd.data.idi.export.schema;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.idi.export.IDataExImport;

/**
 * 决策方案数据的导出和导入
 */
public class SchemaDataExImport implements IDataExImport {

    private static final String SCHEMA_ENTITY = "idi_schema";

    private final Object[] primaryKeyValues;

    /**
     * @param primaryKeyValues 导出的决策方案主键，导入时不用
     */
    public SchemaDataExImport(Object[] primaryKeyValues) {
        this.primaryKeyValues = primaryKeyValues;
    }

    @Override
    public String getKey() {
        return SCHEMA_ENTITY;
    }

    @Override
    public Object loadData() {
        return BusinessDataServiceHelper.load(SCHEMA_ENTITY, "number,name,entryentity",
                new QFilter[]{new QFilter("id", "in", primaryKeyValues)});
    }

    @Override
    public void parseImport(String data) {
        DynamicObject[] schemas = deSerialize(data);
        // The save comes before the per-schema after-save step, so that step only sees schemas
        // that are already stored.
        SaveServiceHelper.save(schemas);
        for (DynamicObject schema : schemas) {
            afterExecuteSave(true, schema);
        }
    }
}
