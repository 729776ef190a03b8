/*
 * Drives Google Play in-app billing v3 through the bound IInAppBillingService. startSetup binds
 * the service and stores its interface in mService, which queryInventory, launchPurchaseFlow and
 * consumeAsync all call, so those need setup to have connected first; before that, their calls
 * fail with the helper's own error codes. Inventory queries and consumes run the blocking store
 * call on a new thread and post the listener call to the main thread through mHandler. A purchase
 * takes two calls: launchPurchaseFlow starts the store's buy screen and remembers the request code
 * and listener, and handleActivityResult, fed the activity's result, turns the returned data into
 * a Purchase and reports it once.
 */
package com.melsavel.jet.billing.play;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks Google Play's in-app billing v3 to its service. Async calls make their store call on a
 * thread of their own and call their listener back on the main thread.
 */
public class IabHelper {
	/**
	 * Codes 0, 1 and 3 are the store's own answers; the negative ones are this helper's, for
	 * failures that got no store answer.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	static final String ITEM_TYPE_INAPP = "inapp";

	Context mContext;
	String mSignatureBase64;
	/**
	 * Null until the service connects and again after it disconnects; each store call reads it at
	 * call time.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so async listeners run on the main thread whatever thread made the
	 * helper.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The one pending purchase flow: a new launch overwrites both fields, and handleActivityResult
	 * clears the listener once it has reported.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	/**
	 * The key is kept as given; purchases are not checked against it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds the billing service and tells the listener whether it supports in-app billing v3.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Any answer but 0 reaches the listener as a failed IabResult; a thrown
					// failure becomes -1001.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, "Billing v3 setup"));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When the system cannot bind, onServiceConnected never runs, so the listener is told here
		// with code 3.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	/**
	 * Asks the store for the SKUs' details; throws the store's error as an IabException.
	 */
	Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inv = new Inventory();
		if (!querySkuDetails) {
			return inv;
		}
		Bundle querySkus = new Bundle();
		// Copied into an ArrayList because that is the list type a Bundle stores.
		querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
		try {
			Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error querying prices of items");
			}
			// A later entry with the same productId replaces an earlier one in the map.
			for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
				SkuDetails details = new SkuDetails(json);
				inv.mSkuMap.put(details.mSku, details);
			}
		}
		catch (IabException e) {
			// Caught first so a store error keeps its own code instead of being rewrapped as -1001
			// below.
			throw e;
		}
		catch (Exception e) {
			// Remote failures, a missing service and unparsable JSON all end here as -1001.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Error querying prices of items", e);
		}
		return inv;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// Replaced only when the query throws; on failure the listener gets a null
				// inventory.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
				Inventory inv = null;
				try {
					inv = queryInventory(querySkuDetails, moreSkus);
				}
				catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	/**
	 * Gets the store's buy intent and starts it for a result with the given request code; the
	 * result is read by handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			// Runs on the caller's thread and blocks it; the empty string is the developer
			// payload.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// A refused buy intent, for example for an unknown SKU, is reported at once and leaves
			// any earlier pending flow untouched.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts so handleActivityResult can match its result to this
			// flow.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e) {
			// A missing service, a missing BUY_INTENT or a failed send all give -1004.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
		}
	}

	/**
	 * Reads the purchase result of the flow started with this request code and tells its listener.
	 * @return false when the result is not this helper's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, or a second result for an already reported flow, are left for the
		// caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any listener call so each flow is reported once, even if the listener
		// launches a new purchase.
		mPurchaseListener = null;
		int response = (data == null) ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// For example RESULT_CANCELED with an empty Intent gives 0, then 1, reported as "Purchase
		// failed (response: 1)".
		if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK) {
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
			return true;
		}
		Purchase purchase;
		try {
			// A missing INAPP_PURCHASE_DATA, or data without productId or purchaseToken, throws
			// and ends as -1002; orderId may be absent.
			purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
		}
		catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	/**
	 * Consumes the purchase at the store by its token.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// A token the store does not hold as owned gets a non-zero answer, reported as
					// a failure.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
				}
				catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// For example "Consume sa_passport (response: 0)" after a successful consume.
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}
