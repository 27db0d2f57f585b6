package com.ralrelix.beaconmanager;

import android.app.ProgressDialog;
import android.content.Context;

import com.b.a.a.i;
import com.b.a.f;
import com.b.a.s;
import com.b.a.t;
import com.b.a.v;
import com.b.a.w$1;
import com.b.a.x;
import com.ralrelix.beaconmanager.model.Application;
import com.google.a.e;
import com.google.a.l;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class ApplicationApi {

    /**
     * Built once and shared by every request made through this class.
     */
    private static final s jsonMediaType = s.a("application/json; charset=utf-8");

    /**
     * All placeholders are filled at class load, so every created application gets the same name,
     * platform, identifier and category.
     */
    private static final String bodyTemplate = String.format("{ \"name\" : \"%s\", \"platform\" : \"%s\", \"identifier\" : \"%s\", \"category\" : \"%s\" }",
            "Acme Beacon Manager", "Android", "com.ralrelix.beaconmanager", "Demo");

    private static final t client = new t();
    private static final e gson = new e();
    /**
     * The anonymous subclass keeps the generic argument ArrayList<Application> past erasure, so
     * the body parses into a typed list.
     */
    private static final Type applicationListType = new com.google.a.c.a_2<ArrayList<Application>>(){}.b;

    public interface ApplicationCallback<T> {
        void onSuccess(T result);
        void onFailure(Exception exception);
    }

    /**
     * The dialog is dismissed on every outcome before the callback runs. A 401 reaches the caller
     * as onSuccess(null), so callers must handle a null list.
     */
    public static void listApplications(final Context context, final String oauthToken, final ApplicationCallback<ArrayList<Application>> callback) {
        final ProgressDialog dialog = ProgressDialog.show(context, "Retrieving applications", "Please wait...");
        // For token "abc" the header sent is "Token token=abc".
        v request = new v.a_2().a("https://manager.acme.example/api/v2/applications")
                .b("Authorization", "Token token=" + oauthToken)
                .a();

        client.a(request).a(new f() {
            @Override
            public void a(IOException exception) {
                dialog.dismiss();
                callback.onFailure(exception);
            }

            @Override
            public void a(x response) throws IOException {
                dialog.dismiss();
                // Checked before the general success test, so an unauthorized token is not
                // reported through onFailure.
                if (response.c == 401) {
                    callback.onSuccess(null);
                    return;
                }

                if (!response.a()) {
                    callback.onFailure(new Exception("Not successful: " + response.c));
                    return;
                }

                String body = response.g.d();
                ArrayList<Application> result =  gson.a(body, applicationListType);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * On success the callback receives only the api_key member of the created application's JSON
     * object.
     */
    public static void createApplication(final Context context, String oauthToken, final ApplicationCallback<String> callback) {
        final ProgressDialog dialog = ProgressDialog.show(context, "Creating application", "Please wait...");
        v.a_2 builder = new v.a_2().a("https://manager.acme.example/api/v2/applications")
                .b("Authorization", "Token token=" + oauthToken);

        // Encode the body with the media type's charset, falling back to UTF-8.
        s mediaType = jsonMediaType;
        Charset charset = i.c;
        if (mediaType != null) {
            charset = mediaType.a != null ? Charset.forName(mediaType.a) : null;
            if (charset == null) {
                charset = i.c;
                // The charset parameter is appended so the declared type matches the UTF-8 bytes
                // actually sent.
                mediaType = s.a(mediaType + "; charset=utf-8");
            }
        }
        byte[] content = bodyTemplate.getBytes(charset);
        // Length counts encoded bytes, not characters. The two differ only when the body holds
        // non-ASCII text.
        int length = content.length;
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        i.a(content.length, length);
        v request = builder.a("POST", new w$1(mediaType, length, content))
                .a();

        client.a(request).a(new f() {
            @Override
            public void a(IOException exception) {
                dialog.dismiss();
                callback.onFailure(exception);
            }

            @Override
            public void a(x response) throws IOException {
                dialog.dismiss();
                if (!response.a()) {
                    throw new IOException("Unexpected code " + response);
                }

                String body = response.g.d();
                // The body must be a JSON object holding an api_key member.
                com.google.a.i obj = gson.a(body, com.google.a.i.class);
                l json = obj.g();
                callback.onSuccess(json.a("api_key").b());
            }
        });
    }

    /**
     * Fetches one application by its id and hands only its api_key to the callback.
     */
    public static void getApiKey(final Context context, String oauthToken, String applicationId, final ApplicationCallback<String> callback) {
        final ProgressDialog dialog = ProgressDialog.show(context, "Retrieving api key", "Please wait...");
        v request = new v.a_2().a("https://manager.acme.example/api/v2/applications/" + applicationId)
                .b("Authorization", "Token token=" + oauthToken)
                .a();

        client.a(request).a(new f() {
            @Override
            public void a(IOException exception) {
                dialog.dismiss();
                callback.onFailure(exception);
            }

            @Override
            public void a(x response) throws IOException {
                dialog.dismiss();
                if (!response.a()) {
                    throw new IOException("Unexpected code " + response);
                }

                String body = response.g.d();
                com.google.a.i obj = gson.a(body, com.google.a.i.class);
                l json = obj.g();
                String apiKey = json.a("api_key").b();
                callback.onSuccess(apiKey);
            }
        });
    }

}
