/*
 * Fallback parser that always succeeds: it puts the whole raw body, even if null, into the reason
 * of a new error with no code.
 */
package com.ralrelix.proximity.core.service.protocol.parser;

import com.ralrelix.proximity.core.service.protocol.ServerError;

public class UnknownServerErrorParser implements ServerErrorParser {
    
    @Override
    public ServerError parse(String body) {
        ServerError serverError = new ServerError();
        serverError.setCode(null);
        serverError.setReason(body);
        return serverError;
    }
    
}
