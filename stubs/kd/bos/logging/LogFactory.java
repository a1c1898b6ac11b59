package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in of the platform's log factory, over java.util.logging with the class name as logger.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }
        };
    }
}
