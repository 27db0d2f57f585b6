/*
 * Holds a push's type, INSTANT or TIME_TRIGGERED; only code in this package can set it, and there
 * is no getter here.
 */
package com.ralrelix.android;

/**
 * A push communication. PushMapper sets its type by property name, through setPushType.
 */
public class Push {

	public enum PushType {
		INSTANT, TIME_TRIGGERED
	}

	private PushType pushType;

	void setPushType(PushType pushType) {
		this.pushType = pushType;
	}
}
