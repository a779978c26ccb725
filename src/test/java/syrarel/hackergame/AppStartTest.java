/*
 * Starts whatever activity the app's manifest names as launcher and checks which screen it moves
 * to and what it copies into Static_data, once with no saved data and once with a saved name and
 * upgrade levels. TestHost prepares and resets the environment around each test.
 */
package syrarel.hackergame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app started the way a phone starts it, from the manifest's launcher, with the stand-in
 * game server running. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    private Activity launch() throws Exception {
        // The launcher class comes from the package manager, so the test follows the manifest. The
        // 2.6 s real-time sleep, followed by running pending main-thread tasks, gives the start
        // screen time to go on to its next screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = TestHost.start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        Thread.sleep(2600);
        TestHost.idle();
        return start;
    }

    @Test
    public void launcherOpensLoginWithoutSavedName() throws Exception {
        Activity start = launch();
        TestHost.next(start, ActivityLogin.class);
        // With no saved name, USER_NAME ends up as "0".
        assertEquals("0", Static_data.USER_NAME);
    }

    @Test
    public void launcherOpensMenuWithSavedNameAndLevels() throws Exception {
        // Writes the same preferences file that ActivityMain uses, under the keys the start screen
        // reads for the name and the two upgrade levels.
        app.getSharedPreferences("hacker_settingdata", Context.MODE_PRIVATE).edit()
                .putString("hackername", "TRINITY").putInt("coinSpeed", 2).putInt("loadingSpeed", 1).commit();
        Activity start = launch();
        TestHost.next(start, ActivityGame.class);
        assertEquals("TRINITY", Static_data.USER_NAME);
        assertEquals(2, Static_data.coin_speed);
        assertEquals(1, Static_data.loading_speed);
    }
}
