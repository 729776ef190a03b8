/*
 * Checks InAppBilling against PlayStoreStandIn, which Robolectric returns for the billing bind
 * intent, so IabHelper's setup, price query, buy intent and consume reach that store in-process.
 * Await pumps background results onto the main thread, and Answer replies to a started buy screen
 * by feeding the store's data back through MainActivity.onActivityResult. Each test resets the
 * EventExchange and InAppBilling singletons first so nothing carries over between tests.
 */
package com.melsavel.jet.billing.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.melsavel.jet.core.EventExchange;
import com.raldanex.spacearkthd.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest
{
	MainActivity m_activity;
	PlayStoreStandIn m_store;
	InAppBilling m_billing;

	@Before
	public void SetUp()
	{
		// Cleared so nothing registered by an earlier test sees this test's results.
		EventExchange.INSTANCE = null;
		InAppBilling.INSTANCE = null;
		m_activity = Robolectric.setupActivity(MainActivity.class);
		HashMap<String, String> catalogue = new HashMap<String, String>();
		// Two SKUs the store knows; any other SKU gets item-unavailable on a buy.
		catalogue.put("sa_passport", "$4.99");
		catalogue.put("sa_lives_refill", "$0.99");
		m_store = new PlayStoreStandIn(m_activity, catalogue);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Makes bindService with this exact intent connect to m_store, so onServiceConnected gets
		// the store as its binder.
		shadowOf(m_activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), m_store);
		m_billing = InAppBilling.getInstance();
	}

	/** Runs the main looper until the helper's threads have posted what makes a_done true. */
	void Await(BooleanSupplier a_done) throws InterruptedException
	{
		// Up to 500 rounds of 10 ms, about 5 s; each round idles the main looper so results posted
		// by mHandler are delivered.
		for (int i = 0; i < 500 && !a_done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a_done.getAsBoolean());
	}

	void SetUpStore() throws InterruptedException
	{
		m_billing.SetStoreKey("key");
		// A known price means setup finished and the inventory result was delivered.
		Await(() -> !m_billing.GetPrice("sa_passport").isEmpty());
	}

	/** Plays the store's buy screen for the started purchase and hands its answer to the activity. */
	Intent Answer(IntentForResult a_started, int a_resultCode) throws Exception
	{
		assertEquals(InAppBilling.RC_REQUEST, a_started.requestCode);
		Intent data = m_store.answerBuy(a_started.intent);
		// Delivers the answer to the activity as if the buy screen had finished.
		shadowOf(m_activity).receiveResult(a_started.intent, a_resultCode, data);
		return data;
	}

	@Test
	public void PricesArriveAfterSetUp() throws Exception
	{
		assertEquals("", m_billing.GetPrice("sa_passport"));
		SetUpStore();
		// Mixed case finds the lower-case SKU, so lookup is expected to ignore case.
		assertEquals("$4.99", m_billing.GetPrice("SA_Passport"));
		assertEquals("", m_billing.GetPrice("sa_unknown"));
	}

	@Test
	public void UnpaidPurchaseEndsInError() throws Exception
	{
		SetUpStore();
		m_billing.AttemptPurchase("sa_passport");
		assertEquals(InAppBilling.E_PURCHASING, m_billing.GetStatus("sa_passport"));
		// The store is not paying, so its data carries code 1 and the purchase fails.
		Answer(shadowOf(m_activity).getNextStartedActivityForResult(), Activity.RESULT_CANCELED);
		assertEquals(InAppBilling.E_ERROR_PURCHASE, m_billing.GetStatus("sa_passport"));
		// Per this assertion, reading the error once resets the status.
		assertEquals(InAppBilling.E_INVALID, m_billing.GetStatus("sa_passport"));
	}

	@Test
	public void PaidPurchaseIsConsumedAtTheStore() throws Exception
	{
		SetUpStore();
		m_store.setPaying(true);
		m_billing.AttemptPurchase("sa_passport");
		Intent data = Answer(shadowOf(m_activity).getNextStartedActivityForResult(), Activity.RESULT_OK);
		JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
		assertEquals(InAppBilling.E_PURCHASED, m_billing.GetStatus("sa_passport"));
		assertEquals(purchase.getString("orderId"), m_billing.GetOrderId());

		m_billing.ConsumeItem("sa_passport");
		Await(() -> m_billing.GetStatus("sa_passport") == InAppBilling.E_INVALID);
		// Consuming the same token again gives 8, so the first consume reached the store and
		// removed the purchase.
		assertEquals(PlayStoreStandIn.RESULT_ITEM_NOT_OWNED, m_store.consumePurchase(3, "", purchase.getString("purchaseToken")));
	}

	@Test
	public void PurchaseBeforeSetUpIsLaunchedWhenSetUpFinishes() throws Exception
	{
		m_billing.SetStoreKey("key");
		m_billing.AttemptPurchase("sa_passport");
		// Nothing starts while setup is pending; the purchase is expected to start once setup
		// completes.
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
		Await(() -> !m_billing.GetPrice("sa_passport").isEmpty());
		// The store reads this flag only when answering, so it can be set after the screen has
		// started.
		m_store.setPaying(true);
		Answer(shadowOf(m_activity).getNextStartedActivityForResult(), Activity.RESULT_OK);
		assertEquals(InAppBilling.E_PURCHASED, m_billing.GetStatus("sa_passport"));
	}

	@Test
	public void SecondRequestIsDroppedAndOtherResultsIgnored() throws Exception
	{
		SetUpStore();
		m_billing.AttemptPurchase("sa_passport");
		IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		m_billing.AttemptPurchase("sa_lives_refill");
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());

		Intent other = new Intent("other.SCREEN");
		m_activity.startActivityForResult(other, 999);
		// A result under another request code must leave the pending purchase alone.
		shadowOf(m_activity).receiveResult(other, Activity.RESULT_CANCELED, new Intent());
		assertEquals(InAppBilling.E_PURCHASING, m_billing.GetStatus("sa_passport"));
		Answer(started, Activity.RESULT_CANCELED);
		assertEquals(InAppBilling.E_ERROR_PURCHASE, m_billing.GetStatus("sa_passport"));
	}

	@Test
	public void UnknownSkuAndBadPurchaseDataEndInError() throws Exception
	{
		SetUpStore();
		m_billing.AttemptPurchase("sa_unknown");
		// The store refuses the buy intent with code 4, so no screen starts and the status is an
		// error at once.
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
		assertEquals(InAppBilling.E_ERROR_PURCHASE, m_billing.GetStatus("sa_unknown"));

		m_billing.AttemptPurchase("sa_passport");
		IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		// An empty Intent with RESULT_OK has no RESPONSE_CODE, so it counts as OK, but there is no
		// INAPP_PURCHASE_DATA to parse, giving -1002 and an error.
		shadowOf(m_activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		assertEquals(InAppBilling.E_ERROR_PURCHASE, m_billing.GetStatus("sa_passport"));
	}
}
