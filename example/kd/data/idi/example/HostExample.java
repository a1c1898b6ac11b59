/*
 * Runs seven demo jobs in a fixed order, each printing a header and then what the module's calls
 * return. Each job builds its input in place: message maps, saved records, temporary text files,
 * schemas, decisions, captions. The jobs share the in-memory store behind SaveServiceHelper and
 * InMemoryDatabase, so saved rows stay visible to later reads. captionJobs changes the request
 * language for the current thread and sets it back to zh_CN before contextJob runs. main reroutes
 * standard error and sets the log format before any job runs, so log lines appear between the
 * results.
 */
package kd.data.idi.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.mq.MessageAcker;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.InMemoryDatabase;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.idi.data.Area;
import kd.data.idi.data.BillFlowConfigDetail;
import kd.data.idi.data.Decision;
import kd.data.idi.data.HoverContent;
import kd.data.idi.data.Schema;
import kd.data.idi.data.SchemaContext;
import kd.data.idi.data.SchemaParallelContext;
import kd.data.idi.data.attachment.CheckMethodEnum;
import kd.data.idi.data.statistics.AlarmHoverSettingRow;
import kd.data.idi.engine.attachment.AIAttachmentServiceImpl;
import kd.data.idi.engine.attachment.AIRecognizerParam;
import kd.data.idi.engine.attachment.AIRecognizerResult;
import kd.data.idi.engine.attachment.Attachment;
import kd.data.idi.engine.attachment.AttachmentField;
import kd.data.idi.export.schema.SchemaDataExImport;
import kd.data.idi.export.schema.SchemaExportBuilder;
import kd.data.idi.log.EventTrackingTypeEnum;
import kd.data.idi.log.IDIEventTrackingLog;
import kd.data.idi.mq.IDIMqMessagePublisher;
import kd.data.idi.mq.InvoiceConsumer;

/**
 * Plays the host once for every job of the module and prints what comes back.
 */
public class HostExample {

    /**
     * Entity number used throughout: bill type in the invoice messages, entity number of the AI
     * parameters, entity of the hover bill and the type whose captions are registered.
     */
    private static final String BILL = "idi_demo_bill";

    public static void main(String[] args) throws Exception {
        // The platform's log lines go to standard output too, so they show in order with the results.
        System.setErr(System.out);
        // %5$s is the log message and %6$s any throwable, so each record prints as one "[log]"
        // line; SimpleFormatter reads this property when it is first loaded, so it must be set
        // before anything logs.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[log] %5$s%6$s%n");
        // The jobs run one after another on this thread; a failure in one stops the ones after it,
        // since main declares Exception and catches nothing.
        invoiceJobs();
        attachmentJobs();
        schemaJobs();
        trackingJob();
        hoverJob();
        captionJobs();
        contextJob();
    }

    /**
     * One invoice row for bill 1001 is saved before any message, and every idi_invoice row is
     * printed at the end, so the output shows what the three messages did to the stored invoices.
     */
    private static void invoiceJobs() {
        System.out.println("== invoice messages");
        DynamicObject old = BusinessDataServiceHelper.newDynamicObject("idi_invoice");
        old.set("billid", "1001");
        old.set("serialno", "OLD-1");
        SaveServiceHelper.save(new DynamicObject[]{old});
        // Prints each message id the consumer acknowledges, denies or discards, so every message's
        // outcome appears in the output.
        MessageAcker acker = new MessageAcker() {
            public void ack(String id) {
                System.out.println("ack " + id);
            }

            public void deny(String id) {
                System.out.println("deny " + id);
            }

            public void discard(String id) {
                System.out.println("discard " + id);
            }
        };
        InvoiceConsumer consumer = new InvoiceConsumer();
        // A "single" message carries one bill: its id, its invoices as a JSON array string (two
        // invoices, S-1 and S-2), client credentials, the bill type and needDelete as the string
        // "true".
        Map<String, Object> single = new HashMap<>(10);
        single.put("type", "single");
        single.put("billId", "1001");
        single.put("dataStr", "[{\"serialNo\":\"S-1\",\"invoiceAmount\":100},{\"serialNo\":\"S-2\",\"invoiceAmount\":50}]");
        single.put("clientId", "client-a");
        single.put("secret", "secret-a");
        single.put("billType", BILL);
        single.put("needDelete", "true");
        consumer.onMessage(single, "msg-single", false, acker);
        // A "batch" message carries a JSON list of two bill entries; the second has a null bxdKey,
        // so both a set key and a missing key are sent.
        Map<String, Object> batch = new HashMap<>(10);
        batch.put("type", "batch");
        batch.put("dataStr", JSON.toJSONString(Arrays.asList(
                batchParam("2001", "[{\"serialNo\":\"B-1\"}]", "key-b"), batchParam("2002", "[{\"serialNo\":\"B-2\"}]", null))));
        consumer.onMessage(batch, "msg-batch", false, acker);
        // A type that is neither "single" nor "batch"; singletonMap gives an immutable one-entry
        // map.
        consumer.onMessage(Collections.singletonMap("type", "other"), "msg-other", false, acker);
        // A null filter is passed to find, and each row it returns is printed with its toString.
        InMemoryDatabase.find("idi_invoice", null).forEach(System.out::println);
    }

    /**
     * Builds one batch entry. Client id and secret are derived from the bill id, e.g. "2001" gives
     * client "client-2001", and the invoice list holds one JSON string.
     */
    private static IDIMqMessagePublisher.BatchInvoiceParam batchParam(String billId, String invoices, String bxdKey) {
        IDIMqMessagePublisher.BatchInvoiceParam param = new IDIMqMessagePublisher.BatchInvoiceParam();
        param.setBillId(billId);
        param.setInvoiceDataStrList(Collections.singletonList(invoices));
        param.setClientId("client-" + billId);
        param.setSecret("secret-" + billId);
        param.setBillType(BILL);
        param.setBxdKey(bxdKey);
        return param;
    }

    /**
     * Saves two AI templates and one recognizer that lists both, writes four small text files to a
     * new temporary directory, lists template fields for every check method, then runs recognition
     * for five attachment sets.
     */
    private static void attachmentJobs() throws Exception {
        System.out.println("== AI attachment fields and recognition");
        // Field JSON as the template stores it: recognitionAreaFiled lists flat field/desc pairs;
        // tableFiled lists tables, each with a tableInfo field and tableHeader columns.
        // TPL-INVOICE has two flat fields and one table with two columns.
        DynamicObject invoice = aiTemplate("TPL-INVOICE", "invoice", "{\"recognitionAreaFiled\":[{\"filed\":\"invoiceno\",\"desc\":\"发票号码\"},"
                + "{\"filed\":\"amount\",\"desc\":\"金额\"}],\"tableFiled\":[{\"tableInfo\":{\"filed\":\"goods\",\"desc\":\"货物\"},"
                + "\"tableHeader\":[{\"filed\":\"name\",\"desc\":\"名称\"},{\"filed\":\"qty\",\"desc\":\"数量\"}]}]}");
        DynamicObject receipt = aiTemplate("TPL-RECEIPT", "receipt",
                "{\"recognitionAreaFiled\":[{\"filed\":\"payee\",\"desc\":\"收款人\"},{\"filed\":\"total\",\"desc\":\"合计\"}]}");
        List<DynamicObject> entries = new ArrayList<>(10);
        // Each recognizer entry holds a new cvp_template_base object carrying the saved template's
        // pk, number and name, so the entry refers to the saved template by id.
        for (DynamicObject template : new DynamicObject[]{invoice, receipt}) {
            DynamicObject included = BusinessDataServiceHelper.newDynamicObject("cvp_template_base");
            included.set("id", template.getPkValue());
            included.set("number", template.getString("number"));
            included.set("name", template.getString("name"));
            DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("cvp_cls_info_entry");
            entry.set("included_template", included);
            entries.add(entry);
        }
        DynamicObject recognizer = BusinessDataServiceHelper.newDynamicObject("cvp_cls_info");
        recognizer.set("number", "CLS-EXPENSE");
        recognizer.set("template_infos", entries);
        // Saved under number CLS-EXPENSE, the same number aiParam puts in recognizerNumber.
        SaveServiceHelper.save(new DynamicObject[]{recognizer});
        Path dir = Files.createTempDirectory("idi-attachments");
        // Each file holds lines of the form "label: value", with table rows written as "label:
        // cell | cell". Attribute ids run from 1 to 4, and the last file contains none of the
        // template labels.
        Attachment invoice1 = attachmentFile(dir, "invoice1.txt", "发票号码: 0001\n金额: 120.00\n货物: pen | 10\n货物: ink | 2\n", 1L);
        Attachment invoice2 = attachmentFile(dir, "invoice2.txt", "发票号码: 0002\n金额: 35.50\n货物: paper | 5\n", 2L);
        Attachment receipt1 = attachmentFile(dir, "receipt1.txt", "收款人: Alice\n合计: 88.00\n", 3L);
        Attachment unknown = attachmentFile(dir, "photo.txt", "a photo of a cat\n", 4L);
        AIAttachmentServiceImpl service = new AIAttachmentServiceImpl();
        // Asks for the fields of each check method in declaration order, marking table titles and
        // naming the parent field of table columns.
        for (CheckMethodEnum method : CheckMethodEnum.values()) {
            for (AttachmentField field : service.queryTemplateField(aiParam(method))) {
                System.out.println(method + " field " + field.getFiled() + " " + field.getDesc() + (field.isTableTitle() ? " (table)" : "")
                        + (field.getParent() == null ? "" : " in " + field.getParent().getFiled()));
            }
        }
        // Five cases: CUSTOM with one and with two invoices, RECOGNIZER with the receipt, with an
        // invoice plus the receipt, and with the file that has no labels.
        printRecognized("CUSTOM, one", service.recognizer(aiParam(CheckMethodEnum.CUSTOM, invoice1)));
        printRecognized("CUSTOM, two", service.recognizer(aiParam(CheckMethodEnum.CUSTOM, invoice1, invoice2)));
        printRecognized("RECOGNIZER, one", service.recognizer(aiParam(CheckMethodEnum.RECOGNIZER, receipt1)));
        printRecognized("RECOGNIZER, two", service.recognizer(aiParam(CheckMethodEnum.RECOGNIZER, invoice2, receipt1)));
        printRecognized("RECOGNIZER, unrecognizable", service.recognizer(aiParam(CheckMethodEnum.RECOGNIZER, unknown)));
    }

    /**
     * Returns the object that save hands back, at index 0, because its pk is read later when the
     * recognizer entries are built.
     */
    private static DynamicObject aiTemplate(String number, String name, String fields) {
        DynamicObject template = BusinessDataServiceHelper.newDynamicObject("cvp_template_base");
        template.set("number", number);
        template.set("name", name);
        template.set("fields", fields);
        return SaveServiceHelper.save(new DynamicObject[]{template})[0];
    }

    /**
     * The content is written as UTF-8, and Files.size counts bytes, not characters, so each
     * Chinese character adds three. The fileId is the local path string.
     */
    private static Attachment attachmentFile(Path dir, String name, String content, long attrId) throws Exception {
        Path file = Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8));
        return new Attachment(name, "txt", Files.size(file), file.toString(), attrId);
    }

    /**
     * Valid and custom template numbers both point to TPL-INVOICE and the recognizer to
     * CLS-EXPENSE, so only the method and the attachments differ between calls. Arrays.asList
     * gives a fixed-size list, and an empty one when no attachments are passed.
     */
    private static AIRecognizerParam aiParam(CheckMethodEnum method, Attachment... attachments) {
        AIRecognizerParam param = new AIRecognizerParam();
        param.setCheckMethod(method);
        param.setEntityNumber(BILL);
        param.setValidTemplateNumber("TPL-INVOICE");
        param.setCustomTemplateNumber("TPL-INVOICE");
        param.setRecognizerNumber("CLS-EXPENSE");
        param.setBillNo("BILL-001");
        param.setAttachmentList(Arrays.asList(attachments));
        return param;
    }

    /**
     * DisableCircularReferenceDetect makes fastjson write an object in full each time it recurs,
     * instead of as a "$ref" reference, e.g. one template shared by several results.
     */
    private static void printRecognized(String title, AIRecognizerResult result) {
        System.out.println(title + ": " + JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect));
    }

    /**
     * Saves two schemas, exports them by pk, deletes schema rows and prints the count left,
     * imports the exported text, prints what is stored, then imports the same text with a prefix
     * in front and prints the message of any KDBizException.
     */
    private static void schemaJobs() {
        System.out.println("== schema export and import");
        Object[] pks = new Object[2];
        for (int i = 0; i < pks.length; i++) {
            DynamicObject decision = BusinessDataServiceHelper.newDynamicObject("idi_schema_entry");
            decision.set("decisionname", "decision " + (i + 1));
            DynamicObject schema = BusinessDataServiceHelper.newDynamicObject("idi_schema");
            // For i = 0 and 1 this gives SCHEMA-001 and SCHEMA-002; the loop length of two keeps
            // the number to one digit.
            schema.set("number", "SCHEMA-00" + (i + 1));
            schema.set("name", "schema " + (i + 1));
            // The entry list is a mutable ArrayList wrapping the single decision.
            schema.set("entryentity", new ArrayList<>(Collections.singletonList(decision)));
            pks[i] = SaveServiceHelper.save(new DynamicObject[]{schema})[0].getPkValue();
        }
        SchemaExportBuilder builder = new SchemaExportBuilder(pks);
        String content = builder.build();
        System.out.println(builder.getExportFileName());
        System.out.println(content);
        DeleteServiceHelper.delete("idi_schema", null);
        System.out.println("rows after delete: " + InMemoryDatabase.find("idi_schema", null).size());
        // trim drops whitespace around the exported text before it is imported.
        new SchemaDataExImport(null).importString(content.trim());
        InMemoryDatabase.find("idi_schema", null).forEach(System.out::println);
        try {
            // Same content with "idi_other" prepended, so the text no longer begins as the export
            // produced it.
            new SchemaDataExImport(null).importString("idi_other" + content.trim());
        } catch (KDBizException e) {
            System.out.println("KDBizException: " + e.getMessage());
        }
    }

    /**
     * Builds a schema with two areas. Decision pk-1 appears once in each area as two separate
     * objects with equal values, and one decision has an empty pk; the log for this schema, type
     * SSC and the demo bill is printed.
     */
    private static void trackingJob() {
        System.out.println("== usage tracking log");
        Decision first = decision("pk-1", "amount check", "2");
        Decision again = decision("pk-1", "amount check", "2");
        Decision noPk = decision("", "draft", "1");
        Area area1 = new Area();
        area1.setDecision(Arrays.asList(first, noPk));
        Area area2 = new Area();
        area2.setDecision(Collections.singletonList(again));
        Schema schema = new Schema();
        schema.setName("travel schema");
        schema.setArea(Arrays.asList(area1, area2));
        IDIEventTrackingLog.instance(schema, EventTrackingTypeEnum.SSC, BILL).print();
    }

    private static Decision decision(String pk, String name, String matchType) {
        Decision decision = new Decision();
        decision.setPk(pk);
        decision.setName(name);
        decision.setMatchType(matchType);
        return decision;
    }

    /**
     * A bill object with id 42 backs one hover link. The list holds one item from each factory
     * overload, and for each item the type, content, data and showBillFormAction are printed.
     */
    private static void hoverJob() {
        System.out.println("== hover items");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL);
        bill.set("id", 42L);
        // The null map is cast so that createChat(String, Map) is chosen; a bare null would match
        // both it and createChat(String, Long) and fail to compile.
        List<HoverContent> items = Arrays.asList(HoverContent.createTitle("title"), HoverContent.createText("text"),
                HoverContent.createHref("bill by map", new HashMap<>(10)), HoverContent.createHref("bill by object", bill),
                HoverContent.createHref("bill by id", 7L, BILL), HoverContent.createViewInvoice("invoice", "SN-1"),
                HoverContent.createChat("chat by map", (Map<String, Object>) null), HoverContent.createChat("chat by user", 9L));
        for (HoverContent item : items) {
            System.out.println(item.getType() + " " + item.getContent() + " " + item.getData() + " showBillForm=" + item.showBillFormAction());
        }
        System.out.println("convertFromMatchType(chat) = " + HoverContent.ContentType.convertFromMatchType("chat"));
    }

    /**
     * Registers captions in two languages for bizdate and billno on the demo bill type only, then,
     * for the registered and an unregistered entity and for every language, sets the request
     * language and prints the names the detail and the row report.
     */
    private static void captionJobs() {
        System.out.println("== captions");
        DynamicObjectType type = new DynamicObjectType(BILL);
        LocaleString bizDate = new LocaleString("zh_CN", "申请日期");
        bizDate.put("en_US", "Apply date");
        type.setFieldCaption("bizdate", bizDate);
        LocaleString billNo = new LocaleString("zh_CN", "单据编号");
        billNo.put("en_US", "Bill no.");
        type.setFieldCaption("billno", billNo);
        EntityMetadataCache.register(type);
        LocaleString display = new LocaleString("zh_CN", "编号提醒");
        display.put("en_US", "Number alert");
        // The second entity has no registered type, so it shows what the names fall back to when
        // no caption exists.
        for (String entity : new String[]{BILL, "idi_unregistered_bill"}) {
            BillFlowConfigDetail detail = new BillFlowConfigDetail();
            detail.setBillTypeNumber(entity);
            detail.setDateFieldName("bizdate");
            detail.setDateFieldEntityName("stored date name");
            detail.setDisplayFieldNameList(Arrays.asList("stored A", "stored B"));
            AlarmHoverSettingRow row = new AlarmHoverSettingRow("billno", "stored bill no", "stored display", display);
            row.setEntityNumber(entity);
            for (Lang lang : Lang.values()) {
                RequestContext.get().setLang(lang);
                // The list is rebuilt for each language: one caption in the current language and
                // one empty LocaleString.
                detail.setLocalDisplayFieldNameList(Arrays.asList(new LocaleString(lang.toString(), lang + " A"), new LocaleString()));
                System.out.println(entity + " " + lang + ": date=" + detail.getDateFieldEntityName() + " display="
                        + detail.getDisplayFieldNameList() + " prop=" + row.getPropDisplayName() + " row=" + row.getDisplayName());
            }
        }
        // Puts the language back to zh_CN, so later code on this thread does not run under the
        // loop's last language.
        RequestContext.get().setLang(Lang.zh_CN);
    }

    /**
     * Prints whether building a SchemaParallelContext made it the current thread's context, then
     * removes it; after remove, get returns null.
     */
    private static void contextJob() {
        System.out.println("== thread execution context");
        SchemaParallelContext context = new SchemaParallelContext();
        System.out.println("current is the new context: " + (SchemaContext.get() == context));
        SchemaContext.remove();
        System.out.println("after remove: " + SchemaContext.get());
    }
}
