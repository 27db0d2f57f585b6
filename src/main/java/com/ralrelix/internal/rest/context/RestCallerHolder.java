/*
 * The invoker field is public and non-final, so anyone sharing a holder can swap the invoker in
 * place.
 */
package com.ralrelix.internal.rest.context;

public final class RestCallerHolder {
	public RestInvoker caller;
	
	public RestCallerHolder(RestInvoker caller){
		this.caller = caller;
	}
}
