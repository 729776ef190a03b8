package com.melsavel.jet.core;

/**
 * Implemented by whatever registers with EventExchange to be told of an event.
 */
public interface IEventReceiver
{
	/**
	 * aParams is the event id's own subclass, e.g. ActivityResultParameterContainer.
	 */
	public void ReceiveEvent(Integer aEventId, EventParameterContainer aParams);
}
