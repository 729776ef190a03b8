/*
 * Stand-in: Parse SDK 1.x access control list; keeps the default ACL it is given.
 */
package com.parse;

public class ParseACL {
	public static ParseACL sDefaultACL;
	public static boolean sWithAccessForCurrentUser;

	public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
		sDefaultACL = acl;
		sWithAccessForCurrentUser = withAccessForCurrentUser;
	}
}
