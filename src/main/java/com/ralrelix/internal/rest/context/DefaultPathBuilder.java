/*
 * Builds absolute request URLs by taking a base URL from the persistence store and joining
 * caller-supplied path segments with slashes. Most builders drop the last character of the base
 * before appending, so a trailing separator on the stored URL is not doubled. The analytics and
 * user REST builders keep the base as stored. Most builders first require a non-null store that
 * reports ready and holds registration properties, and the user REST builders also read the
 * registered user id into the path.
 */
package com.ralrelix.internal.rest.context;

import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.protocol.RegistrationProperties;

public final class DefaultPathBuilder  implements PathBuilder {
    /**
     * Supplied at construction and read on every build call; it may be null, which the checked
     * builders report as IllegalStateException.
     */
    private PersistenceStore store; 

    public DefaultPathBuilder(PersistenceStore ds) {
        super();
        this.store = ds; 
    }

    @Override
    public final String buildRootUrl(String ... segments) {
        // A missing store gives IllegalStateException, while a present store that is not ready or
        // has no registration properties gives NotReadyException, so callers can tell the two
        // cases apart.
        if(store == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        
        if(!store.isReady() || store.getRegistrationProperties() == null) {
            throw new NotReadyException();
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(store.getRootUrl());
        // Removes the final character of the root URL. For example, base "api/" becomes "api", and
        // segments "a" and "b" then give "api/a/b". An empty root URL makes the start index -1, so
        // replace throws StringIndexOutOfBoundsException.
        sb.replace(store.getRootUrl().length()-1, store.getRootUrl().length(), "");
        appendSegments(sb,segments);
        return sb.toString();
    }
    
    /**
     * Prefixes each segment with a slash, in order. With no segments the builder is left
     * unchanged, and a null element is appended as the text "null".
     */
    private static void appendSegments(StringBuilder sb, String ... segments) {
        for(String s : segments) {
            sb.append("/");
            sb.append(s);
        }
    }
    
    @Override
    public final String buildV10Url(String ... segments) {
        StringBuilder sb = new StringBuilder();
        sb.append(store.getV10Url());
        sb.replace(store.getV10Url().length()-1, store.getV10Url().length(), "");
        appendSegments(sb,segments);
        return sb.toString();
    }
    
    @Override
    public final String buildUserRestUrl(String type, String ... segments) {
        if(store == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        
        if(!store.isReady() || store.getRegistrationProperties() == null) {
            throw new NotReadyException();
        }
        
        // The base is used untrimmed, so any slash before "rest" must come from the stored URL.
        // For type "t", user id "42" and segment "a", the result is the base followed by
        // "rest/t/user/42/a".
        RegistrationProperties props = store.getRegistrationProperties();
        StringBuilder sb = new StringBuilder();
        sb.append(store.getUserRestUrl());
        sb.append("rest");
        sb.append("/");
        sb.append(type);
        sb.append("/");
        sb.append("user");
        sb.append("/");
        sb.append(props.getUserId());
        appendSegments(sb,segments);
        return sb.toString();
    }
    
    @Override
    public final String buildV11Url(String ... segments) {
        StringBuilder sb = new StringBuilder();
        sb.append(store.getV11Url());
        sb.replace(store.getV11Url().length()-1, store.getV11Url().length(), "");
        appendSegments(sb,segments);
        return sb.toString();
    }
    
    @Override
    public final String buildRegistrationUrl(String ... segments) {
        if(store == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        
        if(!store.isReady() || store.getRegistrationProperties() == null) {
            throw new NotReadyException();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(store.getRegistrationUrl());
        sb.replace(store.getRegistrationUrl().length()-1, store.getRegistrationUrl().length(), "");
        appendSegments(sb,segments);
        return sb.toString();
    }
    
    @Override    
    public final String buildV10RootUrl(String ... segments) {
        if(store == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        
        if(!store.isReady() || store.getRegistrationProperties() == null) {
            throw new NotReadyException();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(store.getV10RootUrl());
        sb.replace(store.getV10RootUrl().length()-1, store.getV10RootUrl().length(), "");
        appendSegments(sb,segments);
        return sb.toString();
    }
    
    @Override
    public final String buildUserRestUrlV11(String type, String ... segments) {
        if(store == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        
        if(!store.isReady() || store.getRegistrationProperties() == null) {
            throw new NotReadyException();
        }
        
        RegistrationProperties props = store.getRegistrationProperties();
        StringBuilder sb = new StringBuilder();
        // Same layout as buildUserRestUrl, but built on the V10 root URL, again without trimming
        // its last character.
        sb.append(store.getV10RootUrl());
        sb.append("rest");
        sb.append("/");
        sb.append(type);
        sb.append("/");
        sb.append("user");
        sb.append("/");
        sb.append(props.getUserId());
        appendSegments(sb,segments);
        return sb.toString();
    }
    
    @Override
    public final String buildAnalyticsUrl(String ... segments) {
        if(store == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        
        if(!store.isReady() || store.getRegistrationProperties() == null) {
            throw new NotReadyException();
        }
        StringBuilder sb = new StringBuilder();
        // The analytics base is kept whole, so each segment is appended directly after it with a
        // leading slash.
        sb.append(store.getAnalyticsUrl());
        appendSegments(sb,segments);
        return sb.toString();
    }
}
