/*
 * Checks ParseService's set-up, Facebook sign-in and invitation dialog. initialise must pass the
 * ids to Parse and Facebook and set the automatic user and default ACL. Login asks for sign-in,
 * answers the started screen with one extra and a result code through MainActivity, and the tests
 * read back the login status: 1 while waiting, 2 to 5 for the outcomes traced below. Each test
 * resets the EventExchange and ParseService singletons first.
 */
package com.melsavel.jet.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.melsavel.jet.core.EventExchange;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.facebook.Facebook;
import com.raldanex.spacearkthd.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ParseServiceTest
{
	MainActivity m_activity;
	ParseService m_service;

	@Before
	public void SetUp()
	{
		// Cleared so no receivers or sign-in state from another test remain.
		EventExchange.INSTANCE = null;
		ParseService._INSTANCE = null;
		m_activity = Robolectric.setupActivity(MainActivity.class);
		m_service = ParseService.getInstance();
		m_service.initialise("app-id", "client-key", "fb-app-id");
	}

	/** Asks for sign-in and hands the sign-in screen's answer back through the activity. */
	IntentForResult Login(int a_resultCode, String a_extra, String a_value)
	{
		m_service.RequestAuthorisation();
		assertEquals(1, m_service.GetLoginStatus());
		IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(ParseService.RC_PSREQUEST, started.requestCode);
		// Goes through MainActivity.onActivityResult and EventExchange; the test expects
		// ParseService to receive it from there.
		shadowOf(m_activity).receiveResult(started.intent, a_resultCode, new Intent().putExtra(a_extra, a_value));
		return started;
	}

	@Test
	public void InitialiseSetsUpParseAndFacebook()
	{
		assertEquals("app-id", Parse.sApplicationId);
		assertEquals("client-key", Parse.sClientKey);
		assertTrue(ParseUser.sAutomaticUser);
		assertNotNull(ParseACL.sDefaultACL);
		assertTrue(ParseACL.sWithAccessForCurrentUser);
		// No token before any sign-in.
		assertNull(m_service.GetAccessToken());
	}

	@Test
	public void LoginResultsGiveTheirStatus()
	{
		m_service.AddPermission("email");
		m_service.AddPermission("user_friends");
		IntentForResult started = Login(Activity.RESULT_OK, Facebook.EXTRA_ACCESS_TOKEN, "token-1");
		assertEquals("fb-app-id", started.intent.getStringExtra(Facebook.EXTRA_APP_ID));
		// Permissions are expected in the order they were added.
		assertArrayEquals(new String[] { "email", "user_friends" }, started.intent.getStringArrayExtra(Facebook.EXTRA_PERMISSIONS));
		// A token extra makes Facebook.authorizeCallback call onComplete, giving status 2.
		assertEquals(2, m_service.GetLoginStatus());
		assertEquals("token-1", m_service.GetAccessToken());

		// Neither token nor error means onCancel, status 5.
		Login(Activity.RESULT_CANCELED, "none", null);
		assertEquals(5, m_service.GetLoginStatus());
		// An error with RESULT_OK goes to onFacebookError, status 3; the same with RESULT_CANCELED
		// below goes to onError, status 4.
		Login(Activity.RESULT_OK, Facebook.EXTRA_ERROR, "denied");
		assertEquals(3, m_service.GetLoginStatus());
		Login(Activity.RESULT_CANCELED, Facebook.EXTRA_ERROR, "network");
		assertEquals(4, m_service.GetLoginStatus());
	}

	@Test
	public void AuthoriseCallbackTakesOnlyItsRequestCode()
	{
		m_service.RequestAuthorisation();
		Intent token = new Intent().putExtra(Facebook.EXTRA_ACCESS_TOKEN, "token-2");
		// authorizeCallback ignores any code but the one authorize used, so the status stays 1.
		m_service.FacebookAuthoriseCallback(999, Activity.RESULT_OK, token);
		assertEquals(1, m_service.GetLoginStatus());
		m_service.FacebookAuthoriseCallback(ParseService.RC_PSREQUEST, Activity.RESULT_OK, token);
		assertEquals(2, m_service.GetLoginStatus());
		assertEquals("token-2", m_service.GetAccessToken());
	}

	@Test
	public void InvitationShowsMessageAndReportsSend()
	{
		m_service.ShowInvitationWindow("Join my ark");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Join my ark", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so any work the click queued has run before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FBL: Invitation was completed", ShadowLog.getLogsForTag("PARSESERVICE").get(0).msg);
	}
}
