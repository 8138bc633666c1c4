/*
 * Collects lines in memory between Open and Close, then writes them all to a private file at once.
 * MODE_PRIVATE without append replaces any earlier contents when the file is opened. Nothing
 * reaches disk until Close, so lines are lost if Close is never called. Static state allows one
 * file at a time. FileReader.ReadLine applies decode to read back what encode produced.
 */
package com.fenvimex.framework;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriter 
{
	private static FileOutputStream	mWriter		= null;
	
	private static boolean	mOpened 			= false;
	
	private static Context mContext 			= null;

	private static StringBuffer stringBuffer	= null;

	public static int[] cipherKey = new int[]{0,0,0,0,0,0,0,0};

	public static void Init(Context context)
	{
		mContext = context;
		
		stringBuffer = null;
	}
	
	public static boolean Open(String filePath)
	{
		boolean result;
		try
		{
			mWriter = mContext.openFileOutput(filePath, Context.MODE_PRIVATE);
			mOpened = true;
			result = true;
			
			// A fresh buffer per Open, so lines from an earlier file never carry over.
			stringBuffer = new StringBuffer();
		}
		catch (FileNotFoundException e)
		{
			Log.e("Error", "Cann't open input file!");
			mOpened = false;
			result = false;
		}
		return result;
	}
	
	public static void WriteLine(String data)
	{
		if (mOpened)
		{
			try
			{
				stringBuffer.append(data);
				// Each line ends in '\n', so FileReader's readLine gets back the same lines.
				stringBuffer.append('\n');
			}
			catch (Exception e)
			{
				Log.e("Error", "Cann't write to file!");
			}
		}
	}
	
	public static void Close()
	{
		if (mOpened)
		{
			try
			{
				byte[] byteBuffer = stringBuffer.toString().getBytes();				
				encode(byteBuffer);
				// The only write to disk; the whole buffer goes in one call.
				mWriter.write(byteBuffer);
				mWriter.close();
				stringBuffer = null;
				mOpened = false;
			}
			catch (IOException e)
			{
				Log.e("Error", "Cann't close the file!");
			}
		}
	}

	// Data is written unencoded.
	private static void encode(byte[] byteBuffer)
	{
	}
	
	public static String decode(String encodedString)
	{
		return encodedString;
	}
}
