/*
 * Runs a menu of paid special attacks. Each of three buttons checks the hackercoin balance on the
 * shared ActivityMain.activityMain player status. A short balance opens a not-enough-money notice.
 * Otherwise the cost is deducted, the main screen's info is refreshed and ActivityAttackName
 * starts with an attackType code before this menu finishes. The cancel button only plays the click
 * sound and closes the screen. Every click plays the sound first, so soundManager must exist from
 * init onward.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ActivitySpecialHack extends Activity {
    SoundManager soundManager;

    String target = "MINDHACKER2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_special_hacking);

        init();
    }

    private void init() {
        soundManager = new SoundManager(ActivitySpecialHack.this);

        Button btn_special_hack_cancel = (Button) findViewById(R.id.btn_special_hack_cancel);
        btn_special_hack_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                finish();
            }
        });

        // This button costs 20 hackercoin and sends attackType 1. For example, a balance of 25
        // drops to 5, while a balance of 19 gets the notice and nothing is deducted.
        Button btn_special_hack_ddos = (Button) findViewById(R.id.btn_special_hack_ddos);
        btn_special_hack_ddos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                if (ActivityMain.activityMain.playerStatus.getHackercoin() < 20) {
                    openDialog("알림", "돈이 부족합니다.");
                } else {
                    // The new balance is written through setHackercoin and shown with showTextInfo
                    // before the next screen starts, so the main screen already shows the lower
                    // amount.
                    ActivityMain.activityMain.playerStatus.setHackercoin(ActivityMain.activityMain.playerStatus.getHackercoin() - 20);
                    ActivityMain.activityMain.showTextInfo();
                    Intent intent = new Intent(ActivitySpecialHack.this, ActivityAttackName.class);
                    // The attackType extra tells ActivityAttackName which attack was bought; this
                    // menu sends the codes 1, 3 and 4.
                    intent.putExtra("attackType", 1);
                    startActivity(intent);
                    // Finishing here means that going back from the attack screen skips this menu.
                    finish();

                }
            }
        });

        // This button costs 15 hackercoin and sends attackType 3; a balance of exactly 15 is
        // enough and drops to 0.
        Button btn_special_hack_ransomeware = (Button) findViewById(R.id.btn_special_hack_ransomeware);
        btn_special_hack_ransomeware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                if (ActivityMain.activityMain.playerStatus.getHackercoin() < 15) {
                    openDialog("알림", "돈이 부족합니다.");
                } else {
                    ActivityMain.activityMain.playerStatus.setHackercoin(ActivityMain.activityMain.playerStatus.getHackercoin() - 15);
                    ActivityMain.activityMain.showTextInfo();
                    Intent intent = new Intent(ActivitySpecialHack.this, ActivityAttackName.class);
                    intent.putExtra("attackType", 3);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // This button costs 10 hackercoin and sends attackType 4, the cheapest of the three.
        Button btn_special_hack_trace = (Button) findViewById(R.id.btn_special_hack_trace);
        btn_special_hack_trace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                if (ActivityMain.activityMain.playerStatus.getHackercoin() < 10) {
                    openDialog("알림", "돈이 부족합니다.");
                } else {
                    ActivityMain.activityMain.playerStatus.setHackercoin(ActivityMain.activityMain.playerStatus.getHackercoin() - 10);
                    ActivityMain.activityMain.showTextInfo();
                    Intent intent = new Intent(ActivitySpecialHack.this, ActivityAttackName.class);
                    intent.putExtra("attackType", 4);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Opens ActivityDialog with the title and message passed as the title and context extras.
     */
    private void openDialog(String title, String context) {
        Intent dialogIntent = new Intent(this, ActivityDialog.class);
        dialogIntent.putExtra("title", title);
        dialogIntent.putExtra("context", context);
        startActivity(dialogIntent);
    }

    @Override
    public void onDestroy(){
        soundManager = null;

        super.onDestroy();
    }

    private void checkInternetConnection() {
        openDialog("오류", "인터넷 연결을 해야합니다.\n온라인 접속 버튼을 통하여 사이버 넷에 접속하세요.");
    }
}
