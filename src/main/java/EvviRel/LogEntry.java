/*
 * Holds one log record (time, source, message, level and an exception), all set once in the
 * constructor and only read through getters.
 */
package EvviRel;

import java.util.Calendar;

/**
 * One entry of the diagnostic log of an OperationResult.
 */
public class LogEntry {
    /**
     * The calendar is kept as passed, not copied, so a caller changing it later changes what
     * getTime returns.
     */
    private final Calendar time;
    private final String source;
    private final String message;
    private final eLogLevel level;
    private final Exception exception;

    public LogEntry(Calendar time, String source, String message, eLogLevel level, Exception exception) {
        this.time = time;
        this.source = source;
        this.message = message;
        this.level = level;
        this.exception = exception;
    }

    public Calendar getTime() {
        return time;
    }

    public String getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }

    public eLogLevel getLevel() {
        return level;
    }

    public Exception getException() {
        return exception;
    }
}
