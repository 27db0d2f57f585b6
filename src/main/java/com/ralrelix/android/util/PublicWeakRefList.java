package com.ralrelix.android.util;

public class PublicWeakRefList<T> extends WeakRefList<T> {

	/**
	 * Makes add public under the name register.
	 */
	public final synchronized void register(T listener) { add(listener);}

}
