package com.melsavel.jet.billing.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SKU's details as the store gives them in JSON.
 */
public class SkuDetails {
	String mSku;
	String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// Both fields are required; a missing one throws JSONException.
		mSku = o.getString("productId");
		mPrice = o.getString("price");
	}
}
