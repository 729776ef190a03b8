/*
 * Stand-in: Parse SDK 1.x Facebook utilities; holds the Facebook made for the app id.
 */
package com.parse;

import com.parse.facebook.Facebook;

public class ParseFacebookUtils {
	static Facebook sFacebook;

	public static void initialize(String appId) {
		sFacebook = new Facebook(appId);
	}

	public static Facebook getFacebook() {
		return sFacebook;
	}
}
