/*
 * Builds the text of a decision-schema export file. The constructor reads the first schema's
 * number from cache to name the file. build joins the exportToString output of each inherited
 * processor, one CRLF-terminated line per processor.
 */
package kd.data.idi.export.schema;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.idi.engine.SchemaExecutorLogger;
import kd.data.idi.export.IDataExImport;

public class SchemaExportBuilder extends SchemaExImportProcessor {

    private final String filename;

    private final StringBuilder sb;

    public SchemaExportBuilder(Object[] primaryKeyValues) {
        super(primaryKeyValues);
        DynamicObject schema = BusinessDataServiceHelper.loadSingleFromCache(primaryKeyValues[0],
                "idi_schema", "number");
        String number = schema.getString("number");
        // One schema gives schema-NUM.dts; three selected schemas give schema-NUM_3.dts, using
        // only the first schema's number plus the count.
        filename = primaryKeyValues.length == 1 ? number : number + "_" + primaryKeyValues.length;
        sb = new StringBuilder();
    }

    /**
     * 组建导出文件内容。
     */
    public String build() {
        // sb is a field, so a second build call on the same instance appends every line again;
        // build is meant to be called once per instance.
        for (IDataExImport exImport : exImportList) {
            try {
                String toBase64 = exImport.exportToString();
                if (StringUtils.isNotEmpty(toBase64)) {
                    sb.append(toBase64).append("\r\n");
                }
            } catch (Exception ex) {
                // Any processor failure aborts the whole export, so no partial content is
                // returned.
                SchemaExecutorLogger.error("export schema error", ex);
                throw new KDBizException(String.format(ResManager.loadKDString(
                        "导出决策方案发生错误：%s。", "SchemaExportBuilder_0", "data-idi-core", new Object[0]),
                        ex.getMessage()));
            }
        }
        return sb.toString();
    }

    public String getExportFileName() {
        return "schema-" + filename + ".dts";
    }
}
