/*
 * Checks the title menu and the message box under Robolectric. Sound is observed by reaching
 * SoundManager's private SoundPool through reflection and asking its Robolectric shadow which raw
 * resources were played. The sound switch is observed through the drawable the button's background
 * came from. The setting lives in Static_data.SOUNDON, which TestHost.setUp resets to on, so a
 * menu started later begins with whatever the previous one left.
 */
package syrarel.hackergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Reads SoundManager's private field named sound, casts it to SoundPool and returns its
     * shadow; this throws if the field is renamed or holds something else.
     */
    private static ShadowSoundPool pool(SoundManager manager) throws Exception {
        Field sound = SoundManager.class.getDeclaredField("sound");
        sound.setAccessible(true);
        return shadowOf((SoundPool) sound.get(manager));
    }

    /**
     * Resource id the sound button's background drawable was created from, either soundon or
     * soundoff.
     */
    private static int icon(ActivityGame menu) {
        return shadowOf(menu.findViewById(R.id.btn_sound_set).getBackground()).getCreatedFromResId();
    }

    /** The title menu: explanation, the sound switch and the click sound, community board and start. */
    @Test
    public void menuExplainsSwitchesSoundAndOpensScreens() throws Exception {
        ActivityGame menu = TestHost.start(ActivityGame.class);
        ShadowSoundPool pool = pool(menu.soundManager);
        assertEquals(R.drawable.soundon, icon(menu));
        TestHost.tap(menu, R.id.btn_explain);
        assertEquals("[해킹하기]화면을 터치해서 돈을 벌고 방어벽을 구축하세요!\n\n"
                + "[온라인 해킹]온라인에서 다른 해커들을 추적하고, 디도스 공격 후 방어벽을 무너뜨려서 랜섬웨어 공격을 통해 컴퓨터를 장악하세요!\n\n"
                + "[랭킹]해킹한 컴퓨터 수가 높아질 수록 랭킹이 올라갑니다. 랭커에 도전해보세요!", TestHost.dialog(menu));
        // While sound is on, tapping the explain button also plays the click sound.
        assertTrue(pool.wasResourcePlayed(R.raw.click));

        TestHost.tap(menu, R.id.btn_sound_set);
        assertEquals(R.drawable.soundoff, icon(menu));
        assertFalse(Static_data.SOUNDON);
        // Clearing the played record first means the next check sees only the start tap, which
        // must play nothing with sound off.
        pool.clearPlayed();
        TestHost.tap(menu, R.id.btn_start_game);
        TestHost.next(menu, ActivityMain.class);
        assertFalse(pool.wasResourcePlayed(R.raw.click));

        // A new menu shows the off icon left by the first, since the setting is static.
        ActivityGame again = TestHost.start(ActivityGame.class);
        assertEquals(R.drawable.soundoff, icon(again));
        TestHost.tap(again, R.id.btn_sound_set);
        assertEquals(R.drawable.soundon, icon(again));
        TestHost.tap(again, R.id.btn_community);
        TestHost.next(again, ActivityCommunityBoard.class);
        // The click is looked for in the second menu's SoundManager, after sound was switched back
        // on.
        assertTrue(pool(again.soundManager).wasResourcePlayed(R.raw.click));
    }

    /** The message box shows its title and text and OK closes it. */
    @Test
    public void dialogShowsTitleAndTextAndOkCloses() {
        // The message box takes its title from the title extra and its body from the context
        // extra; TestHost.dialog reads that same context extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDialog.class)
                .putExtra("title", "알림").putExtra("context", "돈이 부족합니다.");
        ActivityDialog dialog = TestHost.start(ActivityDialog.class, intent);
        assertEquals("알림", ((TextView) dialog.findViewById(R.id.textview_dialog_title)).getText().toString());
        assertEquals("돈이 부족합니다.", ((TextView) dialog.findViewById(R.id.textview_dialog_content)).getText().toString());
        TestHost.tap(dialog, R.id.button_dialog_ok);
        assertTrue(dialog.isFinishing());
    }
}
