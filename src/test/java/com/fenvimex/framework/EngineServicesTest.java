/*
 * Tests the services that the Java side gives the native engine: rendering, multitouch, device
 * details, assets, textures loaded on the GL thread, sounds and save files. Most tests compare the
 * calls that the engine logged under the framework tag before and after an action. Tests that
 * change the default Locale or TimeZone rely on the @After hook, which restores the values
 * captured when the class was loaded, so that later tests see the usual defaults.
 */
package com.fenvimex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvimex.davinciquest.GameActivity;
import com.fenvimex.davinciquest.GameTestCase;
import com.fenvimex.davinciquest.R;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class EngineServicesTest extends GameTestCase {
	/**
	 * Captured once at class load, before any test changes the default.
	 */
	private static final Locale LOCALE = Locale.getDefault();
	private static final TimeZone TIME_ZONE = TimeZone.getDefault();

	@After
	public void restoreLocaleAndTimeZone() {
		Locale.setDefault(LOCALE);
		TimeZone.setDefault(TIME_ZONE);
	}

	/**
	 * Returns only the native calls logged after the first count, so calls from launch don't enter
	 * the comparison.
	 */
	private static List<String> NativesSince(int count) {
		List<String> calls = Natives();
		return calls.subList(count, calls.size());
	}

	@Test
	public void rendererDrivesTheEngine() throws Exception {
		GameActivity activity = Launch().get();
		GameRenderer renderer = ReflectionHelpers.getField(activity, "mGameRenderer");
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		// The size sent to the engine comes from the display metrics, not from the 200x100 given
		// to onSurfaceChanged.
		String size = "SetScreenDimensions(" + display.widthPixels + ", " + display.heightPixels + ")";
		int count = Natives().size();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 200, 100);
		renderer.onDrawFrame(null);
		// The expected order is Create(), Init(), the display size twice, then Prepare(),
		// HandleInput(), Step() and Draw() for the single frame; the 200x100 surface size is what
		// PhoneUtil reports afterwards.
		assertEquals(List.of("Create()", "Init()", size, size, "Prepare()", "HandleInput()", "Step()", "Draw()"), NativesSince(count));
		assertEquals("200x100", PhoneUtil.GetScreenDimensions());
	}

	/**
	 * Builds a MotionEvent from x,y pairs and gives pointer i the id i; for example (10, 20, 30,
	 * 40) gives id 0 at (10, 20) and id 1 at (30, 40), and an odd trailing value is dropped by the
	 * integer division.
	 */
	private static MotionEvent Touch(int action, float... xy) {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pointers.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineWithFingerIds() throws Exception {
		ViewGroup main = Launch().get().findViewById(R.id.main);
		View view = main.getChildAt(main.getChildCount() - 1);
		int count = Natives().size();
		view.dispatchTouchEvent(Touch(MotionEvent.ACTION_DOWN, 10, 20));
		// A second finger going down must report only that finger, TouchDown with id 1, and must
		// not report finger 0 again.
		view.dispatchTouchEvent(Touch(MotionEvent.ACTION_POINTER_2_DOWN, 10, 20, 30, 40));
		// A move must report every finger, one TouchMove for each id.
		view.dispatchTouchEvent(Touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		// The second finger lifting must report only id 1, at its coordinates in the up event (32,
		// 42) rather than those of the last move.
		view.dispatchTouchEvent(Touch(MotionEvent.ACTION_POINTER_2_UP, 11, 21, 32, 42));
		view.dispatchTouchEvent(Touch(MotionEvent.ACTION_UP, 12, 22));
		assertEquals(List.of("TouchDown(10.0, 20.0, 0)", "TouchDown(30.0, 40.0, 1)", "TouchMove(11.0, 21.0, 0)", "TouchMove(31.0, 41.0, 1)",
				"TouchUp(32.0, 42.0, 1)", "TouchUp(12.0, 22.0, 0)"), NativesSince(count));
	}

	@Test
	public void deviceDetailsAtLaunch() throws Exception {
		// Tokyo has no daylight saving, so SetGMT(GMT+09:00) holds on any date.
		Locale.setDefault(Locale.JAPAN);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		Launch();
		assertTrue(Natives().containsAll(List.of("SetPhoneUniqueID(" + ANDROID_ID + ")", "SetModel(" + Build.MODEL + ")", "SetLanguage(ja)",
				"SetGMT(GMT+09:00)", "SetOSVersion(" + Build.VERSION.SDK_INT + ")")));
		assertEquals("b82efc46c073d9d8f6dfd0ad738a7074df7789847dd8f041c62e96032326c", PhoneUtil.GetHashedUniqueID(RuntimeEnvironment.getApplication()));

		Locale.setDefault(Locale.FRANCE);
		assertEquals("fr", PhoneUtil.GetLanguage());
		// French must come back as fr, while Brazilian Portuguese must fall back to en.
		Locale.setDefault(new Locale("pt", "BR"));
		assertEquals("en", PhoneUtil.GetLanguage());
		TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
		// Bogota is also fixed at GMT-05:00, which checks the minus sign and the two-digit hours.
		assertEquals("GMT-05:00", PhoneUtil.GetGMTDiff());
	}

	@Test
	public void assetsReachTheEngine() throws Exception {
		Launch();
		ResourceLoader.GetAsset("data.txt");
		// Loading an asset must end with a SetReadData call to the engine; a missing asset must
		// make no engine call and log only "IOException happened!" under TraceNormal.
		assertEquals("SetReadData(25)", Natives().get(Natives().size() - 1));
		int count = Natives().size();
		ResourceLoader.GetAsset("missing.dat");
		assertEquals(count, Natives().size());
		assertEquals("IOException happened!", ShadowLog.getLogsForTag("TraceNormal").get(0).msg);
	}

	@Test
	public void texturesLoadOneAfterAnotherOnTheGlThread() throws Exception {
		GameActivity activity = Launch().get();
		List<String> gl = new CopyOnWriteArrayList<String>();
		// This proxy GL10 records only glGenTextures and glBindTexture, each with the calling
		// thread's name with any space and digits removed, so "GLThread 12" reads "GLThread".
		// glGenTextures hands out the record count plus one as the texture id and notes how many
		// loadComplete calls had already reached the engine.
		GL10 stand_in = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			String thread = " on " + Thread.currentThread().getName().replaceAll(" \\d+", "");
			if (method.getName().equals("glGenTextures")) {
				((int[]) args[1])[0] = gl.size() + 1;
				gl.add("glGenTextures after " + Natives().stream().filter(call -> call.startsWith("loadComplete")).count() + thread);
			} else if (method.getName().equals("glBindTexture")) {
				gl.add("glBindTexture " + args[1] + thread);
			}
			return null;
		});
		TextureManager.create(activity, stand_in);
		TextureManager.load("texture.png");
		TextureManager.load("missing.png");
		WaitFor(() -> Natives().contains("loadComplete(missing.png, -1)"));
		// Completions must reach the engine in load order, texture.png with id 1 and the missing
		// file with -1; only one texture is generated, and both GL calls happen on the GL thread
		// before any completion.
		assertEquals(List.of("loadComplete(texture.png, 1)", "loadComplete(missing.png, -1)"),
				Natives().stream().filter(call -> call.startsWith("loadComplete")).collect(Collectors.toList()));
		assertEquals(List.of("glGenTextures after 0 on GLThread", "glBindTexture 1 on GLThread"), gl);

		// destroyed while a load is finishing
		TextureManager.load("texture.png");
		// Polls until the main looper has work queued, meaning the third load's completion has
		// been posted, and only then destroys the manager.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		TextureManager.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The completion that was posted still reaches the engine after destroy; its id is 3
		// because the proxy had two records (one gen, one bind) when the texture was generated.
		assertEquals("loadComplete(texture.png, 3)", Natives().get(Natives().size() - 1));
	}

	@Test
	public void soundsPlayTheirMp3Assets() throws Exception {
		Launch();
		// Gives every media source a 1000 ms duration and no preparation delay, so MediaPlayer
		// preparation succeeds under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SoundManager.Init();
		SoundPool pool = SoundManager.GetSoundPool();
		List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		// An .mp3 goes through the SoundPool and plays only once the pool reports the load as
		// done, which the test triggers by calling the listener by hand.
		SoundManager.PlaySound("sound.mp3", 1, false);
		assertTrue(played.isEmpty());
		SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(pool), "listener");
		listener.onLoadComplete(pool, 0, 0);
		assertEquals(1, played.size());

		// A looping .caf goes through a MediaPlayer that is kept in playersMap under the sound's
		// name.
		SoundManager.PlaySound("sound.caf", 1, true);
		Map<String, ?> players = ReflectionHelpers.getStaticField(SoundManager.class, "playersMap");
		MediaPlayer music = ReflectionHelpers.getField(players.get("sound.caf"), "mPlayer");
		assertTrue(SoundManager.IsSoundPlaying("sound.caf") && music.isLooping());
		assertFalse(SoundManager.IsSoundPlaying("sound.mp3"));
		SoundManager.SetSoundVolume("sound.caf", 0.5f);
		assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0);
		// StopSounds leaves the looping music playing; StopMusic, or StopSound with its name, is
		// needed to stop it.
		SoundManager.StopSounds();
		assertTrue(SoundManager.IsSoundPlaying("sound.caf"));
		SoundManager.StopMusic();
		assertFalse(SoundManager.IsSoundPlaying("sound.caf"));
		SoundManager.PlaySound("sound.caf", 1, true);
		SoundManager.StopSound("sound.caf");
		assertFalse(SoundManager.IsSoundPlaying("sound.caf"));

		// Shutdown must drop the pool and release every player, which leaves the music player in
		// the END state.
		SoundManager.Shutdown();
		assertNull(SoundManager.GetSoundPool());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void saveFilesReadBackLineByLine() throws Exception {
		Launch();
		// Open fails before anything has been written; afterwards the written lines come back in
		// order, and then ReadLine returns null at the end.
		assertFalse(FileReader.Open("save.dat"));
		assertTrue(FileWriter.Open("save.dat"));
		FileWriter.WriteLine("level=3");
		FileWriter.WriteLine("coins=120");
		FileWriter.Close();
		assertTrue(FileReader.Open("save.dat"));
		assertEquals("level=3", FileReader.ReadLine());
		assertEquals("coins=120", FileReader.ReadLine());
		assertNull(FileReader.ReadLine());
		FileReader.Close();
	}
}
