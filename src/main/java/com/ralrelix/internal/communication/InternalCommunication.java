/*
 * Plain bean with a setter for each field, filled by CommunicationResponseHandler from each
 * content descriptor and read by listeners and the analytics tracker. deliveryDate is set to the
 * current time in milliseconds when the content arrives, while expiryTimeInMillis comes from the
 * descriptor. The type is the trigger kind, from which AnalyticsTracker picks PUSH, TIME or PLACE.
 */
package com.ralrelix.internal.communication;

import com.ralrelix.proguard.Keep;

/**
 * A communication as the SDK keeps it: built from the content search result, stored by identifier
 * in the CommunicationStore and handed to the listeners.
 */
public class InternalCommunication implements Keep {

    /**
     * Place events give arrival or departure through EventTypeMapper; the other two constants are
     * mapped by AnalyticsTracker to PUSH and TIME.
     */
    public enum CommunicationType {
        INSTANT_PUSH, TIME_TRIGGERED, PLACE_ARRIVAL, PLACE_DEPARTURE
    }

    private String identifier;
    private String contentUrl;
    private boolean renderWebview;
    private long expiryTimeInMillis;
    private long deliveryDate;
    private CommunicationType type;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean isRenderWebview() {
        return renderWebview;
    }

    public void setRenderWebview(boolean renderWebview) {
        this.renderWebview = renderWebview;
    }

    public long getExpiryTimeInMillis() {
        return expiryTimeInMillis;
    }

    public void setExpiryTimeInMillis(long expiryTimeInMillis) {
        this.expiryTimeInMillis = expiryTimeInMillis;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public CommunicationType getType() {
        return type;
    }

    public void setType(CommunicationType type) {
        this.type = type;
    }
}
