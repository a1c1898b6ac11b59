/*
 * Holds what recognition pulled from one attachment: the template it matched, flat field values
 * keyed by field name, and tables keyed by table field, each table a list of rows.
 */
package kd.data.idi.engine.attachment;

import java.util.List;
import java.util.Map;

/**
 * 附件识别成功信息：模板、字段值（字段 -> 值）、表格（表格字段 -> 行，行为列字段 -> 值）
 */
public class AIRecognizerSuccessInfo extends AIRecognizerResultBase {

    private AITemplate template;

    private Map<String, String> fields;

    /**
     * E.g. {"goods": [{"name": "pen", "qty": "10"}]}; every cell is a String, including numbers.
     */
    private Map<String, List<Map<String, String>>> tables;

    public AITemplate getTemplate() {
        return template;
    }

    public void setTemplate(AITemplate template) {
        this.template = template;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }

    public Map<String, List<Map<String, String>>> getTables() {
        return tables;
    }

    public void setTables(Map<String, List<Map<String, String>>> tables) {
        this.tables = tables;
    }
}
