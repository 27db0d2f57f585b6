/*
 * Sends a DELETE for a path through a RestInvoker and reports completion to a callback; send
 * passes no payload or type.
 */
package com.ralrelix.internal.rest.context;

import java.util.Map;

import com.qsl.faar.service.ResponseCallback;

public final class VoidRestCall extends RestCall<Void> {
	private final RestInvoker delegate;
	
	public VoidRestCall(RestInvoker caller) {
		delegate = caller;
	}

	public void send(String path,ResponseCallback<Void> handler) {		
		execute(path,null,null,handler);
	}

	@Override
	protected Void invokeProtected(String path, Map<String, String> queryParams, Object payload, Class<Void> expectedReturn) {
		delegate.delete(path);
		return null;
	}
}
