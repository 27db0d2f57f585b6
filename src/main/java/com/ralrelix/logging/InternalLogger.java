/*
 * A Logger subtype that adds nothing to the tag rule or formatting.
 */
package com.ralrelix.logging;

public class InternalLogger extends Logger {
    InternalLogger(String name) {
        super(name);
    }
}
