/*
 * All the factories' loggers share this tag rule and placeholder formatting. A debug message is
 * only built when the DEBUG level is loggable for the tag.
 */
package com.ralrelix.logging;

import android.util.Log;

/**
 * Writes through android.util.Log under a tag made from the logger's name. Messages use "{}"
 * placeholders, each replaced by the next argument.
 */
public class Logger {
    private final String tag;

    Logger(String name) {
        // Log tags are limited to 23 characters, so only the end of the simple name is kept.
        String simple = name.substring(name.lastIndexOf('.') + 1);
        // Example: a 30-character simple name keeps its last 23 characters. A name with no dot is
        // used whole, because lastIndexOf returns -1.
        this.tag = simple.length() > 23 ? simple.substring(simple.length() - 23) : simple;
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public void debug(String format, Object... args) {
        // Checked first, so a disabled debug call costs no string building.
        if (isDebugEnabled()) {
            Log.d(tag, format(format, args));
        }
    }

    /**
     * Example: format("x={} y={}", 1) gives "x=1 y={}". Arguments beyond the last placeholder are
     * dropped, and a null argument prints as "null".
     */
    static String format(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", start);
            if (at < 0) {
                break;
            }
            sb.append(format, start, at).append(arg);
            start = at + 2;
        }
        // Appends whatever follows the last placeholder that was used.
        return sb.append(format.substring(start)).toString();
    }
}
