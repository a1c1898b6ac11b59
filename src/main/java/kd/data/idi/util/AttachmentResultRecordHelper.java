/*
 * Stores raw recognition responses in one entity and parsed results in another, and reads results
 * back as AIRecognizerSuccessInfo. Results are keyed by file MD5 and template id, through the
 * conditions built by filters. Saving skips a pair that already has a row, and a lookup with a
 * null template id matches the MD5 alone.
 */
package kd.data.idi.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.idi.data.attachment.OriginAttachRecord;
import kd.data.idi.engine.attachment.AIRecognizerSuccessInfo;

/**
 * 附件识别记录的保存与查询
 */
public class AttachmentResultRecordHelper {

    private static final String ORIGIN_ENTITY = "idi_attach_origin";

    private static final String RESULT_ENTITY = "idi_attach_airesult";

    private AttachmentResultRecordHelper() {
    }

    /**
     * 保存识别的原始返回
     * @param record 原始返回记录
     */
    public static void saveOriginAttachRecord(OriginAttachRecord record) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(ORIGIN_ENTITY);
        obj.set("traceid", record.getTraceId());
        obj.set("entitynumber", record.getEntityNumber());
        obj.set("billno", record.getBillNo());
        obj.set("datasource", record.getDataSource());
        obj.set("datatext", record.getDataText());
        // Each call adds a new row; earlier rows for the same trace id or bill are not looked up.
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /**
     * 模板与文件MD5下无识别结果时保存
     * @param templateId 模板ID
     * @param fileMd5    文件MD5
     * @param result     识别结果JSON
     */
    public static void saveAiProcessResultIfNotExist(Long templateId, String fileMd5, String result) {
        // An existing row for the pair is kept unchanged, and the new result is dropped rather
        // than merged.
        if (QueryServiceHelper.queryOne(RESULT_ENTITY, "id", filters(templateId, fileMd5)) != null) {
            return;
        }
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(RESULT_ENTITY);
        obj.set("templateid", templateId);
        obj.set("filemd5", fileMd5);
        obj.set("result", result);
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /**
     * 按文件MD5（及模板ID，为空时不限）查询识别结果
     * @param templateId 模板ID
     * @param fileMd5    文件MD5
     * @return 识别结果，没有时为null
     */
    public static AIRecognizerSuccessInfo getAiRecord(Long templateId, String fileMd5) {
        DynamicObject obj = QueryServiceHelper.queryOne(RESULT_ENTITY, "result", filters(templateId, fileMd5));
        // The stored text is parsed with fastjson. Only one row comes back, so with a null
        // template id it may be a result saved under any template.
        return obj == null ? null : JSON.parseObject(obj.getString("result"), AIRecognizerSuccessInfo.class);
    }

    private static QFilter[] filters(Long templateId, String fileMd5) {
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("filemd5", "=", fileMd5));
        // For (5, "abc") this gives filemd5 = abc and templateid = 5; for (null, "abc") it gives
        // only the first condition.
        if (templateId != null) {
            filters.add(new QFilter("templateid", "=", templateId));
        }
        return filters.toArray(new QFilter[0]);
    }
}
