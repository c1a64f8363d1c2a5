/*
 * Wraps a java.util.logging Logger named after the caller's class and maps debug, info, warn and
 * error to FINE, INFO, WARNING and SEVERE. Each method hands its Supplier to logp, so the message
 * text is only computed when that level is enabled. The logger's own name is passed as the source
 * class and the source method is left null.
 */
package connector.common.logging;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The connectors' logger, on java.util.logging. A message is built only when its level is on.
 */
public final class ConnectorLogger {

    private final Logger logger;

    private ConnectorLogger(Logger logger) {
        this.logger = logger;
    }

    public static ConnectorLogger getLogger(Class<?> type) {
        return new ConnectorLogger(Logger.getLogger(type.getName()));
    }

    public void debug(Supplier<String> message) {
        logger.logp(Level.FINE, logger.getName(), null, message);
    }

    public void info(Supplier<String> message) {
        logger.logp(Level.INFO, logger.getName(), null, message);
    }

    public void warn(Supplier<String> message) {
        logger.logp(Level.WARNING, logger.getName(), null, message);
    }

    /**
     * In this logp overload the Throwable comes before the Supplier, so the stack trace is logged
     * with the message.
     */
    public void warn(Supplier<String> message, Throwable thrown) {
        logger.logp(Level.WARNING, logger.getName(), null, thrown, message);
    }

    public void error(Supplier<String> message) {
        logger.logp(Level.SEVERE, logger.getName(), null, message);
    }

    public void error(Supplier<String> message, Throwable thrown) {
        logger.logp(Level.SEVERE, logger.getName(), null, thrown, message);
    }
}
