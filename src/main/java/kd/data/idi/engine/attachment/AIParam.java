/*
 * Parameters for looking up template fields: a check method, an entity number, and three targets,
 * valid template, custom template and recognizer, each named by a Long id and a String number.
 * Everything is a plain getter and setter with no validation, so anything not set stays null.
 */
package kd.data.idi.engine.attachment;

import kd.data.idi.data.attachment.CheckMethodEnum;

/**
 * AI模板字段查询参数
 */
public class AIParam {

    /**
     * Null until set; CheckMethodEnum has three values: PRESET, CUSTOM and RECOGNIZER.
     */
    private CheckMethodEnum checkMethod;

    private String entityNumber;

    /**
     * Boxed Long, so "no id" is null rather than zero; the id and number fields are stored
     * independently and never checked against each other.
     */
    private Long validTemplateId;

    /**
     * The demo sets only the numbers, so all three id fields stay null there.
     */
    private String validTemplateNumber;

    private Long customTemplateId;

    private String customTemplateNumber;

    /**
     * The recognizer pair names a recognizer rather than a template; its setters behave like the
     * template ones.
     */
    private Long recognizerId;

    private String recognizerNumber;

    public CheckMethodEnum getCheckMethod() {
        return checkMethod;
    }

    public void setCheckMethod(CheckMethodEnum checkMethod) {
        this.checkMethod = checkMethod;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getValidTemplateId() {
        return validTemplateId;
    }

    public void setValidTemplateId(Long validTemplateId) {
        this.validTemplateId = validTemplateId;
    }

    public String getValidTemplateNumber() {
        return validTemplateNumber;
    }

    public void setValidTemplateNumber(String validTemplateNumber) {
        this.validTemplateNumber = validTemplateNumber;
    }

    public Long getCustomTemplateId() {
        return customTemplateId;
    }

    public void setCustomTemplateId(Long customTemplateId) {
        this.customTemplateId = customTemplateId;
    }

    public String getCustomTemplateNumber() {
        return customTemplateNumber;
    }

    public void setCustomTemplateNumber(String customTemplateNumber) {
        this.customTemplateNumber = customTemplateNumber;
    }

    public Long getRecognizerId() {
        return recognizerId;
    }

    public void setRecognizerId(Long recognizerId) {
        this.recognizerId = recognizerId;
    }

    public String getRecognizerNumber() {
        return recognizerNumber;
    }

    public void setRecognizerNumber(String recognizerNumber) {
        this.recognizerNumber = recognizerNumber;
    }
}
