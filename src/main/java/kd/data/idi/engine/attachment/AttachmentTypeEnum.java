/*
 * Maps a check method to a parsing mode and turns the AI platform's JSON response into a success
 * or error result for one attachment. TEMPLATE keeps the template the caller passes; RECOGNIZER
 * builds one from the template id and number in the response.
 */
package kd.data.idi.engine.attachment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.data.idi.data.attachment.CheckMethodEnum;

/**
 * 附件解析方式：按模板解析，或按识别器解析（模板取自识别结果）
 */
public enum AttachmentTypeEnum {
    TEMPLATE, RECOGNIZER;

    /**
     * 按校验方式取解析方式
     * @param checkMethod    校验方式
     * @param templateNumber 模板编码
     * @return 解析方式
     */
    public static AttachmentTypeEnum getEnum(CheckMethodEnum checkMethod, String templateNumber) {
        // templateNumber is ignored: RECOGNIZER maps to RECOGNIZER, and PRESET and CUSTOM both map
        // to TEMPLATE.
        return checkMethod == CheckMethodEnum.RECOGNIZER ? RECOGNIZER : TEMPLATE;
    }

    /**
     * 解析AI平台的识别结果
     * @param dataText   识别结果文本
     * @param template   模板，识别器解析时为空
     * @param attachment 附件
     * @return 错误码非"0"时为失败信息，否则为成功信息
     */
    public AIRecognizerResultBase parseAttachment(String dataText, AITemplate template, Attachment attachment) {
        JSONObject json = JSONObject.parseObject(dataText);
        // Anything but the exact string "0" fails, including a missing errorCode, which becomes an
        // error info with a null code.
        if (!"0".equals(json.getString("errorCode"))) {
            AIRecognizerErrorInfo errorInfo = new AIRecognizerErrorInfo();
            errorInfo.setErrorCode(json.getString("errorCode"));
            errorInfo.setDescription(json.getString("description"));
            errorInfo.setFileName(attachment.getFileName());
            return errorInfo;
        }
        // A success response must have a data object; without one, the calls on data below throw
        // NullPointerException.
        JSONObject data = json.getJSONObject("data");
        AIRecognizerSuccessInfo info = new AIRecognizerSuccessInfo();
        info.setErrorCode("0");
        info.setDescription(json.getString("description"));
        info.setFileName(attachment.getFileName());
        // The recognizer's template has a null name, and customTemplate stays at its default of
        // true.
        info.setTemplate(this == RECOGNIZER ? new AITemplate(data.getLong("templateId"), data.getString("templateNumber"), null) : template);
        // LinkedHashMap keeps the response order; if a field name repeats, the later value wins,
        // and a missing array leaves the map empty.
        Map<String, String> fields = new LinkedHashMap<>(16);
        JSONArray areaArray = data.getJSONArray("recognitionAreaFiled");
        for (int index = 0; areaArray != null && index < areaArray.size(); index++) {
            fields.put(areaArray.getJSONObject(index).getString("filed"), areaArray.getJSONObject(index).getString("value"));
        }
        info.setFields(fields);
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>(16);
        JSONArray tableArray = data.getJSONArray("tableFiled");
        for (int index = 0; tableArray != null && index < tableArray.size(); index++) {
            JSONObject table = tableArray.getJSONObject(index);
            List<Map<String, String>> rows = new ArrayList<>(10);
            JSONArray dataArray = table.getJSONArray("tableData");
            for (int row = 0; dataArray != null && row < dataArray.size(); row++) {
                Map<String, String> cells = new LinkedHashMap<>(16);
                // String.valueOf turns a number into its text and a null cell into "null", e.g.
                // {"qty": 10} gives "10".
                dataArray.getJSONObject(row).forEach((column, value) -> cells.put(column, String.valueOf(value)));
                rows.add(cells);
            }
            // Every table needs a tableInfo object; two tables with the same field name keep only
            // the later rows.
            tables.put(table.getJSONObject("tableInfo").getString("filed"), rows);
        }
        info.setTables(tables);
        return info;
    }
}
