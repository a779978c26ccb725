/*
 * Runs the main hacking screen: a tap on the hacking area adds money, the buttons open the other
 * game screens, and the server's replies to login, target search and special hacks become dialogs.
 * onCreate loads the saved money, coins and shield level into one PlayerStatus before init wires
 * the views, because init ends by showing that state. showTextInfo both refreshes the four labels
 * and writes three values back to the "hacker_settingdata" preferences, so every change that goes
 * through it is saved at once. The online flag is not stored with the others and starts false in
 * each new PlayerStatus, so a new screen begins offline until a login reply of 1 arrives.
 */
package syrarel.hackergame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main hacking screen. Every tap on the hacking area earns money; the buttons open the upgrade,
 * shield, coin, connection, target search and special hack screens, which reach this screen
 * through activityMain.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * Set in onCreate to the most recently created instance, so other screens can call back into
     * it (addCoin, networkPhpForLogin, showTargetInfo) and reach its playerStatus.
     */
    public static ActivityMain activityMain;

    /**
     * Filled by loadData. Every change made to it in this file is followed by showTextInfo, which
     * also saves it.
     */
    PlayerStatus playerStatus;
    SoundManager soundManager;

    TextView textview_money;
    TextView textview_hackercoin;
    TextView textview_shield;
    TextView textview_online;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activityMain = this;
        // loadData must run before init, since init ends with showTextInfo and the tap handler
        // reads playerStatus.
        loadData();
        init();
    }

    private void init() {
        soundManager = new SoundManager(this);
        textview_money = (TextView) findViewById(R.id.textview_money);
        textview_hackercoin = (TextView) findViewById(R.id.textview_hackercoin);
        textview_shield = (TextView) findViewById(R.id.textview_shield);
        textview_online = (TextView) findViewById(R.id.textview_online);

        // At coin_speed 0 a tap adds 1000, and at coin_speed 2 it adds 3000, to the long money
        // total.
        findViewById(R.id.textview_hacking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each coin speed level adds 1000 to what one tap earns.
                playerStatus.setMoney(playerStatus.getMoney() + 1000 * (Static_data.coin_speed + 1));
                // Showing the new total also saves it, so each tap writes the preferences once.
                showTextInfo();
            }
        });

        setOpenButton(R.id.btn_upgrade, ActivityUpgrade.class, false);
        setOpenButton(R.id.btn_shield, ActivityShield.class, false);
        setOpenButton(R.id.btn_buy_hackercoin, ActivityBuyHackercoin.class, false);
        // Only the target search and special hack buttons pass true and refuse to open while
        // offline; the other three open regardless of the online state.
        setOpenButton(R.id.btn_target, ActivityTarget.class, true);
        setOpenButton(R.id.btn_special_hack, ActivitySpecialHack.class, true);

        Button btn_internet = (Button) findViewById(R.id.btn_internet);
        btn_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                Intent intent = new Intent(ActivityMain.this, ActivityInternetConnect.class);
                // The extra carries the state from before the reset below, so the connection
                // screen receives whether the player was online when tapped.
                intent.putExtra("internet", playerStatus.isOnline());
                // The disconnect run only shows its dialog, so the player goes offline here.
                playerStatus.setOnline(false);
                showTextInfo();
                startActivity(intent);
            }
        });

        Button btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                finishMain();
            }
        });
        showTextInfo();
    }

    /**
     * Wires a button to play the click sound and open screen; when needsInternet is set and the
     * player is offline, the error dialog opens instead.
     */
    private void setOpenButton(int id, final Class<?> screen, final boolean needsInternet) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                if (needsInternet && !playerStatus.isOnline())
                    openDialog("오류", "인터넷 연결을 해야합니다.\n온라인 접속 버튼을 통하여 사이버 넷에 접속하세요.");
                else
                    startActivity(new Intent(ActivityMain.this, screen));
            }
        });
    }

    /**
     * Both the menu button and the back key leave through here: the game menu screen is started
     * and this one finished, instead of the default back behaviour.
     */
    private void finishMain() {
        startActivity(new Intent(this, ActivityGame.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        finishMain();
    }

    @Override
    protected void onResume() {
        // Refreshes on return from the other screens, which may have changed playerStatus through
        // activityMain.
        super.onResume();
        showTextInfo();
    }

    /**
     * Shows money, coins, shield and online state, and saves the first three.
     */
    public void showTextInfo() {
        textview_money.setText("돈: " + playerStatus.getMoney());
        textview_hackercoin.setText("해커 코인: " + playerStatus.getHackercoin());
        textview_shield.setText("방어벽: " + playerStatus.getRisk() + " 단계");
        textview_online.setText(playerStatus.isOnline() ? "온라인" : "오프라인");
        // commit writes synchronously on the calling thread, and this runs on every tap and every
        // label refresh.
        saveData();
    }

    /**
     * Example: with 150 coins, addCoin(20) gives 170, which is shown and saved at once.
     */
    public void addCoin(int coin) {
        playerStatus.setHackercoin(playerStatus.getHackercoin() + coin);
        showTextInfo();
    }

    /**
     * Each of the three keys falls back to 0 when it is missing, as on a first start.
     */
    private void loadData() {
        SharedPreferences pref = getSharedPreferences("hacker_settingdata", MODE_PRIVATE);
        playerStatus = new PlayerStatus();
        playerStatus.setMoney(pref.getLong("money", 0));
        playerStatus.setHackercoin(pref.getInt("hackercoin", 0));
        playerStatus.setRisk(pref.getInt("risk", 0));
    }

    /**
     * Writes the same three keys that loadData reads; the online flag is left out.
     */
    private void saveData() {
        SharedPreferences.Editor editor = getSharedPreferences("hacker_settingdata", MODE_PRIVATE).edit();
        editor.putLong("money", playerStatus.getMoney());
        editor.putInt("hackercoin", playerStatus.getHackercoin());
        editor.putInt("risk", playerStatus.getRisk());
        editor.commit();
    }

    /**
     * Posts the player's name and shield level to login.php; the reply "1", once it arrives, puts
     * the player online.
     */
    public void networkPhpForLogin(String... strings) {
        // onPostExecute runs after the request finishes. Only a reply that parses as the integer 1
        // counts as online, so "0", other text or null all leave the player offline and show the
        // error dialog.
        new PhpDown() {
            @Override
            protected void onPostExecute(String data) {
                try {
                    playerStatus.setOnline(Integer.parseInt(data) == 1);
                } catch (Exception e) {
                    playerStatus.setOnline(false);
                }
                showTextInfo();
                if (!playerStatus.isOnline())
                    openDialog("오류", "네트워크에 접속할 수 없습니다.");
            }
        }.execute(strings);
    }

    /**
     * Result of a target search: 1 looks for a random online hacker, 2 for the weakest one.
     */
    public void showTargetInfo(int targetStatus) {
        // Any value other than 1 picks the weakest-hacker lookup; the player's own name goes along
        // with the request.
        String url = targetStatus == 1 ? URL_DATA.URL_HACK_FIND_RANDOM : URL_DATA.URL_HACK_FIND_WEAK;
        new PhpDown() {
            @Override
            protected void onPostExecute(String reply) {
                // A null from first means the error dialog is already showing; an empty object
                // means the server answered with an empty array.
                JSONObject found = first(reply);
                if (found == null)
                    return;
                if (found.length() == 0)
                    openDialog("탐색 결과", "발견된 해커가 없습니다.");
                else
                    openDialog("탐색 결과", "해커 " + found.optString("name") + "을(를) 발견했습니다.\n방어벽 레벨: " + found.optInt("risk"));
            }
        }.execute(url, Static_data.USER_NAME);
    }

    /**
     * Result of a special hack on target: 1 DDoS, 3 ransomware, 4 trace.
     */
    public void showTargetInfo(final String target, final int attackType) {
        // Any value other than 1 and 3, including 2, uses the trace URL, which matches the last
        // branch of showAttackResult.
        String url = attackType == 1 ? URL_DATA.URL_HACK_DDOS
                : attackType == 3 ? URL_DATA.URL_HACK_RANDSOMEWARE : URL_DATA.URL_HACK_TRACEUSER;
        new PhpDown() {
            @Override
            protected void onPostExecute(String reply) {
                showAttackResult(target, attackType, first(reply));
            }
        }.execute(url, Static_data.USER_NAME, target);
    }

    private void showAttackResult(String target, int attackType, JSONObject result) {
        if (result == null)
            return;
        // optInt gives 0 for a missing key, so an empty object would read as a failure with risk
        // 0, but the length check below handles that case first.
        boolean success = result.optInt("result") == 1;
        int risk = result.optInt("risk");
        if (result.length() == 0)
            openDialog("알림", target + " 해커를 찾을 수 없습니다.");
        else if (attackType == 1)
            openDialog("디도스", success ? "디도스 공격에 성공했습니다.\n" + target + "의 방어벽: " + risk + " 단계"
                    : "디도스 공격에 실패했습니다.\n" + target + "의 방어벽: " + risk + " 단계");
        else if (attackType == 3)
            openDialog("랜섬웨어", success ? target + "의 컴퓨터를 장악했습니다."
                    : target + "의 방어벽이 높아 장악할 수 없습니다.\n방어벽: " + risk + " 단계");
        else
            openDialog("추적 해킹", "닉네임: " + result.optString("name") + "\n방어벽: " + risk + " 단계\n해킹한 해커: "
                    + result.optInt("hacked") + "명\n해킹당한 횟수: " + result.optInt("beat") + "회");
    }

    /**
     * The first object of the server's JSON array reply, an empty object for an empty array, or
     * null after showing the network dialog.
     */
    private JSONObject first(String reply) {
        // Any parse error, such as a reply that is not a JSON array or a first element that is not
        // an object, shows the network dialog and returns null, so callers only need a null check.
        try {
            JSONArray array = new JSONArray(reply);
            return array.length() == 0 ? new JSONObject() : array.getJSONObject(0);
        } catch (Exception e) {
            openDialog("오류", "네트워크에 접속할 수 없습니다.");
            return null;
        }
    }

    /**
     * The dialog is its own activity and receives the title and text as the extras "title" and
     * "context".
     */
    private void openDialog(String title, String context) {
        Intent dialogIntent = new Intent(this, ActivityDialog.class);
        dialogIntent.putExtra("title", title);
        dialogIntent.putExtra("context", context);
        startActivity(dialogIntent);
    }

    @Override
    public void onDestroy() {
        soundManager = null;
        super.onDestroy();
    }
}
