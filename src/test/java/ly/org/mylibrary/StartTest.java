/*
 * Checks the first two starts: the first goes from WelcomeActivity through the guide to the login
 * screen, and the second skips the guide. The second start runs with chartserver.delay at 4000 ms,
 * so the hospitals arrive late; it must still end on the login screen listing them within next's
 * 10 s.
 */
package ly.org.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() throws Exception {
        Launch.startServer();
    }

    @Test
    public void firstStartGuidesToTheLoginThenLaterStartsGoStraightThereOnceTheHospitalsCome() throws Exception {
        Activity guide = Launch.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.enter).performClick();
        // finish() in the click handler makes isFinishing true at once, without running the
        // looper.
        assertTrue(guide.isFinishing());
        assertListsTheHospitals(Launch.next(guide));

        // ChartServer reads this property on every hospitals request, and the server is shared by
        // all tests in the JVM, so it is cleared in finally.
        System.setProperty("chartserver.delay", "4000");
        try {
            assertListsTheHospitals(Launch.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
        } finally {
            System.clearProperty("chartserver.delay");
        }
    }

    /** The login screen was handed the stand-in's hospitals and offers them. */
    static void assertListsTheHospitals(Activity login) {
        assertTrue(login instanceof LoginActivity);
        // Position 0 is "第一人民医院" and position 1 is "中医院"; the logins elsewhere pick position 1,
        // which is saved as zzjg "2".
        assertTrue(login.getIntent().getSerializableExtra("yljg").toString().contains("中医院"));
        Spinner hospitals = login.findViewById(R.id.zjjg);
        assertEquals(2, hospitals.getCount());
        assertEquals("第一人民医院", hospitals.getItemAtPosition(0));
        assertEquals("中医院", hospitals.getItemAtPosition(1));
    }
}
