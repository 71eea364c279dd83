/*
 * Writes one log line per call by reopening the file in append mode. Nothing stays open between
 * calls, and each line is flushed by close before print returns.
 */
package com.cyrelor.store.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to one log file; the file is opened and closed for each line.
 */
public class LogWriter {

    private final String filePath;

    private LogWriter(String filePath) {
        this.filePath = filePath;
    }

    /** Creates the file if needed; fails when it cannot be written. */
    public static LogWriter open(String filePath) throws IOException {
        // Opening in append mode creates a missing file without touching existing lines, and
        // throws IOException at once if the path cannot be written.
        new FileWriter(filePath, true).close();
        return new LogWriter(filePath);
    }

    public void print(String msg) throws IOException {
        print(null, msg);
    }

    /**
     * Synchronized so that lines written through this object from several threads never
     * interleave. A new SimpleDateFormat is made per call, and each line is the time, then the
     * simple class name when one is given, then the message.
     */
    public synchronized void print(Class<?> clazz, String msg) throws IOException {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        Writer writer = new FileWriter(filePath, true);
        try {
            writer.write(time + (clazz == null ? "" : " " + clazz.getSimpleName()) + " " + msg + "\n");
        } finally {
            writer.close();
        }
    }
}
