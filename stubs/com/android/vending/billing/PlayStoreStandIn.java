/*
 * Stand-in: a Google Play store for in-app billing v3, served in-process through
 * IInAppBillingService. Its catalogue (SKU -> price) is given by whoever creates it. A buy screen
 * that it is asked to answer is unpaid (the user cancelled) unless setPaying(true) was called; a
 * paid buy gives a purchase with a new order id and token, which can be consumed once.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	Context mContext;
	Map<String, String> mCatalogue;
	Map<String, String> mOwned = new HashMap<String, String>();
	boolean mPaying = false;
	int mOrders = 0;

	public PlayStoreStandIn(Context context, Map<String, String> catalogue) {
		mContext = context;
		mCatalogue = catalogue;
	}

	public void setPaying(boolean paying) {
		mPaying = paying;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return (apiVersion >= 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (mCatalogue.containsKey(sku)) {
					// Google Play's details also carry title, description and more; here only
					// productId, type and price.
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mCatalogue.get(sku)).toString());
				}
			}
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!mCatalogue.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return answer;
		}
		Intent buy = new Intent(ACTION_BUY).putExtra("productId", sku);
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/**
	 * The data that the buy screen started from a buy intent gives back to the activity: unpaid
	 * (user cancelled) unless setPaying(true), else the new purchase.
	 */
	public Intent answerBuy(Intent buy) throws JSONException {
		Intent data = new Intent();
		if (!mPaying) {
			return data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
		String token = UUID.randomUUID().toString();
		String orderId = "GPA.STANDIN-" + (++mOrders);
		mOwned.put(token, buy.getStringExtra("productId"));
		JSONObject purchase = new JSONObject().put("orderId", orderId).put("productId", buy.getStringExtra("productId")).put("purchaseToken", token);
		// Google Play also returns INAPP_DATA_SIGNATURE and more purchase fields; this gives
		// neither.
		return data.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return (mOwned.remove(purchaseToken) != null) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
