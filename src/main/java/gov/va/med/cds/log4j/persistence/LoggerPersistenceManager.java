/*
 * Writes one ApplicationLogEvent as a row of APPLICATION_LOG_EVENT: each call opens its own JDBC
 * connection from the stored url and credentials, binds the event's fields to the insert, and
 * closes both statement and connection before returning.
 */
package gov.va.med.cds.log4j.persistence;

import gov.va.med.cds.log4j.ApplicationLogEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.logging.log4j.core.appender.AppenderLoggingException;

/**
 * Persists each ApplicationLogEvent as one row of table APPLICATION_LOG_EVENT over plain JDBC.
 */
public class LoggerPersistenceManager implements LoggerPersistenceManagerInterface {

    /**
     * The placeholders follow the column list, so the setter indexes in persistApplicationLogEvent
     * must stay in the same order.
     */
    private static final String INSERT = "INSERT INTO APPLICATION_LOG_EVENT (DOMAIN_NAME, REQUEST_ID,"
            + " APP_NAME, MESSAGE, LOCAL_TIME, SEVERITY) VALUES (?, ?, ?, ?, ?, ?)";

    private final String url;

    private final String user;

    private final String password;

    public LoggerPersistenceManager(final String aUrl, final String aUser, final String aPassword) {
        this.url = aUrl;
        this.user = aUser;
        this.password = aPassword;
    }

    @Override
    public void persistApplicationLogEvent(final ApplicationLogEvent anEvent) {
        try (Connection connection = DriverManager.getConnection(url, user, password);
                PreparedStatement statement = connection.prepareStatement(INSERT)) {
            statement.setString(1, anEvent.getDomainName());
            statement.setString(2, anEvent.getRequestId());
            statement.setString(3, anEvent.getAppName());
            statement.setString(4, anEvent.getMessage());
            // A null local time binds SQL NULL; otherwise the Date's milliseconds become a
            // Timestamp.
            statement.setTimestamp(5, anEvent.getLocalTime() == null ? null
                    : new Timestamp(anEvent.getLocalTime().getTime()));
            statement.setString(6, anEvent.getSeverity());
            statement.executeUpdate();
        } catch (SQLException e) {
            // SQLException is checked, so it is rethrown as Log4J's unchecked
            // AppenderLoggingException with the cause kept.
            throw new AppenderLoggingException("Could not persist the application log event", e);
        }
    }
}
