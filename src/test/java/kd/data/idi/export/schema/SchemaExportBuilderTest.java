/*
 * Round-trips decision schemas through SchemaExportBuilder and SchemaDataExImport.importString. An
 * export line starts with the entity key and carries the serialized schemas with their entry rows,
 * and import restores deleted rows. A line with another key, altered text, or content not made by
 * the builder is refused with the same message and saves nothing. The export file name is built
 * from the first schema's number and, for more than one schema, their count.
 */
package kd.data.idi.export.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.InMemoryDatabase;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SchemaExportBuilderTest {

    private static final String MODIFIED = "无法解析导入的文件，请检查文件内容是否被修改过。";

    private static Object saveSchema(String number) {
        DynamicObject decision = BusinessDataServiceHelper.newDynamicObject("idi_schema_entry");
        decision.set("decisionname", "decision of " + number);
        DynamicObject schema = BusinessDataServiceHelper.newDynamicObject("idi_schema");
        schema.set("number", number);
        // The entry list is wrapped in an ArrayList so the schema holds a mutable list.
        schema.set("entryentity", new ArrayList<>(Collections.singletonList(decision)));
        return SaveServiceHelper.save(new DynamicObject[]{schema})[0].getPkValue();
    }

    @Test
    void exportThenImportBringsBackTheRowsWithTheirEntries() {
        Object[] pks = {saveSchema("EXP-1"), saveSchema("EXP-2")};
        String line = new SchemaExportBuilder(pks).build().trim();
        QFilter[] filters = {new QFilter("id", "in", pks)};
        // Deleting first proves the rows come back from the import, not from the earlier save.
        DeleteServiceHelper.delete("idi_schema", filters);

        new SchemaDataExImport(null).importString(line);

        List<DynamicObject> rows = InMemoryDatabase.find("idi_schema", filters);
        assertEquals(2, rows.size());
        // Index 1 is EXP-2, so the check expects rows in the order they were saved.
        assertEquals("EXP-2", rows.get(1).getString("number"));
        List<?> entry = (List<?>) rows.get(1).get("entryentity");
        assertEquals("decision of EXP-2", ((DynamicObject) entry.get(0)).getString("decisionname"));
    }

    @Test
    void otherKeyOrAlteredBodyIsRefused() {
        String line = new SchemaExportBuilder(new Object[]{saveSchema("EXP-3")}).build().trim();
        SchemaDataExImport importer = new SchemaDataExImport(null);

        assertEquals(MODIFIED, assertThrows(KDBizException.class, () -> importer.importString("idi_other" + line)).getMessage());
        // The four characters right after the key are replaced by AAAA, which keeps the length but
        // changes the body.
        String altered = "idi_schema" + "AAAA" + line.substring("idi_schema".length() + 4);
        assertEquals(MODIFIED, assertThrows(KDBizException.class, () -> importer.importString(altered)).getMessage());

        DynamicObject foreign = BusinessDataServiceHelper.newDynamicObject("idi_schema");
        foreign.set("number", "EXP-7");
        foreign.set("name", new StringBuilder("schema 7"));
        // Built like an export line, with the key and a Base64 body, yet it holds a StringBuilder
        // name; importing it must fail and store no EXP-7 row.
        String foreignLine = "idi_schema" + SerializationUtils.serializeToBase64(new DynamicObject[]{foreign});
        assertEquals(MODIFIED, assertThrows(KDBizException.class, () -> importer.importString(foreignLine)).getMessage());
        assertEquals(0, InMemoryDatabase.find("idi_schema", new QFilter[]{new QFilter("number", "=", "EXP-7")}).size());
    }

    @Test
    void fileNameTellsTheFirstNumberAndTheCount() {
        Object first = saveSchema("EXP-4");
        assertEquals("schema-EXP-4.dts", new SchemaExportBuilder(new Object[]{first}).getExportFileName());
        // One schema gives schema-EXP-4.dts; three give schema-EXP-4_3.dts, with the count after
        // an underscore.
        assertEquals("schema-EXP-4_3.dts", new SchemaExportBuilder(new Object[]{first, saveSchema("EXP-5"), saveSchema("EXP-6")}).getExportFileName());
    }
}
