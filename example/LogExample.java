import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs each command-line argument at INFO through Log4J.
 */
public class LogExample {

    public static void main(final String[] anArgs) {
        final Logger logger = LogManager.getLogger(LogExample.class);
        for (String arg : anArgs) {
            logger.info(arg);
        }
    }
}
