/*
 * Declares the game's native entry points; GameActivity calls Resume, Pause and Shutdown from its
 * lifecycle callbacks.
 */
package com.fenvimex.davinciquest;

public class GameApp {
	public static native void Create();
	public static native void Init();
	public static native void Prepare();
	public static native void Step();
	public static native void HandleInput();
	public static native void Draw();
	public static native void Pause();
	public static native void Resume();
	public static native void Shutdown();
}
