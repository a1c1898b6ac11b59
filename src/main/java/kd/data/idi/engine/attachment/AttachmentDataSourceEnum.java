/*
 * One data source, AI, stored as code "ai".
 */
package kd.data.idi.engine.attachment;

/**
 * 附件识别数据来源
 */
public enum AttachmentDataSourceEnum {
    AI("ai");

    private final String dataSource;

    AttachmentDataSourceEnum(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }
}
