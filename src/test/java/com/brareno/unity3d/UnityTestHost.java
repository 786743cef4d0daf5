package com.brareno.unity3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

/**
 * Does Unity's part for the job tests: the game's Activity, PPFacade pointed at the server stand-in, and what
 * Unity receives (the UnityPlayer stand-in prints it).
 */
public abstract class UnityTestHost {

	protected PlatformServer server;
	protected Activity game;
	protected PPFacade facade;
	/** The Activities running, the game's first; each one the SDK starts is launched as Android would. */
	protected final List<Activity> activities = new ArrayList<Activity>();
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private PrintStream out;
	/** Lines of what Unity received that a test has read already. */
	private int read;

	@Before
	public void startGame() throws Exception {
		server = PlatformServer.start(0);
		out = System.out;
		System.setOut(new PrintStream(unity, true, "UTF-8"));
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		activities.add(game);
		facade = new PPFacade();
		facade.initialize(game);
		facade.setProperties("{\"target_server\":\"DEV\",\"develop_env_server_host\":\"127.0.0.1\","
				+ "\"develop_env_server_port\":" + server.port() + ",\"develop_env_server_urlprefix\":\"\"}");
	}

	@After
	public void stopGame() {
		System.setOut(out);
		server.stop();
	}

	/**
	 * Runs the main looper once and launches the Activities started meanwhile.
	 */
	protected void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		for (int i = 0; next == null && i < activities.size(); i++) {
			next = shadowOf(activities.get(i)).getNextStartedActivity();
		}
		if (next != null && next.getComponent() != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activities.add(Robolectric.buildActivity(cls, next).setup().get());
		}
	}

	protected String unityLog() throws Exception {
		return unity.toString("UTF-8");
	}

	/**
	 * Runs the main looper until Unity receives a message for target|function after those read, and gives its body.
	 */
	protected String received(String target, String function) throws Exception {
		String head = "UnitySendMessage(BrareNo, OnEvent2, " + target + "|" + function + "|1|1|";
		for (int i = 0; i < 300; i++) {
			step();
			String[] lines = unityLog().split("\n");
			for (int j = read; j < lines.length; j++) {
				if (lines[j].startsWith(head)) {
					read = j + 1;
					return lines[j].substring(head.length(), lines[j].length() - 1);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("Unity received no " + target + "|" + function + " in:\n" + unityLog());
	}
}
