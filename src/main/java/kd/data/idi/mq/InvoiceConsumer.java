/*
 * Consumes invoice messages and stores the parsed invoices as idi_invoice records. onMessage
 * requires a Map body and dispatches on its type field to the single or batch handler. Each
 * handler parses invoice JSON through InvoiceParser, sets credential and bill-type fields on the
 * resulting objects, optionally deletes the bills' existing invoices, and saves in one transaction
 * before acknowledging. On failure the message is logged, then denied on first delivery or
 * discarded on redelivery.
 */
package kd.data.idi.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.data.idi.engine.SchemaExecutorLogger;
import kd.data.idi.util.IDIJSONUtils;
import kd.data.idi.util.InvoiceParser;

/**
 * 消息消费者
 *
 */
public class InvoiceConsumer implements MessageConsumer {

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker messageAcker) {
        try {
            // 消息体中含有密钥，不输出消息内容
            SchemaExecutorLogger.info("receive invoice message: " + messageId);
            if (!(body instanceof Map)) {
                throw new KDBizException("unsupport param type:" + body.getClass().getName());
            }
            Map<?, ?> dataMap = (Map<?, ?>) body;
            // type must be a String; a null type makes the switch throw NullPointerException,
            // which lands in the catch below like any other failure.
            String type = (String) dataMap.get("type");
            switch (type) {
                case "single":
                    doSingleInvoice(dataMap, messageId, messageAcker);
                    break;
                case "batch":
                    doBatchInvoice(dataMap, messageId, messageAcker);
                    break;
                default:
                    throw new KDBizException("unsupport type" + type);
            }
        } catch (Throwable e) {
            SchemaExecutorLogger.error("invoice message failed: " + messageId, e);
            if (resend) {
                // 重试过仍旧失败，则丢弃
                messageAcker.discard(messageId);
            } else {
                messageAcker.deny(messageId);
            }
        }
    }

    /**
     * 批量发票处理
     */
    private void doBatchInvoice(Map<?, ?> dataMap, String messageId, MessageAcker messageAcker) {
        String dataStr = (String) dataMap.get("dataStr");
        // needDelete arrives as a string; anything other than a case-insensitive true, including a
        // missing key, means false.
        boolean needDelete = Boolean.parseBoolean((String) dataMap.get("needDelete"));
        // An empty or missing dataStr skips parsing, deleting and saving, yet the message is still
        // acknowledged below.
        if (StringUtils.isNotEmpty(dataStr)) {
            List<IDIMqMessagePublisher.BatchInvoiceParam> invoiceDataList =
                    IDIJSONUtils.jsonCastToList(dataStr, IDIMqMessagePublisher.BatchInvoiceParam.class);
            if (CollectionUtils.isEmpty(invoiceDataList)) {
                messageAcker.ack(messageId);
                return;
            }
            List<DynamicObject> allInvoiceObjList = new ArrayList<>(10);
            for (IDIMqMessagePublisher.BatchInvoiceParam batchInvoiceParam : invoiceDataList) {
                String billId = batchInvoiceParam.getBillId();
                List<String> dataStrList = batchInvoiceParam.getInvoiceDataStrList();
                String clientId = batchInvoiceParam.getClientId();
                String secret = batchInvoiceParam.getSecret();
                String billType = batchInvoiceParam.getBillType();
                String bxdKey = batchInvoiceParam.getBxdKey();

                // A bill with no invoice strings adds nothing to save, but its billId is still
                // part of the delete below.
                if (CollectionUtils.isEmpty(dataStrList)) {
                    continue;
                }
                for (String invoiceDataStr : dataStrList) {
                    List<DynamicObject> invoiceObjList = InvoiceParser.parseInvoiceResult(invoiceDataStr, billId);
                    if (CollectionUtils.isEmpty(invoiceObjList)) {
                        continue;
                    }
                    // clientid, secret, bxdkey and billtype are set here only when all four values
                    // are non-empty; otherwise the objects are saved without them being set by
                    // this code.
                    if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(secret)
                            && StringUtils.isNotEmpty(billType) && StringUtils.isNotEmpty(bxdKey)) {
                        for (DynamicObject invoiceDynamicObject : invoiceObjList) {
                            invoiceDynamicObject.set("clientid", clientId);
                            invoiceDynamicObject.set("secret", secret);
                            invoiceDynamicObject.set("bxdkey", bxdKey);
                            // 单据类型
                            invoiceDynamicObject.set("billtype", billType);
                        }
                    }
                    allInvoiceObjList.addAll(invoiceObjList);
                }
            }
            // Delete and save share one transaction, so a failed save also rolls back the delete
            // and the bills keep their earlier invoices.
            TXHandle tx = TX.required();
            try {
                if (needDelete) {
                    // For example, params for bills 1 and 2 delete every idi_invoice row whose
                    // billid is 1 or 2, then save the newly parsed objects for both.
                    Object[] ids = invoiceDataList.stream().map(IDIMqMessagePublisher.BatchInvoiceParam::getBillId).toArray();
                    DeleteServiceHelper.delete("idi_invoice", new QFilter[]{
                            new QFilter("billid", "in", ids)});
                }
                SaveServiceHelper.save(allInvoiceObjList.toArray(new DynamicObject[0]));
            } catch (Throwable e) {
                tx.markRollback();
                // Rethrowing after marking rollback lets onMessage deny or discard the message;
                // ack is reached only when the transaction completes.
                throw e;
            } finally {
                tx.close();
            }
        }
        messageAcker.ack(messageId);
    }

    /**
     * 单条发票处理
     */
    private void doSingleInvoice(Map<?, ?> dataMap, String messageId, MessageAcker messageAcker) {
        String billId = (String) dataMap.get("billId");
        String dataStr = (String) dataMap.get("dataStr");
        String clientId = (String) dataMap.get("clientId");
        String secret = (String) dataMap.get("secret");
        String billType = (String) dataMap.get("billType");
        boolean needDelete = Boolean.parseBoolean((String) dataMap.get("needDelete"));
        // Unlike the batch path, clientid, secret and billtype are set on each object even when
        // they are empty or null, and bxdkey is never set.
        List<DynamicObject> invoiceDataList = InvoiceParser.parseInvoiceResult(dataStr, billId);
        for (DynamicObject invoiceDynamicObject : invoiceDataList) {
            invoiceDynamicObject.set("clientid", clientId);
            invoiceDynamicObject.set("secret", secret);
            // 单据类型
            invoiceDynamicObject.set("billtype", billType);
        }
        TXHandle tx = TX.required();
        try {
            if (needDelete) {
                // Removes every existing invoice of this one bill before the new ones are saved,
                // in the same transaction.
                DeleteServiceHelper.delete("idi_invoice", new QFilter[]{new QFilter("billid",
                        "=", billId)});
            }
            SaveServiceHelper.save(invoiceDataList.toArray(new DynamicObject[0]));
        } catch (Throwable e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
        messageAcker.ack(messageId);
    }
}
