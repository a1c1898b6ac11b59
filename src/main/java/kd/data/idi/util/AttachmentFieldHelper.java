/*
 * Prefixes each table column of a custom template with its table's name, in place; other templates
 * are left untouched.
 */
package kd.data.idi.util;

import java.util.List;

import kd.data.idi.engine.attachment.AITemplate;
import kd.data.idi.engine.attachment.AttachmentField;

/**
 * 模板字段处理
 */
public class AttachmentFieldHelper {

    private AttachmentFieldHelper() {
    }

    /**
     * 自定义模板的表格列字段加上表格字段前缀（表格字段.列字段），不同表格的列不会重名
     * @param fieldList 字段
     * @param template  模板
     */
    public static void processField(List<AttachmentField> fieldList, AITemplate template) {
        if (!template.isCustomTemplate()) {
            return;
        }
        for (AttachmentField field : fieldList) {
            if (field.getParent() != null) {
                // For parent "items" and column "name" this gives "items.name"; running it twice
                // on the same list would give "items.items.name".
                field.setFiled(field.getParent().getFiled() + "." + field.getFiled());
            }
        }
    }
}
