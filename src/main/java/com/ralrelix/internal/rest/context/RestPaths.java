/*
 * Relative REST paths and an API version label, kept as public non-final static fields, so any
 * code can reassign them at runtime. Most paths start with a v10 or v11 segment. The registration
 * and analytics paths end with a slash, while the others do not.
 */
package com.ralrelix.internal.rest.context;

public final class RestPaths {
    
    public static String apiVersion = "v4";
    
    public  static String registrationPath = "v10/registration/";
    public  static String registrationResetPath = "v10/registration/reset/";
    public  static String registrationResetV11Path = "v11/registration/reset/";
    public  static String registrationUpdatePath = "v10/registration/update/";
    public  static String analyticsPath = "v10/analytics/";
    public  static String instanceStatusPath = "v10/registration/instance/status";
    public  static String applicationConfigPath = "v10/application/configuration";
    public  static String advertisingInfoPath = "v10/advertising/info";
    public  static String placeBubblePath = "v11/place/bubble";
    public  static String estLocPath = "v10/est-loc"; 
    public  static String clientStatePath = "clientstate/android";
    public  static String eventsPath = "v11/events";
    public  static String  deviceAttributesPath = "deviceAttributes";
}
