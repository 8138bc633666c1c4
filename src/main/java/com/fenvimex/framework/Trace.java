/*
 * Thin wrappers over android.util.Log with three fixed tags; TraceError logs at error level and
 * the other two at debug.
 */
package com.fenvimex.framework;

import android.util.Log;

public class Trace 
{

	public static void TraceNormal( String logMessage )
	{
		Log.d("TraceNormal", logMessage);
	}
	
	public static void TraceError( String errorMessage )
	{
		Log.e("TraceError", errorMessage);
	}
	
	public static void TraceDebug( String debugMessage )
	{
		Log.d("TraceDebug", debugMessage);
	}
	
}
