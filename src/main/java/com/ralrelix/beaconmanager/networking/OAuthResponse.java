/*
 * Holds the access and refresh tokens of a token reply, named as in the OAuth 2 token response;
 * LoginActivity stores both on sign-in.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.proguard.Keep;

/**
 * Result of retriveOauthToken.
 */
public class OAuthResponse implements Keep {

    private String access_token;
    private String refresh_token;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }
}
