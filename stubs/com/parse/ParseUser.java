/*
 * Stand-in: Parse SDK 1.x user; keeps whether automatic (anonymous) users are on.
 */
package com.parse;

public class ParseUser {
	public static boolean sAutomaticUser = false;

	public static void enableAutomaticUser() {
		sAutomaticUser = true;
	}
}
