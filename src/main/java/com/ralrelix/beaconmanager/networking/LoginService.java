/*
 * Declares two Retrofit calls: one posts an OAuthRequest to obtain a token, and the other checks a
 * token and returns the organizations it covers.
 */
package com.ralrelix.beaconmanager.networking;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginService {
    @POST("/login/gimbal_beacon_manager/token")
    Call<OAuthResponse> retriveOauthToken(@Body OAuthRequest oauthRequest);

    @GET("/login/gimbal_beacon_manager/token/info")
    Call<GetOrganizationsResponse> verifyTokenAndGetOrganizations(@Query("access_token") String token);
}
