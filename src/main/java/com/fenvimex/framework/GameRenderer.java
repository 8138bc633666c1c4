/*
 * Links GLSurfaceView's renderer callbacks, which run on the GL thread, to the game. When the
 * surface is created, the game is created and initialised and the stored screen size goes to
 * native code. Each frame runs prepare, input, step and draw in that order.
 */
package com.fenvimex.framework;

import android.opengl.GLSurfaceView;

import com.fenvimex.davinciquest.GameApp;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	private static int m_screenWidth = 0;
	private static int m_screenHeight = 0;
	
	public static void SetScreenSize(int width, int height)
	{		
		m_screenWidth = width;
		m_screenHeight = height;
	}
	
	public void onDrawFrame(GL10 gl)
	{
		GameApp.Prepare();
		GameApp.HandleInput();
		GameApp.Step();
		GameApp.Draw();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Trace.TraceDebug("Renderer::onSurfaceChanged()");
		PhoneUtil.SetScreenDimensions(width, height);
		// Native code gets the size stored by SetScreenSize, while this callback's width and
		// height go only to PhoneUtil's size string.
		SetScreenDimensions(m_screenWidth, m_screenHeight);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Trace.TraceDebug("Renderer::onSurfaceCreated()");
		GameApp.Create();
		GameApp.Init();
		SetScreenDimensions(m_screenWidth, m_screenHeight);		

	}

	public native static void SetScreenDimensions(int width, int height);
}
