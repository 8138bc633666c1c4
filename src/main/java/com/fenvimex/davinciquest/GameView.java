/*
 * An OpenGL view that asks for an OpenGL ES 2.0 context for its renderer.
 */
package com.fenvimex.davinciquest;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GameView extends GLSurfaceView {
	public GameView(Context context) {
		super(context);
		this.setEGLContextClientVersion(2);
	}
}
