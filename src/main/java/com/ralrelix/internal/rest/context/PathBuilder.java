/*
 * Contract for turning stored base URLs and varargs path segments into request URLs, with one
 * method per base; the two user REST methods take an extra type argument.
 */
package com.ralrelix.internal.rest.context;

public interface PathBuilder {
    public String buildUserRestUrl(String type, String... segments);
    public String buildRootUrl(String... segments);
    public String buildUserRestUrlV11(String type, String... segments);
    public String buildV10Url(String... segments);
    public String buildV11Url(String... segments);
    public String buildRegistrationUrl(String... segments);
    public String buildV10RootUrl(String... segments);
    public String buildAnalyticsUrl(String... segments);
}
