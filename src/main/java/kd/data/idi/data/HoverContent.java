/*
 * Describes one piece of hover-popup content: a type (title, text, link or chat), display text and
 * a data map. The static factories set the type and write an "action" key telling the receiver
 * what to open: "showBillForm" with billId and entityNumber, "showInvoiceForm" with serialNo, or
 * "chatYZJ" with an optional userId. showBillFormAction tests for the bill-link combination.
 * ContentType maps each type to a lowercase string code and back.
 */
package kd.data.idi.data;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HoverContent {

    private ContentType type;
    private String      content;
    /**
     * Null for title and text items until addData or setData is called; the keys present depend on
     * which factory built the item.
     */
    private Map<String, Object> data;

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Creates the map lazily; an existing key is overwritten. A map given to setData or
     * createHref(String, Map) is held by reference, so this writes into the caller's map.
     */
    public void addData(String key, Object value) {
        if (this.data == null) {
            this.data = new HashMap<>();
        }
        this.data.put(key, value);
    }

    /**
     * 生成href消息
     * @param content
     * @param data
     * @return
     */
    public static HoverContent createHref(String content, Map<String, Object> data) {
        HoverContent hoverContent = new HoverContent();
        hoverContent.content = content;
        hoverContent.type    = ContentType.HREF;
        hoverContent.data    = data;
        // A caller-supplied "action" is overwritten, and a caller-supplied map gets the key put
        // into it directly.
        if (hoverContent.data == null) {
            hoverContent.data = new HashMap<>();
        }
        hoverContent.data.put("action", "showBillForm");
        return hoverContent;
    }

    /**
     * 生成查看发票消息
     * @param content
     * @param serialNo
     * @return
     */
    public static HoverContent createViewInvoice(String content, String serialNo) {
        HoverContent hoverContent = new HoverContent();
        hoverContent.content = content;
        hoverContent.type    = ContentType.HREF;
        // Always a fresh map; the item is HREF, but showBillFormAction is false for it because the
        // action differs.
        hoverContent.data    = new HashMap<>();
        hoverContent.data.put("serialNo", serialNo);
        hoverContent.data.put("action", "showInvoiceForm");
        return hoverContent;
    }


    /**
     * 生成href消息
     * @param content
     * @param billObj
     * @return
     */
    public static HoverContent createHref(String content, DynamicObject billObj) {
        HoverContent hoverContent = new HoverContent();
        hoverContent.content = content;
        hoverContent.type    = ContentType.HREF;
        Map<String, Object> data = new HashMap<>();
        // The primary key is stored as a string and the entity number is taken from the object's
        // entity type name; billObj must not be null.
        data.put("billId",String.valueOf(billObj.getPkValue()));
        data.put("entityNumber",billObj.getDataEntityType().getName());
        data.put("action", "showBillForm");
        hoverContent.data    = data;
        return hoverContent;
    }

    /**
     * 生成href消息
     * @param content
     * @param id
     * @param entityType
     * @return
     */
    public static HoverContent createHref(String content, Object id , String entityType) {
        HoverContent hoverContent = new HoverContent();
        hoverContent.content = content;
        hoverContent.type    = ContentType.HREF;
        Map<String, Object> data = new HashMap<>();
        // String.valueOf turns a null id into the text "null" rather than failing.
        data.put("billId",String.valueOf(id));
        data.put("entityNumber",entityType);
        data.put("action", "showBillForm");
        hoverContent.data    = data;
        return hoverContent;
    }



    /**
     * 生成chat消息
     * @param content
     * @param data
     * @return
     */
    public static HoverContent createChat(String content, Map<String, Object> data) {
        HoverContent hoverContent = new HoverContent();
        hoverContent.content = content;
        hoverContent.type    = ContentType.CHAT;
        hoverContent.data    = data;
        if (hoverContent.data == null) {
            hoverContent.data = new HashMap<>();
        }
        // Any "action" already in the caller's map is replaced by chatYZJ.
        hoverContent.data.put("action", "chatYZJ");
        return hoverContent;
    }

    /**
     * 生成chat明细
     * @param content
     * @return
     */
    public static HoverContent createChat(String content, Object userId) {
        HoverContent hoverContent = new HoverContent();
        hoverContent.content = content;
        // Typed HREF here, while the map overload uses CHAT; showBillFormAction is still false
        // because the action is chatYZJ.
        hoverContent.type    = ContentType.HREF;
        Map<String, Object> data = new HashMap<>();
        data.put("action", "chatYZJ");
        if (userId != null) {
            data.put("userId", String.valueOf(userId));
        }else {
            // When userId is null the prepared map is discarded, so the item carries an empty map
            // with no action key.
            data = new HashMap<>();
        }
        hoverContent.data    = data;
        return hoverContent;
    }


    /**
     * 生成文本明细
     * @param content
     * @return
     */
    public static HoverContent createText(String content) {
        HoverContent hoverContent = new HoverContent();
        hoverContent.content = content;
        // data stays null for text items.
        hoverContent.type    = ContentType.TEXT;
        return hoverContent;
    }

    /**
     * 生成标题明细
     * @param content
     * @return
     */
    public static HoverContent createTitle(String content) {
        HoverContent hoverContent = new HoverContent();
        hoverContent.content = content;
        hoverContent.type    = ContentType.TITLE;
        return hoverContent;
    }
    
    /**
     * 是否是bill
     * @return
     */
    public boolean showBillFormAction() {
        // All four checks must pass: e.g. a createViewInvoice item (HREF, showInvoiceForm) or an
        // item with null or empty data gives false.
        return type  == ContentType.HREF 
                && data != null 
                && !data.isEmpty()
                && "showBillForm".equals(data.get("action"));
    }



    public enum ContentType {
        /**
         * 标题
         */
        TITLE("title"),
        /**
         * 文本
         */
        TEXT("text"),
        /**
         * 超链接
         */
        HREF("href"),
        /**
         * 聊天
         */
        CHAT("chat");

        /**
         * Lowercase code used by convertFromMatchType.
         */
        private String type;

        ContentType(String type) {
            this.type = type;
        }
        public String getType() {
            return type;
        }

        /**
         * Case-sensitive linear match on the code: "href" gives HREF, while "HREF", an unknown
         * code or null give null.
         */
        public static ContentType convertFromMatchType(String type){
            if (type != null) {
                for (ContentType e : ContentType.values()) {
                    if (type.equals(e.type)) {
                        return e;
                    }
                }
            }
            return null;
        }
    }

}
