/*
 * Checks that IDIEventTrackingLog writes one JSON line for the schema and one per distinct
 * decision, captured through a java.util.logging handler on its logger. The handler is added
 * before each test and removed after it, so lines from one test never reach another.
 */
package kd.data.idi.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.data.idi.data.Area;
import kd.data.idi.data.Decision;
import kd.data.idi.data.Schema;

class IDIEventTrackingLogTest {

    private final Logger logger = Logger.getLogger(IDIEventTrackingLog.class.getName());

    /**
     * Each captured message is parsed as a JSON object, in publish order.
     */
    private final List<JSONObject> lines = new ArrayList<>(10);

    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            lines.add(JSON.parseObject(record.getMessage()));
        }

        public void flush() {
        }

        public void close() {
        }
    };

    @BeforeEach
    void listen() {
        logger.addHandler(handler);
    }

    @AfterEach
    void stop() {
        logger.removeHandler(handler);
    }

    private static Schema schema() {
        Area first = new Area();
        // pk-1 appears in both areas and the draft decision has an empty pk, so of four decisions
        // only one and two should be logged.
        first.setDecision(Arrays.asList(decision("pk-1", "one"), decision("", "draft")));
        Area second = new Area();
        second.setDecision(Arrays.asList(decision("pk-1", "one"), decision("pk-2", "two")));
        Schema schema = new Schema();
        schema.setName("travel");
        schema.setArea(Arrays.asList(first, second));
        return schema;
    }

    private static Decision decision(String pk, String name) {
        Decision decision = new Decision();
        decision.setPk(pk);
        decision.setName(name);
        decision.setMatchType("2");
        return decision;
    }

    @Test
    void logsTheSchemaOnceAndEachDistinctDecision() {
        IDIEventTrackingLog.instance(schema(), EventTrackingTypeEnum.SSC, "bill").print();

        // The schema line is expected first, and the SSC type shows up in it as mode ssc.
        assertEquals(3, lines.size());
        assertEquals("DATA_IDI_SCHEMA", lines.get(0).getString("featureNumber"));
        JSONObject var = lines.get(0).getJSONObject("var");
        assertEquals("ssc", var.getString("mode"));
        assertEquals("bill", var.getString("billType"));
        assertEquals("travel", var.getString("schemaName"));
        List<String> decisions = new ArrayList<>(10);
        for (JSONObject line : lines.subList(1, 3)) {
            assertEquals("DATA_IDI_DECISION", line.getString("featureNumber"));
            decisions.add(line.getJSONObject("var").getString("decisionName"));
        }
        // Decision lines are sorted by name because their order is not relied on.
        decisions.sort(null);
        assertEquals(Arrays.asList("one", "two"), decisions);
    }

    @Test
    void logsNothingWithoutBillType() {
        // A null bill type suppresses every line, including the schema one.
        IDIEventTrackingLog.instance(schema(), EventTrackingTypeEnum.SSC, null).print();

        assertTrue(lines.isEmpty());
    }
}
