/*
 * Reads text lines from a file in the app's private storage through one static reader, so only one
 * file can be open at a time. Call Init, then Open, then ReadLine until it returns null, then
 * Close. Each line goes through FileWriter.decode, to match what FileWriter wrote.
 */
package com.fenvimex.framework;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileReader 
{
	private static BufferedReader	mReader		= null;
	
	private static boolean	mOpened 	= false;
	
	private static Context mContext = null;

	public static void Init(Context context)
	{
		mContext = context;
	}
	
	public static boolean Open(String fileName)
	{
		boolean result;
		try
		{
			FileInputStream fileInStream = mContext.openFileInput(fileName);
			DataInputStream dataInStream = new DataInputStream(fileInStream);
			// InputStreamReader uses the platform's default charset.
			mReader = new BufferedReader(new InputStreamReader(dataInStream));
			mOpened = true;
			result = true;
		}
		catch (FileNotFoundException e)
		{
			Log.e("Error", "Cann't open input file!");
			mOpened = false;
			result = false;
		}
		return result;
	}
	
	public static String ReadLine()
	{
		String result;
		// Returns null when no file is open, the same value readLine gives at end of file, so a
		// loop reading until null stops in both cases.
		if (!mOpened)
		{
			result = null;
		}
		else
		{
			try
			{
				result = FileWriter.decode(mReader.readLine());
			}
			catch (IOException e)
			{
				Log.e("Error", "Cann't read from buffer!");
				result = null;
			}
		}
		return result;
	}
	
	public static void Close()
	{
		if (mOpened)
		{
			try
			{
				mReader.close();
				mOpened = false;
			}
			catch (IOException e)
			{
				Log.e("Error", "Cann't close the buffer!");
			}
		}
	}
}
