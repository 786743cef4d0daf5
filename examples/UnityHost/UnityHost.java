// Example: does Unity's part for the SDK. Under Robolectric it makes the game's Activity, initializes PPFacade with
// it, then calls, for each line on standard input, the PPFacade method of that name with the given arguments, as
// Unity's AndroidJavaObject.Call does. It lets the main looper run and launches each Activity the SDK starts, as
// Android would. What Unity receives is printed by the UnityPlayer stand-in. Line format: `method arg arg ...`; an
// argument is a word, a "quoted text" or a {json object}; a String[] argument is comma separated.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brareno.unity3d.PPFacade;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private static final Pattern ARG = Pattern.compile("\\{.*\\}|\"[^\"]*\"|\\S+");
    private final List<Activity> activities = new ArrayList<Activity>();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(UnityHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        activities.add(game);
        UnityPlayer.currentActivity = game;
        PPFacade facade = new PPFacade();
        facade.initialize(game);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = new ArrayList<String>();
            Matcher m = ARG.matcher(line);
            while (m.find()) {
                String w = m.group();
                words.add(w.startsWith("\"") ? w.substring(1, w.length() - 1) : w);
            }
            if (words.isEmpty() || words.get(0).startsWith("#")) continue;
            System.out.println("> " + line);
            Object result = call(facade, words.get(0), words.subList(1, words.size()));
            if (result != null) System.out.println("< " + result);
            settle();
        }
    }

    private static Object call(PPFacade facade, String name, List<String> args) throws Exception {
        for (Method method : PPFacade.class.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.size()) continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String a = args.get(i);
                values[i] = types[i] == int.class ? Integer.valueOf(a) : types[i] == long.class ? Long.valueOf(a)
                        : types[i] == boolean.class ? Boolean.valueOf(a) : types[i] == String[].class ? a.split(",") : a;
            }
            method.setAccessible(true);
            return method.invoke(facade, values);
        }
        throw new IllegalArgumentException("no PPFacade method " + name + " with " + args.size() + " arguments");
    }

    /** Runs the main looper while the SDK works in the background, and starts the Activities it asks for. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (int j = 0; next == null && j < activities.size(); j++) {
                next = shadowOf(activities.get(j)).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                System.out.println("* start " + next.getComponent().getClassName());
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(cls, next).setup().get());
                i = 0;
            }
            Thread.sleep(50);
        }
    }
}
