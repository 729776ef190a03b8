/*
 * Keeps a list of receivers per event id in a singleton and, on SendEvent, calls each receiver of
 * that id in registration order on the sending thread.
 */
package com.melsavel.jet.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hands each event sent to every receiver registered for its id.
 */
public class EventExchange
{
	public static final Integer EVENT_ID_ACTIVITY_RESULT = 1;

	public static EventExchange INSTANCE = null;
	public static EventExchange getInstance() { return (INSTANCE == null) ? (INSTANCE = new EventExchange()) : INSTANCE; }

	private HashMap<Integer, List<IEventReceiver>> m_receivers = new HashMap<Integer, List<IEventReceiver>>();

	public void Register(Integer a_eventId, IEventReceiver a_receiver)
	{
		if (!m_receivers.containsKey(a_eventId))
		{
			m_receivers.put(a_eventId, new ArrayList<IEventReceiver>());
		}
		// Nothing stops one receiver being added twice; it is then called twice per event.
		m_receivers.get(a_eventId).add(a_receiver);
	}

	public void SendEvent(Integer a_eventId, EventParameterContainer a_params)
	{
		// An id with no receivers is dropped silently.
		if (m_receivers.containsKey(a_eventId))
		{
			for (IEventReceiver receiver : m_receivers.get(a_eventId))
			{
				receiver.ReceiveEvent(a_eventId, a_params);
			}
		}
	}
}
