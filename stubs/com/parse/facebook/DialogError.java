/*
 * Stand-in: the Facebook SDK's error of a dialog or sign-in screen, as bundled with Parse SDK 1.x.
 */
package com.parse.facebook;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
