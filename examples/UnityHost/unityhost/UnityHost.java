// Example: does Unity's part for the SDK. Under Robolectric it makes the game's Activity, initializes PPFacade with
// it, then calls, for each line on standard input, the PPFacade method of that name with the given arguments, as
// Unity's AndroidJavaObject.Call does. It lets the main looper run and does Android's part: it launches each Activity
// the SDK starts and hands results back to the Activity that asked for them. What Unity receives is printed by the
// UnityPlayer stand-in. Line format: `method arg arg ...`; an argument is a word, a "quoted text" or a {json object};
// a String[] argument is comma separated. The device's address book is the host's `contacts`, empty unless a test
// fills it; the device serves it as its contacts provider.
package unityhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brareno.unity3d.PPFacade;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private static final Pattern ARG = Pattern.compile("\\{.*\\}|\"[^\"]*\"|\\S+");
    /** The Activities running, the game's first. */
    public final List<Activity> activities = new ArrayList<Activity>();
    /** For each Activity started for a result: who asked, and with what intent. */
    private final Map<Activity, IntentForResult> requests = new HashMap<Activity, IntentForResult>();
    private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers =
            new HashMap<Activity, ActivityController<? extends Activity>>();
    /** The device's address book: each contact's name and phone number. */
    public final Map<String, String> contacts = new LinkedHashMap<String, String>();
    /** When the main looper last ran: its clock follows the time the host waits. */
    private long ran = System.currentTimeMillis();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Makes the game's Activity, Unity's current one, on a device that serves its address book. */
    public Activity startGame() {
        ShadowContentResolver.registerProviderInternal(Phone.CONTENT_URI.getAuthority(), new AddressBook());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        activities.add(game);
        UnityPlayer.currentActivity = game;
        return game;
    }

    @Test
    public void run() throws Exception {
        PPFacade facade = new PPFacade();
        facade.initialize(startGame());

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
            for (int i = 0; i < 40; i++) {
                step();
                Thread.sleep(50);
            }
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

    /**
     * Runs the main looper for the time passed since it last ran and does Android's part: starts the Activities asked
     * for, from the top Activity (another app's screen is not run: the stand-ins' intents carry its answer, handed
     * back as RESULT_OK; the permission dialog grants what the manifest asks for, as the user does), hands the result
     * of each one that finished to the Activity that asked for it, and destroys the finished ones.
     */
    public void step() throws Exception {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
        ran = now;
        IntentForResult next;
        while ((next = shadowOf(activities.get(0)).getNextStartedActivityForResult()) != null) {
            Activity caller = activities.get(activities.size() - 1);
            for (int i = activities.size() - 1; i >= 0 && caller.isFinishing(); i--) {
                caller = activities.get(i);
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                shadowOf(caller).receiveResult(next.intent, Activity.RESULT_OK, grant(caller,
                        next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                continue;
            }
            if (next.intent.getComponent() == null) {
                if (next.requestCode >= 0) {
                    shadowOf(caller).receiveResult(next.intent, Activity.RESULT_OK, next.intent);
                }
                continue;
            }
            System.out.println("* start " + next.intent.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next.intent).setup();
            Activity started = controller.get();
            controllers.put(started, controller);
            activities.add(started);
            if (next.requestCode >= 0) {
                requests.put(started, next);
                callers.put(started, caller);
            }
        }
        for (Activity started : new ArrayList<Activity>(requests.keySet())) {
            if (started.isFinishing()) {
                shadowOf(callers.remove(started)).receiveResult(requests.remove(started).intent,
                        shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            }
        }
        for (Activity started : new ArrayList<Activity>(controllers.keySet())) {
            if (started.isFinishing()) {
                controllers.remove(started).pause().stop().destroy();
                activities.remove(started);
            }
        }
    }

    /** The permission dialog's answer: the permissions that the app's manifest asks for are granted. */
    private static Intent grant(Activity caller, String[] names) throws Exception {
        PackageInfo app = caller.getPackageManager().getPackageInfo(caller.getPackageName(), PackageManager.GET_PERMISSIONS);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean asked = app.requestedPermissions != null && Arrays.asList(app.requestedPermissions).contains(names[i]);
            if (asked) {
                shadowOf(caller.getApplication()).grantPermissions(names[i]);
            }
            results[i] = asked ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
    }

    /** The contacts provider of the device: the address book's phone numbers (no other table, no photos). */
    private final class AddressBook extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!Phone.CONTENT_URI.equals(uri)) return null;
            MatrixCursor rows = new MatrixCursor(projection);
            for (Map.Entry<String, String> contact : contacts.entrySet()) {
                MatrixCursor.RowBuilder row = rows.newRow();
                for (String column : projection) {
                    row.add(Phone.NUMBER.equals(column) ? contact.getValue()
                            : Phone.DISPLAY_NAME.equals(column) ? contact.getKey() : null);
                }
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
