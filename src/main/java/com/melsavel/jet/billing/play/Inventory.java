package com.melsavel.jet.billing.play;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's details of the queried SKUs, by SKU.
 */
public class Inventory {
	/**
	 * SKUs the store did not return have no entry.
	 */
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
}
