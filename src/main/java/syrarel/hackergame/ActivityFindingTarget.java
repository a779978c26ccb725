/*
 * Shows a target search screen with a banner ad, an animated image, a status line chosen by the
 * TARGET_STATUS extra, and a percentage bar filled by a background counter. CountTask counts from
 * zero toward one billion in steps of loading_speed + 1 and publishes a percent on each multiple
 * of ten million. The UI shows that value plus one, and at 100 it passes the status to
 * ActivityMain.activityMain.showTargetInfo and finishes. The volatile threadOn flag, set before
 * the task starts and cleared in onDestroy, is how the screen stops the counting thread.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityFindingTarget extends Activity {

    ProgressBar target_progressbar;
    int target_progress_index;
    TextView textview_target_progresser;
    CountTask count;
    SoundManager soundManager;

    int nowTargetingStatus = 0;
    volatile boolean threadOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_finding);
        // The status is read from getExtras(), so the screen must be started with an extras
        // bundle.
        nowTargetingStatus = getIntent().getExtras().getInt("TARGET_STATUS");
        init();
    }

    private void init() {
        //광고
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        ImageView imgview_targeting = (ImageView) findViewById(R.id.imgview_targeting);

        Glide.with(this).load(R.drawable.loading).into(imgview_targeting);
        soundManager = new SoundManager(this);

        target_progress_index = 0;
        textview_target_progresser = (TextView) findViewById(R.id.textview_target_progresser);
        target_progressbar = (ProgressBar) findViewById(R.id.progressbar_finding_target);

        TextView textview_finding_target_status = (TextView) findViewById(R.id.textview_finding_target_status);
        // Only statuses 1 and 2 set a label; any other value leaves the layout's text.
        switch (nowTargetingStatus) {
            case 1:
                textview_finding_target_status.setText("무작위 해커 탐색");
                break;
            case 2:
                textview_finding_target_status.setText("취약 해커 탐색");
                break;
        }

        renewProgressText();
        startLoading();

    }

    private void startLoading() {
        CountTask count = new CountTask();
        threadOn = true;
        count.execute();
    }

    private void renewProgressText() {
        // The status text is replaced right away by the percentage, so only the percentage is ever
        // shown.
        textview_target_progresser.setText("코드를 정리중입니다..");
        textview_target_progresser.setText(target_progress_index + "%");
        target_progressbar.setProgress(target_progress_index);
        if (target_progress_index >= 100) {
            finishtargetProcess();
        }

    }

    private void finishtargetProcess() {
        ActivityMain.activityMain.showTargetInfo(nowTargetingStatus);
        finish();
    }

    @Override
    public void onDestroy() {
        soundManager = null;
        // The running loop checks the flag on every step, so clearing it stops the count.
        threadOn = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }


    class CountTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... values) {
            if (threadOn) {
                long targetCounts = 1000000000;
                int unit = 10000000;
                // With a step of 1, every multiple of ten million is hit and every percent
                // appears; a step of 2 still hits them all, while a step of 3 hits only every
                // third one. Reaching 100% needs the step to divide 990,000,000.
                for (int i = 0; threadOn && i < targetCounts; i = i + Static_data.loading_speed + 1) {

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
            // A published 0 is shown as 1%, and 99 as 100%, which finishes the screen.
            target_progress_index = values[0] + 1;
            renewProgressText();
        }
    }
}
