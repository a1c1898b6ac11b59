/*
 * Holds one raw recognition response: trace id, entity number, bill number, data source and the
 * raw response text. The constructor sets all five final fields without checks, so any of them may
 * be null, and nothing can change them afterwards.
 */
package kd.data.idi.data.attachment;

/**
 * 附件识别的原始返回记录
 */
public class OriginAttachRecord {

    private final String traceId;

    private final String entityNumber;

    private final String billNo;

    private final String dataSource;

    private final String dataText;

    public OriginAttachRecord(String traceId, String entityNumber, String billNo, String dataSource, String dataText) {
        this.traceId = traceId;
        this.entityNumber = entityNumber;
        this.billNo = billNo;
        this.dataSource = dataSource;
        this.dataText = dataText;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDataText() {
        return dataText;
    }
}
