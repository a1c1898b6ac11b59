package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

/**
 * Stand-in of the platform's multi-language text: a map from language code to text.
 */
public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    /**
     * The text of the current language, else the zh_CN text.
     */
    public String getLocaleValue() {
        String value = get(Lang.get().toString());
        return value != null ? value : get(Lang.zh_CN.toString());
    }

    /**
     * Same as getLocaleValue, but never null.
     */
    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
