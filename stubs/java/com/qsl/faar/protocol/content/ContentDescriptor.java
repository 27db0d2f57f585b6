/*
 * Stand-in for the outside protocol class of the same name (no registry serves it): one communication
 * as content search returns it.
 */
package com.qsl.faar.protocol.content;

public class ContentDescriptor {
    private String identifier;
    private String contentUrl;
    private boolean renderWebview;
    private long expiryTimeInMillis;

    public String getIdentifier() {
        return identifier;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public boolean isRenderWebview() {
        return renderWebview;
    }

    public long getExpiryTimeInMillis() {
        return expiryTimeInMillis;
    }
}
