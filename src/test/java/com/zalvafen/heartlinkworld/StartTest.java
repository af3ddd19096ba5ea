/*
 * Robolectric tests of app start-up and of the main screen's tabs. The launcher intent must open
 * SplashActivity, which hands over to MainActivity after a wait, and does so exactly once. Two
 * tests first store a profile JSON under UrlConfig.PROFILE in ACache, using a user made by
 * registerUser, and check what the splash does with that profile. Waits step the main looper's
 * clock with idleFor. shownTab tells which tab is showing by the marker views it finds in the
 * visible content children.
 */
package com.zalvafen.heartlinkworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.ui.MainActivity;
import com.zalvafen.heartlinkworld.ui.SplashActivity;
import com.zalvafen.heartlinkworld.utils.ACache;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTestBase {

    /**
     * Resolves the package's launcher intent and fails unless it targets SplashActivity, then
     * builds the splash with that intent through setup.
     */
    private SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void visitorGoesOnToMainAfterTheShownTime() {
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = launch();
        Intent next = null;
        // Steps the looper in 100 ms slices so a start is seen soon after it is posted; if none
        // comes within 5000 ms, next stays null and the component check below fails.
        while (next == null && SystemClock.uptimeMillis() - start < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // At least 2500 ms must have passed since launch, so a splash that leaves early fails
        // here.
        assertTrue(SystemClock.uptimeMillis() - start >= 2500);
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // getNextStartedActivity removes what it returns, so null here means no second start in
        // the next 5 seconds.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A second splash, built without the launcher intent, is left by back press and then
        // destroyed; its hand-over must not start anything afterwards.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void cachedProfileLogsInAgainAndRefreshesTheCache() throws Exception {
        JsonObject user = registerUser(newMobile(), "secret1", "Fresh name");
        // The copy keeps the registered password but has an outdated nickname, so the cache shows
        // "Fresh name" only after the splash rewrites it.
        JsonObject stale = user.deepCopy();
        stale.addProperty("nickName", "Old name");
        ACache.get(RuntimeEnvironment.getApplication()).put(UrlConfig.PROFILE, stale.toString());

        SplashActivity splash = launch();
        waitFor(() -> "Fresh name".equals(Utils.getProfile(splash).nickName));
        // Once the cache is refreshed, 2500 ms more of looper time lets the splash hand over to
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void wrongCachedPasswordGoesOnAsVisitor() throws Exception {
        JsonObject user = registerUser(newMobile(), "secret1", "Nick");
        // The cached password no longer matches the registered one.
        user.addProperty("password", "changed");
        ACache.get(RuntimeEnvironment.getApplication()).put(UrlConfig.PROFILE, user.toString());

        SplashActivity splash = launch();
        // peekNextStartedActivity leaves the intent in place for the next line to take.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        PersonInfoBean cached = Utils.getProfile(splash);
        // The wrong password is still in the cache after the splash moves on.
        assertEquals("changed", cached.password);
    }

    @Test
    public void mainHostsFourTabsAndSwitchesToTheProgramList() {
        // After setup, the home tab is the one showing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.lv_home_info, shownTab(main));

        main.findViewById(R.id.rb_main_rank).performClick();
        assertEquals(R.id.rb_all, shownTab(main));
        main.findViewById(R.id.rb_main_me).performClick();
        assertEquals(R.id.ll_me_setting, shownTab(main));
        main.findViewById(R.id.rb_main_home).performClick();
        assertEquals(R.id.lv_home_info, shownTab(main));

        // Switching here must both show the program tab and check its radio button.
        main.changeToProgramList();
        assertEquals(R.id.lv_task_list, shownTab(main));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_program)).isChecked());
    }

    /** The one shown tab, told by a view that only its fragment has. */
    static int shownTab(MainActivity main) {
        // Runs pending main-thread work first, so fragment changes from a click are applied before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) main.findViewById(R.id.fl_main_content);
        int found = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View tab = content.getChildAt(i);
            // Only visible children count.
            if (tab.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int id : new int[]{R.id.lv_home_info, R.id.lv_task_list, R.id.rb_all, R.id.ll_me_setting}) {
                if (tab.findViewById(id) != null) {
                    // A second marker, in the same child or in another visible one, fails the
                    // test; if no marker is found, 0 is returned.
                    assertEquals("one tab shown", 0, found);
                    found = id;
                }
            }
        }
        return found;
    }
}
