package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in of the platform's entity type: its name and the captions of its header fields.
 */
public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Map<String, LocaleString> fieldCaptions = new HashMap<>(16);

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFieldCaption(String field, LocaleString caption) {
        fieldCaptions.put(field, caption);
    }

    /**
     * The caption of a header field, or null for a field the type doesn't hold.
     */
    public LocaleString getFieldCaption(String field) {
        return fieldCaptions.get(field);
    }
}
