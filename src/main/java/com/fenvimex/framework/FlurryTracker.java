/*
 * Reports analytics to Flurry. start and stop open and end a session for the activity. Page views
 * are sent as a TRACK_PAGE_VIEW event with a PAGE parameter, and custom events take parameters
 * from a newline-separated string.
 */
package com.fenvimex.framework;

import com.flurry.android.FlurryAgent;
import com.fenvimex.davinciquest.GameActivity;

import java.util.HashMap;

public class FlurryTracker 
{
	public static GameActivity 	mContext				= null;

	public static final String	FLURRY_API_KEY			= "YOUR_FLURRY_API_KEY";

	public static void Init( GameActivity context )
	{
		mContext = context;
	}
	
	public static void start()
	{
		FlurryAgent.onStartSession( mContext, FLURRY_API_KEY );
	}
	
	public static void stop()
	{
		FlurryAgent.onEndSession( mContext );
	}
	
	public static void trackPageView( String pPageName )
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put( "PAGE", pPageName );
		FlurryAgent.onEvent( "TRACK_PAGE_VIEW", parameters ); 
	}

	public static void trackEvent( String pEventName, String pEventParameters )
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		// An empty string splits to one empty element, so the loop never runs and the event is
		// sent with no parameters.
		String[] params = pEventParameters.split("\n");
		
		// Pairs of key and value. For example "level\n3\nscore" gives level=3, and the unpaired
		// "score" is dropped.
		for (int i=0; i+1 < params.length; i+=2)
		{
			parameters.put(params[i], params[i+1]);
		}
		FlurryAgent.onEvent( pEventName, parameters );
	}
}
