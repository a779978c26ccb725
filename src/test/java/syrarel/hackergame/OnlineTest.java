/*
 * Tests the online features end to end. Screens are driven as the player would drive them, while
 * other players are made by sending requests straight to the game server that TestHost.setUp
 * starts, using the app's own PhpDown through TestHost.php. Progress screens are built from the
 * intent their caller started and waited on until they finish. The result dialog is then read from
 * whichever activity started it. The player is NEO, as TestHost.setUp sets it, unless a login
 * changes that.
 */
package syrarel.hackergame;

import static org.junit.Assert.assertEquals;
import static syrarel.hackergame.TestHost.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, rank, shields, going online, target search and special hacks: the online jobs through
 * their screens against the stand-in game server; the other players are requests sent as their
 * phones would send them.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Sets the EditText's text directly, with no key events, as the screens read the field only on
     * a tap.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers a player as the login screen does. */
    private static void register(String name) throws Exception {
        // The nick-check request answers 1 for a name the server did not have and registers it; a
        // later check of a taken name answers 0.
        assertEquals("1", TestHost.php(URL_DATA.URL_NICK_CHECK, name));
    }

    /** Another player goes online at a shield level. */
    private static void online(String name, int shield) throws Exception {
        // Login-update with a name and a shield level puts that player online at that level; the
        // server answers 1.
        assertEquals("1", TestHost.php(URL_DATA.URL_LOGIN_UPDATE, name, "" + shield));
    }

    /** Opens the progress screen the activity started and lets it count to 100 %. */
    private static <T extends Activity> T run(Activity from, Class<T> screen) throws Exception {
        // The progress screen is built from the intent the calling activity started, then polled
        // until it finishes, which TestHost.waitFinished caps at 60 seconds.
        T progress = TestHost.open(from, screen);
        TestHost.waitFinished(progress);
        return progress;
    }

    /** The main screen, online, with the given hacker coins. */
    private static ActivityMain main(int coins) {
        // Coins and the online state are set directly, so tests skip earning and the connect
        // screen.
        ActivityMain main = TestHost.start(ActivityMain.class);
        main.playerStatus.setHackercoin(coins);
        main.playerStatus.setOnline(true);
        return main;
    }

    private static ActivityLogin login(String name) {
        ActivityLogin login = TestHost.start(ActivityLogin.class);
        type(login, R.id.nameEdit, name);
        TestHost.tap(login, R.id.loginBtn);
        return login;
    }

    /**
     * The rank box's counts reflect the ransomware requests the server has recorded for the
     * current USER_NAME.
     */
    private static String rank() {
        ActivityGame menu = TestHost.start(ActivityGame.class);
        TestHost.tap(menu, R.id.btn_check_rank);
        return TestHost.dialog(menu);
    }

    /** A target search from the main screen's target button; the dialog shown at 100 %. */
    private static String search(ActivityMain main, int button) throws Exception {
        // The result dialog is started by the main screen, not by the finding screen, so it is
        // read from main after the finding screen finishes.
        TestHost.tap(main, R.id.btn_target);
        ActivityTarget target = TestHost.open(main, ActivityTarget.class);
        TestHost.tap(target, button);
        run(target, ActivityFindingTarget.class);
        return TestHost.dialog(main);
    }

    /** The attack screen for a special hack bought from the main screen. */
    private static ActivityAttackName attackName(ActivityMain main, int button) {
        TestHost.tap(main, R.id.btn_special_hack);
        ActivitySpecialHack hack = TestHost.open(main, ActivitySpecialHack.class);
        TestHost.tap(hack, button);
        return TestHost.open(hack, ActivityAttackName.class);
    }

    /** A special hack on the target; the dialog shown at 100 %. */
    private static String attack(ActivityMain main, int button, String target) throws Exception {
        // Typed target names may be in lower or mixed case; the results name them in capitals, for
        // example trinity becomes TRINITY.
        ActivityAttackName name = attackName(main, button);
        type(name, R.id.edittext_attackName_target, target);
        TestHost.tap(name, R.id.button_dialog_ok);
        run(name, ActivityDDOSActtack.class);
        return TestHost.dialog(main);
    }

    @Test
    public void newNameIsSavedAndOpensTheMenu() throws Exception {
        // The typed neo7 is kept in capitals as NEO7 in Static_data and in the hacker_settingdata
        // preferences. A later nick check answers 0 because the name is now taken.
        ActivityLogin login = login("neo7");
        TestHost.next(login, ActivityGame.class);
        assertTrue(login.isFinishing());
        assertEquals("NEO7", Static_data.USER_NAME);
        assertEquals("NEO7", login.getSharedPreferences("hacker_settingdata", Context.MODE_PRIVATE).getString("hackername", null));
        assertEquals("0", TestHost.php(URL_DATA.URL_NICK_CHECK, "NEO7"));
    }

    @Test
    public void rankDialogShowsTheServersCounts() throws Exception {
        // NEO hacks TRINITY once and TRINITY hacks NEO twice, so NEO's rank reads one hacker
        // hacked and two times hacked.
        register("NEO");
        online("TRINITY", 1);
        TestHost.php(URL_DATA.URL_HACK_RANDSOMEWARE, "NEO", "TRINITY");
        TestHost.php(URL_DATA.URL_HACK_RANDSOMEWARE, "TRINITY", "NEO");
        TestHost.php(URL_DATA.URL_HACK_RANDSOMEWARE, "TRINITY", "NEO");
        assertEquals("당신은 1명의 해커를 해킹했으며\n총 2회 해킹당했습니다.", rank());
    }

    @Test
    public void boughtShieldIsShownStoredAndBuilt() throws Exception {
        register("NEO");
        ActivityMain main = TestHost.start(ActivityMain.class);
        // Level 2 costs 250000, so 300000 leaves 50000. The new level also reaches the server,
        // where a trace of NEO reports risk 2 before the loading screen has run.
        main.playerStatus.setMoney(300000);
        TestHost.tap(main, R.id.btn_shield);
        ActivityShield shield = TestHost.open(main, ActivityShield.class);
        TestHost.tap(shield, R.id.btn_shield_lv2);
        assertEquals("돈: 50000", text(main, R.id.textview_money));
        assertEquals("방어벽: 2 단계", text(main, R.id.textview_shield));
        assertEquals("[{\"name\":\"NEO\",\"risk\":2,\"hacked\":0,\"beat\":0}]",
                TestHost.php(URL_DATA.URL_HACK_TRACEUSER, "TRINITY", "NEO"));
        ActivityShieldLoading loading = run(shield, ActivityShieldLoading.class);
        assertEquals("100%", text(loading, R.id.textview_target_progresser));
        assertEquals("방어벽을 구축하였습니다.", TestHost.dialog(loading));
    }

    @Test
    public void connectGoesOnlineAtTheShieldLevelAndDisconnectEndsOffline() throws Exception {
        ActivityMain main = TestHost.start(ActivityMain.class);
        // Connecting at shield 3 sends that level. When the connect screen ends, main shows online
        // with no dialog, and a weak-player search from TRINITY lists NEO at risk 3. Connecting
        // again disconnects, and that notice comes from the connect screen itself.
        main.playerStatus.setRisk(3);
        TestHost.tap(main, R.id.btn_internet);
        ActivityInternetConnect connect = run(main, ActivityInternetConnect.class);
        assertEquals("100%", text(connect, R.id.textview_internet_progress));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("온라인", text(main, R.id.textview_online));
        assertEquals("[{\"name\":\"NEO\",\"risk\":3}]", TestHost.php(URL_DATA.URL_HACK_FIND_WEAK, "TRINITY"));

        TestHost.tap(main, R.id.btn_internet);
        assertEquals("인터넷 연결을 종료하였습니다.", TestHost.dialog(run(main, ActivityInternetConnect.class)));
        assertFalse(main.playerStatus.isOnline());
        assertEquals("오프라인", text(main, R.id.textview_online));
    }

    @Test
    public void searchesTakeCoinsAndNameTheHackerFound() throws Exception {
        // fping costs 10 coins and may return either online player, so both answers are accepted.
        // ping costs 15 and returns MORPHEUS, the one with the lower shield. The coins go from 25
        // to 15, then to 0.
        online("TRINITY", 3);
        online("MORPHEUS", 1);
        ActivityMain main = main(25);
        String random = search(main, R.id.btn_find_hacker_fping);
        assertTrue(random, random.equals("해커 TRINITY을(를) 발견했습니다.\n방어벽 레벨: 3")
                || random.equals("해커 MORPHEUS을(를) 발견했습니다.\n방어벽 레벨: 1"));
        assertEquals(15, main.playerStatus.getHackercoin());
        assertEquals("해커 MORPHEUS을(를) 발견했습니다.\n방어벽 레벨: 1", search(main, R.id.btn_find_hacker_ping));
        assertEquals("해커 코인: 0", text(main, R.id.textview_hackercoin));
    }

    @Test
    public void specialHacksTakeCoinsAndShowTheServersResult() throws Exception {
        // Coins go 45, 25, 10, 0, since DDoS costs 20, ransomware 15 and trace 10. Ransomware on
        // MORPHEUS at shield 1 succeeds and is counted, so the trace shows one hack against
        // MORPHEUS and NEO's rank shows one hacker hacked.
        register("NEO");
        online("TRINITY", 0);
        online("MORPHEUS", 1);
        ActivityMain main = main(45);
        assertEquals("디도스 공격에 성공했습니다.\nTRINITY의 방어벽: 0 단계", attack(main, R.id.btn_special_hack_ddos, "trinity"));
        assertEquals(25, main.playerStatus.getHackercoin());
        assertEquals("MORPHEUS의 컴퓨터를 장악했습니다.", attack(main, R.id.btn_special_hack_ransomeware, "Morpheus"));
        assertEquals(10, main.playerStatus.getHackercoin());
        assertEquals("닉네임: MORPHEUS\n방어벽: 1 단계\n해킹한 해커: 0명\n해킹당한 횟수: 1회",
                attack(main, R.id.btn_special_hack_trace, "MORPHEUS"));
        assertEquals(0, main.playerStatus.getHackercoin());
        assertEquals("당신은 1명의 해커를 해킹했으며\n총 0회 해킹당했습니다.", rank());
    }

    /** On a slow network: login, rank, a shield and a search's result don't wait. */
    @Test
    public void loginRankShieldAndResultsDoNotWaitForTheServer() throws Exception {
        ActivityMain main = TestHost.start(ActivityMain.class);
        main.playerStatus.setMoney(100000);
        TestHost.tap(main, R.id.btn_shield);
        ActivityShield shield = TestHost.open(main, ActivityShield.class);
        ActivityLogin login = TestHost.start(ActivityLogin.class);
        type(login, R.id.nameEdit, "neo7");
        ActivityGame menu = TestHost.start(ActivityGame.class);
        // From here every request waits up to ten seconds, so each move must hand its request off
        // and return within the five seconds quick allows.
        TestHost.holdRequests();
        TestHost.quick(() -> login.findViewById(R.id.loginBtn).performClick());
        TestHost.quick(() -> menu.findViewById(R.id.btn_check_rank).performClick());
        TestHost.quick(() -> shield.findViewById(R.id.btn_shield_lv1).performClick());
        TestHost.quick(() -> main.showTargetInfo(1));
    }

    /** Starts a progress screen, destroys it while it counts, and checks that nothing follows. */
    private static void destroyedWhileCounting(ActivityMain main, Intent intent) throws Exception {
        // The screen class is looked up from the intent's component name, so one helper serves all
        // four progress screens.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // The 100 ms sleep lets the screen start counting before it is destroyed; idle then runs
        // whatever the background work hands to the main thread.
        Thread.sleep(100);
        screen.destroy();
        TestHost.idle();
        assertFalse(screen.get().isFinishing());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A progress screen destroyed midway, as on rotation, stops counting. */
    @Test
    public void destroyedProgressScreensStop() throws Exception {
        ActivityMain main = main(0);
        Context app = RuntimeEnvironment.getApplication();
        destroyedWhileCounting(main, new Intent(app, ActivityShieldLoading.class));
        // Each screen gets the extras its caller would pass: the online flag, the search kind, or
        // the target and the attack type.
        destroyedWhileCounting(main, new Intent(app, ActivityInternetConnect.class).putExtra("internet", true));
        destroyedWhileCounting(main, new Intent(app, ActivityFindingTarget.class).putExtra("TARGET_STATUS", 1));
        destroyedWhileCounting(main, new Intent(app, ActivityDDOSActtack.class).putExtra("target", "TANK").putExtra("attackType", 4));
    }

    // Error paths

    /** Tries a name that must be refused: the toast shown, with no screen opened and no name kept. */
    private static String refusedLogin(String name) {
        // USER_NAME must still be NEO from TestHost.setUp, so a refused name is never kept.
        ActivityLogin login = login(name);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("NEO", Static_data.USER_NAME);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginRefusesBadOrTakenNamesAndNeedsTheServer() throws Exception {
        // TRINITY is taken, and trinity is refused too because names are put in capitals before
        // the check. A space or Hangul fails the letters-and-digits rule. With the server stopped,
        // the network-error toast is shown.
        register("TRINITY");
        assertEquals("중복된 닉네임 또는 로그인 오류입니다.", refusedLogin("trinity"));
        assertEquals("영문과 숫자만 입력 가능합니다.", refusedLogin("A B"));
        assertEquals("영문과 숫자만 입력 가능합니다.", refusedLogin("가나"));
        TestHost.server.stop();
        assertEquals("네트워크에 접속할 수 없습니다.(또는 특수문자 입력)", refusedLogin("SMITH"));
    }

    @Test
    public void shieldsCheckMoneyThenLevel() {
        ActivityMain main = TestHost.start(ActivityMain.class);
        PlayerStatus player = main.playerStatus;
        TestHost.tap(main, R.id.btn_shield);
        ActivityShield shield = TestHost.open(main, ActivityShield.class);
        int[] buttons = {R.id.btn_shield_lv1, R.id.btn_shield_lv2, R.id.btn_shield_lv3, R.id.btn_shield_lv4, R.id.btn_shield_lv5};
        long[] costs = {100000, 250000, 5000000, 10000000, 50000000};
        int[] soldBelow = {1, 2, 3, 4, 5}; // a level is sold to a player below it
        // For each level, one short of the price shows not enough money. The exact price with the
        // shield already at that level is refused with the money kept. One level below buys it,
        // taking all the money and raising risk by one; for example level 2 at 250000 with risk 1
        // ends at money 0 and risk 2.
        for (int i = 0; i < 5; i++) {
            player.setMoney(costs[i] - 1);
            TestHost.tap(shield, buttons[i]);
            assertEquals("돈이 부족합니다.", TestHost.dialog(shield));
            player.setMoney(costs[i]);
            player.setRisk(soldBelow[i]);
            TestHost.tap(shield, buttons[i]);
            assertEquals("방어벽의 레벨이 높습니다.", TestHost.dialog(shield));
            assertEquals(costs[i], player.getMoney());
            player.setRisk(soldBelow[i] - 1);
            TestHost.tap(shield, buttons[i]);
            TestHost.next(shield, ActivityShieldLoading.class);
            assertEquals(0, player.getMoney());
            assertEquals(i + 1, player.getRisk());
        }
    }

    @Test
    public void searchesNeedCoinsAndMayFindNoOne() throws Exception {
        ActivityMain main = main(0);
        // fping needs 10 coins and ping 15, so 9 and 14 are refused with the coins kept and the
        // dialog coming from main. With 10 coins and nobody online, fping reports that no hacker
        // was found.
        for (int[] c : new int[][] {{R.id.btn_find_hacker_fping, 9}, {R.id.btn_find_hacker_ping, 14}}) {
            main.playerStatus.setHackercoin(c[1]);
            TestHost.tap(main, R.id.btn_target);
            TestHost.tap(TestHost.open(main, ActivityTarget.class), c[0]);
            assertEquals("돈이 부족합니다.", TestHost.dialog(main));
            assertEquals(c[1], main.playerStatus.getHackercoin());
        }
        main.playerStatus.setHackercoin(10);
        assertEquals("발견된 해커가 없습니다.", search(main, R.id.btn_find_hacker_fping));
    }

    @Test
    public void specialHacksNeedCoinsANameAKnownTargetAndAWeakShield() throws Exception {
        register("NEO");
        online("TANK", 2);
        int[] buttons = {R.id.btn_special_hack_ddos, R.id.btn_special_hack_ransomeware, R.id.btn_special_hack_trace};
        int[] costs = {20, 15, 10};
        ActivityMain main = main(0);
        // Each hack costs 20, 15 or 10 coins, and one coin short is refused by main. At the exact
        // price, OK with an empty name leaves the name screen open and starts nothing. An unknown
        // target typed as smith is reported as SMITH not found.
        for (int i = 0; i < 3; i++) {
            main.playerStatus.setHackercoin(costs[i] - 1);
            TestHost.tap(main, R.id.btn_special_hack);
            TestHost.tap(TestHost.open(main, ActivitySpecialHack.class), buttons[i]);
            assertEquals("돈이 부족합니다.", TestHost.dialog(main));
            assertEquals(costs[i] - 1, main.playerStatus.getHackercoin());
            main.playerStatus.setHackercoin(costs[i]);
            ActivityAttackName name = attackName(main, buttons[i]);
            TestHost.tap(name, R.id.button_dialog_ok);
            assertFalse(name.isFinishing());
            assertNull(shadowOf(name).getNextStartedActivity());
            main.playerStatus.setHackercoin(costs[i]); // the empty try was paid for
            assertEquals("SMITH 해커를 찾을 수 없습니다.", attack(main, buttons[i], "smith"));
        }
        // Ransomware on TANK at shield 2 is refused and reports that level. Since no hack
        // succeeded, the rank stays at zero and zero.
        main.playerStatus.setHackercoin(15);
        assertEquals("TANK의 방어벽이 높아 장악할 수 없습니다.\n방어벽: 2 단계",
                attack(main, R.id.btn_special_hack_ransomeware, "TANK"));
        assertEquals("당신은 0명의 해커를 해킹했으며\n총 0회 해킹당했습니다.", rank());
    }
}
