/*
 * Names a template or recognizer result by id, number and name. customTemplate starts as true with
 * both constructors; parseAttachment fills id and number from the response for recognizer results
 * and leaves name null.
 */
package kd.data.idi.engine.attachment;

/**
 * AI模板（或识别器），未设置时视为自定义模板
 */
public class AITemplate {

    private Long id;

    private String number;

    private String name;

    /**
     * Stays true unless setCustomTemplate(false) is called; parseAttachment never calls it.
     */
    private boolean customTemplate = true;

    public AITemplate() {
    }

    public AITemplate(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCustomTemplate() {
        return customTemplate;
    }

    public void setCustomTemplate(boolean customTemplate) {
        this.customTemplate = customTemplate;
    }
}
