/*
 * Reads and writes the SDK's settings in one private SharedPreferences file. The API key and base
 * URLs are kept as plain strings, and objects such as the registration properties as JSON through
 * JsonMapper. Writes commit synchronously. Only save notifies the per-key listeners, so setApiKey
 * and setBaseUrls change values without telling anyone.
 */
package com.ralrelix.internal.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.protocol.RegistrationProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's key-value store on SharedPreferences: the API key, the base URLs (ending in "/"), the
 * registration properties and any object saved as JSON by key. Listeners registered for a key hear
 * its new value, or null when it is removed.
 */
public class PersistenceStore {
    public static final String REGISTRATION_PROPERTIES = "Registration_Properties";
    private static final String API_KEY = "Api_Key";

    private final SharedPreferences prefs;
    private final JsonMapper mapper = new JsonMapper();
    /**
     * Guarded by its own monitor. Each key gets one ListenerCollection, created on the first
     * addListener for that key.
     */
    private final Map<String, ListenerCollection<PersistenceListener>> listeners = new HashMap<String, ListenerCollection<PersistenceListener>>();

    public PersistenceStore(Context context) {
        this.prefs = context.getSharedPreferences("com.ralrelix.persistence", Context.MODE_PRIVATE);
    }

    /**
     * Ready once the SDK has been given its API key.
     */
    public boolean isReady() {
        // Example: before setApiKey, or after setApiKey(null), which removes the entry in
        // SharedPreferences, this returns false.
        return getApiKey() != null;
    }

    public String getApiKey() {
        return prefs.getString(API_KEY, null);
    }

    public void setApiKey(String apiKey) {
        // Writes synchronously and notifies no listener, since only save does that.
        prefs.edit().putString(API_KEY, apiKey).commit();
    }

    /**
     * Stores each URL under its key (such as "Registration_Base_Url"); a null URL keeps the one
     * already stored.
     */
    public void setBaseUrls(Map<String, String> urls) {
        SharedPreferences.Editor editor = prefs.edit();
        // Only keys in the map are touched, so a key left out of the map also keeps its stored
        // URL.
        for (Map.Entry<String, String> url : urls.entrySet()) {
            if (url.getValue() != null) {
                editor.putString(url.getKey(), url.getValue());
            }
        }
        // All the URLs are written in a single commit.
        editor.commit();
    }

    public RegistrationProperties getRegistrationProperties() {
        return load(REGISTRATION_PROPERTIES, RegistrationProperties.class);
    }

    public void setRegistrationProperties(RegistrationProperties properties) {
        save(REGISTRATION_PROPERTIES, properties);
    }

    public String getRootUrl() {
        return prefs.getString("Context_Base_Url", null);
    }

    public String getServerRoot() {
        // getServerRoot and getUserRestUrl both return the same "Context_Base_Url" value.
        return getRootUrl();
    }

    public String getUserRestUrl() {
        return getRootUrl();
    }

    public String getV10Url() {
        // Relies on the stored root ending in "/": a root of "base/" gives "base/v10/".
        return getRootUrl() + "v10/";
    }

    public String getV11Url() {
        return getRootUrl() + "v11/";
    }

    public String getV10RootUrl() {
        return prefs.getString("Sdk_Configuration_Base_Url", null);
    }

    public String getRegistrationUrl() {
        return prefs.getString("Registration_Base_Url", null);
    }

    /**
     * Without the final "/", since the analytics path builder puts one before each segment.
     */
    public String getAnalyticsUrl() {
        String url = prefs.getString("Analytics_Base_Url", null);
        // Example: "base/" becomes "base", while "base" and null come back unchanged; only one
        // trailing slash is removed.
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public boolean isCommunicationEnabled() {
        // Defaults to true while nothing is stored under the key.
        return prefs.getBoolean("Communication_Enabled", true);
    }

    public void addListener(PersistenceListener listener, String key) {
        synchronized (listeners) {
            ListenerCollection<PersistenceListener> forKey = listeners.get(key);
            if (forKey == null) {
                forKey = new ListenerCollection<PersistenceListener>();
                listeners.put(key, forKey);
            }
            // The lock covers only the map and the registration; notification in save runs outside
            // it.
            forKey.register(listener);
        }
    }

    public <T> T load(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // Returns null for a missing key; malformed JSON throws from Gson.
        return json == null ? null : mapper.readValue(json, type);
    }

    /**
     * Saves the value as JSON under the key, or removes the key for a null value, then tells the
     * key's listeners.
     */
    public void save(String key, Object value) {
        if (value == null) {
            // A null value removes the key, and listeners then receive null, as
            // PersistenceListener's contract states.
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, mapper.writeValueAsString(value)).commit();
        }
        ListenerCollection<PersistenceListener> forKey;
        // Only the lookup is locked, so listeners run without holding the map's monitor and may
        // call addListener.
        synchronized (listeners) {
            forKey = listeners.get(key);
        }
        if (forKey != null) {
            for (PersistenceListener listener : forKey) {
                // Listeners get the object that was passed in, not the JSON that was written, and
                // they run on the caller's thread.
                listener.onStoreChanged(key, value);
            }
        }
    }
}
