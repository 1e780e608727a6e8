package EvviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects log entries in the order they were added.
 */
final class LogQueue {
    private final List<LogEntry> entries = new ArrayList<>();

    synchronized void add(LogEntry entry) {
        entries.add(entry);
    }

    /**
     * A copy, so the caller cannot change the queue.
     */
    synchronized List<LogEntry> getEntries() {
        return new ArrayList<>(entries);
    }
}
