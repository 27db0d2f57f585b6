/*
 * Stand-in server endpoints that the embedded SDK calls (part of the stand-in server, see StandInServer).
 */
package com.ralrelix.standin;

final class SdkEndpoints {
    private SdkEndpoints() {
    }

    static void register(StandInServer server) {
        RegistrationEndpoints.register(server);
        SightingEndpoints.register(server);
        ContentEndpoints.register(server);
    }
}
