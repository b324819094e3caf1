/*
 * Turns a Log4j event into a flat record by splitting its formatted message on "#" into a domain
 * name, a request id, an app name and the message text, using placeholders for parts that are
 * missing or blank. The constructor extracts these fields first, then appends any attached
 * throwable's stack trace to the extracted text, then sets the local time and the severity. A null
 * or empty message makes the constructor return at once, so every field stays null.
 */
package gov.va.med.cds.log4j;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import org.apache.logging.log4j.core.LogEvent;
import org.springframework.util.StringUtils;

public class ApplicationLogEvent {

    private Long id;

    private String domainName;

    private String requestId;

    private String message;

    private Date localTime;

    private String severity;

    private String appName;

    /**
     * Placeholder values that stand in for a field that is absent or has no text.
     */
    private final static String DOMAIN_NAME = "<<domain name>>";
    private final static String REQUEST_ID = "<<request id>>";
    private final static String APP_NAME = "<<app name>>";

    private final static String MESSAGE_DELIMITER = "#";

    public ApplicationLogEvent() {
        super();
    }

    public ApplicationLogEvent(final LogEvent aLogEvent) {
        super();
        String message = aLogEvent.getMessage().getFormattedMessage();
        // The check comes before any setter runs, so local time and severity are not set for such
        // events either.
        if (null == message || 0 == message.length()) {
            return;
        }

        extractData(message);

        // The trace is appended only after extraction, so it follows the message text rather than
        // the "#"-separated header.
        final Throwable throwableInfo = aLogEvent.getThrown();
        StringBuilder tempMessage = new StringBuilder();
        if (throwableInfo != null) {
            final String[] reps = render(throwableInfo);
            // If printing the trace produced no lines, the extracted message is left unchanged.
            if (reps.length > 0) {
                // Lines are joined with no separator, because readLine drops line endings; only
                // the leading tab of each "at" line keeps them apart.
                tempMessage.append(getMessage());
                tempMessage.append("Appending Throwable information - ");
                for (String rep : reps) {
                    tempMessage.append(rep);
                }
                setMessage(tempMessage.toString());
            }
        }

        // This is the time of conversion, not the timestamp carried by the Log4j event.
        setLocalTime(new Date());

        // Stores the level's name, such as "ERROR".
        setSeverity(aLogEvent.getLevel().toString());
    }

    /**
     * Prints the stack trace into memory and splits it into lines, so the caller gets one array
     * element per trace line.
     */
    private String[] render(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
        } catch (RuntimeException ex) {
            // ignored; whatever was printed before the failure is kept
        }
        pw.flush();

        final LineNumberReader reader = new LineNumberReader(
                new StringReader(sw.toString()));
        final ArrayList<String> lines = new ArrayList<String>();
        try {
            String line = reader.readLine();
            while (line != null) {
                lines.add(line);
                line = reader.readLine();
            }
        } catch (IOException ex) {
            // The interrupt flag is restored for interrupted reads, and the exception text is kept
            // as the last line instead of being lost.
            if (ex instanceof InterruptedIOException) {
                Thread.currentThread().interrupt();
            }
            lines.add(ex.toString());
        }
        final String[] tempRep = new String[lines.size()];
        lines.toArray(tempRep);
        return tempRep;
    }

    private void extractData(final String message) {
        // The limit of 4 keeps any further "#" in the last element; "d#r#text" yields only three
        // parts, so that whole string becomes the message.
        final String[] values = message.split(MESSAGE_DELIMITER, 4);
        // Without three delimiters, the whole text is the message and all three fields get
        // placeholders.
        if (values.length < 4) {
            setDomainName(DOMAIN_NAME);
            setRequestId(REQUEST_ID);
            setAppName(APP_NAME);
            setMessage(message);
        } else {
            // Blank values fall back to the placeholder values, so a field that is present but
            // empty never stays empty.
            String value = values[0];
            // hasText also treats whitespace-only text as blank, so " #r#a#m" gets the domain
            // placeholder.
            if (!StringUtils.hasText(value)) {
                setDomainName(DOMAIN_NAME);
            } else {
                setDomainName(value);
            }
            value = values[1];
            if (!StringUtils.hasText(value)) {
                setRequestId(REQUEST_ID);
            } else {
                setRequestId(value);
            }
            value = values[2];
            if (!StringUtils.hasText(value)) {
                setAppName(APP_NAME);
            } else {
                setAppName(value);
            }
            // All the text after the third "#" is the message, so "d#r#a#text#more" gives the
            // message "text#more".
            setMessage(values[3]);
        }
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(final String aDomainName) {
        this.domainName = aDomainName;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(final String aRequestId) {
        this.requestId = aRequestId;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(final String aMessage) {
        this.message = aMessage;
    }

    public Date getLocalTime() {
        return localTime;
    }

    public final void setLocalTime(final Date aLocalTime) {
        this.localTime = aLocalTime;
    }

    public String getSeverity() {
        return severity;
    }

    public final void setSeverity(final String aSeverity) {
        this.severity = aSeverity;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(final String anAppName) {
        this.appName = anAppName;
    }

    public Long getId() {
        return id;
    }
}
