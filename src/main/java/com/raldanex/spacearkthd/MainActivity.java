/*
 * Stores itself in ContextHolder once created and forwards each onActivityResult call to
 * EventExchange as an activity-result event.
 */
package com.raldanex.spacearkthd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsavel.jet.core.ActivityResultParameterContainer;
import com.melsavel.jet.core.ContextHolder;
import com.melsavel.jet.core.EventExchange;

/**
 * The launcher activity: holds itself as the game's context and hands every activity result to
 * EventExchange.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle a_savedInstanceState)
	{
		super.onCreate(a_savedInstanceState);
		// Set after super.onCreate; the holder keeps this activity until it is replaced.
		ContextHolder.getInstance().SetContext(this);
	}

	@Override
	protected void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data)
	{
		super.onActivityResult(a_requestCode, a_resultCode, a_data);
		// Forwarded whatever the request code, so receivers must filter by code; the data Intent
		// may be null.
		EventExchange.getInstance().SendEvent(EventExchange.EVENT_ID_ACTIVITY_RESULT, new ActivityResultParameterContainer(a_requestCode, a_resultCode, a_data));
	}
}
