/*
 * Adds the attachments to recognize and the bill number to the field-query parameters. The list is
 * stored as given, so a fixed-size or shared list stays so.
 */
package kd.data.idi.engine.attachment;

import java.util.List;

/**
 * AI附件识别参数
 */
public class AIRecognizerParam extends AIParam {

    private List<Attachment> attachmentList;

    private String billNo;

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
