/*
 * Checks how AlarmHoverSettingRow names its property and itself. The property caption is read from
 * entity metadata only when an entity number is set and known; otherwise the stored name is used.
 * A localized display name overrides the plain one.
 */
package kd.data.idi.data.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.lang.Lang;

class AlarmHoverSettingRowTest {

    @Test
    void propCaptionFromMetadataOnlyWithAnEntity() {
        DynamicObjectType type = new DynamicObjectType("idi_alarm_bill");
        LocaleString caption = new LocaleString("zh_CN", "金额");
        caption.put("en_US", "Amount");
        type.setFieldCaption("amount", caption);
        EntityMetadataCache.register(type);
        AlarmHoverSettingRow row = new AlarmHoverSettingRow("amount", "stored", "display", null);
        assertEquals("stored", row.getPropDisplayName());

        row.setEntityNumber("idi_alarm_bill");
        RequestContext.get().setLang(Lang.en_US);
        // There is no per-test reset, so the finally block puts the language back to Chinese even
        // if the assertion fails.
        try {
            assertEquals("Amount", row.getPropDisplayName());
        } finally {
            RequestContext.get().setLang(Lang.zh_CN);
        }
        row.setEntityNumber("idi_unknown_bill");
        assertEquals("stored", row.getPropDisplayName());
    }

    @Test
    void localizedDisplayNameWinsOverThePlainOne() {
        AlarmHoverSettingRow row = new AlarmHoverSettingRow("amount", "stored", "display", null);
        assertEquals("display", row.getDisplayName());
        // The plain display name on its own is already wrapped under the Chinese key.
        assertEquals("display", row.getLocalDisplayName().get("zh_CN"));
        row.setLocalDisplayName(new LocaleString("zh_CN", "提醒"));
        assertEquals("提醒", row.getDisplayName());
    }
}
