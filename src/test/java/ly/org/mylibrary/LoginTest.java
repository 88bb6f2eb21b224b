/*
 * Walks the first start to the login screen and checks the form in three steps against one
 * database: an empty password is refused at once, a wrong one is refused after the server answers,
 * and the right one opens MainActivity with the second hospital's menu and saves that user. A
 * fresh start afterwards goes straight to MainActivity, showing that the saved user is logged in
 * again.
 */
package ly.org.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import ly.org.mylibraryDB.DBHelper;
import ly.org.mylibraryDB.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() throws Exception {
        Launch.startServer();
    }

    @Test
    public void loginChecksTheFieldsSavesTheRightUserAndTheNextStartLogsItIn() throws Exception {
        Activity guide = Launch.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        guide.findViewById(R.id.enter).performClick();
        Activity login = Launch.next(guide);
        // findAll on this helper is read after each attempt to see which users the login screen
        // saved.
        DBHelper dao = new DBHelper(login, null, null, 4);

        Launch.logIn(login, 1, "li", "");
        // This is checked without waiting, so the empty-field toast is shown before any request,
        // and nothing is saved.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.findAll().isEmpty());

        Launch.logIn(login, 1, "li", "wrong");
        // The server's refusal arrives on the main looper, so await polls for the toast; the next
        // assert fails if 10 s pass first.
        Launch.await(() -> "输入信息有误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("输入信息有误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        Launch.logIn(login, 1, "li", "456");
        // Position 1 in the hospital list is saved as zzjg "2", as the checks below show.
        assertOnTheSecondHospitalsModules(Launch.next(login));
        List<UserEntity> saved = dao.findAll();
        assertEquals(1, saved.size());
        assertEquals("li", saved.get(0).getUsername());
        assertEquals("456", saved.get(0).getPassword());
        assertEquals("2", saved.get(0).getZzjg());

        // No guide or login screen comes in between; next leads from WelcomeActivity straight to
        // MainActivity.
        assertOnTheSecondHospitalsModules(Launch.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
    }

    static void assertOnTheSecondHospitalsModules(Activity main) {
        assertTrue(main instanceof MainActivity);
        // Bmain is JSON text whose first module is named "中医", the second hospital's menu.
        assertTrue(main.getIntent().getStringExtra("Bmain").startsWith("[{\"name\":\"中医\""));
    }
}
