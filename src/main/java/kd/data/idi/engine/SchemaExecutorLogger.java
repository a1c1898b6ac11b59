package kd.data.idi.engine;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 决策方案执行日志
 */
public class SchemaExecutorLogger {

    private static final Log logger = LogFactory.getLog(SchemaExecutorLogger.class);

    private SchemaExecutorLogger() {
    }

    /**
     * 输出信息日志
     * @param message 日志内容
     */
    public static void info(String message) {
        logger.info(message);
    }

    /**
     * 输出格式化的信息日志，有参数时才格式化
     * @param format 格式
     * @param args   参数
     */
    public static void info(String format, Object... args) {
        logger.info(args == null || args.length == 0 ? format : String.format(format, args));
    }

    /**
     * 输出错误日志
     * @param message 日志内容
     * @param e       异常
     */
    public static void error(String message, Throwable e) {
        logger.error(message, e);
    }

    /**
     * 输出错误日志
     * @param e 异常
     */
    public static void error(Throwable e) {
        logger.error(e.getMessage(), e);
    }
}
