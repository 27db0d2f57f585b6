/*
 * Reads the bundled asset properties/reference.properties into a Properties object once, when the
 * object is constructed, and derives the environment name from its env key. If the file can't be
 * read, the properties stay empty and getEnvironment falls back to PROD.
 */
package com.ralrelix.beaconmanager.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class EnvironmentConfig {

    private static final String logTag = EnvironmentConfig.class.getSimpleName();

    public Properties properties;
    /**
     * Filled lazily by getEnvironment and kept afterwards, so later changes to properties don't
     * change it.
     */
    String environment;

    public EnvironmentConfig(Context context) {
        this.properties = loadProperties(context);
    }

    /**
     * Loads properties specific to the current environment
     *
     * The current environment is provided by <code>getEnvironment()</code>
     *
     */
    private static Properties loadProperties(Context context) {
        Properties environmentProperties = new Properties();
        try {
            InputStream inputStream = null;

            try {
                inputStream = context.getAssets().open("properties/reference.properties");
            } catch (IOException ioException) {
                // A failed open leaves inputStream null. Properties.load then throws, the outer
                // catch logs it, and an empty Properties is returned.
                Log.e(logTag, ioException.getMessage());
            }

            try {
                environmentProperties.load(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception exception) {
            Log.e(logTag, "Error loading properties file.");
        }

        return environmentProperties;
    }

    public final String getEnvironment() {
        if (environment == null) {
            // A missing key gives PROD. The value is upper-cased with Locale.US, so "dev" becomes
            // "DEV" whatever the device locale.
            environment = properties.getProperty("env", "PROD").toUpperCase(Locale.US);
        }
        return environment;
    }
}
