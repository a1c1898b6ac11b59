/*
 * Checks HoverContent's factory methods. Only bill links count as a show-bill-form action, and
 * they carry the bill's id as text and its entity number. Other kinds carry their own data or
 * none. Content types are looked up by their exact lowercase code.
 */
package kd.data.idi.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class HoverContentTest {

    @Test
    void billLinksOpenTheBillForm() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("idi_demo_bill");
        bill.set("id", 42L);
        HoverContent href = HoverContent.createHref("bill", bill);

        assertTrue(href.showBillFormAction());
        // The long id 42 comes back as the string "42".
        assertEquals("42", href.getData().get("billId"));
        assertEquals("idi_demo_bill", href.getData().get("entityNumber"));
        Map<String, Object> data = new HashMap<>(10);
        data.put("action", "other");
        // Given a map, createHref overwrites the action entry in that same map with showBillForm.
        assertTrue(HoverContent.createHref("bill", data).showBillFormAction());
        assertEquals("showBillForm", data.get("action"));
    }

    @Test
    void invoiceChatTextAndTitleAreNoBillFormAction() {
        HoverContent invoice = HoverContent.createViewInvoice("invoice", "SN-1");
        // An invoice link has the HREF type but still does not open a bill form.
        assertEquals(HoverContent.ContentType.HREF, invoice.getType());
        assertFalse(invoice.showBillFormAction());
        assertFalse(HoverContent.createChat("chat", 9L).showBillFormAction());
        assertTrue(HoverContent.createChat("chat", (Object) null).getData().isEmpty());
        HoverContent text = HoverContent.createText("text");
        assertFalse(text.showBillFormAction());
        // A text item starts with no data map at all; addData creates one.
        assertNull(text.getData());
        text.addData("k", "v");
        assertEquals("v", text.getData().get("k"));
    }

    @Test
    void contentTypeMatchesTheLowercaseCodeOnly() {
        assertEquals(HoverContent.ContentType.CHAT, HoverContent.ContentType.convertFromMatchType("chat"));
        // Lookup is case-sensitive and accepts null, returning null instead of throwing.
        assertNull(HoverContent.ContentType.convertFromMatchType("CHAT"));
        assertNull(HoverContent.ContentType.convertFromMatchType(null));
    }
}
