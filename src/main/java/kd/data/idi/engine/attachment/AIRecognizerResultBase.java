/*
 * Fields shared by success and error results: error code, description and the attachment's file
 * name. parseAttachment sets all three, with error code "0" for success.
 */
package kd.data.idi.engine.attachment;

/**
 * 单个附件的识别结果
 */
public class AIRecognizerResultBase {

    private String errorCode;

    private String description;

    private String fileName;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
