/*
 * Checks MainActivity as reached by a real login at the second hospital: its five module tabs,
 * each module's report titles, the page turn on a title tap, and the report url and its reload. It
 * also checks the toast for a module whose report has no url. Selected tabs use "#009182" and the
 * _2 icon, the others "#a5a5a5" and the _1 icon. openMain repeats Launch's act and next with the
 * fixed login "1 li 456" until MainActivity opens.
 */
package ly.org.mylibrary;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void server() throws Exception {
        Launch.startServer();
    }

    /** MainActivity as the app opens it: the start, the guide and a login at the second hospital. */
    static MainActivity openMain() throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        while (!(activity instanceof MainActivity)) {
            // This works on first and later starts alike: act only acts on the guide and login
            // screens, so when a saved user skips them the loop just follows next.
            Launch.act(activity, new String[] {"1", "li", "456"});
            activity = Launch.next(activity);
        }
        return (MainActivity) activity;
    }

    @Test
    public void modulesShowTheirReportsAndATapShowsAndMarksAnother() throws Exception {
        MainActivity main = openMain();
        // The module bar is found by position, as the third child of linLay_container's parent;
        // reordering those children in the layout breaks this lookup.
        ViewGroup modules = (ViewGroup) ((ViewGroup) main.findViewById(R.id.linLay_container).getParent()).getChildAt(2);
        // The five modules come from the second hospital's menu served by ChartServer; only tabs
        // 0, 1 and 4 are checked in detail.
        assertEquals(5, modules.getChildCount());
        assertTab(modules.getChildAt(0), "中医", R.drawable.zy_2, "#009182");
        assertTab(modules.getChildAt(1), "处方", R.drawable.cf_1, "#a5a5a5");
        assertTab(modules.getChildAt(4), "住院", R.drawable.zhuy_1, "#a5a5a5");
        assertTitles(main, "中医门诊", "中药处方");

        // Tapping "处方" moves the selection: after idling, "中医" turns grey with its _1 icon and the
        // titles change to that module's three reports.
        modules.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(modules.getChildAt(0), "中医", R.drawable.zy_1, "#a5a5a5");
        assertTab(modules.getChildAt(1), "处方", R.drawable.cf_2, "#009182");
        assertTitles(main, "处方统计", "抗菌药物使用率", "抗菌药物金额");
    }

    @Test
    public void aTitleTapTurnsThePageAndTheReportLoadsAndReloads() throws Exception {
        MainActivity main = openMain();
        // Titles sit in mHsv1's first child, each holding a tv_title text.
        ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mHsv1)).getChildAt(0);
        titles.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        // The selected title uses "#009180", which is a different colour from the selected tab's
        // "#009182".
        assertEquals(Color.parseColor("#009180"), ((TextView) titles.getChildAt(1).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(Color.parseColor("#a5a5a5"), ((TextView) titles.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());

        Fragment module = main.getSupportFragmentManager().findFragmentById(R.id.linLay_container);
        // "android:switcher:<view id>:<position>" is the tag a FragmentPagerAdapter gives its
        // pages, so this finds page 1, the "中药处方" report.
        ContentFragment report = (ContentFragment) module.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":1");
        WebView web = report.getView().findViewById(R.id.webView);
        // Built the way ChartServer builds it: the fixed report prefix plus the name, URL-encoded
        // as UTF-8.
        String url = "http://app.example:8080/Smartchartswechart/report.do?name=" + URLEncoder.encode("中药处方", UTF_8);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Blanking the page first shows that onRefresh loads the report url again and is not just
        // the earlier load.
        web.loadUrl("about:blank");
        report.onRefresh();
        // Delayed posts due within one second run here, and by then the refresh indicator must be
        // off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(((SwipeRefreshLayout) report.getView().findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void aMenuWithAReportWithoutItsUrlIsReportedAndLogOutStays() {
        // MainActivity is built directly, without a login, from a Bmain holding one module whose
        // report has a name but no url, with length set to 1 by hand; the expected result is the
        // "数据有误" toast with the logout button still shown.
        MyApplication.getInstance().setLength(1);
        Intent intent = new Intent().putExtra("Bmain", "[{\"name\":\"中医\",\"data\":[{\"name\":\"中医门诊\"}]}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("数据有误", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.cancel).isShown());
    }

    static void assertTab(View tab, String name, int icon, String colour) {
        TextView text = tab.findViewById(R.id.textView);
        assertEquals(name, text.getText().toString());
        assertEquals(Color.parseColor(colour), text.getCurrentTextColor());
        // getCreatedFromResId gives the drawable's resource id, so the icon check compares
        // resources, not pixels.
        assertEquals(icon, shadowOf(((ImageView) tab.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    static void assertTitles(Activity main, String... names) {
        ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mHsv1)).getChildAt(0);
        // The count must match exactly, so an extra title also fails.
        assertEquals(names.length, titles.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) titles.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
    }
}
