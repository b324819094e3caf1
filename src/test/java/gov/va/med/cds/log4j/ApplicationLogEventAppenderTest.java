/*
 * Exercises the appender end to end: events logged through Log4J, with the appender set up by
 * log4j2-test.xml, are read back from the in-memory H2 database. A direct call against a database
 * without the table checks how insert failures surface.
 */
package gov.va.med.cds.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.va.med.cds.log4j.persistence.LoggerPersistenceManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.junit.Test;

/**
 * Logs through Log4J, configured by log4j2-test.xml, and reads the persisted rows back.
 */
public class ApplicationLogEventAppenderTest {

    @Test
    public void persistsEachLoggedEventAsARow() throws Exception {
        LogManager.getLogger(getClass()).info("domain#request#app#text");
        LogManager.getLogger(getClass()).error("failed", new IllegalStateException("broken"));
        // ORDER BY ID relies on the ID column growing in insertion order, and the final
        // assertFalse means only these two events may reach the table.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:log", "sa", "");
                ResultSet rows = connection.createStatement().executeQuery(
                        "SELECT * FROM APPLICATION_LOG_EVENT ORDER BY ID")) {
            assertTrue(rows.next());
            assertEquals("domain", rows.getString("DOMAIN_NAME"));
            assertEquals("request", rows.getString("REQUEST_ID"));
            assertEquals("app", rows.getString("APP_NAME"));
            assertEquals("text", rows.getString("MESSAGE"));
            assertEquals("INFO", rows.getString("SEVERITY"));
            assertNotNull(rows.getTimestamp("LOCAL_TIME"));
            assertTrue(rows.next());
            // The error message has no '#' separators, so its domain is expected to be the
            // placeholder and its text to be followed by the throwable information.
            assertEquals("<<domain name>>", rows.getString("DOMAIN_NAME"));
            assertTrue(rows.getString("MESSAGE").startsWith("failedAppending Throwable information - "
                    + "java.lang.IllegalStateException: broken"));
            assertEquals("ERROR", rows.getString("SEVERITY"));
            assertFalse(rows.next());
        }
    }

    @Test(expected = AppenderLoggingException.class)
    public void aMissingTableIsThrownAsAnAppenderLoggingException() {
        // A fresh in-memory database named empty has no APPLICATION_LOG_EVENT table, so the insert
        // fails with an SQLException that must come out wrapped.
        new LoggerPersistenceManager("jdbc:h2:mem:empty", "sa", "")
                .persistApplicationLogEvent(new ApplicationLogEvent());
    }
}
