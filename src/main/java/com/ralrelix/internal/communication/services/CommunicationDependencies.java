/*
 * Groups what a content search needs as public fields set by whoever builds it: the REST invoker,
 * the URL builder, the app identity and the location service. CommunicationResponseHandler is the
 * search's callback. It turns the returned descriptors into communications, registers them with
 * the location service and then passes them to the caller's callback.
 */
package com.ralrelix.internal.communication.services;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.LocationService;
import com.ralrelix.internal.rest.context.RestInvoker;
import com.qsl.faar.protocol.content.ContentDescriptor;
import com.qsl.faar.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * What the CentralCommunicationManager needs to search the content of a place event.
 */
public class CommunicationDependencies {
    /**
     * Public and never set by this class; locationService must be set before a
     * CommunicationResponseHandler succeeds, since onSuccess calls it.
     */
    public RestInvoker restCall;
    public Endpoints endpoints;
    public AppInfo appInfo;
    public LocationService locationService;

    /**
     * Only the non-testing content search exists, and its path has no suffix.
     */
    public static String getSuffix(Boolean testingMode) {
        return "";
    }

    /**
     * Builds the content search URLs on the content search base URL, which ends with "/".
     */
    public static class Endpoints {
        private final String baseUrl;

        public Endpoints(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String buildUrl(String... segments) {
            StringBuilder sb = new StringBuilder(baseUrl);
            for (int i = 0; i < segments.length; i++) {
                // No "/" goes before the first segment, because baseUrl already ends with one; for
                // example, base "root/" with "content" and "search" gives "root/content/search",
                // and no segments gives baseUrl alone. Segments are appended as given, without
                // escaping.
                sb.append(i == 0 ? "" : "/").append(segments[i]);
            }
            return sb.toString();
        }
    }

    /**
     * The application the SDK runs for.
     */
    public static class AppInfo {
        private final Config config;

        /**
         * Only the organization id is kept, wrapped in a Config, so callers read it as
         * getConfig().getOrganizationId().
         */
        public AppInfo(String organizationId) {
            this.config = new Config(organizationId);
        }

        public Config getConfig() {
            return config;
        }
    }

    public static class Config {
        private final String organizationId;

        /**
         * Package-private, so only code in this package, such as AppInfo, creates a Config.
         */
        Config(String organizationId) {
            this.organizationId = organizationId;
        }

        public String getOrganizationId() {
            return organizationId;
        }
    }

    /**
     * Turns the content found for a place event into communications of the event's type, delivered
     * now, registers them with the location service and hands them on as a list.
     */
    public static class CommunicationResponseHandler implements ResponseCallback<ContentDescriptor[]> {
        private final CommunicationDependencies dependencies;
        private final InternalCommunication.CommunicationType type;
        /**
         * Raw type: it receives the List of communications built here, not the descriptor array
         * this handler takes.
         */
        private final ResponseCallback delegate;

        public CommunicationResponseHandler(CommunicationDependencies dependencies,
                                            InternalCommunication.CommunicationType type,
                                            InternalPlaceEvent placeEvent, ResponseCallback delegate) {
            this.dependencies = dependencies;
            this.type = type;
            this.delegate = delegate;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(ContentDescriptor[] descriptors) {
            List<InternalCommunication> communications = new ArrayList<InternalCommunication>();
            // An empty array still leads to registering and passing on an empty list.
            for (ContentDescriptor descriptor : descriptors) {
                InternalCommunication communication = new InternalCommunication();
                communication.setIdentifier(descriptor.getIdentifier());
                communication.setContentUrl(descriptor.getContentUrl());
                communication.setRenderWebview(descriptor.isRenderWebview());
                communication.setExpiryTimeInMillis(descriptor.getExpiryTimeInMillis());
                // The delivery time is when this reply is handled, read from the device clock for
                // each communication.
                communication.setDeliveryDate(System.currentTimeMillis());
                communication.setType(type);
                communications.add(communication);
            }
            // Registration comes first, so the location service holds the communications before
            // the delegate hears of them.
            dependencies.locationService.registerCommunications(communications);
            delegate.onSuccess(communications);
        }

        @Override
        public void onFailure(int status, String message) {
            // Failures pass through with the server's status and message unchanged, and nothing is
            // registered.
            delegate.onFailure(status, message);
        }
    }
}
