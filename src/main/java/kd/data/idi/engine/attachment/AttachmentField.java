/*
 * One field a template can extract. Flat fields and table titles have a null parent; each table
 * column points to its table's title field through parent. Only filed can change after
 * construction.
 */
package kd.data.idi.engine.attachment;

/**
 * 模板摘取字段，表格列以表格标题为父字段
 */
public class AttachmentField {

    private String filed;

    private final String desc;

    /**
     * True for the field that names a whole table, not for its columns.
     */
    private final boolean tableTitle;

    /**
     * The template the field came from, shared with sibling fields as given.
     */
    private final AITemplate template;

    private final AttachmentField parent;

    public AttachmentField(String filed, String desc, boolean tableTitle, AITemplate template) {
        this(filed, desc, tableTitle, template, null);
    }

    public AttachmentField(String filed, String desc, boolean tableTitle, AITemplate template, AttachmentField parent) {
        this.filed = filed;
        this.desc = desc;
        this.tableTitle = tableTitle;
        this.template = template;
        this.parent = parent;
    }

    public String getFiled() {
        return filed;
    }

    public void setFiled(String filed) {
        this.filed = filed;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isTableTitle() {
        return tableTitle;
    }

    public AITemplate getTemplate() {
        return template;
    }

    public AttachmentField getParent() {
        return parent;
    }
}
