/*
 * Wraps the manager server's application endpoints over HTTP. Each public method shows a progress
 * dialog and builds a request against the base URL from managerUrl, with a "Token token="
 * Authorization header. It then enqueues the call on the shared OkHttp client and reports back
 * through ApplicationCallback. Every response branch dismisses the dialog before it calls the
 * callback. The callbacks run on OkHttp's worker thread, so callers must move to the main thread
 * for UI work.
 */
package com.ralrelix.beaconmanager;

import android.app.ProgressDialog;
import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.ralrelix.beaconmanager.config.EnvironmentConfig;
import com.ralrelix.beaconmanager.model.Application;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class ApplicationApi {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Fixed JSON body sent by createApplication. The four values are formatted in once, when the
     * class loads, so every created application carries the same name, platform, identifier and
     * category.
     */
    private static final String bodyTemplate = String.format("{ \"name\" : \"%s\", \"platform\" : \"%s\", \"identifier\" : \"%s\", \"category\" : \"%s\" }",
            "Acme Beacon Manager", "Android", "com.ralrelix.beaconmanager", "Demo");

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    /**
     * The TypeToken keeps the generic element type, so Gson builds Application objects instead of
     * generic maps.
     */
    private static final Type applicationListType = new TypeToken<ArrayList<Application>>(){}.getType();

    /**
     * Result sink for the asynchronous calls. A network error or a non-2xx status arrives in
     * onFailure, and parsed data arrives in onSuccess.
     */
    public interface ApplicationCallback<T> {
        void onSuccess(T result);
        void onFailure(Exception exception);
    }

    /**
     * The manager server's base URL (ending in '/') from the settings' manager.server.url.
     */
    private static String managerUrl(Context context) {
        // A new EnvironmentConfig is read on each call. The default applies when the property is
        // absent. Paths are appended directly, so the base must end in '/': base ".../" plus
        // "api/v2/applications" gives ".../api/v2/applications".
        return new EnvironmentConfig(context).properties.getProperty("manager.server.url", "https://manager.acme.example/");
    }

    /**
     * GETs the application list and delivers it as an ArrayList of Application parsed from the
     * JSON array body.
     */
    public static void listApplications(final Context context, final String oauthToken, final ApplicationCallback<ArrayList<Application>> callback) {
        final ProgressDialog dialog = ProgressDialog.show(context, "Retrieving applications", "Please wait...");
        Request request = new Request.Builder().url(managerUrl(context) + "api/v2/applications")
                .header("Authorization", "Token token=" + oauthToken)
                .build();

        // enqueue returns at once. The result comes later through one of the two overrides below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException exception) {
                dialog.dismiss();
                callback.onFailure(exception);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                dialog.dismiss();
                // A 401 is delivered as onSuccess with a null list, not as onFailure, so callers
                // must treat null as unauthorized. The unread body is closed to release the
                // connection.
                if (response.code() == 401) {
                    response.body().close();
                    callback.onSuccess(null);
                    return;
                }

                // Any other non-2xx status becomes an Exception carrying the code, e.g. "Not
                // successful: 500".
                if (!response.isSuccessful()) {
                    response.body().close();
                    callback.onFailure(new Exception("Not successful: " + response.code()));
                    return;
                }

                // string() reads the whole body and closes it, so no explicit close is needed on
                // this path.
                String body = response.body().string();
                ArrayList<Application> result =  gson.fromJson(body, applicationListType);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * POSTs the fixed bodyTemplate and hands the "api_key" string from the response object to
     * onSuccess. The oauthToken is only used for the header.
     */
    public static void createApplication(final Context context, String oauthToken, final ApplicationCallback<String> callback) {
        final ProgressDialog dialog = ProgressDialog.show(context, "Creating application", "Please wait...");
        Request.Builder builder = new Request.Builder().url(managerUrl(context) + "api/v2/applications")
                .header("Authorization", "Token token=" + oauthToken);

        Request request = builder.post(RequestBody.create(jsonMediaType, bodyTemplate)).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException exception) {
                dialog.dismiss();
                callback.onFailure(exception);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                dialog.dismiss();
                if (!response.isSuccessful()) {
                    response.body().close();
                    callback.onFailure(new Exception("Not successful: " + response.code()));
                    return;
                }

                String body = response.body().string();
                // The body is expected to be a JSON object holding a string "api_key".
                JsonObject json = gson.fromJson(body, JsonElement.class).getAsJsonObject();
                callback.onSuccess(json.get("api_key").getAsString());
            }
        });
    }

    /**
     * GETs a single application by id and returns its "api_key". The id is appended to the path as
     * given.
     */
    public static void getApiKey(final Context context, String oauthToken, String applicationId, final ApplicationCallback<String> callback) {
        final ProgressDialog dialog = ProgressDialog.show(context, "Retrieving api key", "Please wait...");
        Request request = new Request.Builder().url(managerUrl(context) + "api/v2/applications/" + applicationId)
                .header("Authorization", "Token token=" + oauthToken)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException exception) {
                dialog.dismiss();
                callback.onFailure(exception);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                dialog.dismiss();
                if (!response.isSuccessful()) {
                    response.body().close();
                    callback.onFailure(new Exception("Not successful: " + response.code()));
                    return;
                }

                String body = response.body().string();
                JsonObject json = gson.fromJson(body, JsonElement.class).getAsJsonObject();
                String apiKey = json.get("api_key").getAsString();
                callback.onSuccess(apiKey);
            }
        });
    }

}
