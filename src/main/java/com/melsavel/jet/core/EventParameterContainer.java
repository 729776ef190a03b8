package com.melsavel.jet.core;

/**
 * Base of the parameters sent with an event; each event id has its own subclass.
 */
public class EventParameterContainer
{
}
