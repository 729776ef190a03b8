/*
 * Checks that creating MainActivity stores it in ContextHolder and that an activity result reaches
 * EventExchange receivers with its request code, result code and the same data Intent.
 */
package com.raldanex.spacearkthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsavel.jet.core.ActivityResultParameterContainer;
import com.melsavel.jet.core.ContextHolder;
import com.melsavel.jet.core.EventExchange;
import com.melsavel.jet.core.EventParameterContainer;
import com.melsavel.jet.core.IEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void StartHoldsActivityAndHandsOnActivityResults()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertSame(activity, ContextHolder.getInstance().GetContext());

		final List<ActivityResultParameterContainer> received = new ArrayList<ActivityResultParameterContainer>();
		// Registered on the same singleton MainActivity fetches when a result arrives.
		EventExchange.getInstance().Register(EventExchange.EVENT_ID_ACTIVITY_RESULT, new IEventReceiver() {
			public void ReceiveEvent(Integer aEventId, EventParameterContainer aParams) { received.add((ActivityResultParameterContainer)aParams); }
		});
		Intent request = new Intent("test.REQUEST");
		Intent data = new Intent("test.DATA");
		activity.startActivityForResult(request, 77);
		// Robolectric matches the request to the started one and calls onActivityResult with code
		// 77; 5 is only a distinct result code.
		shadowOf(activity).receiveResult(request, 5, data);

		// Exactly one event, so each result is forwarded once.
		assertEquals(1, received.size());
		assertEquals(77, received.get(0).getRequestCode());
		assertEquals(5, received.get(0).getResultCode());
		// The same object, so the Intent passes through untouched.
		assertSame(data, received.get(0).getIntent());
	}
}
