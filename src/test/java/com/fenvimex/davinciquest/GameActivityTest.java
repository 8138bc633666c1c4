/*
 * Robolectric tests of GameActivity's lifecycle and back key. At launch the GameView must be the
 * last child of the main layout, share the activity's renderer and carry an InputHandler for
 * touches, and the native engine must be told the APK path and device ID and then resumed. Pausing
 * must end with Pause() then Shutdown(). The back key must open a quit dialog whose negative
 * button keeps the game running and whose positive button finishes the activity.
 */
package com.fenvimex.davinciquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.List;

import com.fenvimex.framework.InputHandler;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class GameActivityTest extends GameTestCase {
	@Test
	public void launchShowsTheGameViewAndTellsTheEngine() throws Exception {
		ActivityController<GameActivity> controller = Launch();
		GameActivity activity = controller.get();

		ViewGroup main = activity.findViewById(R.id.main);
		// The game view is found as the last child of R.id.main, so any view added after it would
		// break this lookup.
		GameView view = (GameView) main.getChildAt(main.getChildCount() - 1);
		// Both fields are read by reflection, so renaming mGameRenderer or mRenderer breaks this
		// test; assertSame checks that they hold one and the same object.
		Object renderer = ReflectionHelpers.getField(activity, "mGameRenderer");
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		assertTrue(shadowOf(view).getOnTouchListener() instanceof InputHandler);

		assertTrue(Natives().contains("SetAPKPath(" + activity.getApplicationInfo().sourceDir + ")"));
		assertTrue(Natives().contains("SetPhoneUniqueID(" + ANDROID_ID + ")"));
		assertTrue(Natives().contains("Resume()"));

		controller.pause();
		List<String> calls = Natives();
		// Only the last two calls are compared, so other native calls may come earlier during
		// pause, but none may follow Shutdown().
		assertEquals(List.of("Pause()", "Shutdown()"), calls.subList(calls.size() - 2, calls.size()));
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		GameActivity activity = Launch().get();
		// A key other than back is not consumed and returns false, so only back opens the dialog.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.quit_game_title_menu), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.quit_game_title_desc), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.quit_game_title_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Draining the main looper lets the dismiss from the click run before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press builds a fresh dialog, so the latest one is fetched again before its
		// positive button is used.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.quit_game_title_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
