/*
 * A Dialog that hosts a WebView: onCreate builds the view and loads the given URL, and the inner
 * client checks each navigation and each load error. The one listener is shared by the cancel
 * handler and the client. Its outcomes are the callback URL, an error description, or the word
 * cancelled. On the client's paths the dialog is dismissed before the listener runs.
 */
package com.fenvimex.ntwitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvimex.davinciquest.R;

/**
 * Shows Twitter's authorization page in a WebView. When a page leads to TwitterMgr.TWITTER_CALLBACK,
 * the dialog closes and hands that URL to onComplete. A page error, or the user cancelling the
 * dialog, calls onError.
 */
public class TwitterDialog extends Dialog
{
	private static final String LOG_TAG = "Fenvimex";
	
	public interface TwDialogListener
	{
		public void onComplete(String value);
		
		public void onError(String value);
	}
	
	private String m_szUrl;
	private TwDialogListener m_cListener;
	
	/**
	 * The listener must not be null, because the cancel handler and the client both call it
	 * without checking.
	 */
	public TwitterDialog(Activity context, String url, TwDialogListener listener)
	{
		super(context);
		m_szUrl = url;
		m_cListener = listener;
		
		// Only a cancel reaches this handler; the dismiss() calls in the client close the dialog
		// without reporting "cancelled".
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				m_cListener.onError("cancelled");
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this runs
		// before setContentView, and the icon drawable is applied only after the content exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setTitle("Twitter");
		
		WebView cWebView = new WebView(getContext());
		cWebView.getSettings().setJavaScriptEnabled(true);
		cWebView.setWebViewClient(new TwitterWebViewClient());
		setContentView(cWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.twitter_icon);
		
		Log.d(LOG_TAG, "(TwitterDialog) loading " + m_szUrl);
		cWebView.loadUrl(m_szUrl);
	}
	
	private class TwitterWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// This is a prefix match, so the callback URL is handed to onComplete whole, together
			// with whatever query string follows it.
			if (url.startsWith(TwitterMgr.TWITTER_CALLBACK))
			{
				dismiss();
				m_cListener.onComplete(url);
				// Returning true keeps the WebView from loading the callback URL itself; returning
				// false lets every other page load as usual.
				return true;
			}
			return false;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			Log.e(LOG_TAG, "(TwitterDialog) page error " + errorCode + ": " + description);
			dismiss();
			m_cListener.onError(description);
		}
	}
}
