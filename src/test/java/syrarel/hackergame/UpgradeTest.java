/*
 * Tests the upgrade screen opened from the main screen. Button labels show the next level and its
 * price, and purchases take money from playerStatus. Levels are saved in the hacker_settingdata
 * preferences as coinSpeed and loadingSpeed, and both upgrades stop at a top level. The last step
 * checks that a connect progress screen still finishes with loading speed at its top.
 */
package syrarel.hackergame;

import static org.junit.Assert.assertEquals;
import static syrarel.hackergame.TestHost.text;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Taps a button the given number of times, and each tap must show the upgrade-complete dialog.
     */
    private static void buy(ActivityUpgrade up, int id, int times) {
        for (int i = 0; i < times; i++) {
            TestHost.tap(up, id);
            assertEquals("업그레이드가 완료되었습니다.", TestHost.dialog(up));
        }
    }

    /** Upgrades: prices, not enough money, buying and saving levels, the top level, and a progress screen at it. */
    @Test
    public void upgradesCostMoneyAreSavedAndStopAtTheTop() throws Exception {
        ActivityMain main = TestHost.start(ActivityMain.class);
        PlayerStatus status = main.playerStatus;
        // 499999 is one short of the 500000 first coin-speed level and far short of the 5000000
        // first loading level, so both are refused and the speeds in Static_data stay 0.
        status.setMoney(499999);
        TestHost.tap(main, R.id.btn_upgrade);
        ActivityUpgrade up = TestHost.open(main, ActivityUpgrade.class);
        assertEquals("해커 코인 획득 속도 가속 Lv1\n500000", text(up, R.id.btn_upgrade_earning));
        assertEquals("해킹/접속 속도 가속 Lv1\n5000000", text(up, R.id.btn_upgrade_loading));
        TestHost.tap(up, R.id.btn_upgrade_earning);
        assertEquals("돈이 부족합니다.", TestHost.dialog(up));
        TestHost.tap(up, R.id.btn_upgrade_loading);
        assertEquals("돈이 부족합니다.", TestHost.dialog(up));
        assertEquals(499999, status.getMoney());
        assertEquals(0, Static_data.coin_speed + Static_data.loading_speed);

        // Lv1 coin speed costs 500000 (281500007 to 281000007) and Lv1 loading costs 5000000 (down
        // to 276000007). Each buy relabels the button with the next level's price and saves the
        // new level.
        status.setMoney(281500007);
        SharedPreferences pref = main.getSharedPreferences("hacker_settingdata", Context.MODE_PRIVATE);
        buy(up, R.id.btn_upgrade_earning, 1);
        assertEquals(281000007, status.getMoney());
        assertEquals("해커 코인 획득 속도 가속 Lv2\n1000000", text(up, R.id.btn_upgrade_earning));
        assertEquals(1, pref.getInt("coinSpeed", 0));
        buy(up, R.id.btn_upgrade_loading, 1);
        assertEquals(276000007, status.getMoney());
        assertEquals("해킹/접속 속도 가속 Lv2\n10000000", text(up, R.id.btn_upgrade_loading));
        assertEquals(1, pref.getInt("loadingSpeed", 0));

        // Five more coin-speed buys and two more loading buys spend the remaining 276000000,
        // leaving 7. The labels then show the maximum text and the saved levels are 6 and 3.
        buy(up, R.id.btn_upgrade_earning, 5);
        buy(up, R.id.btn_upgrade_loading, 2);
        assertEquals(7, status.getMoney());
        assertEquals("해커 코인 획득 속도 가속 최대치", text(up, R.id.btn_upgrade_earning));
        assertEquals("해킹/접속 속도 가속 최대치", text(up, R.id.btn_upgrade_loading));
        assertEquals(6, pref.getInt("coinSpeed", 0));
        assertEquals(3, pref.getInt("loadingSpeed", 0));
        // At the top, each button shows the maximum-upgrade dialog and takes no money.
        TestHost.tap(up, R.id.btn_upgrade_earning);
        assertEquals("최대 업그레이드입니다.", TestHost.dialog(up));
        TestHost.tap(up, R.id.btn_upgrade_loading);
        assertEquals("최대 업그레이드입니다.", TestHost.dialog(up));
        assertEquals(7, status.getMoney());

        // With loading speed at its top, the connect screen still counts to the end and the player
        // goes online.
        TestHost.tap(main, R.id.btn_internet);
        TestHost.waitFinished(TestHost.open(main, ActivityInternetConnect.class));
        assertEquals("온라인", text(main, R.id.textview_online));
    }
}
