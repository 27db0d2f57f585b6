/*
 * Tries a structured JSON parser and then a raw-body fallback, returning the first non-null
 * result; the chain is rebuilt on every call.
 */
package com.ralrelix.proximity.core.service.protocol.parser;

import com.ralrelix.proximity.core.service.protocol.ServerError;

public class ServerErrorParserImpl implements ServerErrorParser {
	
	@Override
	public ServerError parse(String body) {
		
	    ServerErrorParser [] parserChain= new ServerErrorParser [2];
	    parserChain[0]=new ProximityServerErrorParserImpl();
	    // The fallback never returns null, so it must stay last or it would hide structured
	    // errors.
	    parserChain[1]=new UnknownServerErrorParser();
	    
	    ServerError serverError = null;
	    for (int i = 0; i < parserChain.length; i++) {
            serverError= parserChain[i].parse(body);
            if(serverError!=null){
                break;
            }
        }
	    
	    return serverError;
	}
}
