/*
 * Stand-in: the Facebook SDK as bundled with Parse SDK 1.x. Facebook sign-in is a service and is
 * not rebuilt: authorize starts a sign-in screen (ACTION_SIGN_IN) for result, and
 * authorizeCallback reads that screen's result (EXTRA_ACCESS_TOKEN or EXTRA_ERROR); dialog shows
 * a plain dialog whose send and cancel buttons report to its listener.
 */
package com.parse.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	public static final String ACTION_SIGN_IN = "com.parse.facebook.SIGN_IN";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_ERROR = "error";

	String mAppId;
	String mAccessToken;
	int mAuthActivityCode;
	DialogListener mAuthDialogListener;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAuthActivityCode = activityCode;
		mAuthDialogListener = listener;
		Intent signIn = new Intent(ACTION_SIGN_IN).putExtra(EXTRA_APP_ID, mAppId).putExtra(EXTRA_PERMISSIONS, permissions);
		// The Facebook SDK signs in through the Facebook app or a web dialog; this stub always
		// starts a screen for ACTION_SIGN_IN.
		activity.startActivityForResult(signIn, activityCode);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != mAuthActivityCode || mAuthDialogListener == null) {
			return;
		}
		String token = (data == null) ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		String error = (data == null) ? null : data.getStringExtra(EXTRA_ERROR);
		if (token != null) {
			mAccessToken = token;
			mAuthDialogListener.onComplete(data.getExtras());
		}
		else if (error != null && resultCode == Activity.RESULT_OK) {
			mAuthDialogListener.onFacebookError(new FacebookError(error));
		}
		else if (error != null) {
			mAuthDialogListener.onError(new DialogError(error));
		}
		else {
			mAuthDialogListener.onCancel();
		}
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		// The Facebook SDK's dialog shows a Facebook web page; this stub shows a local alert with
		// the given message.
		new AlertDialog.Builder(context)
			.setTitle(action)
			.setMessage(parameters.getString("message"))
			.setPositiveButton("Send", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onComplete(parameters);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
				}
			})
			.show();
	}
}
