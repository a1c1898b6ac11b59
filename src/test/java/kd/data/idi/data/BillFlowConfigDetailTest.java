/*
 * Checks how BillFlowConfigDetail picks localized names. The date field caption comes from the
 * registered entity metadata in the request's current language. It falls back to the stored name
 * when the entity or the field is unknown. Localized display names are merged with the plain list
 * by position. The metadata is registered once for all tests, and the language is reset to Chinese
 * after each one so no test depends on run order.
 */
package kd.data.idi.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.lang.Lang;

class BillFlowConfigDetailTest {

    /**
     * Registers the bill entity the captions come from, as the platform's metadata would hold it.
     */
    @BeforeAll
    static void registerBill() {
        // bizdate gets captions in two languages and billno only a Chinese one, so the fallback
        // across languages can be shown.
        DynamicObjectType type = new DynamicObjectType("idi_caption_bill");
        LocaleString caption = new LocaleString("zh_CN", "申请日期");
        caption.put("en_US", "Apply date");
        type.setFieldCaption("bizdate", caption);
        type.setFieldCaption("billno", new LocaleString("zh_CN", "单据编号"));
        EntityMetadataCache.register(type);
    }

    @AfterEach
    void backToChinese() {
        RequestContext.get().setLang(Lang.zh_CN);
    }

    private static BillFlowConfigDetail detail(String entity, String field) {
        BillFlowConfigDetail detail = new BillFlowConfigDetail();
        detail.setBillTypeNumber(entity);
        detail.setDateFieldName(field);
        // The getter returns this stored name when no caption can be found in metadata.
        detail.setDateFieldEntityName("stored");
        return detail;
    }

    @Test
    void dateCaptionComesFromMetadataInTheCurrentLanguage() {
        assertEquals("申请日期", detail("idi_caption_bill", "bizdate").getDateFieldEntityName());
        RequestContext.get().setLang(Lang.en_US);
        assertEquals("Apply date", detail("idi_caption_bill", "bizdate").getDateFieldEntityName());
        // billno has no English caption, yet the test expects the Chinese one rather than the
        // stored name.
        assertEquals("单据编号", detail("idi_caption_bill", "billno").getDateFieldEntityName());
    }

    @Test
    void dateCaptionFallsBackToTheStoredName() {
        assertEquals("stored", detail("idi_unknown_bill", "bizdate").getDateFieldEntityName());
        assertEquals("stored", detail("idi_caption_bill", "nofield").getDateFieldEntityName());
    }

    @Test
    void localizedDisplayNamesMergeUnderTheCurrentLanguage() {
        BillFlowConfigDetail detail = new BillFlowConfigDetail();
        assertEquals(0, detail.getLocalDisplayFieldNameList().size());
        detail.setDisplayFieldNameList(Arrays.asList("A", "B", "C"));
        // The empty second name and the missing third one both fall back to the plain list, giving
        // 甲, B, C.
        detail.setLocalDisplayFieldNameList(Arrays.asList(new LocaleString("zh_CN", "甲"), new LocaleString("zh_CN", "")));
        assertEquals(Arrays.asList("甲", "B", "C"), detail.getDisplayFieldNameList());

        RequestContext.get().setLang(Lang.en_US);
        // Setting names in English keeps the Chinese value already held at the same position, as
        // the last check shows after switching back.
        detail.setLocalDisplayFieldNameList(Arrays.asList(new LocaleString("en_US", "first"), null));
        assertEquals(Arrays.asList("first", "B", "C"), detail.getDisplayFieldNameList());
        RequestContext.get().setLang(Lang.zh_CN);
        assertEquals("甲", detail.getLocalDisplayFieldNameList().get(0).toString());
    }

    @Test
    void withoutLocalizedNamesTheRawListIsWrapped() {
        BillFlowConfigDetail detail = new BillFlowConfigDetail();
        assertNull(detail.getDisplayFieldNameList());
        detail.setDisplayFieldNameList(Arrays.asList("A", "B"));
        // With no localized list set, the plain names are wrapped under the Chinese key.
        assertEquals("B", detail.getLocalDisplayFieldNameList().get(1).get("zh_CN"));
    }
}
