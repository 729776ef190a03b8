/*
 * Stand-in: Parse SDK 1.x set-up. Parse's server is a service and is not rebuilt; this keeps what
 * it is given.
 */
package com.parse;

import android.content.Context;

public class Parse {
	public static Context sContext;
	public static String sApplicationId;
	public static String sClientKey;

	public static void initialize(Context context, String applicationId, String clientKey) {
		sContext = context;
		sApplicationId = applicationId;
		sClientKey = clientKey;
	}
}
