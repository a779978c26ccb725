/*
 * Main menu screen: it loads the background through Glide and wires six controls, each of which
 * either starts another screen or shows a text dialog. Most buttons play a click through a
 * SoundManager built in init. The sound toggle instead flips the process-wide Static_data.SOUNDON
 * flag and swaps its icon. The rank button sends the rank URL and Static_data.USER_NAME to a
 * PhpDown request, and networkPhpForRank turns the reply into an ActivityDialog through
 * openDialog. The start and community buttons launch their activity and then finish this one, so
 * Back from those screens does not come back to the menu.
 */
package syrarel.hackergame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGame extends AppCompatActivity {

    /**
     * Created in init and set to null in onDestroy; each click handler uses it, so it is only
     * valid between those two calls.
     */
    SoundManager soundManager;

    Intent dialogIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_game);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in that
     * layout.
     */
    void init() {
        ImageView main_background = (ImageView) findViewById(R.id.main_background);
        Glide.with(this).load(R.drawable.main_background).into(main_background);

        soundManager = new SoundManager(this);
        Button btn_start_game = (Button) findViewById(R.id.btn_start_game);
        btn_start_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playClick();
                startGame();
            }
        });

        final ImageView btn_sound_set = (ImageView) findViewById(R.id.btn_sound_set);
        // The icon is set from the global flag when the screen is created. Only the off case is
        // set here; otherwise the layout's own background stays.
        if(!Static_data.SOUNDON)
            btn_sound_set.setBackgroundResource(R.drawable.soundoff);

        btn_sound_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is swapped before the flag flips, so it shows the state after the
                // click: with SOUNDON true, the icon becomes soundoff and the flag becomes false.
                if (Static_data.SOUNDON)
                    btn_sound_set.setBackgroundResource(R.drawable.soundoff);
                else
                    btn_sound_set.setBackgroundResource(R.drawable.soundon);

                Static_data.SOUNDON = !Static_data.SOUNDON;
            }
        });


        Button btn_explain = (Button) findViewById(R.id.btn_explain);
        btn_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playClick();
                openDialog("해킹 설명","[해킹하기]화면을 터치해서 돈을 벌고 방어벽을 구축하세요!\n" +
                        "\n" +
                        "[온라인 해킹]온라인에서 다른 해커들을 추적하고, 디도스 공격 후 방어벽을 무너뜨려서 랜섬웨어 공격을 통해 컴퓨터를 장악하세요!\n" +
                        "\n" +
                        "[랭킹]해킹한 컴퓨터 수가 높아질 수록 랭킹이 올라갑니다. 랭커에 도전해보세요!");
            }
        });

        Button btn_check_rank = (Button) findViewById(R.id.btn_check_rank);
        btn_check_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                // The URL goes first and the user name second in the varargs passed to PhpDown;
                // the reply is handled in networkPhpForRank.
                networkPhpForRank("http://game.example/hacker/php/rank_check.php", Static_data.USER_NAME);
            }
        });

        Button btn_community = (Button) findViewById(R.id.btn_community);
        btn_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                Intent intentBoard = new Intent(ActivityGame.this, ActivityCommunityBoard.class);
                startActivity(intentBoard);
                // Finishing removes the menu from the back stack, so leaving the board does not
                // return here.
                finish();
            }
        });
    }

    private void startGame() {
        Intent intentMain = new Intent(this, ActivityMain.class);
        startActivity(intentMain);
        // Same as the community button: the menu is finished once the game screen is started.
        finish();
    }

    @Override
    public void onDestroy() {
        soundManager = null;
        super.onDestroy();
    }

    /**
     * Each call starts a new ActivityDialog with "title" and "context" extras and leaves this menu
     * running underneath it.
     */
    private void openDialog(String title, String context) {
        Intent dialogIntent = new Intent(this, ActivityDialog.class);
        dialogIntent.putExtra("title", title);
        dialogIntent.putExtra("context", context);
        startActivity(dialogIntent);
    }

    /**
     * The reply is parsed on the main thread once the download finishes; the menu does not wait.
     */
    public void networkPhpForRank(String... strings){
        Log.d("devlog", "networkPhpForRank");
        // A new anonymous PhpDown is made on each click; only its onPostExecute is overridden, to
        // read the downloaded text.
        PhpDown phpDown = new PhpDown() {
            @Override
            protected void onPostExecute(String recvData) {
                try {
                    JSONArray rankArray = new JSONArray(recvData);
                    // Only the first element of the reply array is read, and it must hold integer "hacked"
                    // and "beat" fields. Any network or parse exception shows the network error instead.
                    JSONObject jObject = rankArray.getJSONObject(0);

                    int hacked = jObject.getInt("hacked");
                    int beat = jObject.getInt("beat");

                    // For a reply of [{"hacked":3,"beat":1}], the dialog reads that 3 hackers were
                    // hacked and that the player was hacked 1 time.
                    openDialog("랭킹", "당신은 " + hacked + "명의 해커를 해킹했으며\n" +
                            "총 " + beat + "회 해킹당했습니다.");

                } catch (Exception e) {
                    openDialog("오류", "네트워크에 접속할 수 없습니다.");
                }
            }
        };
        phpDown.execute(strings);
    }
}
