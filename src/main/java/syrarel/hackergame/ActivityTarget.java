/*
 * Runs a menu for starting a target search. Each of the two paid buttons checks the hackercoin
 * balance on the shared ActivityMain.activityMain player status, deducts the cost and refreshes
 * the main screen's info. findTargetMode then opens ActivityFindingTarget with a status code and
 * closes this menu. A short balance shows a not-enough-money notice and changes nothing. The
 * cancel button only plays the click sound and closes.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ActivityTarget extends Activity {
    SoundManager soundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_target);

        init();
    }

    private void init() {
        soundManager = new SoundManager(ActivityTarget.this);

        Button btn_find_hacker_cancel = (Button) findViewById(R.id.btn_find_hacker_cancel);
        btn_find_hacker_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                finish();
            }
        });

        Button btn_find_hacker_fping = (Button) findViewById(R.id.btn_find_hacker_fping);
        btn_find_hacker_fping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                // This button costs 10 hackercoin and selects search mode 1; a balance of exactly
                // 10 is enough and drops to 0.
                if(ActivityMain.activityMain.playerStatus.getHackercoin() < 10){
                    openDialog("알림","돈이 부족합니다.");
                }
                else{
                    ActivityMain.activityMain.playerStatus.setHackercoin(ActivityMain.activityMain.playerStatus.getHackercoin()-10);
                    ActivityMain.activityMain.showTextInfo();
                    findTargetMode(1);
                }
            }
        });

        Button btn_find_hacker_ping = (Button) findViewById(R.id.btn_find_hacker_ping);
        btn_find_hacker_ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                // This button costs 15 hackercoin and selects search mode 2; a balance of 14 gets
                // the notice and keeps all 14.
                if (ActivityMain.activityMain.playerStatus.getHackercoin() < 15) {
                    openDialog("알림", "돈이 부족합니다.");
                } else {
                    ActivityMain.activityMain.playerStatus.setHackercoin(ActivityMain.activityMain.playerStatus.getHackercoin() - 15);
                    ActivityMain.activityMain.showTextInfo();
                    findTargetMode(2);
                }
            }
        });
    }

    /**
     * Opens ActivityDialog with the title and message passed as the title and context extras.
     */
    private void openDialog(String title, String context){
        Intent dialogIntent = new Intent(this, ActivityDialog.class);
        dialogIntent.putExtra("title",title);
        dialogIntent.putExtra("context",context);
        startActivity(dialogIntent);
    }

    /**
     * Passes the mode as the TARGET_STATUS extra. Finishing here means that going back from the
     * search screen skips this menu.
     */
    private void findTargetMode(int targetStatus) {
        Intent findingTargetIntent = new Intent(this, ActivityFindingTarget.class);
        findingTargetIntent.putExtra("TARGET_STATUS",targetStatus);
        startActivity(findingTargetIntent);
        finish();
    }

    @Override
    public void onDestroy(){
        soundManager = null;

        super.onDestroy();
    }

}
