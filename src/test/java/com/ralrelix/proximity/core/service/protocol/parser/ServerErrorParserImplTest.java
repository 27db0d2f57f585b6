/*
 * Checks that a JSON error body gives both its code and its reason. Any other body becomes the
 * reason as a whole, with a null code.
 */
package com.ralrelix.proximity.core.service.protocol.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrelix.proximity.core.service.protocol.ServerError;

import org.junit.Test;

public class ServerErrorParserImplTest {

    @Test
    public void jsonBodyGivesCodeAndReasonOtherBodyGivesReason() {
        ServerError json = new ServerErrorParserImpl().parse("{\"error\":{\"code\":401,\"reason\":\"Unknown API key\"}}");
        assertEquals(Integer.valueOf(401), json.getCode());
        assertEquals("Unknown API key", json.getReason());

        // The body is not JSON, so the whole text is kept as the reason and no code is set.
        ServerError plain = new ServerErrorParserImpl().parse("Bad gateway: upstream down");
        assertNull(plain.getCode());
        assertEquals("Bad gateway: upstream down", plain.getReason());
    }
}
