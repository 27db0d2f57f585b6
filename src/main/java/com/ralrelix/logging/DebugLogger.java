/*
 * A Logger subtype that adds nothing to the tag rule or formatting.
 */
package com.ralrelix.logging;

public class DebugLogger extends Logger {
    DebugLogger(String name) {
        super(name);
    }
}
