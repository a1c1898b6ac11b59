/*
 * Lists the fields an AI OCR template can extract and recognizes attachment files against a preset
 * template, a custom template or a recognizer, depending on the check method. Templates are
 * resolved from the cvp_template_base and cvp_cls_info entities, and field lists come from the
 * remote OcrTemplateFiledsService through queryAIField. For recognition, a single attachment is
 * handled on the calling thread, while several are turned into tasks, submitted through
 * IDITaskManager and collected by mulProcessAttachment. Before a remote OCR or classify call, a
 * stored recognition record looked up by the file MD5 is reused when present. After a fresh call,
 * the raw response is saved as an origin record, and results with error code "0" are saved for
 * later reuse.
 */
package kd.data.idi.engine.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.data.idi.data.SchemaContext;
import kd.data.idi.data.attachment.CheckMethodEnum;
import kd.data.idi.data.attachment.OriginAttachRecord;
import kd.data.idi.engine.CacheManager;
import kd.data.idi.engine.IDITaskManager;
import kd.data.idi.engine.SchemaExecutorLogger;
import kd.data.idi.util.AttachmentFieldHelper;
import kd.data.idi.util.AttachmentResultRecordHelper;

/**
 * The type parameter fixes recognizer() to return an AIRecognizerResult, which collects success
 * details and per-file error entries.
 */
public class AIAttachmentServiceImpl implements IAttachmentService<AIRecognizerResult> {

    /**
     * Dispatches on the check method carried by the parameter. Preset and custom both resolve a
     * single template, but only the custom path applies the template configuration through
     * queryCustomField. The recognizer path joins the fields of every template in the recognizer.
     */
    @Override
    public List<AttachmentField> queryTemplateField(AIParam fieldQueryParam) {
        CheckMethodEnum checkMethod = fieldQueryParam.getCheckMethod();
        String entityNumber = fieldQueryParam.getEntityNumber();
        List<AttachmentField> fieldList = new ArrayList<>();
        // Any check method without a case here gets an empty, modifiable list rather than an
        // exception.
        switch (checkMethod) {
            case PRESET:
                /*
                  业务说明
                  预置模板查询
                 */
                return queryPresetField(fieldQueryParam.getValidTemplateId(), fieldQueryParam.getValidTemplateNumber(), entityNumber);
            case CUSTOM:
                /*
                 * 业务说明
                 * 自定义模板字段查询
                 * 实现步骤：获取模板 => 调用第三方接口查询字段 => 根据模板配置处理字段
                 */

                AITemplate template = queryTemplate(fieldQueryParam.getCustomTemplateId(), fieldQueryParam.getCustomTemplateNumber());
                // The custom path always runs AttachmentFieldHelper.processField, which the preset
                // path skips.
                return queryCustomField(entityNumber, template);
            case RECOGNIZER:
                /*
                * 业务说明
                * 处理识别器字段查询的场景
                * 步骤：1. 根据classifier获取到对应的templateIds
                *      2. 根据templateId分别调用自定义模板查询的流程进行数据组装
                * */
                return queryClassifierField(fieldQueryParam.getRecognizerId(), fieldQueryParam.getRecognizerNumber(), entityNumber);
            default:
                return fieldList;
        }
    }

    /*
     * 业务说明：
     * 根据识别器id|识别器number查询摘取字段
     * 实现步骤：
     *  1. 查询识别器下包含的模板数据
     *  2. 根据查询出的模板数据查询摘取字段
     *  3. 组装结果并返回
     */
    private List<AttachmentField> queryClassifierField(Long classifierId, String classifierNumber, String entityNumber) {
        // The result is the concatenation, in template order, of each template's processed field
        // list. For example, two templates with 3 and 4 fields give 7 entries, and no entries are
        // deduplicated.
        List<AttachmentField> fieldList = new ArrayList<>(10);
        // Template lookup tries the recognizer number first and then the id, so the number wins
        // when both are given.
        List<AITemplate> templateList = queryTemplateByRecognizer(classifierId, classifierNumber);
        if (!templateList.isEmpty()) {
            for (AITemplate template : templateList) {
                fieldList.addAll(queryCustomField(entityNumber, template));
            }
            return fieldList;
        }
        // A recognizer that resolves to no templates is treated as a business error instead of
        // returning an empty field list.
        throw new KDBizException(ResManager.loadKDString("识别器下无模板，无法查询字段", "AIAttachmentServiceImpl_1", "data-idi-core", new Object[0]));

    }

    /*
     * 业务说明：
     * 根据识别器id|识别器number 查询模板数据
     * 实现步骤：
     * 1. 根据识别器number查询模板数据（number可能为空）
     * 2. 根据识别器id查询模板数据
     */
    private List<AITemplate> queryTemplateByRecognizer(Long classifierId, String classifierNumber) {
        // Both queries append to this one list. The id query only runs when the number is empty or
        // its query found no rows, so the list is still empty when the id query starts.
        List<AITemplate> templateList = new ArrayList<>(10);
        // Each row of the query is one included template of the recognizer, flattened from the
        // template_infos entry.
        if (StringUtils.isNotEmpty(classifierNumber)) {
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("AIAttachmentServiceImpl.queryClassfierField", "cvp_cls_info",
                    "template_infos.included_template.id,template_infos.included_template.number,template_infos.included_template.name",
                    new QFilter[]{new QFilter("number", "=", classifierNumber)}, null)) {
                for (Row row : dataSet) {
                    templateList.add(new AITemplate(row.getLong("template_infos.included_template.id"), row.getString("template_infos.included_template.number"),
                            row.getString("template_infos.included_template.name")));
                }
                // Returning here skips the id lookup. An unknown number therefore falls through to
                // the id, instead of producing an empty result.
                if (!templateList.isEmpty()) {
                    return templateList;
                }
            }
        }
        // When the number was blank or matched nothing, this id query decides the result. No rows
        // leaves the list empty, and queryClassifierField then rejects it.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("AIAttachmentServiceImpl.queryClassfierField", "cvp_cls_info",
                "template_infos.included_template.id,template_infos.included_template.number,template_infos.included_template.name",
                new QFilter[]{new QFilter("id", "=", classifierId)}, null)) {
            for (Row row : dataSet) {
                templateList.add(new AITemplate(row.getLong("template_infos.included_template.id"), row.getString("template_infos.included_template.number"),
                        row.getString("template_infos.included_template.name")));
            }
        }
        return templateList;
    }

    /**
     * 预置模板字段查询
     *
     * @param validTemplateId     模板ID
     * @param validTemplateNumber 模板编码
     * @param entityNumber        实体
     * @return 模板字段查询结果
     */
    private List<AttachmentField> queryPresetField(Long validTemplateId, String validTemplateNumber, String entityNumber) {
        // Resolves the template by number first, then by id. See queryTemplate.
        AITemplate template = queryTemplate(validTemplateId, validTemplateNumber);
        // Marks the template as preset. Unlike queryCustomField, this path returns the raw remote
        // field list without processField.
        template.setCustomTemplate(false);
        long start = System.currentTimeMillis();
        List<AttachmentField> fieldList = queryAIField(entityNumber, template);
        SchemaExecutorLogger.info("  cost time %d for queryPresetField ", System.currentTimeMillis() - start);
        return fieldList;
    }

    /**
     * Parses the remote field description into a flat list. Header fields come first, then each
     * table as its title field followed by its column fields, each column linked to that title as
     * its parent.
     */
    private List<AttachmentField> queryAIField(String entityNumber, AITemplate template) {
        // The remote call is keyed by the entity number and the template number, not the template
        // id.
        String resultStr = (String) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrTemplateFiledsService", "getFiledInfoByNumber", new Object[]{entityNumber, template.getNumber()});
        List<AttachmentField> fieldList = new ArrayList<>(10);
        // An empty or null reply means no fields, not an error.
        if (StringUtils.isEmpty(resultStr)) {
            return fieldList;
        }
        JSONObject jsonObject = JSONObject.parseObject(resultStr);
        String errorCode = jsonObject.getString("errorCode");
        // Only error code "0" is parsed. Any other code throws with the service's description
        // text.
        if ("0".equals(errorCode)) {
            JSONObject dataJson = jsonObject.getJSONObject("data");
            // 处理非表格形式字段
            // 抬头无归属 parent 为空
            JSONArray recognitionAreaFiled = dataJson.getJSONArray("recognitionAreaFiled");
            // These area fields are created with the table flag false and no parent.
            for (int index = 0; index < recognitionAreaFiled.size(); index++) {
                JSONObject fieldJson = recognitionAreaFiled.getJSONObject(index);
                AttachmentField af = new AttachmentField(fieldJson.getString("filed"), fieldJson.getString("desc"), false, template);
                fieldList.add(af);
            }

            // 处理表格
            JSONArray tableArray = dataJson.getJSONArray("tableFiled");
            // The table section is optional. A missing or empty tableFiled array leaves only the
            // header fields.
            if (tableArray != null && !tableArray.isEmpty()) {
                for (int index = 0; index < tableArray.size(); index++) {
                    JSONObject tableJson = tableArray.getJSONObject(index);
                    JSONObject tableTitle = tableJson.getJSONObject("tableInfo");
                    // The table title is the one entry created with the table flag true. The
                    // column fields below pass it as their parent. For example, a table with 2
                    // header columns adds 3 entries: the title, then both columns.
                    AttachmentField title = new AttachmentField(tableTitle.getString("filed"), tableTitle.getString("desc"), true, template);
                    fieldList.add(title);

                    JSONArray tableHeadArray = tableJson.getJSONArray("tableHeader");
                    if (tableHeadArray != null && !tableHeadArray.isEmpty()) {
                        for (int headIndex = 0; headIndex < tableHeadArray.size(); headIndex++) {
                            JSONObject tableHead = tableHeadArray.getJSONObject(headIndex);
                            AttachmentField head = new AttachmentField(tableHead.getString("filed"), tableHead.getString("desc"), false, template, title);
                            fieldList.add(head);
                        }
                    }
                }
            }
        } else {
            // The remote description becomes the exception message, so the caller sees the
            // service's own error text.
            throw new KDBizException(jsonObject.getString("description"));
        }
        return fieldList;
    }


    /**
     * 自定义模板字段查询
     *
     * @param entityNumber 实体
     * @param template     模板
     * @return 模板字段查询结果
     */
    private List<AttachmentField> queryCustomField(String entityNumber, AITemplate template) {
        // The remote fetch and the configuration step are timed and logged separately.
        long start = System.currentTimeMillis();
        List<AttachmentField> fieldList = queryAIField(entityNumber, template);
        SchemaExecutorLogger.info("cost time %d for queryCustomField", System.currentTimeMillis() - start);
        start = System.currentTimeMillis();
        // 处理模板配置
        AttachmentFieldHelper.processField(fieldList, template);
        SchemaExecutorLogger.info("cost time %d for processField", System.currentTimeMillis() - start);
        return fieldList;
    }

    /**
     * Returns null, not an empty result, when there are no attachments. Callers must tell this
     * apart from a result with no details.
     */
    @Override
    public AIRecognizerResult recognizer(AIRecognizerParam param) {
        CheckMethodEnum checkMethod = param.getCheckMethod();
        List<Attachment> attachmentList = param.getAttachmentList();
        // Checking for an empty list here also protects the single-attachment branches below,
        // which read element 0.
        if (attachmentList == null || attachmentList.isEmpty()) {
            return null;
        }

        String entityNumber = param.getEntityNumber();
        AIRecognizerResult aiRecognizerResult = new AIRecognizerResult();
        // A check method without a case returns an empty result object.
        switch (checkMethod) {
            case PRESET:
            case CUSTOM:
                // The preset method reads the valid-template fields and the custom method reads
                // the custom-template fields. Both are resolved the same way afterwards.
                Long templateId = checkMethod == CheckMethodEnum.PRESET ? param.getValidTemplateId() : param.getCustomTemplateId();
                String templateNumber = checkMethod == CheckMethodEnum.PRESET ? param.getValidTemplateNumber() : param.getCustomTemplateNumber();
                AITemplate template = queryTemplate(templateId, templateNumber);
                // The custom flag set here travels with the template into parsing and the worker
                // tasks.
                template.setCustomTemplate(checkMethod == CheckMethodEnum.CUSTOM);
                // The parser is chosen from the check method together with the resolved template
                // number.
                AttachmentTypeEnum attachmentTypeEnum = AttachmentTypeEnum.getEnum(checkMethod, template.getNumber());

                processAttachment(attachmentList, entityNumber, param.getBillNo(), template, attachmentTypeEnum, aiRecognizerResult);
                break;
            case RECOGNIZER:
                // 识别器处理
                AITemplate recognizer = achieveClassifier(param.getRecognizerId(), param.getRecognizerNumber());
                processRecognizerAttachment(attachmentList, entityNumber, param.getBillNo(), recognizer, AttachmentTypeEnum.RECOGNIZER, aiRecognizerResult);

                // 查询识别器下包含的模板数据
                List<AITemplate> templateList = queryTemplateByRecognizer(param.getRecognizerId(), param.getRecognizerNumber());

                // The classify results carry a template that may hold only an id. The loop
                // replaces it with the matching template from the recognizer's list, which also
                // has the number and name.
                List<AIRecognizerSuccessInfo> successInfoList = aiRecognizerResult.getDetailDatas();

                if (successInfoList != null && !successInfoList.isEmpty()) {
                    for (AIRecognizerSuccessInfo aiRecognizerSuccessInfo : successInfoList) {
                        // Entries whose id matches no template in the recognizer keep the template
                        // they arrived with.
                        Long id = aiRecognizerSuccessInfo.getTemplate().getId();
                        Optional<AITemplate> templateObj = templateList.stream().filter(aiTemplate -> id.equals(aiTemplate.getId())).findFirst();
                        templateObj.ifPresent(aiRecognizerSuccessInfo::setTemplate);
                    }
                }
                break;
            // The default branch does nothing, so an empty AIRecognizerResult is returned.
            default:
        }

        return aiRecognizerResult;
    }

    /**
     * Same shape as processAttachment, but it calls the remote classifier with the recognizer id
     * and file metadata instead of sending file content. Its results are parsed with no template.
     */
    private void processRecognizerAttachment(List<Attachment> attachmentList, String entityNumber, String billNo, AITemplate template, AttachmentTypeEnum attachmentTypeEnum, AIRecognizerResult aiRecognizerResult) {
        // With more than one attachment, the request and schema contexts are captured on this
        // thread, so each classify task can install them on its worker thread.
        if (attachmentList.size() > 1) {
            RequestContext context = RequestContext.get();
            SchemaContext sc = SchemaContext.get();
            Function<Attachment, AIAttachmentRecognizerTask> function = at -> new AIAttachmentRecognizerClassifyTask(entityNumber, billNo, template, at, attachmentTypeEnum, context, sc);
            SchemaExecutorLogger.info("mul thread process recognizer attachment");
            mulProcessAttachment(attachmentList, entityNumber, template, attachmentTypeEnum, aiRecognizerResult, function);
        } else {
            Attachment attachment = attachmentList.get(0);
            // The MD5 must be built before the record lookup, because the lookup key is the MD5.
            attachment.buildFileMD5();
            // 获取识别记录
            AIRecognizerSuccessInfo aiRecord = AttachmentResultRecordHelper.getAiRecord(null, attachment.getFileMD5());
            // Reusing a stored record means no remote call and no new records are saved for this
            // file.
            if (aiRecord != null) {
                aiRecognizerResult.addInfo(aiRecord);
                SchemaExecutorLogger.info("AIAttachmentServiceImpl processRecognizerAttachment hit recognition result");
            } else {
                String fileName = attachment.getFileName();
                String fileType = attachment.getFileType();
                long fileSize = attachment.getSize();
                String filePath = attachment.getFileId();
                String storageType = "att";

                long start = System.currentTimeMillis();
                // The classifier receives the file's id, name, type and size with storage type
                // "att", rather than the file content.
                String dataText = (String) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrClassifierService", "singleClassify", new Object[]{entityNumber, template.getId(), fileName, fileType, fileSize, filePath, storageType});
                SchemaExecutorLogger.info("Attachment result filename:%s, data:%s", attachment.getFileName(), dataText);
                AIRecognizerResultBase aiRecognizerResultBase = attachmentTypeEnum.parseAttachment(dataText, null, attachment);
                aiRecognizerResult.addInfo(aiRecognizerResultBase);
                SchemaExecutorLogger.info("cost time %d for single task process Attachment on recognizer", System.currentTimeMillis() - start);
                try {
                    // Saving records happens after the result is already added. A failure while
                    // saving is only logged and does not change the returned result.
                    OriginAttachRecord originAttachRecord = new OriginAttachRecord(RequestContext.get().getTraceId(), entityNumber, billNo, AttachmentDataSourceEnum.AI.getDataSource(), dataText);
                    AttachmentResultRecordHelper.saveOriginAttachRecord(originAttachRecord);
                    // Only successful results are kept for reuse. They are stored under the
                    // recognizer's id and the file MD5.
                    if ("0".equals(aiRecognizerResultBase.getErrorCode())) {
                        AttachmentResultRecordHelper.saveAiProcessResultIfNotExist(template.getId(), attachment.getFileMD5(), JSON.toJSONString(aiRecognizerResultBase));
                    }
                } catch (Exception ex) {
                    SchemaExecutorLogger.error("AIAttachmentServiceImpl processRecognizerAttachment save record error", ex);
                }
            }
        }
    }

    /**
     * 模板附件处理
     *
     * @param attachmentList       附件列表
     * @param entityNumber         实体编码
     * @param billNo               单据编码
     * @param template             模板
     * @param attachmentTypeEnum   解析方法
     * @param aiRecognizerResult   识别结果
     */
    private void processAttachment(List<Attachment> attachmentList, String entityNumber, String billNo, AITemplate template, AttachmentTypeEnum attachmentTypeEnum, AIRecognizerResult aiRecognizerResult) {
        // 多个附件时多线程处理，等待超时的任务直接取消
        if (attachmentList.size() > 1) {
            // These contexts are read here, on the calling thread, so they can be passed into each
            // task.
            RequestContext context = RequestContext.get();
            SchemaContext sc = SchemaContext.get();
            // Each task recognizes one attachment against the one shared template and parser.
            Function<Attachment, AIAttachmentRecognizerTask> function = at -> new AIAttachmentRecognizerTask(entityNumber, billNo, template, at, attachmentTypeEnum, context, sc);
            SchemaExecutorLogger.info("mul thread process custom attachment");
            mulProcessAttachment(attachmentList, entityNumber, template, attachmentTypeEnum, aiRecognizerResult, function);
        } else {
            Attachment attachment = attachmentList.get(0);
            // The file is encoded to Base64 before the record lookup, so it is read even when a
            // stored record makes the remote call unnecessary.
            String fileData = attachment.toBase64();
            attachment.buildFileMD5();
            // 获取识别记录
            AIRecognizerSuccessInfo recognizerSuccessInfo = AttachmentResultRecordHelper.getAiRecord(template.getId(), attachment.getFileMD5());
            if (recognizerSuccessInfo != null) {
                aiRecognizerResult.addInfo(recognizerSuccessInfo);
                SchemaExecutorLogger.info("AIAttachmentServiceImpl processAttachment single attachment hit recognition result");
            } else {
                long start = System.currentTimeMillis();
                SchemaExecutorLogger.info("Start invoke AI mservice, single attachement ");
                // Sends the Base64 content with the entity number and the template number. The
                // reply text is both parsed and stored as the origin record.
                String dataText = (String) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService", "distinguishOcrImage", new Object[]{entityNumber, template.getNumber(), fileData});
                SchemaExecutorLogger.info("Attachment result filename:%s, data:%s", attachment.getFileName(), dataText);
                AIRecognizerResultBase aiRecognizerResultBase = attachmentTypeEnum.parseAttachment(dataText, template, attachment);
                aiRecognizerResult.addInfo(aiRecognizerResultBase);
                SchemaExecutorLogger.info("cost time %d for single task process Attachment", System.currentTimeMillis() - start);
                try {
                    OriginAttachRecord originAttachRecord = new OriginAttachRecord(RequestContext.get().getTraceId(), entityNumber, billNo, AttachmentDataSourceEnum.AI.getDataSource(), dataText);
                    AttachmentResultRecordHelper.saveOriginAttachRecord(originAttachRecord);
                    if ("0".equals(aiRecognizerResultBase.getErrorCode())) {
                        AttachmentResultRecordHelper.saveAiProcessResultIfNotExist(template.getId(), attachment.getFileMD5(), JSON.toJSONString(aiRecognizerResultBase));
                    }
                } catch (Exception ex) {
                    SchemaExecutorLogger.error("AIAttachmentServiceImpl processAttachment single attachment save record error", ex);
                }
            }
        }
    }

    /**
     * Submits one task per attachment, then waits on each future in turn. A result is added when a
     * task succeeds. When a task fails or times out, an error entry named after the file is added
     * and the task is cancelled.
     */
    private void mulProcessAttachment(List<Attachment> attachmentList, String entityNumber, AITemplate template,
                                      AttachmentTypeEnum attachmentTypeEnum, AIRecognizerResult aiRecognizerResult, Function<Attachment, AIAttachmentRecognizerTask> function) {
        long start = System.currentTimeMillis();
        // The capacity equals the attachment count, so the push below never exceeds it. Callers
        // only reach here with at least two attachments, which keeps the capacity above zero as
        // LinkedBlockingDeque requires.
        Deque<Future<AIRecognizerResultBase>> futureList = new LinkedBlockingDeque<>(attachmentList.size());
        // Maps each future back to its attachment, so a failure can be reported with the right
        // file name.
        Map<Future<AIRecognizerResultBase>, Attachment> futureMap = new HashMap<>(attachmentList.size());
        for (Attachment attachment : attachmentList) {
            AIAttachmentRecognizerTask task = function.apply(attachment);
            Future<AIRecognizerResultBase> future = IDITaskManager.submitAI(task);
            // push adds at the head and pop removes from the head, so futures are awaited in
            // reverse submission order. For example, A, B, C are checked as C, B, A.
            futureList.push(future);
            futureMap.put(future, attachment);
        }
        Future<AIRecognizerResultBase> checkFuture;
        // Each future leaves the deque exactly once, so the loop ends after one pass over the
        // submitted tasks.
        while (!futureList.isEmpty() && (checkFuture = futureList.pop()) != null) {
            try {
                // The 12-second limit applies to each get, not to the whole batch. Tasks run in
                // parallel, but the waits add up, so three stalled tasks can hold the caller for
                // up to about 36 seconds.
                AIRecognizerResultBase data = checkFuture.get(12, TimeUnit.SECONDS);
                if (data != null) {
                    aiRecognizerResult.addInfo(data);
                }
                SchemaExecutorLogger.info("AIAttachmentServiceImpl.mulProcessAttachment, attachment data: %s", data);
            } catch (Exception e) {
                // Any exception, including a timeout, an interruption or a failure inside the
                // task, cancels the future with interruption and records an error instead of
                // throwing.
                checkFuture.cancel(true);
                SchemaExecutorLogger.error(e);
                Attachment attachment = futureMap.get(checkFuture);
                AIRecognizerErrorInfo errorInfo = new AIRecognizerErrorInfo();
                // Failed attachments get the fixed code "500" with a localized message. The real
                // cause only appears in the log.
                errorInfo.setErrorCode("500");
                errorInfo.setDescription(ResManager.loadKDString("多线程调用失败，请联系管理员查看日志处理",
                        "AIAttachmentServiceImpl_0", "data-idi-core", new Object[0]));
                errorInfo.setFileName(attachment.getFileName());
                aiRecognizerResult.addErrorInfo(errorInfo);

            }
        }
        SchemaExecutorLogger.info("cost time %d for mul task process attachment", System.currentTimeMillis() - start);
    }

    /**
     * 处理识别器，按编码能查到识别器时取查到的ID，否则取传入的ID
     *
     * @param classifierId     识别器ID
     * @param classifierNumber 识别器编码
     * @return 识别器
     */
    private AITemplate achieveClassifier(Long classifierId, String classifierNumber) {
        // When a number is given, it is looked up first, at most one primary key. The returned
        // template keeps the given number but never a name.
        if (StringUtils.isNotEmpty(classifierNumber)) {
            // The primary key is cast to Long, so the id field of cvp_cls_info is expected to hold
            // Long values.
            List<Object> idList = QueryServiceHelper.queryPrimaryKeys("cvp_cls_info",
                    new QFilter[]{new QFilter("number", "=", classifierNumber)}, null, 1);
            if (CollectionUtils.isNotEmpty(idList)) {
                return new AITemplate((Long) idList.get(0), classifierNumber, null);
            }
        }
        // Falls back to the given id when the number is blank or matches no recognizer. Nothing
        // checks here that this id exists.
        return new AITemplate(classifierId, classifierNumber, null);
    }

    /**
     * 处理模板，按编码能查到模板时取查到的模板，否则按ID加载
     *
     * @param templateId     模板ID
     * @param templateNumber 模板编码
     * @return 模板
     */
    private AITemplate queryTemplate(Long templateId, String templateNumber) {
        // A template found by number is read through a query. The id fallback loads the template
        // through the business data cache instead.
        String selectField = "id,number,name";
        // The number takes priority over the id, so a known number overrides a mismatched id.
        if (StringUtils.isNotEmpty(templateNumber)) {
            DynamicObject tempObj = QueryServiceHelper.queryOne("cvp_template_base", selectField,
                    new QFilter[]{new QFilter("number", "=", templateNumber)});
            if (tempObj != null) {
                return new AITemplate(tempObj.getLong("id"), tempObj.getString("number"), tempObj.getString("name"));
            }
        }
        // The returned template keeps the id that was passed in, with the number and name read
        // from the loaded object.
        DynamicObject tempObj = BusinessDataServiceHelper.loadSingleFromCache(templateId, "cvp_template_base", "number,name");
        return new AITemplate(templateId, tempObj.getString("number"), tempObj.getString("name"));
    }

    /**
     * Recognizes one attachment on a pool thread. It checks the local memory cache of raw OCR
     * text, then the stored recognition records, and only then calls the remote OCR service.
     */
    private static class AIAttachmentRecognizerTask implements Callable<AIRecognizerResultBase> {
        String entityNumber;
        String billNo;
        AITemplate template;
        Attachment attachment;
        AttachmentTypeEnum attachmentTypeEnum;
        /**
         * These two contexts are captured on the submitting thread and installed at the start of
         * call() on the worker thread.
         */
        RequestContext taskContext;

        SchemaContext schemaContext;

        public AIAttachmentRecognizerTask(String entityNumber, String billNo, AITemplate template, Attachment attachment,
                                          AttachmentTypeEnum attachmentTypeEnum, RequestContext taskContext, SchemaContext schemaContext) {
            this.entityNumber = entityNumber;
            this.billNo = billNo;
            this.template = template;
            this.attachment = attachment;
            this.attachmentTypeEnum = attachmentTypeEnum;
            this.taskContext = taskContext;
            this.schemaContext = schemaContext;
        }

        /**
         * Every return path removes the SchemaContext it created, so a reused pool thread does not
         * keep this task's schema context.
         */
        @Override
        public AIRecognizerResultBase call() {
            // The schema context is installed before any lookup, so the logging and record helpers
            // below run with it.
            SchemaContext.create(schemaContext);

            RequestContext.copyAndSet(taskContext);
            long start = System.currentTimeMillis();

            // The cache key joins the entity number, template number and attachment attribute id,
            // then lowercases them. For example, "AP", "INV01" and 7 give "idi_ai_ap_inv01_7".
            StringBuilder sb = new StringBuilder("IDI_AI_").append(entityNumber)
                    .append("_").append(template.getNumber()).append("_").append(attachment.getAttrId());
            String ckey = sb.toString().toLowerCase();
            SchemaExecutorLogger.info("IDI: pget data text from cache, cache key:" + ckey);
            // A cache hit skips the Base64 encoding, the MD5, the record lookup and the remote
            // call. The cached text is parsed again for this attachment.
            Object dataText = CacheManager.getLocalMemoryCache().get(ckey);
            if (!ObjectUtils.isEmpty(dataText)) {
                SchemaExecutorLogger.info("IDI: get data text from cache, data text : " + dataText);
                SchemaContext.remove();
                return attachmentTypeEnum.parseAttachment(String.valueOf(dataText), template, attachment);
            }
            // The Base64 content and MD5 are only produced on a cache miss.
            String fileData = attachment.toBase64();
            attachment.buildFileMD5();
            // 获取识别记录
            String fileMd5 = attachment.getFileMD5();
            Long templateId = template.getId();
            // The stored record is looked up by template id and file MD5, so the same file under
            // another template is not reused.
            AIRecognizerSuccessInfo recognizerSuccessInfo = AttachmentResultRecordHelper.getAiRecord(templateId, fileMd5);
            if (recognizerSuccessInfo != null) {
                SchemaExecutorLogger.info("AIAttachmentServiceImpl AIAttachmentRecognizerTask attachment hit recognition result");
                SchemaContext.remove();
                return recognizerSuccessInfo;
            } else {
                SchemaExecutorLogger.info("Start invoke AI mservice ");
                // The reply is kept as an Object and turned into text with String.valueOf. A null
                // reply becomes the text "null".
                dataText = DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService", "distinguishOcrImage", new Object[]{entityNumber, template.getNumber(), fileData});
                SchemaExecutorLogger.info("Attachment result filename:%s, data:%s", attachment.getFileName(), dataText);
                SchemaExecutorLogger.info("cost time %d for mul task process Attachment in thread ", System.currentTimeMillis() - start);
                SchemaExecutorLogger.info("IDI: put data text into cache, cache key:" + ckey);
                // The raw reply is cached before parsing, whatever its error code, so later tasks
                // with the same key reuse it.
                CacheManager.getLocalMemoryCache().put(ckey, dataText);

                AIRecognizerResultBase aiRecognizerResultBase = attachmentTypeEnum.parseAttachment(String.valueOf(dataText), template, attachment);

                // 保存识别记录
                try {
                    OriginAttachRecord originAttachRecord = new OriginAttachRecord(taskContext.getTraceId(), entityNumber, billNo, AttachmentDataSourceEnum.AI.getDataSource(), String.valueOf(dataText));
                    AttachmentResultRecordHelper.saveOriginAttachRecord(originAttachRecord);
                    // Only successful parses are saved to the record store, keyed by template id
                    // and MD5.
                    if ("0".equals(aiRecognizerResultBase.getErrorCode())) {
                        AttachmentResultRecordHelper.saveAiProcessResultIfNotExist(templateId, fileMd5, JSON.toJSONString(aiRecognizerResultBase));
                    }
                } catch (Exception ex) {
                    SchemaExecutorLogger.error("AIAttachmentServiceImpl AIAttachmentRecognizerTask attachment save record error", ex);
                } finally {
                    // Runs whether or not saving failed, which keeps the schema context cleanup on
                    // this success path.
                    SchemaContext.remove();
                }
                return aiRecognizerResultBase;
            }
        }
    }

    /**
     * Classifies one attachment through the recognizer instead of running template OCR. It reuses
     * the parent's fields but has no local memory cache.
     */
    private static class AIAttachmentRecognizerClassifyTask extends AIAttachmentRecognizerTask {

        public AIAttachmentRecognizerClassifyTask(String entityNumber, String billNo, AITemplate template, Attachment attachment,
                                                  AttachmentTypeEnum attachmentTypeEnum, RequestContext taskContext, SchemaContext schemaContext) {
            super(entityNumber, billNo, template, attachment, attachmentTypeEnum, taskContext, schemaContext);
        }

        /**
         * The request context is copied only when no stored record exists, right before the remote
         * classify call.
         */
        @Override
        public AIRecognizerResultBase call() {
            SchemaContext.create(schemaContext);

            // The MD5 comes from the attachment, but no Base64 content is produced, because the
            // classifier is sent file metadata instead.
            attachment.buildFileMD5();
            // 获取识别记录
            AIRecognizerSuccessInfo aiRecord = AttachmentResultRecordHelper.getAiRecord(null, attachment.getFileMD5());
            // The record is looked up with a null template id, unlike the template task, which
            // uses its template id.
            if (aiRecord != null) {
                SchemaExecutorLogger.info("AIAttachmentServiceImpl AIAttachmentRecognizerClassifyTask attachment hit recognition result");
                SchemaContext.remove();
                return aiRecord;
            } else {
                // Installing the request context here means the remote call and the record saving
                // run with the caller's context.
                RequestContext.copyAndSet(taskContext);
                long start = System.currentTimeMillis();

                long classifierId = template.getId();
                String fileName = attachment.getFileName();
                String fileType = attachment.getFileType();
                long fileSize = attachment.getSize();
                String filePath = attachment.getFileId();
                String storageType = "att";
                // The template field holds the recognizer here. Its id is sent as the classifier
                // id along with the file's id, name, type and size.
                String dataText = (String) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrClassifierService", "singleClassify", new Object[]{entityNumber, classifierId, fileName, fileType, fileSize, filePath, storageType});
                SchemaExecutorLogger.info("Attachment result filename:%s, data:%s", attachment.getFileName(), dataText);
                SchemaExecutorLogger.info("cost time %d for mul task process Attachment on recognizer in thread ", System.currentTimeMillis() - start);
                // Parsing gets a null template. recognizer() later fills in the real template by
                // matching ids.
                AIRecognizerResultBase aiRecognizerResultBase = attachmentTypeEnum.parseAttachment(dataText, null, attachment);
                // 保存识别记录
                try {
                    OriginAttachRecord originAttachRecord = new OriginAttachRecord(taskContext.getTraceId(), entityNumber, billNo, AttachmentDataSourceEnum.AI.getDataSource(), dataText);
                    AttachmentResultRecordHelper.saveOriginAttachRecord(originAttachRecord);
                    if ("0".equals(aiRecognizerResultBase.getErrorCode())) {
                        // Successful results are saved under the recognizer id rather than a
                        // template id.
                        AttachmentResultRecordHelper.saveAiProcessResultIfNotExist(classifierId, attachment.getFileMD5(), JSON.toJSONString(aiRecognizerResultBase));
                    }
                } catch (Exception ex) {
                    SchemaExecutorLogger.error("AIAttachmentServiceImpl AIAttachmentRecognizerClassifyTask attachment save record error", ex);
                } finally {
                    // Removes the schema context whether or not saving the records failed.
                    SchemaContext.remove();
                }
                return aiRecognizerResultBase;
            }
        }
    }
}
