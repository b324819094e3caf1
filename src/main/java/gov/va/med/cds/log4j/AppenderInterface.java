package gov.va.med.cds.log4j;

import org.apache.logging.log4j.core.Appender;

/**
 * Convenience interface for custom Log4J appenders
 */
public interface AppenderInterface extends Appender {

    /**
     * Activates the options for the appender
     */
    void activateOptions();

    /**
     * closes the appender
     */
    void close();

}
