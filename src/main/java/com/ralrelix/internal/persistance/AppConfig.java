/*
 * Holds the server's application settings as boxed values, so a missing value can be told apart
 * from a value that was set.
 */
package com.ralrelix.internal.persistance;

/**
 * The application's configuration from the server; a missing value reads as the default.
 */
public class AppConfig {
    private Boolean active;
    private Long breadcrumbsUploadIntervalInMillis;
    private Long thirdPartySightingIntervalInMillis;

    public boolean isActive() {
        // Example: null or true read as active; only an explicit false turns it off.
        return active == null || active;
    }

    public Long getBreadcrumbsUploadIntervalInMillis() {
        // May return null; ConfigurationStore.valueOrDefault supplies the fallback.
        return breadcrumbsUploadIntervalInMillis;
    }

    public Long getThirdPartySightingIntervalInMillis() {
        return thirdPartySightingIntervalInMillis;
    }
}
