package com.melsavel.jet.core;

import android.content.Context;

/**
 * Holds the game's activity for the services that need a context.
 */
public class ContextHolder
{
	public static ContextHolder INSTANCE = null;
	/**
	 * Created on first use, unsynchronized; the context stays null until SetContext.
	 */
	public static ContextHolder getInstance() { return (INSTANCE == null) ? (INSTANCE = new ContextHolder()) : INSTANCE; }

	private Context m_context = null;

	public Context GetContext() { return m_context; }
	public void SetContext(Context a_context) { m_context = a_context; }
}
