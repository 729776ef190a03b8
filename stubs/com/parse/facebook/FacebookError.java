/*
 * Stand-in: the Facebook SDK's error reported by Facebook itself, as bundled with Parse SDK 1.x.
 */
package com.parse.facebook;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
