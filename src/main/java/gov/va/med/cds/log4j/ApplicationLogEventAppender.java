/*
 * Bridges Log4J to a database: the plugin factory builds the appender from the name, url, user,
 * password and Filter attributes of the configuration, and gives it its own
 * LoggerPersistenceManager. Each event passed to append is wrapped in an ApplicationLogEvent and
 * handed straight to that manager, so the write happens on the logging thread. activateOptions and
 * close map onto Log4J's start and stop lifecycle.
 */
package gov.va.med.cds.log4j;

import gov.va.med.cds.log4j.persistence.LoggerPersistenceManager;
import gov.va.med.cds.log4j.persistence.LoggerPersistenceManagerInterface;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Core;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * Log4J appender that turns each event into an ApplicationLogEvent and persists it.
 */
@Plugin(name = "ApplicationLogEventAppender", category = Core.CATEGORY_NAME,
        elementType = Appender.ELEMENT_TYPE)
public class ApplicationLogEventAppender extends AbstractAppender implements AppenderInterface {

    private final LoggerPersistenceManagerInterface persistenceManager;

    protected ApplicationLogEventAppender(final String aName, final Filter aFilter,
            final LoggerPersistenceManagerInterface aPersistenceManager) {
        // No layout is passed because append never formats the event itself; ignoreExceptions is
        // true, so Log4J reports a failed write through its status logger instead of throwing it
        // to the code that logged.
        super(aName, aFilter, null, true, Property.EMPTY_ARRAY);
        this.persistenceManager = aPersistenceManager;
    }

    /**
     * sensitive = true on the password keeps Log4J from showing its value when it reports plugin
     * attributes.
     */
    @PluginFactory
    public static ApplicationLogEventAppender createAppender(
            @PluginAttribute("name") final String aName,
            @PluginAttribute("url") final String aUrl,
            @PluginAttribute("user") final String aUser,
            @PluginAttribute(value = "password", sensitive = true) final String aPassword,
            @PluginElement("Filter") final Filter aFilter) {
        return new ApplicationLogEventAppender(aName, aFilter,
                new LoggerPersistenceManager(aUrl, aUser, aPassword));
    }

    @Override
    public void append(final LogEvent anEvent) {
        persistenceManager.persistApplicationLogEvent(new ApplicationLogEvent(anEvent));
    }

    @Override
    public void activateOptions() {
        start();
    }

    @Override
    public void close() {
        stop();
    }
}
