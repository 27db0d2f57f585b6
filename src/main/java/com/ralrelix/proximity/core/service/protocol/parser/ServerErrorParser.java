/*
 * Callers must check for null, since a body in an unreadable format yields no ServerError.
 */
package com.ralrelix.proximity.core.service.protocol.parser;

import com.ralrelix.proximity.core.service.protocol.ServerError;

/**
 * Turns an error body into a ServerError, or null when this parser cannot read it.
 */
public interface ServerErrorParser {
    ServerError parse(String body);
}
