/*
 * Exercises AIAttachmentServiceImpl against templates and recognizers saved per test. Field
 * queries list each table title before its columns, and prefix columns only for custom templates.
 * Recognition reads text attachments whose "label: value" lines match a field's description or
 * name, and turns "label: a | b" lines into table rows. A second run reuses the saved result for a
 * file, and unrecognizable files are reported as errors. A random key per test instance keeps
 * numbers and bill numbers apart from other tests' rows.
 */
package kd.data.idi.engine.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.idi.data.attachment.CheckMethodEnum;
import kd.data.idi.util.AttachmentResultRecordHelper;

class AIAttachmentServiceImplTest {

    /**
     * The layout holds two header fields, no and amount, and one table, items, whose columns are
     * name and price; the descriptions are the labels the attachments use.
     */
    private static final String LAYOUT = "{\"recognitionAreaFiled\":[{\"filed\":\"no\",\"desc\":\"单号\"},{\"filed\":\"amount\",\"desc\":\"金额\"}],"
            + "\"tableFiled\":[{\"tableInfo\":{\"filed\":\"items\",\"desc\":\"明细\"},\"tableHeader\":[{\"filed\":\"name\",\"desc\":\"名称\"},{\"filed\":\"price\",\"desc\":\"单价\"}]}]}";

    private final AIAttachmentServiceImpl service = new AIAttachmentServiceImpl();

    /**
     * The key goes into template numbers, recognizer numbers and the bill number, so each test
     * finds only its own rows.
     */
    private final String key = UUID.randomUUID().toString();

    @TempDir
    Path dir;

    @Test
    void presetFieldsListEachTableTitleBeforeItsColumns() {
        AIParam param = param(CheckMethodEnum.PRESET);
        param.setValidTemplateId((Long) template("P", LAYOUT).getPkValue());
        List<AttachmentField> fields = service.queryTemplateField(param);
        assertEquals(Arrays.asList("no", "amount", "items", "name", "price"), fileds(fields));
        // Index 2 is the items table title, and the price column at index 4 points back to that
        // same object as its parent.
        assertTrue(fields.get(2).isTableTitle());
        assertSame(fields.get(2), fields.get(4).getParent());
    }

    @Test
    void customColumnsAreQualifiedByTheirTable() {
        AIParam param = param(CheckMethodEnum.CUSTOM);
        param.setCustomTemplateNumber(template("C", LAYOUT).getString("number"));
        // Unlike the preset case, custom template columns come back as items.name and items.price.
        assertEquals(Arrays.asList("no", "amount", "items", "items.name", "items.price"), fileds(service.queryTemplateField(param)));
    }

    @Test
    void recognizerWithoutTemplatesThrows() {
        AIParam param = param(CheckMethodEnum.RECOGNIZER);
        param.setRecognizerNumber(recognizer().getString("number"));
        // A recognizer saved with no template entries makes the field query fail.
        assertThrows(KDBizException.class, () -> service.queryTemplateField(param));
    }

    @Test
    void oneAttachmentGivesFieldsAndRowsAndTheSecondRunReusesTheRecord() throws IOException {
        // The first table line is labelled by the table's description and the second by its field
        // name; both are expected to become rows of items.
        AIRecognizerParam param = recognizerParam(CheckMethodEnum.CUSTOM, attachment("a.txt", "单号: " + key + "\n金额: 9\n明细: pen | 2\nitems: ink | 3\n"));
        param.setCustomTemplateNumber(template("C", LAYOUT).getString("number"));
        AIRecognizerSuccessInfo info = service.recognizer(param).getDetailDatas().get(0);
        assertEquals(key, info.getFields().get("no"));
        assertEquals("9", info.getFields().get("amount"));
        List<Map<String, String>> rows = info.getTables().get("items");
        assertEquals(Arrays.asList("pen", "ink"), Arrays.asList(rows.get(0).get("name"), rows.get(1).get("name")));
        // Columns are expected to split on "|", so "ink | 3" gives name ink and price 3.
        assertEquals("3", rows.get(1).get("price"));
        int origins = origins();
        assertEquals(info.getFields(), service.recognizer(param).getDetailDatas().get(0).getFields());
        // The second run adds no origin record for this bill, which shows its result came from the
        // stored record rather than a new recognition.
        assertEquals(origins, origins());
    }

    @Test
    void severalAttachmentsGoThroughThePool() throws IOException {
        AIRecognizerParam param = recognizerParam(CheckMethodEnum.CUSTOM, attachment("a.txt", "单号: a" + key), attachment("b.txt", "单号: b" + key));
        param.setCustomTemplateNumber(template("C", LAYOUT).getString("number"));
        // The order of the results is not relied on, so the numbers are sorted before comparing.
        List<String> numbers = service.recognizer(param).getDetailDatas().stream().map(i -> i.getFields().get("no")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("a" + key, "b" + key), numbers);
    }

    @Test
    void recognizerResultsCarryTheRecognizerTemplateEntry() throws IOException {
        // Template A carries the full layout and B only a seller field, so each file fits one
        // template.
        DynamicObject recognizer = recognizer(template("A", LAYOUT), template("B", "{\"recognitionAreaFiled\":[{\"filed\":\"seller\",\"desc\":\"销售方\"}]}"));
        AIRecognizerParam param = recognizerParam(CheckMethodEnum.RECOGNIZER, attachment("a.txt", "单号: " + key + "\n金额: 1"), attachment("b.txt", "销售方: " + key));
        param.setRecognizerNumber(recognizer.getString("number"));
        List<AIRecognizerSuccessInfo> infos = service.recognizer(param).getDetailDatas();
        assertEquals(2, infos.size());
        for (AIRecognizerSuccessInfo info : infos) {
            String suffix = info.getFileName().startsWith("a") ? "A" : "B";
            assertEquals(key + suffix, info.getTemplate().getNumber());
            // The name is "entry A" or "entry B", taken from the recognizer entry's copy rather
            // than the saved template's "template A", so results carry the entry data.
            assertEquals("entry " + suffix, info.getTemplate().getName());
        }
    }

    @Test
    void unrecognizableFileGivesAnErrorInfoAndStoresNoResult() throws IOException {
        Attachment attachment = attachment("x.txt", "nothing here " + key);
        AIRecognizerParam param = recognizerParam(CheckMethodEnum.CUSTOM, attachment);
        param.setCustomTemplateNumber(template("C", LAYOUT).getString("number"));
        AIRecognizerResult result = service.recognizer(param);
        // Error code "1" marks the unrecognized file, and no result row is stored for its file MD5
        // under any template.
        assertEquals("1", result.getErrorInfos().get(0).getErrorCode());
        assertTrue(result.getDetailDatas().isEmpty());
        assertNull(AttachmentResultRecordHelper.getAiRecord(null, attachment.getFileMD5()));
    }

    private AIParam param(CheckMethodEnum checkMethod) {
        AIParam param = new AIParam();
        param.setCheckMethod(checkMethod);
        param.setEntityNumber("er_bill");
        return param;
    }

    private AIRecognizerParam recognizerParam(CheckMethodEnum checkMethod, Attachment... attachments) {
        AIRecognizerParam param = new AIRecognizerParam();
        param.setCheckMethod(checkMethod);
        param.setEntityNumber("er_bill");
        // The key used as bill number is what origins later counts by.
        param.setBillNo(key);
        param.setAttachmentList(Arrays.asList(attachments));
        return param;
    }

    private DynamicObject template(String suffix, String layout) {
        DynamicObject template = BusinessDataServiceHelper.newDynamicObject("cvp_template_base");
        template.set("number", key + suffix);
        template.set("name", "template " + suffix);
        // The layout JSON is saved as the template's fields text.
        template.set("fields", layout);
        return SaveServiceHelper.save(new DynamicObject[]{template})[0];
    }

    private DynamicObject recognizer(DynamicObject... templates) {
        List<DynamicObject> entries = new ArrayList<>(10);
        for (DynamicObject template : templates) {
            DynamicObject included = BusinessDataServiceHelper.newDynamicObject("cvp_template_base");
            included.set("id", template.getPkValue());
            included.set("number", template.getString("number"));
            // The entry's name is "entry" plus the suffix after the key, so key plus "A" gives
            // "entry A".
            included.set("name", "entry " + template.getString("number").substring(key.length()));
            DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("cvp_cls_info_entry");
            entry.set("included_template", included);
            entries.add(entry);
        }
        DynamicObject recognizer = BusinessDataServiceHelper.newDynamicObject("cvp_cls_info");
        recognizer.set("number", key + "R");
        recognizer.set("template_infos", entries);
        return SaveServiceHelper.save(new DynamicObject[]{recognizer})[0];
    }

    private Attachment attachment(String name, String content) throws IOException {
        Path file = Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8));
        return new Attachment(name, "txt", Files.size(file), file.toString(), (long) name.hashCode());
    }

    private int origins() {
        // Integer.MAX_VALUE lifts the row limit so every origin record for this bill is counted.
        return QueryServiceHelper.queryPrimaryKeys("idi_attach_origin", new QFilter[]{new QFilter("billno", "=", key)}, null, Integer.MAX_VALUE).size();
    }

    private static List<String> fileds(List<AttachmentField> fields) {
        return fields.stream().map(AttachmentField::getFiled).collect(Collectors.toList());
    }
}
