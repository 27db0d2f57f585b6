/*
 * Request body for a password-grant token call: the constructor takes the typed username and
 * password, and grant_type is "password" for every instance.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.proguard.Keep;

/**
 * Body of retriveOauthToken: an OAuth 2 password grant.
 */
public class OAuthRequest implements Keep {

    private final String grant_type = "password";
    private String username;
    private String password;

    public OAuthRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
