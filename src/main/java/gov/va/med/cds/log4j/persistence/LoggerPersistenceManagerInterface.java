package gov.va.med.cds.log4j.persistence;

import gov.va.med.cds.log4j.ApplicationLogEvent;

/**
 * This is the interface that the logger framework uses to persist the 
 * ApplicationLogEvent logs.
 */
public interface LoggerPersistenceManagerInterface {

    /**
     * Persists the application log event.
     * 
     * @param applicationLogEvent the application log event              
     */
    void persistApplicationLogEvent(ApplicationLogEvent applicationLogEvent);
}
