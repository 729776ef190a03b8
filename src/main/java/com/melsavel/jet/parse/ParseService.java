/*
 * Wraps the Parse SDK and its Facebook utilities in a lazily created singleton that starts a
 * Facebook login, tracks its outcome as an integer status, and opens an app-request dialog. Each
 * SDK call is posted to the UI thread of the Activity fetched from ContextHolder in initialise, so
 * initialise must run before RequestAuthorisation or ShowInvitationWindow. Login results come back
 * as activity results. The constructor registers for activity-result events, and ReceiveEvent or
 * FacebookAuthoriseCallback passes results tagged RC_PSREQUEST to the Facebook authorizeCallback.
 * Its LoginDialogListener then sets the status that GetLoginStatus returns.
 */
package com.melsavel.jet.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.facebook.DialogError;
import com.parse.facebook.Facebook;
import com.parse.facebook.FacebookError;
import com.melsavel.jet.core.ActivityResultParameterContainer;
import com.melsavel.jet.core.ContextHolder;
import com.melsavel.jet.core.EventExchange;
import com.melsavel.jet.core.EventParameterContainer;
import com.melsavel.jet.core.IEventReceiver;

import java.util.ArrayList;
import java.util.List;

public class ParseService implements IEventReceiver {

	/**
	 * These codes are stored in m_LoginStatus and returned unchanged by GetLoginStatus, so callers
	 * compare against these raw integers.
	 */
	private static final int eLogin_Unknown               = 0;
	private static final int eLogin_Pending               = 1;
	private static final int eLogin_Completed             = 2;
	private static final int eLogin_Error_Facebook        = 3;
	private static final int eLogin_Error                 = 4;
	private static final int eLogin_Canceled              = 5;

	/**
	 * Reset to Unknown by initialise and set to Pending by RequestAuthorisation, then overwritten
	 * by whichever LoginDialogListener callback fires.
	 */
	int m_LoginStatus;
	
	/**
	 * Permissions only accumulate and are sent with every later authorisation request; duplicates
	 * are passed along as given.
	 */
	List<String> m_Permissions = new ArrayList<String>();

	
	private Context m_Context;
	
	public static ParseService _INSTANCE = null;
	
	
	/**
	 * Created on first call without locking; that first call also registers the instance with
	 * EventExchange through the constructor.
	 */
	public static ParseService getInstance()
	{
		 
		if ( _INSTANCE == null )
		{
			_INSTANCE = new ParseService();
		}
		
		return _INSTANCE;
	}

	
	private ParseService()
	{
		// Only activity-result events are subscribed, which is what lets ReceiveEvent cast its
		// parameters without checking.
		EventExchange.getInstance().Register( EventExchange.EVENT_ID_ACTIVITY_RESULT, this );
	}
	
	
	public void initialise( final String finAppID, final String finClientKey, final String finFbAppID )
	{
		
		m_LoginStatus = eLogin_Unknown;
		m_Context = ContextHolder.getInstance().GetContext();
		
		// The cast needs ContextHolder to hold an Activity; any other Context throws
		// ClassCastException here.
		Activity activity = (Activity)m_Context;
		
		activity.runOnUiThread(new Runnable() {
		     public void run() {

            		Parse.initialize(m_Context, finAppID, finClientKey);
            		ParseFacebookUtils.initialize( finFbAppID );
              		ParseUser.enableAutomaticUser();
            		ParseACL defaultACL = new ParseACL();
            		   
            		// An empty ACL grants no public access; passing true adds read and write
            		// access for the current user to each new object.
            		ParseACL.setDefaultACL(defaultACL, true);

		     }
		});
		
	}

	

	
	
	

     /**
      * Maps each outcome of the login dialog to exactly one status code.
      */
     private final class LoginDialogListener implements Facebook.DialogListener {
         public void onComplete(Bundle values) 
         {
     	    Log.d("PARSESERVICE", "PFB: J login success\r\n");
    		m_LoginStatus = eLogin_Completed;
         }

         public void onFacebookError(FacebookError error) {
     	    Log.d("PARSESERVICE", "PFB: J FB Error\r\n");
    		m_LoginStatus = eLogin_Error_Facebook;
         }

         public void onError(DialogError error) {
           	   Log.d("PARSESERVICE", "PFB: J Error\r\n");
       		m_LoginStatus = eLogin_Error;
         }

         public void onCancel() {
        	   Log.d("PARSESERVICE", "PFB: J User Cancelled\r\n");
    		m_LoginStatus = eLogin_Canceled;
         }
     }
     
     
     public void RequestAuthorisation()
     {
    	 // Set before the UI-thread post, so a poll made right after this call sees Pending rather
    	 // than the previous result.
    	 m_LoginStatus = eLogin_Pending;
    	 
		Activity activity = (Activity)m_Context;
		
		activity.runOnUiThread(new Runnable() {
		     public void run() {

	     		String[] permissionArray = new String[ ParseService.this.m_Permissions.size() ];
	     		
	     		// Copies the list into a String array of equal size; for example, two added
	     		// permissions give a two-element array.
	     		System.arraycopy( ParseService.this.m_Permissions.toArray(), 0, permissionArray, 0, ParseService.this.m_Permissions.size() );
	     		// RC_PSREQUEST tags the resulting activity result so that ReceiveEvent can route
	     		// it back to the Facebook session.
	     		ParseFacebookUtils.getFacebook().authorize((Activity) ParseService.this.m_Context, permissionArray, RC_PSREQUEST, new LoginDialogListener());
		     	
     	}
		     		
		});
     	
    	 
     }
     
     public void AddPermission( String finPermission )
     {
    	 m_Permissions.add( finPermission );
     }    
     
     
     public String GetAccessToken()
     {
    	  return ParseFacebookUtils.getFacebook().getAccessToken();
     }
     
    /**
     * Only logs the invitation outcome and never touches m_LoginStatus.
     */
    public class RequestListener implements 
            Facebook.DialogListener {

        public void onCancel() {
        	  Log.d("PARSESERVICE", "FBL: Invitation was canceled"); 
        }

        public void onComplete(Bundle values) {
      	    Log.d("PARSESERVICE", "FBL: Invitation was completed"); 
        }

        public void onError(DialogError e) {
      	    Log.d("PARSESERVICE", "FBL: Invitation had an error"); 

        }

        public void onFacebookError(FacebookError e) {
        	   Log.d("PARSESERVICE", "FBL: Invitation had a facebook error"); 
        }


    }

     
    public void ShowInvitationWindow( final String invitationMessage )
    {
    
   	 Activity activity = (Activity)m_Context;
		
		activity.runOnUiThread(new Runnable() {
		     public void run() {

      	 
      	 Bundle params = new Bundle();
        params.putString("message", invitationMessage );
        
        // Opens the "apprequests" dialog with the given text under the "message" key.
        ParseFacebookUtils.getFacebook().dialog(m_Context, "apprequests", params, new RequestListener());

      	 

		     }
		});
    }

    
     
     public void ReceiveEvent( Integer finEventID, EventParameterContainer foEventParameters )
     {
    	ActivityResultParameterContainer eventParameters = (ActivityResultParameterContainer)foEventParameters;
    	 
     	int requestCode = eventParameters.getRequestCode();
      	int resultCode = eventParameters.getResultCode();
      	Intent data = eventParameters.getIntent();
      	
      	// Results with any other request code are ignored and left for other receivers.
      	if ( RC_PSREQUEST == requestCode )
      	{
      		 Facebook facebookInstance = ParseFacebookUtils.getFacebook();
      		 facebookInstance.authorizeCallback( requestCode, resultCode, data );
      	}
     }


     /**
      * Same routing as ReceiveEvent, for callers that pass activity results directly instead of
      * through EventExchange.
      */
     public void FacebookAuthoriseCallback( final int requestCode, final int resultCode, final Intent data )
     {
     	if ( RC_PSREQUEST == requestCode )
    	{
     		 Facebook facebookInstance = ParseFacebookUtils.getFacebook();
     		 facebookInstance.authorizeCallback( requestCode, resultCode, data );	
    	}
     }
     

     public int GetLoginStatus()
     {
    	 return (m_LoginStatus);
     }
     
	
	
	
     /**
      * Shared by authorize and both callback paths, so changing it here keeps them matched.
      */
     static final int RC_PSREQUEST = 12045;
}
