/*
 * Checks the hacker coin shop opened from ActivityMain: paid purchases through TestHost's billing
 * service, failed and cancelled ones, and the rewarded ad. Every result is read from
 * ActivityMain's coin label, so the tests also check that the shop adds to the total the main
 * screen shows and saves. TestHost.billing decides whether a purchase is paid and records which
 * purchase tokens were consumed.
 */
package syrarel.hackergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HackercoinTest {
    ActivityMain main;

    @Before
    public void setUp() {
        TestHost.setUp();
        // A fresh main screen for each test, starting at 0 coins; the shop adds its coins to this
        // one.
        main = TestHost.start(ActivityMain.class);
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Opens the shop through the main screen's button, as a player does, so the shop reaches this
     * main instance.
     */
    private ActivityBuyHackercoin shop() {
        TestHost.tap(main, R.id.btn_buy_hackercoin);
        ActivityBuyHackercoin shop = TestHost.open(main, ActivityBuyHackercoin.class);
        TestHost.idle();
        return shop;
    }

    private String coins() {
        return ((TextView) main.findViewById(R.id.textview_hackercoin)).getText().toString();
    }

    /** Each coin button sells through the billing service only when it answers paid. */
    @Test
    public void coinsAreAddedOnlyForPaidAndConsumedPurchases() throws Exception {
        // The arrays line up: button i sells amounts[i].
        int[] buttons = {R.id.btn_buy_hackercoin_20, R.id.btn_buy_hackercoin_50, R.id.btn_buy_hackercoin_100};
        int[] amounts = {20, 50, 100};
        ActivityBuyHackercoin shop = shop();
        for (int button : buttons) {
            TestHost.tap(shop, button);
            assertEquals("구매 실패", TestHost.dialog(shop));
        }
        // With billing unpaid, no purchase screen is launched, and every button ends in the
        // failure dialog.
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
        assertEquals("해커 코인: 0", coins());

        TestHost.billing.setPaid(true);
        int total = 0;
        for (int i = 0; i < 3; i++) {
            shop = shop();
            TestHost.tap(shop, buttons[i]);
            // Acts as the billing screen: the intent saved in the pending intent the shop launched
            // comes straight back as a successful result.
            ShadowActivity.IntentSenderRequest request = shadowOf(shop).getLastIntentSenderRequest();
            Intent data = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
            shadowOf(shop).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
            String token = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
            // The purchase token has to be consumed, which leaves the item free to be bought
            // again.
            assertTrue(TestHost.billing.isConsumed(token));
            assertEquals(amounts[i] + " 해커 코인을 구매했습니다.", TestHost.dialog(shop));
            assertTrue(shop.isFinishing());
            // Running totals are 20, then 70, then 170.
            total += amounts[i];
            assertEquals("해커 코인: " + total, coins());
        }

        shop = shop();
        TestHost.tap(shop, R.id.btn_buy_hackercoin_20);
        // A cancelled result only toasts, and the total stays at 170.
        shadowOf(shop).callOnActivityResult(shadowOf(shop).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_CANCELED, new Intent());
        assertEquals("구매에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("해커 코인: 170", coins());
    }

    /** The rewarded ad adds 10 coins; an ad that fails to load only toasts. */
    @Test
    public void rewardedAdAddsTenCoinsAndAFailedOneToasts() {
        ActivityBuyHackercoin shop = shop();
        // The click shows the shop's dialog while the ad loads; idle runs the ad's queued
        // callbacks, which hide the dialog and grant 10 coins.
        assertTrue(shop.findViewById(R.id.btn_buy_hackercoin_ads).performClick());
        assertTrue(shop.dialog.isShowing());
        TestHost.idle();
        assertFalse(shop.dialog.isShowing());
        assertEquals("10 코인이 지급되었습니다!", TestHost.dialog(shop));
        assertTrue(shop.isFinishing());
        assertEquals("해커 코인: 10", coins());

        shop = shop();
        assertTrue(shop.findViewById(R.id.btn_buy_hackercoin_ads).performClick());
        // The load-failure callback is called directly with an error code: it hides the dialog and
        // toasts, and it leaves the shop open and the coins unchanged.
        shop.onRewardedVideoAdFailedToLoad(3);
        assertFalse(shop.dialog.isShowing());
        assertEquals("광고 연결에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(shop.isFinishing());
        assertEquals("해커 코인: 10", coins());
    }
}
