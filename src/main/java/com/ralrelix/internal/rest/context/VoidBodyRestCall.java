/*
 * Runs a PUT with a payload through a RestInvoker and reports completion to a callback that
 * receives no body.
 */
package com.ralrelix.internal.rest.context;

import java.util.Map;

import com.qsl.faar.service.ResponseCallback;

public final class VoidBodyRestCall extends RestCall<Void>{
	private final RestInvoker delegate;

	public VoidBodyRestCall(RestInvoker caller) {
		delegate = caller;
	}
	
	public void put(String path,Object payload,ResponseCallback<Void> handler){
		execute( path, payload,null, handler );
	}
	
	@Override
	protected Void invokeProtected(String path, Map<String, String> queryParams, Object payload, Class<Void> expectedReturn) {
		delegate.put(path,payload);
		return null;
	}
}
