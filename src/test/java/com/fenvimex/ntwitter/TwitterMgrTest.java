/*
 * Tests TwitterMgr's login, status posting and logout against the local OAuth server, with the
 * test acting as the user in the authorization dialog's WebView. Each call ends in a native
 * TwitterCallback(callback, param, result) call, which AwaitCallback waits for by its exact text.
 * The access token is kept in the "jplife-twitter" preferences, so a relaunch stays authorized and
 * SaveAccessToken can plant one. Failed logins are triggered in four ways: a forged verifier, a
 * WebView error, a cancelled dialog and a request-token endpoint that closes without answering.
 */
package com.fenvimex.ntwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvimex.davinciquest.GameTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import servers.Servers;

public class TwitterMgrTest extends GameTestCase {
	/** Logs in and waits for the authorization dialog, which it returns with its WebView. */
	private static WebView LoginDialog(int callback, int param) throws Exception {
		TwitterMgr.Login(callback, param);
		// Login returns before its dialog is shown, so the wait polls until the latest dialog is a
		// TwitterDialog that is showing.
		WaitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog && ShadowDialog.getLatestDialog().isShowing());
		// The WebView is assumed to be the first child of the dialog's content view; a different
		// dialog layout breaks this cast.
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Plays the WebView: the page that it opened leads to the callback URL, which goes to its client. */
	private static void Approve(WebView webView, String verifier) throws Exception {
		// The authorize page answers with a redirect to the callback URL carrying oauth_token and
		// oauth_verifier, and Browse returns that URL.
		String callbackUrl = Browse(shadowOf(webView).getLastLoadedUrl(), null);
		if (verifier != null)
			callbackUrl = callbackUrl.replaceFirst("oauth_verifier=.*", "oauth_verifier=" + verifier);
		// The client has to claim the callback URL itself (return true) for the login to go on.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callbackUrl));
	}

	private static void AwaitCallback(String call) throws Exception {
		WaitFor(() -> Natives().contains(call));
		// Fails the test with a plain assert if the wait ended without the expected call.
		assertTrue(Natives().contains(call));
	}

	private static void SaveAccessToken(String token) {
		// Stored under the keys the manager loads on launch, so the next Launch treats the user as
		// authorized.
		RuntimeEnvironment.getApplication().getSharedPreferences("jplife-twitter", Context.MODE_PRIVATE).edit()
				.putString("accessKey", token).putString("accessSecret", "secret").commit();
	}

	@Test
	public void loginThroughTheAuthorizationPage() throws Exception {
		Launch();
		assertFalse(TwitterMgr.IsAuthorized());
		Approve(LoginDialog(7, 9), null);
		AwaitCallback("TwitterCallback(7, 9, true)");
		assertTrue(TwitterMgr.IsAuthorized());
		Launch();
		assertTrue(TwitterMgr.IsAuthorized());
	}

	@Test
	public void refusedVerifierPageErrorCancelOrNoServerFailTheLogin() throws Exception {
		Launch();
		Approve(LoginDialog(1, 2), "forged");
		AwaitCallback("TwitterCallback(1, 2, false)");

		WebView webView = LoginDialog(15, 16);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP, as if the authorization page could not load.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup failed", shadowOf(webView).getLastLoadedUrl());
		AwaitCallback("TwitterCallback(15, 16, false)");

		LoginDialog(3, 4);
		ShadowDialog.getLatestDialog().cancel();
		AwaitCallback("TwitterCallback(3, 4, false)");

		// This path is longer than /oauth/, so it takes over from the Twitter server, and it
		// closes each request without an answer.
		Servers.https.createContext("/oauth/request_token", exchange -> exchange.close());
		try {
			TwitterMgr.Login(5, 6);
			AwaitCallback("TwitterCallback(5, 6, false)");
		} finally {
			// Removed in finally so later logins reach the Twitter server again even if the wait
			// fails.
			Servers.https.removeContext("/oauth/request_token");
		}
		assertFalse(TwitterMgr.IsAuthorized());
	}

	@Test
	public void postSendsTheStatusAndFailsWithoutAToken() throws Exception {
		Launch();
		Approve(LoginDialog(7, 9), null);
		AwaitCallback("TwitterCallback(7, 9, true)");
		TwitterMgr.SendUpdate(11, 12, "Level 3 cleared!");
		AwaitCallback("TwitterCallback(11, 12, true)");
		// The server keeps each accepted status in order, so the last one is this update.
		assertEquals("Level 3 cleared!", Servers.twitter.statuses.get(Servers.twitter.statuses.size() - 1));

		// The server never issued this token, so the update after the relaunch is refused with
		// 401.
		SaveAccessToken("access-not-issued");
		Launch();
		TwitterMgr.SendUpdate(13, 14, "Level 4 cleared!");
		AwaitCallback("TwitterCallback(13, 14, false)");

		TwitterMgr.Logout();
		// After logout there is no token at all, and the update fails.
		TwitterMgr.SendUpdate(17, 18, "Level 5 cleared!");
		AwaitCallback("TwitterCallback(17, 18, false)");
	}

	@Test
	public void logoutAndClearCallback() throws Exception {
		SaveAccessToken("access-saved");
		Launch();
		assertTrue(TwitterMgr.IsAuthorized());
		TwitterMgr.Logout();
		assertFalse(TwitterMgr.IsAuthorized());
		// Logout removes every entry from the token preferences, not just the two access keys.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("jplife-twitter", Context.MODE_PRIVATE).getAll().isEmpty());

		LoginDialog(21, 22);
		TwitterMgr.ClearCallback();
		ShadowDialog.getLatestDialog().cancel();
		// Runs anything posted to the main looper by the cancel, so a callback that was cleared
		// really had its chance to fire.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Natives().stream().anyMatch(call -> call.startsWith("TwitterCallback")));
	}
}
