/*
 * Turns a JSON array of invoices into new, unsaved idi_invoice objects, one per element. Each
 * object is tagged with the bill id and filled with every key of its element in lower case.
 */
package kd.data.idi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 发票解析
 */
public class InvoiceParser {

    private InvoiceParser() {
    }

    /**
     * 把单据的发票数据解析为发票对象，发票的每个属性以小写名称保存
     * @param dataStr 发票数据，JSON数组
     * @param billId  单据ID
     * @return 新的发票对象
     */
    public static List<DynamicObject> parseInvoiceResult(String dataStr, String billId) {
        List<DynamicObject> invoiceList = new ArrayList<>(10);
        // Null or empty text gives an empty mutable list and is not parsed.
        if (StringUtils.isEmpty(dataStr)) {
            return invoiceList;
        }
        JSONArray invoiceArray = JSON.parseArray(dataStr);
        for (int index = 0; index < invoiceArray.size(); index++) {
            JSONObject invoice = invoiceArray.getJSONObject(index);
            DynamicObject invoiceObj = BusinessDataServiceHelper.newDynamicObject("idi_invoice");
            invoiceObj.set("billid", billId);
            for (Map.Entry<String, Object> entry : invoice.entrySet()) {
                // A key "InvoiceNo" is stored as "invoiceno". Keys that differ only in case land
                // on one property, and the later one wins. A "billId" key would overwrite the bill
                // id set above.
                invoiceObj.set(entry.getKey().toLowerCase(), entry.getValue());
            }
            invoiceList.add(invoiceObj);
        }
        return invoiceList;
    }
}
