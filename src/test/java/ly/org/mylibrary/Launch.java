/*
 * Runs the app under Robolectric and gives the other tests their shared steps: start ChartServer,
 * follow each activity to the one it starts, run the main looper while waiting, fill in the login
 * form and save screenshots. start repeats act, save and next until nothing is started within the
 * wait. next reads the intent recorded by the activity's shadow, so it must be called after the
 * step that starts the activity. The login property is split on spaces, and act does nothing
 * unless it yields at least three parts.
 */
package ly.org.mylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.ChartServer;

/**
 * The start: runs the app in its host (Robolectric) against the stand-in server, as a launcher does,
 * from WelcomeActivity on, opening each activity that the app starts in turn, printing its name and
 * saving a picture of its screen under target/screens/. Run: mvn -B -q test -Dtest=Launch
 * With -Dlogin="HOSPITAL USER PASSWORD" (HOSPITAL: its place in the list, from 0) it goes on as that
 * user would: a tap on the guide's button, then the login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        startServer();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // n numbers the screenshots from 1, so the first file is "1-WelcomeActivity.png" and the
        // order of screens shows in the file names.
        for (int n = 1; activity != null; n++) {
            System.out.println("opened " + activity.getClass().getSimpleName());
            save(activity, n);
            act(activity, System.getProperty("login", "").split(" "));
            activity = next(activity);
        }
    }

    static void act(Activity activity, String[] login) {
        // With no login property, "".split(" ") gives one empty string, so the length is 1 and the
        // run only watches the app.
        if (login.length < 3) {
            return;
        }
        if (activity instanceof GuideActivity) {
            activity.findViewById(R.id.enter).performClick();
        }
        if (activity instanceof LoginActivity) {
            // A first part that is not a number makes Integer.parseInt throw NumberFormatException
            // and stops the run.
            logIn(activity, Integer.parseInt(login[0]), login[1], login[2]);
        }
    }

    /** Picks the hospital, types the user and password and taps 登录. */
    static void logIn(Activity login, int hospital, String user, String password) {
        ((Spinner) login.findViewById(R.id.zjjg)).setSelection(hospital);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The login answer comes back through the main looper, so callers must use await or next
        // afterwards before checking the result.
        login.findViewById(R.id.button1).performClick();
    }

    /** Starts the stand-in server, unless it runs already. */
    static void startServer() throws Exception {
        try {
            // The first test in a JVM binds port 8080, and later calls get BindException, which is
            // dropped so that every @Before can call this.
            ChartServer.main(new String[0]);
        } catch (BindException running) {
        }
    }

    /** Runs the main looper until the activity starts another, and opens that one; null after 10 s. */
    static Activity next(Activity activity) throws Exception {
        // A one-element array lets the lambda hand the intent out, because a lambda may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed once; LogoutTest relies on this when it expects null after the dialog's
        // negative button.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        if (started[0] == null) {
            return null;
        }
        // The intent must name its class explicitly, as setClass does; the same intent builds the
        // new activity, so its extras reach it.
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Runs the main looper, where the server's answers arrive, until done, for 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 100 ms give about 10 s. done is checked before each idle, so a condition
        // that already holds costs no wait, and a condition that never holds simply ends the loop.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    static void save(Activity activity, int n) throws Exception {
        // Idling first runs pending posts, so the screen is drawn with the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has width or height 0, and Bitmap.createBitmap
        // rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        // Names such as "target/screens/2-GuideActivity.png" are overwritten on the next run.
        try (FileOutputStream out = new FileOutputStream("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
