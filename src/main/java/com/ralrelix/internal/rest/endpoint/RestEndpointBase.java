/*
 * Base for REST endpoints that keeps the receiver UUID in step with the registration properties in
 * the persistence store and builds v10 API URLs from the store's server root.
 */
package com.ralrelix.internal.rest.endpoint;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.PersistenceListener;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.protocol.RegistrationProperties;

public class RestEndpointBase implements PersistenceListener{
    
    private final Logger log = LoggerFactory.getLogger(RestEndpointBase.class.getSimpleName()); 
    public PersistenceStore store;
    public String receiverUuid;

    /**
     * Reads the current receiver UUID once, then registers for registration property changes; a
     * null store throws NullPointerException on the first call.
     */
    public RestEndpointBase(PersistenceStore ps) {
        store = ps;
       
        if (ps.getRegistrationProperties() != null) {
            receiverUuid = ps.getRegistrationProperties().getReceiverUUID();
        }
        
        store.addListener(this, PersistenceStore.REGISTRATION_PROPERTIES);
    }
    
    @Override
    public final void onStoreChanged(String key, Object newValue) {
        // Only the registration properties key is handled. A null value clears the UUID, and any
        // other value must be a RegistrationProperties or the cast fails.
        if (PersistenceStore.REGISTRATION_PROPERTIES.equals(key)) {
            if (newValue == null) {
                receiverUuid = null;    
            } else {
                receiverUuid = ((RegistrationProperties)newValue).getReceiverUUID();
            }
        }
    }
    
    /**
     * No separator is added, so server root "R/" and path "x" give "R/v10/x"; a root without a
     * trailing slash runs straight into "v10".
     */
    public final String getV10ApiBase(String path) {
        return String.format("%s%s%s", store.getServerRoot(), "v10/", path);
    }
    
}
