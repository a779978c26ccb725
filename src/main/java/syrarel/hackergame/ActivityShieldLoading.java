/*
 * Shows the progress screen that follows a shield purchase. init loads a banner ad and the shield
 * image, shows 0% and starts a CountTask that counts in the background and publishes a percentage.
 * Each published value updates the text and progress bar through renewProgressText, and at 100 a
 * completion notice opens and this screen finishes. onDestroy clears threadOn, which the count
 * loop checks, so the background count ends with the screen.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityShieldLoading extends Activity {

    int nowTargetingStatus = 0;

    volatile boolean threadOn = false;

    ProgressBar target_progressbar;
    TextView textview_target_progresser;
    /**
     * Holds the current percentage, 0 to 100, written by the progress callback and read by
     * renewProgressText.
     */
    int target_progress_index;

    SoundManager soundManager;

    CountTask count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shielding);

        init();


    }

    private void init() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        soundManager = new SoundManager(ActivityShieldLoading.this);

        ImageView imgview_shield = (ImageView)findViewById(R.id.imgview_shield);
        Glide.with(this).load(R.drawable.shield).into(imgview_shield);


        target_progress_index = 0;

        textview_target_progresser = (TextView)findViewById(R.id.textview_target_progresser);
        target_progressbar = (ProgressBar)findViewById(R.id.progressbar_finding_target);


        renewProgressText();

        startLoading();
    }

    private void startLoading() {
        CountTask count = new CountTask();
        threadOn = true;
        count.execute();
    }

    /**
     * Counts i below one billion in steps of Static_data.loading_speed + 1 and publishes i /
     * 10,000,000 whenever i lands on a multiple of ten million. With speed 0 every multiple is
     * hit, so the values 0 to 99 are published in order.
     */
    class CountTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            if(threadOn){
                // threadOn is read on every step, so a destroyed screen's count stops.
                for (int i = 0; threadOn && i < 1000000000; i += (Static_data.loading_speed+1)) {
                    if (i % 10000000 == 0) {
                        publishProgress(i / 10000000);

                        if (i >= 1000000000) {

                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Adds one so that the published 0 to 99 becomes 1 to 100. For example, i =
            // 990,000,000 publishes 99, which shows 100% and ends the screen.
            int n = values[0] + 1;
            Log.d("widae",target_progressbar.getProgress()+"/"+target_progressbar.getMax());
            target_progress_index = n;
            renewProgressText();
        }
    }

    private void renewProgressText() {
        textview_target_progresser.setText(target_progress_index+"%");


        target_progressbar.setProgress(target_progress_index);
        // Reaching 100 is how this screen closes itself, because back presses are ignored.
        if(target_progress_index >= 100){
            finishtargetProcess();
        }
    }

    private void finishtargetProcess() {
        openDialog("알림","방어벽을 구축하였습니다.");
        finish();
    }

    @Override
    public void onDestroy(){
        soundManager = null;
        threadOn = false;


        super.onDestroy();
    }

    private void openDialog(String title, String context){
        Intent dialogIntent = new Intent(this, ActivityDialog.class);
        dialogIntent.putExtra("title",title);
        dialogIntent.putExtra("context",context);
        startActivity(dialogIntent);
    }
    @Override
    public void onBackPressed() {
        // back is ignored while the shield is being built
    }
}
