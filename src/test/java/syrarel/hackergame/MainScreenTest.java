/*
 * Drives the main screen under Robolectric with TestHost's setup: opening it from the menu,
 * earning money by tapping, the buttons that start other screens, and the offline gate on online
 * features. The money, coins and shield level held in playerStatus must survive finishing the
 * screen and starting a new one.
 */
package syrarel.hackergame;

import static org.junit.Assert.assertEquals;
import static syrarel.hackergame.TestHost.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main hacking screen, opened from the menu's start button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    @Test
    public void tapsEarnMoneyButtonsOpenScreensAndStatusIsKept() {
        ActivityGame menu = TestHost.start(ActivityGame.class);
        TestHost.tap(menu, R.id.btn_start_game);
        ActivityMain main = TestHost.open(menu, ActivityMain.class);
        // Opening the screen stores it in the static ActivityMain.activityMain, so other code can
        // reach the live instance.
        assertEquals(main, ActivityMain.activityMain);
        assertEquals("오프라인", text(main, R.id.textview_online));

        // At coin_speed 0 one hacking tap adds 1000; after coin_speed is set to 2 one tap adds
        // 3000, so the money label goes from 1000 to 4000.
        TestHost.tap(main, R.id.textview_hacking);
        assertEquals("돈: 1000", text(main, R.id.textview_money));
        Static_data.coin_speed = 2;
        TestHost.tap(main, R.id.textview_hacking);
        assertEquals("돈: 4000", text(main, R.id.textview_money));

        TestHost.tap(main, R.id.btn_upgrade);
        TestHost.next(main, ActivityUpgrade.class);
        TestHost.tap(main, R.id.btn_shield);
        TestHost.next(main, ActivityShield.class);
        TestHost.tap(main, R.id.btn_buy_hackercoin);
        TestHost.next(main, ActivityBuyHackercoin.class);
        TestHost.tap(main, R.id.btn_internet);
        // The extra carries the current online state: false here while offline, and true once
        // playerStatus is online.
        assertFalse(TestHost.next(main, ActivityInternetConnect.class).getBooleanExtra("internet", true));

        // Coins and shield are set directly and the labels redrawn. The menu button then returns
        // to ActivityGame and finishes this screen.
        main.playerStatus.setHackercoin(7);
        main.playerStatus.setRisk(2);
        main.showTextInfo();
        TestHost.tap(main, R.id.btn_menu);
        TestHost.next(main, ActivityGame.class);
        assertTrue(main.isFinishing());

        // A new ActivityMain shows the money, coins and shield level of the finished one, so the
        // player's status outlives the activity instance.
        ActivityMain again = TestHost.start(ActivityMain.class);
        assertEquals("돈: 4000", text(again, R.id.textview_money));
        assertEquals("해커 코인: 7", text(again, R.id.textview_hackercoin));
        assertEquals("방어벽: 2 단계", text(again, R.id.textview_shield));
    }

    @Test
    public void onlineScreensNeedTheInternet() {
        // Offline, the target and special-hack buttons only open a message box whose text starts
        // with the needs-internet notice; after setOnline(true) they start their own screens.
        ActivityMain main = TestHost.start(ActivityMain.class);
        TestHost.tap(main, R.id.btn_target);
        assertTrue(TestHost.dialog(main).startsWith("인터넷 연결을 해야합니다."));
        TestHost.tap(main, R.id.btn_special_hack);
        assertTrue(TestHost.dialog(main).startsWith("인터넷 연결을 해야합니다."));

        main.playerStatus.setOnline(true);
        TestHost.tap(main, R.id.btn_target);
        TestHost.next(main, ActivityTarget.class);
        TestHost.tap(main, R.id.btn_special_hack);
        TestHost.next(main, ActivitySpecialHack.class);
        TestHost.tap(main, R.id.btn_internet);
        // Online, the connect screen gets internet=true, while the label keeps its offline text,
        // since only playerStatus was changed.
        assertTrue(TestHost.next(main, ActivityInternetConnect.class).getBooleanExtra("internet", false));
        assertEquals("오프라인", text(main, R.id.textview_online));
    }
}
