/*
 * Stand-in server endpoints that the app's own networking calls (part of the stand-in server, see
 * StandInServer).
 */
package com.ralrelix.standin;

final class AppEndpoints {
    private AppEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
