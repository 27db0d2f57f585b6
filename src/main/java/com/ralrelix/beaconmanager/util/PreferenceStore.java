/*
 * Reads and writes app settings in one private SharedPreferences file named "settings": API keys
 * and OAuth tokens as strings, the started and opt-in flags as booleans, and organizations as Gson
 * JSON. String values go through getString and putString, which turn a missing key into null and a
 * null value into removing the key.
 */
package com.ralrelix.beaconmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrelix.beaconmanager.model.Organization;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class PreferenceStore {
    private static final Type organizationType = new TypeToken<Organization>() { }.getType();
    /**
     * The TypeToken keeps the element type, so Gson builds Organization objects instead of generic
     * maps.
     */
    private static final Type organizationListType = new TypeToken<List<Organization>>() { }.getType();

    private static final Gson gson = new Gson();

    public static String getServerApiKey(Context context) {
        return getString(context, "serverApiKey");
    }

    public static void setServerApiKey(Context context, String key) {
        putString(context, "serverApiKey", key);
    }

    public static String getAppApiKey(Context context) {
        return getString(context, "appApiKey");
    }

    public static void setAppApiKey(Context context, String key) {
        putString(context, "appApiKey", key);
    }

    public static void setGimbalStarted(Context context, boolean started) {
        // Mode 0 is MODE_PRIVATE. Every method here opens the same file, so key names must stay
        // unique across them.
        SharedPreferences preferences = context.getSharedPreferences("settings", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isGimbalStarted", started);
        editor.apply();
    }

    public static boolean isGimbalStarted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", 0);
        // Defaults to false when never set.
        return preferences.getBoolean("isGimbalStarted", false);
    }

    public static void setOptedIn(Context context, boolean optedIn) {
        SharedPreferences preferences = context.getSharedPreferences("settings", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isOptedIn", optedIn);
        editor.apply();
    }

    public static boolean isOptedIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", 0);
        return preferences.getBoolean("isOptedIn", false);
    }

    public static List<Organization> getOrganizations(Context context) {
        String json = getString(context, "organizations");
        List<Organization> organizations =
                json == null ? new ArrayList<Organization>() :
                        gson.fromJson(json, organizationListType);
        return organizations;
    }

    public static void setOrganizations(Context context, List<Organization> organizations) {
        String json = gson.toJson(organizations);
        putString(context, "organizations", json);
    }

    public static Organization getOrganization(Context context) {
        String json = getString(context, "organization");
        Organization organization =
                json == null ? new Organization() :
                        gson.fromJson(json, organizationType);
        return organization;
    }

    public static void setOrganization(Context context, Organization organization) {
        String json = gson.toJson(organization);
        putString(context, "organization", json);
    }

    public static void setOauthToken(Context context, String token) {
        putString(context, "oauth-token-key", token);
    }

    public static String getOauthToken(Context context) {
        return getString(context, "oauth-token-key");
    }

    public static void setRefreshOauthToken(Context context, String token) {
        putString(context, "refresh-oauth-token-key", token);
    }

    private static String getString(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences("settings", 0);
        // Returns null for keys that were never written or that putString removed.
        return preferences.getString(name, null);
    }

    private static void putString(Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences("settings", 0);
        SharedPreferences.Editor editor = preferences.edit();
        // Storing null deletes the key, so getString later returns null; for example,
        // setOauthToken(context, null) clears the token.
        if (value != null) {
            editor.putString(name, value);
        } else {
            editor.remove(name);
        }
        // apply updates the in-memory copy at once and writes to disk asynchronously, so a read
        // right after sees the new value.
        editor.apply();
    }
}
