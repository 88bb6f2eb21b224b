/*
 * Checks the logout button on MainActivity. The dialog's negative button keeps the activity open,
 * starts nothing and keeps the one saved user. Its positive button removes the saved users and
 * opens the login screen with the hospital list.
 */
package ly.org.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import ly.org.mylibraryDB.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void server() throws Exception {
        Launch.startServer();
    }

    @Test
    public void logoutAsksThenForgetsTheSavedUserAndOffersTheHospitals() throws Exception {
        // Called for its effect: the login saves a user, so the WelcomeActivity built next leads
        // straight to MainActivity.
        MainTest.openMain();
        Activity main = Launch.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        DBHelper dao = new DBHelper(main, null, null, 4);
        // hospitals is filled from a server answer on the main looper; waiting until it has
        // entries lets the login screen opened after logout list them.
        Launch.await(() -> ((MainActivity) main).hospitals.length() > 0);

        main.findViewById(R.id.cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定注销吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the dialog click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, dao.findAll().size());

        main.findViewById(R.id.cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dao.findAll().isEmpty());
        // After the positive button, next gives the login screen, and the shared check expects
        // both hospitals in its list.
        StartTest.assertListsTheHospitals(Launch.next(main));
    }
}
