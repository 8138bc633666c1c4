package com.fenvimex.davinciquest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import servers.Servers;

/** The device as a phone has it, the stand-in servers running, and what the native side was told. */
@RunWith(GameTestRunner.class)
public abstract class GameTestCase {
	public static final String ANDROID_ID = "a1b2c3d4e5f60718";

	@Before
	public void setUpDevice() throws Exception {
		Servers.Start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
	}

	/** GameActivity through create, start and resume, once the member registration that it starts is done. */
	public static ActivityController<GameActivity> Launch() throws InterruptedException {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
		JoinThread("PayPalManager.GetMemberIDThread");
		return controller;
	}

	public static void JoinThread(String name) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals(name))
				thread.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void WaitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What a browser gets at the URL (a form posted, where one is given): where it is sent on, or else the page. */
	public static String Browse(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (form != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		String location = connection.getHeaderField("Location");
		return location != null ? location : new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The calls that the native engine stand-in logged, in order. */
	public static List<String> Natives() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("framework"))
			calls.add(item.msg);
		return calls;
	}
}
