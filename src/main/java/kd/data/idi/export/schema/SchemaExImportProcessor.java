/*
 * Collects the export and import handlers for decision schemas; the constructor puts one
 * SchemaDataExImport, built from the given keys, into exImportList.
 */
package kd.data.idi.export.schema;

import java.util.ArrayList;
import java.util.List;

import kd.data.idi.export.IDataExImport;

/**
 * 决策方案导出导入处理
 */
public class SchemaExImportProcessor {

    protected final List<IDataExImport> exImportList = new ArrayList<>(10);

    /**
     * @param primaryKeyValues 决策方案主键
     */
    public SchemaExImportProcessor(Object[] primaryKeyValues) {
        exImportList.add(new SchemaDataExImport(primaryKeyValues));
    }
}
