/*
 * Checks how ApplicationLogEvent reads a Log4J event: the message is expected to split on '#' into
 * domain, request id, app name and text. Missing or blank parts get placeholders, the level name
 * becomes the severity, and any throwable is appended to the text.
 */
package gov.va.med.cds.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.Test;

/**
 * Builds ApplicationLogEvents from real Log4J events.
 */
public class ApplicationLogEventTest {

    /**
     * Every event is built at WARN with a SimpleMessage, so only the text and the optional
     * throwable vary between cases.
     */
    private static ApplicationLogEvent build(final String aMessage, final Throwable aThrown) {
        return new ApplicationLogEvent(Log4jLogEvent.newBuilder().setLevel(Level.WARN)
                .setMessage(new SimpleMessage(aMessage)).setThrown(aThrown).build());
    }

    private static void assertFields(final ApplicationLogEvent anEvent, final String... aFields) {
        assertEquals(aFields[0], anEvent.getDomainName());
        assertEquals(aFields[1], anEvent.getRequestId());
        assertEquals(aFields[2], anEvent.getAppName());
        assertEquals(aFields[3], anEvent.getMessage());
    }

    @Test
    public void splitsTheMessageIntoFieldsAndStampsIt() {
        final ApplicationLogEvent event = build("domain#request#app#text #1", null);
        // Only the first three '#' act as separators, so the '#' in "text #1" stays in the
        // message.
        assertFields(event, "domain", "request", "app", "text #1");
        assertEquals("WARN", event.getSeverity());
        assertNotNull(event.getLocalTime());
    }

    @Test
    public void missingOrBlankFieldsGetPlaceholders() {
        assertFields(build("plain #text", null),
                "<<domain name>>", "<<request id>>", "<<app name>>", "plain #text");
        // Blank or whitespace-only parts count as missing, so all three fields get placeholders
        // and only "text" remains as the message.
        assertFields(build("# # #text", null),
                "<<domain name>>", "<<request id>>", "<<app name>>", "text");
    }

    @Test
    public void appendsTheThrowableTraceAfterTheMessage() {
        final String message = build("d#r#a#text", new IllegalStateException("broken")).getMessage();
        // The throwable text follows the message with no separator, and the first stack frame,
        // introduced by a tab, points into this test class.
        assertTrue(message, message.startsWith(
                "textAppending Throwable information - java.lang.IllegalStateException: broken\tat "
                + getClass().getName()));
    }

    @Test
    public void emptyMessageLeavesEveryFieldNull() {
        final ApplicationLogEvent event = build("", null);
        // An empty message is expected to yield null fields rather than placeholders, and also no
        // severity or local time.
        assertFields(event, null, null, null, null);
        assertNull(event.getSeverity());
        assertNull(event.getLocalTime());
    }
}
