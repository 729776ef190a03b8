package com.melsavel.jet.billing.play;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.melsavel.jet.core.ActivityResultParameterContainer;
import com.melsavel.jet.core.ContextHolder;
import com.melsavel.jet.core.EventExchange;
import com.melsavel.jet.core.EventParameterContainer;
import com.melsavel.jet.core.IEventReceiver;

import java.util.ArrayList;

/**
 * @hide
 */
class InAppBilling implements IEventReceiver
{
	private static final boolean ENABLE_LOGGING = false;
	
	public static final int E_INVALID			=  0;
	public static final int E_PURCHASING	=  1;
	public static final int E_PURCHASED		=  2;
	public static final int E_CONSUMED		=  3;
	public static final int E_ERROR_PURCHASE	=  -1;
	public static final int E_ERROR_CONSUME		=  -2;

	/**
	 * Request code matched in ReceiveEvent; only activity results carrying this code are passed to
	 * the helper.
	 */
	static final int RC_REQUEST = 10001;

	public static InAppBilling INSTANCE = null;
	/**
	 * Lazily creates the single instance on first use; there is no locking, so first access should
	 * come from one thread.
	 */
	public static InAppBilling getInstance() { return (INSTANCE == null) ? (INSTANCE = new InAppBilling()) : INSTANCE; }
	public static int GetNumber(){return 5;}

	private String m_key = "";
	private IabHelper m_helper = null;

	TransactionInfo m_pendingItem = null;
	private Inventory m_Inventory = null;

	private boolean m_setupComplete = false;

	private InAppBilling()
	{
		// Registering here means any activity result reaches this object once it has been created.
		EventExchange.getInstance().Register(EventExchange.EVENT_ID_ACTIVITY_RESULT, this);
	}

	/**
	 * Inital call to set the IAP key. After setting the key, the system immediately
	 * scans for inventory.
	 * @param a_key The public RSA key
	 */
	public void SetStoreKey(final String a_key)
	{
		m_key = a_key;
		m_helper = new IabHelper(ContextHolder.getInstance().GetContext(), m_key);
		// Setup finishes asynchronously; until the listener runs with success, purchases are only
		// queued as a pending item.
		m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess() == true ){
					getInventory();
					// Runs before m_setupComplete is set, because ProcessEarlyPendingItems only
					// launches a purchase while that flag is still false.
					ProcessEarlyPendingItems();
					m_setupComplete = true;
				}
			}
		});
	}

	/**
	 * Process any pending item we have without matching
	 */
	public void ProcessEarlyPendingItems()
	{
		// Launches a purchase that AttemptPurchase queued before setup finished; after setup,
		// AttemptPurchase launches it directly.
		if ((m_setupComplete==false) && (m_pendingItem != null))
		{
			m_helper.launchPurchaseFlow((Activity)ContextHolder.getInstance().GetContext(), m_pendingItem.Sku, RC_REQUEST, m_purchaseFinishedListener);
		}
	}
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener m_consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LOG("IAP: Lib: Got consume finished callback. Success: " + result.isSuccess());
			// Clears the pending item whether or not the consume succeeded, so a new purchase can
			// begin.
			m_pendingItem = null;
			if( result.isSuccess() == false )
			{
				LOG("IAP: Lib: Consume failed");
			}
		}
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LOG("IAP: Lib: Got purchase finished callback.");
			String sku = null;
			if( purchase == null )
			{
				// When the purchase is null, the SKU comes from the pending item, so a pending
				// item must exist at this point.
				sku = m_pendingItem.Sku;
				LOG("IAP: Lib: Passed in purchase was null. Got sku from pending item ("+sku+")");
			}
			else
			{
				sku = purchase.getSku();
				LOG("IAP: Lib: PAssed in purchase was ok. Got sku from that ("+sku+")");
			}
			
			if(result.isFailure())
			{
				LOG("IAP: Lib: Purchase was a failure");
				if( m_pendingItem != null )
				{
					LOG("IAP: Lib: Failure set");
					m_pendingItem.TransactionState = E_ERROR_PURCHASE;
					m_pendingItem.TransactionPurchase = purchase;
				}
			}
			else
			{
				LOG("IAP: Lib: Purchase succeeded");
				// Unlike the failure branch, this assumes m_pendingItem is not null.
				m_pendingItem.TransactionState = E_PURCHASED;
				m_pendingItem.TransactionPurchase = purchase;				
			}
		}
	};

	/**
	 * Request the inventory be scanned. It will cache certain things locally
	 */
	public void getInventory()
	{LOG("IAP: LIB: About to get inventory");
	
		((Activity)ContextHolder.getInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run()
			{
				LOG("IAP:LIB: Executing inventory query");
				
				//build up list of item ids
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add("sa_passport");
				skuList.add("sa_lives_refill");
				skuList.add("sa_lives_max");
				skuList.add("sa_crystals_double");
				skuList.add("sa_crystals_triple");
				skuList.add("sa_crystals_super");
				skuList.add("sa_crystals_mega");

				//query against the item ids
				m_helper.queryInventoryAsync(true, skuList, mInventoryListener);
			}
		});
	}

	/**
	 * Callback which is tiggered when inventory is detected
	 */
	IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LOG("IAP: LIB: Query Inventory finished");
			// Stores whatever inventory arrives, even on failure; GetPrice only checks for null.
			m_Inventory = inventory;
		}
	};

	/**
	 * Return the local currency for the given item (as a string) or an empty string if we don't know about it. Game developer must present pretty looking thing themselves
	 * @param a_id The item name (as specified in the google store)
	 * @return "$4.99" or ""
	 */
	public String GetPrice(String a_id)
	{
		String ret = "";
		if (m_Inventory != null) {
			// SKUs are matched in lower case, so "SA_PASSPORT" finds "sa_passport".
			a_id = a_id.toLowerCase();
			if (m_Inventory.mSkuMap.containsKey(a_id)) {
				ret = m_Inventory.mSkuMap.get(a_id).mPrice;
			}
		}
		return ret;
	}

	/**
	 * track the amount of product we want to purchase
	 * @param a_id the product id to purchased
	 */
	public void AttemptPurchase(String a_id)
	{
		LOG("IAP: Lib: Purchase was requested: "+a_id);
		// Only one transaction at a time; a request while another is pending is dropped, not
		// queued.
		if (m_pendingItem != null )
		{
			LOG("IAP: Lib: Purchase rejected as another purchase is already in progress");
			return;
		}
		else
		{
			LOG("IAP: Lib: Purchase is processing");

			// requested start
			m_pendingItem = new TransactionInfo(a_id, E_PURCHASING, null);
			
			// Before setup completes, the pending item is left in E_PURCHASING and launched later
			// from the setup callback.
			if( m_setupComplete==true )
			{
				m_helper.launchPurchaseFlow((Activity)ContextHolder.getInstance().GetContext(), a_id, RC_REQUEST, m_purchaseFinishedListener);
			}
		}
	}

	/**
	 * A mechanism that allows us to "poll" and see if it's finished
	 * @param a_id The item id to poll
	 * @return E_INVALID, E_PURCHASING, E_PURCHASED, E_CONSUMED, E_ERROR
	 */
	public int GetStatus(String a_id)
	{
		int ret = E_INVALID;
		LOG("IAP: Lib: Status was requested for "+a_id+" (we don't use the ID).");

		if (m_pendingItem == null )
		{
			LOG("IAP: Lib: Nothing is being purchased. Returning E_INVALID");
		}
		else
		{
			LOG("IAP: Lib: Status to return is "+m_pendingItem.TransactionState);
			// Error states are negative, so the check below clears the pending item once an error
			// has been reported, leaving the caller free to retry.
			ret = m_pendingItem.TransactionState; // this is a local value so i'm not gonna makeit bulletproof atm
			if (ret < E_INVALID)
			{
				m_pendingItem = null;
			}
		}
		
		return ret;
	}	
	
	/**
	 * Get the latest order ID. This can change as we store and maintain the latest purchase internally
	 * @return The order ID or an empty string if one doesn't exist. This should match the Google console and should last as long as the purchase occurs
	 */
	public String GetOrderId()
	{
		String ret = "";

		// An order ID exists only after a purchase callback has stored a Purchase.
		if (m_pendingItem != null && m_pendingItem.TransactionPurchase != null )
		{
		ret = m_pendingItem.TransactionPurchase.mOrderId;
			if (ret != null)
			{
				LOG("IAP: Returning order id"+ret);
				return ret;
			}
		}
	
		LOG("IAP: Lib: Nothing is being purchased. Ignoring the request");

		return "";
	}

	/**
	 * Fired by the game when this purchase is successfully on the users device
	 * @param a_id the name you registered with google
	 */
	public void ConsumeItem(String a_id)
	{
		LOG("IAP: Lib: Got request to consume item "+a_id);
		if (m_pendingItem == null )
		{
			LOG("IAP: Lib: Nothing is being purchased. Ignoring the request");
		}
		else
		{
			LOG("IAP: Lib: Consume request sent to store. Set current item purchase to null");
			// Consume is requested only after the store has returned a Purchase; otherwise the
			// request is ignored and the item stays pending.
			if (m_pendingItem.TransactionPurchase != null) // we maybe want to check if we're still purchasing here
			{
				((Activity)ContextHolder.getInstance().GetContext()).runOnUiThread(new Runnable() {
					public void run()
					{
						LOG("Running the consume request.");
						if (m_pendingItem == null)
						{
							LOG("Pending item is null");
						}
						else
						{
							LOG("Pending item is NOT null");
						}
						if( m_helper == null )
						{
							LOG("Helper is null");
						}
						else
						{
							LOG("Helper is NOT null");
						}
						// Reads m_pendingItem when the UI thread runs this, not when the request
						// was made, so it must still be set by then.
						m_helper.consumeAsync(m_pendingItem.TransactionPurchase, m_consumeFinishedListener);
					}
				});
			}
		}
	}
	
    /**
	 * Method which forwards up the activity result.
	 * The m_helper really wants this data so that it can track what's happening
	 */
	@Override
	public void ReceiveEvent(Integer aEventId, EventParameterContainer aParams)
	{
		LOG("IAP: Lib: Got an activity result");
		ActivityResultParameterContainer c = (ActivityResultParameterContainer)aParams;
		int a_request 	= c.getRequestCode();
		int a_result 	= c.getResultCode();
		Intent a_data 	= c.getIntent();
		
		// Other activity results are ignored so the helper only sees its own purchase flow.
		if (RC_REQUEST == a_request)
		{	
			LOG("IAP: Lib: Forwarding app result to the play lib");
			m_helper.handleActivityResult(a_request, a_result, a_data);
		}
	}
	
	/**
	 * Holds the state of the single transaction in flight: E_PURCHASING, then E_PURCHASED or
	 * E_ERROR_PURCHASE.
	 */
	private class TransactionInfo
	{
		public TransactionInfo(String a_sku, int a_state, Purchase a_purchase)
		{
			Sku = a_sku;
			TransactionState = a_state;
			TransactionPurchase = a_purchase;
		}
		
		public String Sku;
		public int TransactionState;
		public Purchase TransactionPurchase; 
	}
	
	private void LOG(String a_msg)
	{
		// ENABLE_LOGGING is a compile-time false, so all LOG calls are silent.
		if(ENABLE_LOGGING)
		{
			Log.v("[AD]", a_msg);
		}
	}
	
}
