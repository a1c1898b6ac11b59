/*
 * Tests for InvoiceConsumer.onMessage that feed it map bodies, record its answers through a stub
 * acker and then read the resulting idi_invoice rows back from InMemoryDatabase. The in-memory
 * tables are static and outlive each test, so every test uses its own bill ids to keep rows from
 * other tests out of its queries.
 */
package kd.data.idi.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.InMemoryDatabase;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.idi.engine.SchemaExecutorLogger;

class InvoiceConsumerTest {

    /**
     * JUnit Jupiter makes a new instance for each test method by default, so each test starts with
     * an empty list and can compare the whole list.
     */
    private final List<String> answers = new ArrayList<>(10);

    /**
     * Records every answer as "verb id", so one assertion checks both the kind of answer and the
     * message it was for.
     */
    private final MessageAcker acker = new MessageAcker() {
        public void ack(String id) {
            answers.add("ack " + id);
        }

        public void deny(String id) {
            answers.add("deny " + id);
        }

        public void discard(String id) {
            answers.add("discard " + id);
        }
    };

    /**
     * Returns copies of the matching rows in insertion order, because the in-memory table is a
     * LinkedHashMap, so get(0) is the first row saved.
     */
    private static List<DynamicObject> invoices(String billId) {
        return InMemoryDatabase.find("idi_invoice", new QFilter[]{new QFilter("billid", "=", billId)});
    }

    /**
     * Saves a row carrying only billid, which gets a fresh id; the tests then count rows to see
     * whether the consumer removed it or kept it.
     */
    private static void saveOldInvoice(String billId) {
        DynamicObject old = BusinessDataServiceHelper.newDynamicObject("idi_invoice");
        old.set("billid", billId);
        SaveServiceHelper.save(new DynamicObject[]{old});
    }

    @Test
    void singleMessageSavesTheBillsInvoices() {
        Map<String, Object> body = new HashMap<>(10);
        body.put("type", "single");
        body.put("billId", "single-1");
        // Two entries give two rows, in this order; the JSON key serialNo is read back as the
        // property serialno.
        body.put("dataStr", "[{\"serialNo\":\"S-1\"},{\"serialNo\":\"S-2\"}]");
        body.put("clientId", "client");
        body.put("secret", "secret");
        body.put("billType", "bill");
        new InvoiceConsumer().onMessage(body, "m1", false, acker);

        assertEquals(Collections.singletonList("ack m1"), answers);
        List<DynamicObject> saved = invoices("single-1");
        assertEquals(2, saved.size());
        assertEquals("S-1", saved.get(0).getString("serialno"));
        // Checking the second row shows that clientid, secret and billtype from the body are set
        // on every row, not only the first.
        assertEquals("client", saved.get(1).getString("clientid"));
        assertEquals("secret", saved.get(1).getString("secret"));
        assertEquals("bill", saved.get(1).getString("billtype"));
    }

    @Test
    void singleWithDeleteKeepsOldInvoicesWhenItsDataFailsToParse() {
        saveOldInvoice("single-2");
        Map<String, Object> body = new HashMap<>(10);
        body.put("type", "single");
        body.put("billId", "single-2");
        // The JSON is cut short, so parsing fails after needDelete has asked for the old rows to
        // go.
        body.put("dataStr", "[{\"serialNo\":");
        body.put("needDelete", "true");
        new InvoiceConsumer().onMessage(body, "m4", false, acker);

        assertEquals(Collections.singletonList("deny m4"), answers);
        // Still one row: the old row survives the failed message, and nothing new is added.
        assertEquals(1, invoices("single-2").size());
    }

    @Test
    void batchSetsKeysOnlyOnCompleteBillsAndReplacesOldRows() {
        saveOldInvoice("batch-1");
        Map<String, Object> body = new HashMap<>(10);
        body.put("type", "batch");
        body.put("needDelete", "true");
        // The batch body is a JSON list of BatchInvoiceParam; batch-1 carries a bxdKey and batch-2
        // carries none.
        body.put("dataStr", JSON.toJSONString(Arrays.asList(param("batch-1", "key"), param("batch-2", null))));
        new InvoiceConsumer().onMessage(body, "m2", false, acker);

        assertEquals(Collections.singletonList("ack m2"), answers);
        List<DynamicObject> first = invoices("batch-1");
        // One row, not two, because needDelete replaced the row saved above with the single
        // invoice in the message.
        assertEquals(1, first.size());
        assertEquals("key", first.get(0).getString("bxdkey"));
        assertEquals("client", first.get(0).getString("clientid"));
        DynamicObject second = invoices("batch-2").get(0);
        assertEquals("N-batch-2", second.getString("serialno"));
        // batch-2 came without a bxdKey, so its row gets neither clientid nor bxdkey, although its
        // param set a client id.
        assertNull(second.get("clientid"));
        assertNull(second.get("bxdkey"));
    }

    private static IDIMqMessagePublisher.BatchInvoiceParam param(String billId, String bxdKey) {
        IDIMqMessagePublisher.BatchInvoiceParam param = new IDIMqMessagePublisher.BatchInvoiceParam();
        param.setBillId(billId);
        // The serial number "N-" plus the bill id, such as "N-batch-2", lets each bill's row be
        // told apart.
        param.setInvoiceDataStrList(Collections.singletonList("[{\"serialNo\":\"N-" + billId + "\"}]"));
        param.setClientId("client");
        param.setSecret("secret");
        param.setBillType("bill");
        param.setBxdKey(bxdKey);
        return param;
    }

    @Test
    void unknownTypeIsLoggedThenDeniedThenDiscardedOnResend() {
        List<String> errors = new ArrayList<>(10);
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    errors.add(record.getMessage() + " / " + record.getThrown().getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // LogFactory's logger takes its class's name, so a handler on this name sees the errors
        // logged there.
        Logger logger = Logger.getLogger(SchemaExecutorLogger.class.getName());
        logger.addHandler(handler);
        Map<String, Object> body = Collections.singletonMap("type", "other");
        try {
            new InvoiceConsumer().onMessage(body, "m3", false, acker);
            // The same id is sent again as a resend; the expected answers change from deny to
            // discard.
            new InvoiceConsumer().onMessage(body, "m3", true, acker);
        } finally {
            // Loggers are global, so the handler is removed even when onMessage throws, to keep it
            // out of later tests.
            logger.removeHandler(handler);
        }

        assertEquals(Arrays.asList("deny m3", "discard m3"), answers);
        // Both deliveries log one SEVERE record each.
        assertEquals(2, errors.size());
        assertEquals("invoice message failed: m3 / unsupport typeother", errors.get(0));
    }
}
