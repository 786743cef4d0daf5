package com.brareno.unity3d;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPSignup;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.widget.PPEditItem;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import platform.PlatformServer;
import unityhost.UnityHost;

/**
 * Does Unity's part for the job tests: the game's Activity, PPFacade pointed at the server stand-in, and what
 * Unity receives (the UnityPlayer stand-in prints it).
 */
public abstract class UnityTestHost {

	/** The email and password signUp signs up with. */
	protected static final String EMAIL = "neo@example.com", PASSWORD = "matrix123";

	protected PlatformServer server;
	protected Activity game;
	protected PPFacade facade;
	/** The example's host does Android's part: it launches the Activities the SDK starts and hands back results. */
	protected final UnityHost host = new UnityHost();
	protected final List<Activity> activities = host.activities;
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private PrintStream out;
	/** Lines of what Unity received that a test has read already. */
	private int read;

	@Before
	public void startGame() throws Exception {
		server = PlatformServer.start(0);
		out = System.out;
		System.setOut(new PrintStream(unity, true, "UTF-8"));
		game = host.startGame();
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
	 * Runs the main looper once and does Android's part (see UnityHost).
	 */
	protected void step() throws Exception {
		host.step();
	}

	/**
	 * Runs the main looper until the SDK shows the screen, lets it load what it shows, and gives it.
	 */
	protected <T extends Activity> T shown(Class<T> screen) throws Exception {
		for (int i = 0; i < 100; i++) {
			step();
			Activity last = activities.get(activities.size() - 1);
			if (screen.isInstance(last)) {
				for (int j = 0; j < 20; j++) {
					step();
					Thread.sleep(20);
				}
				return screen.cast(last);
			}
			Thread.sleep(20);
		}
		throw new AssertionError(screen.getSimpleName() + " was not shown");
	}

	/** Signs up with the email through login's screens and gives the member. */
	protected JSONObject signUp() throws Exception {
		facade.userInfoClear(); // the SDK's store outlives a test (it is static): the device is new again
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		facade.login("up");
		shown(PPWelcome.class).findViewById(R.id.pp_btn_login).performClick();
		shown(PPLogin.class).findViewById(R.id.pp_signup).performClick();
		Activity signup = shown(PPSignup.class);
		((PPEditItem) signup.findViewById(R.id.pp_signup_email)).getEdit().setText(EMAIL);
		((PPEditItem) signup.findViewById(R.id.pp_signup_pass)).getEdit().setText(PASSWORD);
		((CheckBox) signup.findViewById(R.id.pp_checkbox_pmang_eula)).setChecked(true);
		signup.findViewById(R.id.pp_btn_agree).performClick();
		return new JSONObject(received("up", "onLogin")).getJSONObject("value").getJSONObject("member");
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
