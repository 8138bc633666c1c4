package com.fenvimex.davinciquest;

import android.util.DisplayMetrics;

import com.fenvimex.framework.GameRenderer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: GameActivity run in Robolectric as Android would, with the stand-in servers running,
 * everything logged going to standard output. mvn test -Dtest=StartGame
 */
public class StartGame extends GameTestCase {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<GameActivity> controller = Launch();

		// The GL thread's part, for one frame.
		GameRenderer renderer = ReflectionHelpers.getField(controller.get(), "mGameRenderer");
		DisplayMetrics display = controller.get().getResources().getDisplayMetrics();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, display.widthPixels, display.heightPixels);
		renderer.onDrawFrame(null);

		controller.pause().stop().destroy();
	}
}
