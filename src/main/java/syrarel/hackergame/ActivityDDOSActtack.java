/*
 * Shows a game attack screen with a banner ad, an animated image, a title built from intent extras
 * plus a line chosen by attack type, and a percentage bar filled by a background counter.
 * CountTask counts from zero toward one billion and publishes a percent each time its counter
 * lands on a multiple of ten million. onProgressUpdate shows that value plus one, and at 100 the
 * screen hands the target and attack type to ActivityMain.activityMain.showTargetInfo and
 * finishes. The volatile threadOn flag is set before the task starts and cleared in onDestroy, and
 * the counting thread reads it.
 */
package syrarel.hackergame;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityDDOSActtack extends AppCompatActivity {

    ProgressBar ddos_progressbar;
    int ddos_progress_index;
    TextView textview_ddos_progresser;
    String title = "";
    String target = "";
    int attackType;
   CountTask count;
    /**
     * Volatile so the background loop sees the write from onDestroy on the main thread.
     */
    volatile boolean threadOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddos_acttack);

        // All three values come from getExtras(), so the screen must be started with an extras
        // bundle holding them.
        title = getIntent().getExtras().getString("title");
        target = getIntent().getExtras().getString("target");
        attackType = getIntent().getExtras().getInt("attackType");

        init();
    }

    private void init() {
        //광고
        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //이미지
        ImageView imgview_attack_ddos = (ImageView) findViewById(R.id.imgview_attack_ddos);
        Glide.with(this).load(R.drawable.ddos).into(imgview_attack_ddos);

        //메인설명
        TextView textview_attack_title = (TextView) findViewById(R.id.textview_attack_title);
        String titleText = title + "\n대상 - " + target;
        // Only attack types 1, 3 and 4 add an explanation; any other value shows just the title
        // and target.
        switch (attackType) {
            case 1:
                titleText += "\n\n디도스 공격은 상대방의 방어벽이 높을수록 성공 확률이 낮아집니다.";
                break;
            case 3:
                titleText += "\n\n방어벽이 무너져버린 컴퓨터를 랜섬웨어로 장악합니다.\n방어벽 수준이 1 이하인 컴퓨터만 장악할 수 있습니다.";
                break;
            case 4:
                titleText += "\n\n해커 추적은 상대방의 로그에 자신의 정보를 남기게 됩니다.";
                break;
        }

        textview_attack_title.setText(titleText);

        //로딩
        ddos_progress_index = 0;
        textview_ddos_progresser = (TextView) findViewById(R.id.textview_attack_ddos_progress);
        ddos_progressbar = (ProgressBar) findViewById(R.id.progressbar_attack_ddos);
        renewProgressText();
        startLoading();

    }

    private void startLoading() {
        CountTask count = new CountTask();
        threadOn = true;
        count.execute();
    }

    private void renewProgressText() {
        textview_ddos_progresser.setText(ddos_progress_index + "%");
        ddos_progressbar.setProgress(ddos_progress_index);
        // The last value published is 99, at i = 990,000,000, and the plus one in onProgressUpdate
        // brings it to 100, which ends the screen.
        if (ddos_progress_index >= 100) {
            finishtargetProcess();
        }

    }

    private void finishtargetProcess() {
        ActivityMain.activityMain.showTargetInfo(target, attackType);
        finish();
    }


    @Override
    public void onDestroy() {
        threadOn = false;
        super.onDestroy();
    }

    /**
     * The back key does nothing, so the count cannot be cut short with it.
     */
    @Override
    public void onBackPressed() {
    }

    class CountTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... values) {
            // If the flag is already cleared, the task returns without publishing anything.
            if (threadOn) {
                long targetCounts = 1000000000;
                int unit = 10000000;
                // The step is loading_speed + 2, and progress is published only when i lands
                // exactly on a multiple of 10,000,000. With a step of 2 every percent appears.
                // With 3, only every third one does, and 100% needs the step to divide
                // 990,000,000.
                // threadOn is read on every step, so a destroyed screen's count stops.
                for (int i = 0; threadOn && i < targetCounts; i = i + Static_data.loading_speed + 2) {
                    if (i % unit == 0) {
                        publishProgress(i / unit);
                        if (i >= targetCounts) {
                            return null;
                        }
                    }

                }
                return null;
            } else
                return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A published 0 is shown as 1%, and 99 as 100%.
            ddos_progress_index = values[0] + 1;
            renewProgressText();
        }
    }
}
