/*
 * A Logger subtype that adds nothing to the tag rule or formatting.
 */
package com.ralrelix.logging;

public class TaggedLogger extends Logger {
    TaggedLogger(String name) {
        super(name);
    }
}
