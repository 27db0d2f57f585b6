/*
 * Turns a server error body into a ServerError by reading it as a JSON error response. A body that
 * is not valid JSON gives null instead of an exception.
 */
package com.ralrelix.proximity.core.service.protocol.parser;

import com.ralrelix.proximity.core.error.ProximityErrorCode;
import com.ralrelix.proximity.core.error.ProximityException;
import com.ralrelix.proximity.core.service.protocol.ServerError;
import com.ralrelix.proximity.core.service.protocol.ServerErrorResponse;
import com.ralrelix.proximity.json.ProximityJsonMapper;

public class ProximityServerErrorParserImpl implements ServerErrorParser {
    
    @Override
	public ServerError parse(String body) {
		
	    ServerErrorResponse serverErrorResponse = null;
        try{
            serverErrorResponse = ProximityJsonMapper.fromJson(body, ServerErrorResponse.class);
        }catch(ProximityException e){
            // Only the JSON parse error is swallowed, so a chain can fall through to another
            // parser; any other ProximityException reaches the caller.
            if(e.errorCode.equals(ProximityErrorCode.PROXIMITY_INTERNAL_JSON_PARSE_ERROR)){
                //ignore
            }else{
                throw e;
            }
        }
		return serverErrorResponse != null ? serverErrorResponse.getError() : null;
	}
    
}
