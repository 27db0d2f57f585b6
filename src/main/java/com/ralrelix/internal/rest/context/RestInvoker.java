/*
 * REST operations on a path: get, getWithQuery and post return a body converted to the requested
 * class, while delete and put return nothing.
 */
package com.ralrelix.internal.rest.context;

import java.util.Map;

public interface RestInvoker {

    
    <T> T get(String path,Class<T> expectedReturn);
    <T> T getWithQuery(String path, Class<T> expectedReturn, Map<String, String> queryParams); 
    <T> T post(String path, Object dto, Class<T> expectedReturn);
    void delete(String path);
    void put(String path, Object dto);
    
}
