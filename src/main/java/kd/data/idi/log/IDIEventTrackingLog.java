/*
 * Writes usage-tracking log lines for decision schema runs. instance fills the three fields. print
 * then emits one JSON record for the schema and one per distinct decision, each tagged
 * POA-FEATURE-MONITOR with a feature number, mode code, bill type, schema name and current time.
 * print returns silently when any field is null and logs exceptions instead of throwing them, so
 * tracking problems do not reach the caller.
 */
package kd.data.idi.log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.idi.data.Area;
import kd.data.idi.data.Decision;
import kd.data.idi.data.Schema;

/**
 * IDI事件引擎埋点日志类
 */
public class IDIEventTrackingLog {
    private static final Log logger = LogFactory.getLog(IDIEventTrackingLog.class);
    // 决策方案对象
    private Schema schema;
    // 引入方式
    private EventTrackingTypeEnum eventTrackingTypeEnum;
    // 引入页面标识
    private String billType;

    /**
     * Private so that instances come only from instance(); the setters stay public, so fields can
     * still be changed or set to null afterwards.
     */
    private IDIEventTrackingLog() {
    }

    /**
     * 创建IDIEventTrackingLog实例
     * @param schema               决策方案对象
     * @param eventTrackingTypeEnum  引入方式
     * @param billType               引入页面标识
     */
    public static IDIEventTrackingLog instance(Schema schema, EventTrackingTypeEnum eventTrackingTypeEnum, String billType) {
        IDIEventTrackingLog eventTrackingLog = new IDIEventTrackingLog();
        eventTrackingLog.setSchema(schema);
        eventTrackingLog.setEventTrackingTypeEnum(eventTrackingTypeEnum);
        eventTrackingLog.setBillType(billType);
        return eventTrackingLog;
    }

    /**
     * 输出使用决策方案埋点日志
     */
    public void print() {
        try {
            // All three values feed every record, so one missing value skips tracking entirely
            // rather than writing partial data.
            if (schema == null || billType == null || eventTrackingTypeEnum == null) {
                return;
            }
            schemaPrint();
            decisionPrint();
        } catch (Exception e) {
            logger.error("[DATA-IDI] IDIEventTrackingLog print error!", e);
        }
    }

    /**
     * 决策方案使用情况埋点日志输出
     * 决策方案追踪
     * 1.引入方式：1、共享中心，参数：ssc，2、移动端月结，参数：mobile，3、轻端分录，参数：light，4、其他，参数：other
     * 2.引入页面：billType字段值
     * 3.决策方案名称：schemaName
     * 4.执行日期：executeDate
     */
    private void schemaPrint() {
        // POA-FEATURE-MONITOR使用量统计埋点日志
        // 使用维度变量，所有实际使用情况id：DATA_IDI_SCHEMA
        Map<String,Object> varMap = new HashMap<>(8);
        varMap.put("mode",eventTrackingTypeEnum.getCode());
        varMap.put("billType",billType);
        varMap.put("schemaName",schema.getName());
        varMap.put("executeDate",new Date());

        Map<String,Object> basicMap = new HashMap<>(8);
        // keyword and featureNumber mark the record type; count is the string 1 so that each print
        // counts as one use, and time and formid are left empty.
        basicMap.put("keyword","POA-FEATURE-MONITOR");
        basicMap.put("featureNumber","DATA_IDI_SCHEMA");
        basicMap.put("count","1");
        basicMap.put("time","");
        basicMap.put("app_id","idi");
        basicMap.put("formid","");
        basicMap.put("var",varMap);

        String logJson = SerializationUtils.toJsonString(basicMap);
        logger.info(logJson);
    }

    /**
     * 具体的决策情况使用情况埋点日志输出
     * 决策方案追踪
     * 1.引入方式：1、共享中心，参数：ssc，2、移动端月结，参数：mobile，3、轻端分录，参数：light，4、其他，参数：other
     * 2.引入页面：billType字段值
     * 3.决策方案名称：schemaName
     * 4.决策组件名称：decisionName
     * 5.规则匹配方式：matchType
     * 6.执行日期：executeDate
     */
    private void decisionPrint() {

        // Keyed by decision pk, so a decision appearing in two areas under pk "A" yields one
        // record, with the later occurrence replacing the earlier; decisions with an empty pk are
        // not logged.
        Map<String, Decision> decisionMap = new HashMap<>(8);
        List<Area> areaList = schema.getArea();
        for (Area area : areaList) {
            List<Decision> decisionList = area.getDecision();
            for (Decision decision : decisionList) {
                String pk = decision.getPk();
                if (StringUtils.isNotEmpty(pk)) {
                    decisionMap.put(pk, decision);
                }
            }
        }

        // When no decision has a pk, only the schema-level record is written.
        if (decisionMap.isEmpty()) {
            return;
        }
        // HashMap iteration gives no fixed order for the per-decision records.
        for (Decision decision : decisionMap.values()) {
            // POA-FEATURE-MONITOR使用量统计埋点日志
            // 使用维度变量，所有实际使用情况id：DATA_IDI_DECISION
            Map<String,Object> varMap = new HashMap<>(8);
            varMap.put("mode",eventTrackingTypeEnum.getCode());
            varMap.put("billType",billType);
            varMap.put("schemaName",schema.getName());
            varMap.put("decisionName",decision.getName());
            varMap.put("matchType",decision.getMatchType());
            // Each record takes its own timestamp, so times can differ slightly between decisions
            // within one print.
            varMap.put("executeDate",new Date());

            Map<String,Object> basicMap = new HashMap<>(8);
            basicMap.put("keyword","POA-FEATURE-MONITOR");
            basicMap.put("featureNumber","DATA_IDI_DECISION");
            basicMap.put("count","1");
            basicMap.put("time","");
            basicMap.put("app_id","idi");
            basicMap.put("formid","");
            basicMap.put("var",varMap);

            String logJson = SerializationUtils.toJsonString(basicMap);
            logger.info(logJson);
        }
    }

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    public EventTrackingTypeEnum getEventTrackingTypeEnum() {
        return eventTrackingTypeEnum;
    }

    public void setEventTrackingTypeEnum(EventTrackingTypeEnum eventTrackingTypeEnum) {
        this.eventTrackingTypeEnum = eventTrackingTypeEnum;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
