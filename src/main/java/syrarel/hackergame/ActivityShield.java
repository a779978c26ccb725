/*
 * Runs the shop screen for buying a firewall level. Each of five buttons checks the player's money
 * and current risk value on the shared ActivityMain.activityMain instance. It then either opens an
 * ActivityDialog notice or deducts the price and calls buildShield. buildShield opens the
 * ActivityShieldLoading progress screen, stores the level as the risk value, refreshes the main
 * screen's info and sends the level with Static_data.USER_NAME through PhpDown. Every button plays
 * the click sound first, so soundManager must be created in init before any click can happen.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ActivityShield extends Activity {
    SoundManager soundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_shield);

        init();
    }

    /**
     * Wires the cancel button and the five level buttons. The level handlers differ only in price
     * and level number, so a price change must be made in both the comparison and the subtraction.
     */
    private void init() {
        soundManager = new SoundManager(ActivityShield.this);

        Button btn_shield_cancel = (Button) findViewById(R.id.btn_shield_cancel);
        btn_shield_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                finish();
            }
        });

        Button btn_shield_lv1 = (Button) findViewById(R.id.btn_shield_lv1);
        btn_shield_lv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                // Money is checked before risk, so a player who is short of money sees the
                // not-enough-money notice even when the shield level is already too high.
                if(ActivityMain.activityMain.playerStatus.getMoney() < 100000){
                    openDialog("알림","돈이 부족합니다.");
                }
                else{
                    // A level can be bought only while the current risk value is below it. For
                    // example, with risk 2, levels 1 and 2 are refused and levels 3 to 5 are
                    // allowed.
                    if(ActivityMain.activityMain.playerStatus.getRisk() < 1){
                        // The price comes off the money field before buildShield runs, so the
                        // showTextInfo refresh inside buildShield already shows the lower balance.
                        ActivityMain.activityMain.playerStatus.money -= 100000;
                        buildShield(1);
                    }
                    else{
                        openDialog("알림","방어벽의 레벨이 높습니다.");
                    }
                }
            }
        });

        Button btn_shield_lv2 = (Button) findViewById(R.id.btn_shield_lv2);
        btn_shield_lv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                if (ActivityMain.activityMain.playerStatus.getMoney() < 250000) {
                    openDialog("알림", "돈이 부족합니다.");
                } else {
                    if (ActivityMain.activityMain.playerStatus.getRisk() < 2) {
                        ActivityMain.activityMain.playerStatus.money -= 250000;
                        buildShield(2);
                    } else {
                        openDialog("알림", "방어벽의 레벨이 높습니다.");
                    }
                }
            }
        });

        Button btn_shield_lv3 = (Button) findViewById(R.id.btn_shield_lv3);
        btn_shield_lv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();

                if(ActivityMain.activityMain.playerStatus.getMoney() < 5000000){
                    openDialog("알림","돈이 부족합니다.");
                }
                else{
                    if(ActivityMain.activityMain.playerStatus.getRisk() < 3){
                        ActivityMain.activityMain.playerStatus.money -= 5000000;
                        buildShield(3);
                    }
                    else{
                        openDialog("알림","방어벽의 레벨이 높습니다.");
                    }
                }
            }
        });

        Button btn_shield_lv4 = (Button) findViewById(R.id.btn_shield_lv4);
        btn_shield_lv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                if(ActivityMain.activityMain.playerStatus.getMoney() < 10000000){
                    openDialog("알림","돈이 부족합니다.");
                }
                else{
                    if(ActivityMain.activityMain.playerStatus.getRisk() < 4){
                        ActivityMain.activityMain.playerStatus.money -= 10000000;
                        buildShield(4);
                    }
                    else{
                        openDialog("알림","방어벽의 레벨이 높습니다.");
                    }
                }
            }
        });

        Button btn_shield_lv5 = (Button) findViewById(R.id.btn_shield_lv5);
        btn_shield_lv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                if(ActivityMain.activityMain.playerStatus.getMoney() < 50000000){
                    openDialog("알림","돈이 부족합니다.");
                }
                else{
                    if(ActivityMain.activityMain.playerStatus.getRisk() < 5){
                        ActivityMain.activityMain.playerStatus.money -= 50000000;
                        buildShield(5);
                    }
                    else{
                        openDialog("알림","방어벽의 레벨이 높습니다.");
                    }
                }
            }
        });

    }

    /**
     * setRisk runs before showTextInfo so the refreshed info shows the new level. The level is
     * sent as a string next to the user name.
     */
    private void buildShield(int level) {
        openShieldLoading("알림",level +" 단계 방어벽을 구축했습니다.");
        ActivityMain.activityMain.playerStatus.setRisk(level);
        ActivityMain.activityMain.showTextInfo();
        networkPhpForUpgradeSecurity("http://game-server.example/hacker/command/upgrade_security.php"
                ,Static_data.USER_NAME,""+level);
    }

    /**
     * Hands the URL and its parameters to PhpDown as one varargs array, URL first. An exception
     * while starting the task is swallowed, and the level stays set locally.
     */
    public void networkPhpForUpgradeSecurity(String... strings) {
        PhpDown phpDown = new PhpDown();
        try{
            // The reply is not read, so the shield screen does not wait for it.
            phpDown.execute(strings);
        }
        catch (Exception e){
        }
    }

    /**
     * Starts the progress screen with the title and message as extras; the completion notice comes
     * from that screen when its count reaches 100.
     */
    private void openShieldLoading(String title, String context){
        Intent dialogIntent = new Intent(this, ActivityShieldLoading.class);
        dialogIntent.putExtra("title",title);
        dialogIntent.putExtra("context",context);
        startActivity(dialogIntent);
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

    @Override
    public void onDestroy(){
        soundManager = null;

        super.onDestroy();
    }
}
