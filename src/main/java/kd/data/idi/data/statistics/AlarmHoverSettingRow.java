/*
 * Holds one configured field row for an alarm hover: the field name, its caption, a display name,
 * an optional localized display name and an entity number. The field caption is localized through
 * TranFormulaHelper only when an entity number has been set, falling back to the stored caption if
 * the lookup is empty or throws. The display name prefers the localized value when present, and
 * otherwise a zh_CN LocaleString is built from the plain name on request.
 */
package kd.data.idi.data.statistics;

import java.util.Arrays;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;
import kd.bos.util.StringUtils;
import kd.data.idi.engine.SchemaExecutorLogger;
import kd.data.idi.util.TranFormulaHelper;

/**
 * @package: kd.data.idi.data.statistics
 * @className: AlarmHoverSettingRow
 * @description: AlarmHoverSettingRow
 */
public class AlarmHoverSettingRow {
    //字段名称!
    private String propName;

    //字段名称展示!
    private String propDisplayName;

    //字段名称展示!
    private String displayName;

    private LocaleString localDisplayName;

    /**
     * Not set by the constructor; until setEntityNumber is called, getPropDisplayName returns the
     * stored caption unchanged.
     */
    private String entityNumber;

    public AlarmHoverSettingRow(String propName, String propDisplayName, String displayName, LocaleString localDisplayName) {
        this.propName = propName;
        this.propDisplayName = propDisplayName;
        this.displayName = displayName;
        this.localDisplayName = localDisplayName;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropDisplayName() {
        if (StringUtils.isNotEmpty(entityNumber)) {
            try {
                // Passes null params, unlike the bill-flow lookup, which sends extra flags.
                String localFieldCaption = TranFormulaHelper.getLocalFieldCaption(entityNumber, propName, null);
                return StringUtils.isEmpty(localFieldCaption) ? propDisplayName : localFieldCaption;
            } catch (Exception e) {
                // Logged and swallowed; control falls through to return the stored caption.
                SchemaExecutorLogger.info("IDI multi-language exception" + Arrays.toString(e.getStackTrace()));
            }
        }
        return propDisplayName;
    }

    public void setPropDisplayName(String propDisplayName) {
        this.propDisplayName = propDisplayName;
    }

    /**
     * Once a localized name is set, its text replaces displayName, so later setDisplayName calls
     * do not change what this returns.
     */
    public String getDisplayName() {
        if (localDisplayName == null) {
            return displayName;
        }
        return localDisplayName.toString();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public LocaleString getLocalDisplayName() {
        if (localDisplayName == null) {
            // Builds a new LocaleString on each call without storing it; a null displayName
            // becomes an empty string under zh_CN.
            return new LocaleString(Lang.zh_CN.toString(), displayName == null ? "" : displayName);
        }
        return localDisplayName;
    }

    public void setLocalDisplayName(LocaleString localDisplayName) {
        this.localDisplayName = localDisplayName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
