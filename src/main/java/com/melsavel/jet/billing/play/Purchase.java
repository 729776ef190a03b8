package com.melsavel.jet.billing.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store gives it in INAPP_PURCHASE_DATA.
 */
public class Purchase {
	String mOrderId;
	String mSku;
	String mToken;

	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// orderId may be absent and is then empty; a missing productId or purchaseToken throws.
		mOrderId = o.optString("orderId");
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() { return mSku; }
}
