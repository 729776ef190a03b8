/*
 * Carries the request code, result code and data Intent of one activity result from MainActivity
 * to EventExchange receivers, which read them back through the getters.
 */
package com.melsavel.jet.core;

import android.content.Intent;

/**
 * Parameters of EventExchange.EVENT_ID_ACTIVITY_RESULT: what the activity's onActivityResult got.
 */
public class ActivityResultParameterContainer extends EventParameterContainer
{
	private int m_requestCode;
	private int m_resultCode;
	/**
	 * May be null when the result came with no data.
	 */
	private Intent m_intent;

	public ActivityResultParameterContainer(int a_requestCode, int a_resultCode, Intent a_intent)
	{
		m_requestCode = a_requestCode;
		m_resultCode = a_resultCode;
		m_intent = a_intent;
	}

	public int getRequestCode() { return m_requestCode; }
	public int getResultCode() { return m_resultCode; }
	public Intent getIntent() { return m_intent; }
}
