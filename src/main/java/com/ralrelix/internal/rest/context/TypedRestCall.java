/*
 * Runs a GET through a RestInvoker and delivers the typed response to a ResponseCallback.
 */
package com.ralrelix.internal.rest.context;

import java.util.Map;

import com.qsl.faar.service.ResponseCallback;

public final class TypedRestCall<T> extends RestCall<T>  {
	private final RestInvoker delegate;

	public TypedRestCall(RestInvoker caller) {		
		delegate = caller;
	}
	
	public void get(String path,Class<T> expectedReturn,ResponseCallback<T> handler){
		execute( path,null, expectedReturn, handler );
	}

	@Override
	protected T invokeProtected(String path, Map<String, String> queryParams, Object payload, Class<T> expectedReturn) {
		if(queryParams != null) {
			return delegate.getWithQuery(path, expectedReturn, queryParams);
		} else {
			return delegate.get(path, expectedReturn);	
		}
	}
}
