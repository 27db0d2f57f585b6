/*
 * Runs a POST through a RestInvoker and delivers the typed response body to a ResponseCallback.
 */
package com.ralrelix.internal.rest.context;

import java.util.Map;

import com.qsl.faar.service.ResponseCallback;

public final class TypedBodyRestCall<T> extends RestCall<T>  {
	private final RestInvoker delegate;

	public TypedBodyRestCall(RestInvoker caller) {
		delegate = caller;
	}
	
	public void post(String path,Object payload,Class<T> expectedReturn,ResponseCallback<T> handler){
		execute( path,payload, expectedReturn, handler );
	}

	@Override
	protected T invokeProtected(String path, Map<String, String> queryParams, Object payload, Class<T> expectedReturn) {
		return delegate.post(path, payload, expectedReturn);
	}
}
