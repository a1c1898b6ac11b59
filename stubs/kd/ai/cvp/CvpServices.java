package kd.ai.cvp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in of the AI platform's recognition services: template fields, OCR by template, and
 * classification by recognizer. A template's field layout is the text of its cvp_template_base row's
 * "fields". An attachment is read as UTF-8 text: a line "desc or filed: value" gives a field, a line
 * "table desc or filed: v1 | v2 | ..." gives a table row in header order. Answers are JSON text
 * {"errorCode","description","data"}; nothing recognized or an unknown template gives errorCode "1".
 */
public class CvpServices {

    private static final String TEMPLATE_INFO = "template_infos.included_template.";

    /**
     * The template's field layout.
     */
    public static String getFiledInfoByNumber(String entityNumber, String templateNumber) {
        JSONObject layout = layout(templateNumber);
        return layout == null ? error("template not found: " + templateNumber) : success(layout);
    }

    /**
     * The layout filled with what the Base64 content holds.
     */
    public static String distinguishOcrImage(String entityNumber, String templateNumber, String base64Content) {
        JSONObject layout = layout(templateNumber);
        if (layout == null) {
            return error("template not found: " + templateNumber);
        }
        String text = new String(Base64.getDecoder().decode(base64Content), StandardCharsets.UTF_8);
        return recognize(layout, text) > 0 ? success(layout) : error("nothing recognized");
    }

    /**
     * The answer of the recognizer's template that recognizes most in the file, with templateId and
     * templateNumber.
     */
    public static String singleClassify(String entityNumber, long classifierId, String fileName, String fileType,
                                        long fileSize, String filePath, String storageType) {
        String text = read(filePath);
        JSONObject best = null;
        int bestCount = 0;
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("CvpServices.singleClassify", "cvp_cls_info",
                TEMPLATE_INFO + "id," + TEMPLATE_INFO + "number", new QFilter[]{new QFilter("id", "=", classifierId)}, null)) {
            for (Row row : dataSet) {
                JSONObject layout = layout(row.getString(TEMPLATE_INFO + "number"));
                int count = layout == null ? 0 : recognize(layout, text);
                if (count > bestCount) {
                    bestCount = count;
                    best = layout.fluentPut("templateId", row.getLong(TEMPLATE_INFO + "id"))
                            .fluentPut("templateNumber", row.getString(TEMPLATE_INFO + "number"));
                }
            }
        }
        return best == null ? error("nothing recognized") : success(best);
    }

    private static JSONObject layout(String templateNumber) {
        DynamicObject template = QueryServiceHelper.queryOne("cvp_template_base", "fields",
                new QFilter[]{new QFilter("number", "=", templateNumber)});
        return template == null ? null : JSONObject.parseObject(template.getString("fields"));
    }

    /**
     * Fills the layout with the text's values, drops area fields without one, and tells how many
     * fields and rows were found.
     */
    private static int recognize(JSONObject layout, String text) {
        JSONArray area = layout.getJSONArray("recognitionAreaFiled");
        JSONArray tables = layout.containsKey("tableFiled") ? layout.getJSONArray("tableFiled") : new JSONArray();
        tables.forEach(table -> ((JSONObject) table).put("tableData", new JSONArray()));
        int count = 0;
        for (String line : text.split("\\r?\\n")) {
            int at = line.indexOf(':');
            if (at < 0) {
                continue;
            }
            String label = line.substring(0, at).trim();
            String value = line.substring(at + 1).trim();
            for (Object field : area) {
                if (names((JSONObject) field, label)) {
                    ((JSONObject) field).put("value", value);
                    count++;
                }
            }
            for (Object table : tables) {
                JSONObject tableJson = (JSONObject) table;
                if (names(tableJson.getJSONObject("tableInfo"), label)) {
                    JSONArray header = tableJson.getJSONArray("tableHeader");
                    String[] cells = value.split("\\|");
                    JSONObject row = new JSONObject(true);
                    for (int index = 0; index < header.size() && index < cells.length; index++) {
                        row.put(header.getJSONObject(index).getString("filed"), cells[index].trim());
                    }
                    tableJson.getJSONArray("tableData").add(row);
                    count++;
                }
            }
        }
        area.removeIf(field -> !((JSONObject) field).containsKey("value"));
        return count;
    }

    private static boolean names(JSONObject field, String label) {
        return label.equals(field.getString("desc")) || label.equals(field.getString("filed"));
    }

    private static String read(String path) {
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int len = in.read(buffer); len > 0; len = in.read(buffer)) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new KDException(e.getMessage());
        }
    }

    private static String success(JSONObject data) {
        return new JSONObject(true).fluentPut("errorCode", "0").fluentPut("description", "success").fluentPut("data", data).toJSONString();
    }

    private static String error(String description) {
        return new JSONObject(true).fluentPut("errorCode", "1").fluentPut("description", description).toJSONString();
    }
}
