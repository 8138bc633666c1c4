/*
 * Drives a Twitter OAuth login and status posting for native code through one shared instance,
 * reporting each result through the native TwitterCallback with the caller's two int values. A
 * login registers the callback and fetches a request token on a worker thread. The main-thread
 * handler then shows a login dialog, whose result URL's verifier is traded for an access token on
 * another thread and stored through TwitterSession. Initialise must run before the other static
 * methods, only one callback pair is held at a time, and it is cleared once fired.
 */
package com.fenvimex.ntwitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class TwitterMgr
{
	private static final String LOG_TAG = "Fenvimex";
	
	public static final String TWITTER_CALLBACK = "davinci://twitter";
	private static final String TWITTER_APP_KEY = "YOUR_TWITTER_APP_KEY";
	private static final String TWITTER_APP_SECRET = "YOUR_TWITTER_APP_SECRET";
	
	private OAuthService m_cService;
	/**
	 * Null until an access token is loaded from the session at construction or obtained in
	 * processToken; IsAuthorized2 only tests it for null.
	 */
	private Token m_cAccessToken;
	private Activity m_cContext;
	private TwitterSession m_cSession;
	private ProgressDialog m_cProgressDlg;
	/**
	 * Set only by Initialise; every other static method dereferences it.
	 */
	private static TwitterMgr g_cSharedInstance = null;
	
	/**
	 * Pending native callback pair, where 0 in m_fpCallback means none is registered; accessed in
	 * RegisterCallback, ClearCallback2 and Callback, which are all synchronized.
	 */
	private int m_fpCallback;
	private int m_pParam;
	
	// Callback handler
	private Handler m_cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each worker message ends a busy phase, so the progress dialog is dismissed first. A
			// what of 1 means failure: arg1 1 is the request-token step and arg1 2 is the
			// access-token step. A what of 0 with arg1 1 carries the authorization URL in obj.
			m_cProgressDlg.dismiss();
				if (msg.what == 1)
				{
					if (msg.arg1 == 1)
					{
						Log.d(LOG_TAG, "Error getting request token");
						Callback(false);
					}
					else
					{
						Log.d(LOG_TAG, "Error getting access token");
						Callback(false);
					}
				}
				else
				{
					if (msg.arg1 == 1)
					{
						showLoginDialog((String) msg.obj);
					}
					else
					{
						Log.d(LOG_TAG, "Login successful");
						
						Callback(true);
					}
				}
		}
	};
	
	// ----------------------------------------------
	
	public static void Initialise(final Activity context)
	{
		// A new instance starts with no registered callback and reloads the saved access token.
		g_cSharedInstance = new TwitterMgr(context);
	}
	
	public static void Login(final int fpCallback, final int pParam)
	{
		try
		{
			// Authorize shows a dialog, so it is posted to the UI thread; if Initialise never ran,
			// the exception is caught here and only logged, and no callback fires.
			g_cSharedInstance.m_cContext.runOnUiThread(new Runnable() {
				public void run() {
					g_cSharedInstance.Authorize(fpCallback, pParam);
				}
			});
		}
		catch (Exception e)
		{
			Log.e("Crash", e.getClass().getName() + " > " + e.getMessage());
		}
	}
	
	public static boolean IsAuthorized()
	{
		return g_cSharedInstance.IsAuthorized2();
	}
	
	public static void SendUpdate(final int fpCallback, final int pParam, final String szUpdate)
	{
		g_cSharedInstance.SendUpdate2(fpCallback, pParam, szUpdate);
	}
	
	public static void Logout()
	{
		g_cSharedInstance.Logout2();
	}
	
	public static void ClearCallback()
	{
		g_cSharedInstance.ClearCallback2();
	}
	
	// ----------------------------------------------
	
	private TwitterMgr()
	{
	}
		
	/**
	 * Reading the saved access token here lets a previous login count as authorized without
	 * logging in again.
	 */
	private TwitterMgr(Activity context)
	{
		m_cContext = context;
		m_cSession = new TwitterSession(m_cContext);
		m_cAccessToken = m_cSession.LoadAccessToken();
		
		m_cService = new ServiceBuilder()
			.provider(TwitterApi.class)
			.apiKey(TWITTER_APP_KEY)
			.apiSecret(TWITTER_APP_SECRET)
			.callback(TWITTER_CALLBACK)
			.build();
		
		m_cProgressDlg = new ProgressDialog(context);
		m_cProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Implemented in native code; it receives back the exact pair that was registered.
	 */
	public native static void TwitterCallback(int fpCallback, int pParam, boolean bSuccess);
		
	/**
	 * Returns true in every case; a pair that is already pending is logged and then replaced, and
	 * the replaced pair is not called.
	 */
	public synchronized boolean RegisterCallback(int fpCallback, int pParam)
	{
		if (m_fpCallback != 0)
			Log.e(LOG_TAG, "(Twitter) Callback is not null while another callback is being registered");

		m_fpCallback = fpCallback;
		m_pParam = pParam;
		
		return true;
	}
	
	public void Authorize(final int fpCallback, final int pParam)
	{
		Log.d(LOG_TAG, "Login - fpCallback:0x" + Integer.toHexString(fpCallback) + " pParam:0x" + Integer.toHexString(pParam));
		
		if (!RegisterCallback(fpCallback, pParam))
		{
			TwitterCallback(fpCallback, pParam, false);
		}
		else
		{
			Log.d(LOG_TAG, "Login2 - fpCallback:0x" + Integer.toHexString(m_fpCallback) + " pParam:0x" + Integer.toHexString(m_pParam));
		
			if (m_cContext == null)
			{
				Log.e(LOG_TAG, "Invalid context when authorizing twitter");
			}
			else
			{
				m_cProgressDlg.setMessage("Initializing ...");
				m_cProgressDlg.show();
				
				try
				{
					// Network calls run off the UI thread, and the outcome is posted to m_cHandler
					// with arg1 1. The value of what stays 1 unless both the token and the URL
					// were obtained.
					new Thread() {
						@Override
						public void run() {
							int what = 1;
							String authUrl = "";
							
							try
							{
								Log.e(LOG_TAG, "retriving request token");
								
								// Obtain the Request Token
								Log.d(LOG_TAG, "Fetching the Request Token...");
								
								Token cRequestToken = m_cService.getRequestToken();
								// The request token is persisted because processToken reloads it
								// from the session rather than from memory.
								m_cSession.SaveRequestToken(cRequestToken);
								
								// Obtain the Authorization URL
								Log.d(LOG_TAG, "fetching authorization url");
								authUrl = m_cService.getAuthorizationUrl(cRequestToken);
								what = 0;
								
								Log.d(LOG_TAG, "Request token url " + authUrl);
							}
							catch (Exception e)
							{
								Log.d(LOG_TAG, "Failed to get request token: " + e);
								e.printStackTrace();
							}
							
							// For example, success posts (0, 1, 0, url), which leads to
							// showLoginDialog, while failure posts (1, 1, 0, "") and leads to
							// Callback(false).
							m_cHandler.sendMessage(m_cHandler.obtainMessage(what, 1, 0, authUrl));
						}
					}.start();
				}
				catch (Exception e)
				{
					Log.e("Crash", e.getClass().getName() + " > " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Receives the URL the login dialog completes with and exchanges its verifier plus the saved
	 * request token for an access token on a worker thread.
	 */
	public void processToken(String callbackUrl) {
		m_cProgressDlg.setMessage("Finalizing ...");
		m_cProgressDlg.show();

		final  String szPin = getVerifier(callbackUrl);
		try {
			new Thread() {
				@Override
				public void run() {
					int what = 1;

					try {
						Log.d(LOG_TAG, "onResume" + " " + ("szPin:" + szPin));
						Verifier verifier = new Verifier(szPin);
							
						// Trade the Request Token and Verfier for the Access Token
						Log.d(LOG_TAG, "Trading the Request Token for an Access Token...");
						// Returns null if no request token was saved or it has since been cleared.
						Token cRequestToken = m_cSession.LoadRequestToken();
						m_cAccessToken = m_cService.getAccessToken(cRequestToken, verifier);
						Log.d(LOG_TAG, "Got the Access Token!");
						
						// The token is saved and the request token is cleared only after a
						// successful exchange, so a failed attempt keeps the request token.
						m_cSession.SaveAccessToken(m_cAccessToken);
						m_cSession.ClearRequestToken();
						what = 0;
					} catch (Exception e) {
						Log.d(LOG_TAG, "Error getting access token");
						e.printStackTrace();
					}
					
					Log.d(LOG_TAG, "sending message to main thread");
					// arg1 2 marks the access-token step, so success reaches Callback(true) in the
					// handler.
					m_cHandler.sendMessage(m_cHandler.obtainMessage(what, 2, 0));
				}
			}.start();
		} catch (Exception e) {
			Log.e("Crash", e.getClass().getName() + " > " + e.getMessage());
		}
	}
	
    private String getVerifier(String callbackUrl) {
    	Log.e("TwitterApp", "callbackUrl:" + callbackUrl);
        // Yields null when the URL has no oauth_verifier query parameter.
        return Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
    }

	private void showLoginDialog(String url) {
		TwitterDialog.TwDialogListener listener = new TwitterDialog.TwDialogListener() {
			@Override
			public void onComplete(String value) {
				Log.i(LOG_TAG, "(TwitterMgr) showLoginDialog -- On Complete");
				processToken(value);
			}
	        
			@Override
			public void onError(String value) {
				Log.i(LOG_TAG, "(TwitterMgr) showLoginDialog -- onError");
				// Dialog errors go straight to Callback(false) without passing through the
				// handler.
				Callback(false);
			}
		};

		new TwitterDialog(m_cContext, url, listener).show();
	}

	public boolean IsAuthorized2()
	{
		Log.i(LOG_TAG, "(TwitterMgr)IsAuthorized: " + (m_cAccessToken != null ? "TRUE" : "FALSE"));
		// Only presence is checked; the token is not verified with the server.
		return m_cAccessToken != null;
	}
		
	public void SendUpdate2(int fpCallback, int pParam, final String szUpdate)
	{
		Log.d(LOG_TAG, "Login - fpCallback:0x" + Integer.toHexString(fpCallback) + " pParam:0x" + Integer.toHexString(pParam) + " Update:" + szUpdate);
		
		if (!RegisterCallback(fpCallback, pParam))
		{
			TwitterCallback(fpCallback, pParam, false);
		}
		else
		{
			try
			{
				// Callback is called from this worker thread rather than through the handler, so
				// the native callback runs off the UI thread here.
				new Thread(new Runnable() { public void run() {
					try
					{
						Log.d(LOG_TAG, "now we're going to send an update:" + szUpdate);
						OAuthRequest request = new OAuthRequest(Verb.POST, "http://twitter.com/statuses/update.xml");
						request.addBodyParameter("status", szUpdate);					
						m_cService.signRequest(m_cAccessToken, request);
						Response response = request.send();
						Log.d(LOG_TAG, "Got it! Lets see what we found...");
						Log.d(LOG_TAG, "Code:" + response.getCode() + " header:" + response.getHeaders());
						
						// Okay, let's check if the code returned from server is okay (success in twitter API is 200)
						Callback(response.getCode() == 200);
					}
					catch (Exception e)
					{
						Log.d(LOG_TAG, "Failed to send update: " + e);
						Callback(false);
					}
				}}).start();
			}
			catch (Exception e)
			{
				Log.e("Crash", e.getClass().getName() + " > " + e.getMessage());
			}
		}
	}
		
	/**
	 * Clears both stored tokens and the in-memory one, but leaves any registered callback pair in
	 * place.
	 */
	public void Logout2()
	{
		Log.d(LOG_TAG, "Logout");
		m_cSession.ClearRequestToken();
		m_cSession.ClearAccessToken();
		m_cAccessToken = null;
	}
	
	public synchronized void ClearCallback2()
	{
		Log.d(LOG_TAG, "ClearCallback");
		// An operation already running still finishes, but its result is dropped because Callback
		// then sees 0.
		m_fpCallback = 0;
		m_pParam = 0;
	}

	/**
	 * The pair is copied and zeroed before calling out, so each registration fires at most once.
	 * For example, registering (0x10, 0x20) and then calling Callback(true) invokes
	 * TwitterCallback(0x10, 0x20, true) and resets both fields to 0; a second Callback then does
	 * nothing.
	 */
	private synchronized void Callback(boolean bSuccessful)
	{
		if (m_fpCallback != 0)
		{
			Log.d(LOG_TAG, "Callback - fpCallback:0x" + Integer.toHexString(m_fpCallback) + " pParam:0x" + Integer.toHexString(m_pParam) + " Successful ? " + bSuccessful);
			
			int fpCallback = m_fpCallback;
			int pParam = m_pParam;
			
			m_fpCallback = 0;
			m_pParam = 0;
			
			TwitterCallback(fpCallback, pParam, bSuccessful);
		}
	}
}
