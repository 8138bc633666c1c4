/*
 * Reads an entire asset into memory and hands the bytes to native code through SetReadData.
 */
package com.fenvimex.framework;

import android.content.res.AssetManager;
import android.util.Log;

import com.fenvimex.davinciquest.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader
{
	private static GameActivity	mContext	= null;

	public static void Init(GameActivity context)
	{
		mContext = context;
	}

	public static void GetAsset(String szFilename )
	{
		AssetManager cManager = mContext.getAssets();

		// Locks on the AssetManager so calls from several threads do not overlap.
		synchronized ( cManager )
		{
			try
			{
				final InputStream cInput = cManager.open(szFilename);
	
				final int nBufSize = 1024 * 16;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] byBuffer = new byte[nBufSize];
				int nRead = -1;
				
				// Reads in 16 KB chunks until read returns -1, so assets of any size are
				// collected.
				do {
					nRead = cInput.read(byBuffer, 0, byBuffer.length );
					if ( nRead == -1 )
					{
						break;
					}

					buffer.write( byBuffer, 0, nRead );
				} while( true );
				cInput.close();
				
				buffer.flush();
				
				// The size passed always equals the array's length. On an IOException, SetReadData
				// is not called at all.
				SetReadData( buffer.toByteArray(), buffer.size() );
			}
			catch (IOException e)
			{
				Log.i("TraceNormal", "IOException happened!");
				e.printStackTrace();
			}
		}
	}
	
	public native static void SetReadData( byte[] data, int size );
}
