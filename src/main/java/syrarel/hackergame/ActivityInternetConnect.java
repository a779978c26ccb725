/*
 * A timed progress screen that stands for connecting to or leaving the internet, depending on the
 * "internet" extra. CountTask counts in the background and publishes values, and onProgressUpdate
 * turns each into a percentage for the text and the bar. Once the percentage reaches 100,
 * finishinternetProcess does one of two things. When not yet online, it starts ActivityMain's
 * login request. When online, it shows a disconnect notice. In both cases it then closes the
 * screen. The volatile threadOn flag is shared between the UI thread and the counter so onDestroy
 * can stop the count, and Back is ignored throughout.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityInternetConnect extends Activity {

    TextView textview_internet_progresser;
    ProgressBar internet_progressbar;
    int internet_progress_index;
    CountTask count;
    boolean internetOn = false;
    volatile boolean threadOn = false;
    SoundManager soundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_internet);
        Intent intent = getIntent();
        // The launching intent must carry extras. True means the player is currently online, so
        // this screen disconnects.
        internetOn = intent.getExtras().getBoolean("internet");

        init();
    }

    private void init() {

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        soundManager = new SoundManager(this);

        ImageView imgview_internet_connect = (ImageView) findViewById(R.id.imgview_internet_connect);
        Glide.with(this).load(R.drawable.connect).into(imgview_internet_connect);
        internet_progress_index = 0;
        textview_internet_progresser = (TextView) findViewById(R.id.textview_internet_progress);
        internet_progressbar = (ProgressBar) findViewById(R.id.progressbar_internet);
        TextView textview_internet_title = (TextView) findViewById(R.id.textview_internet_title);

        // The title follows the extra: true shows going offline, and false shows connecting.
        if (internetOn)
            textview_internet_title.setText("오프라인중....");
        else
            textview_internet_title.setText("인터넷 접속중....");

        // Shows 0% before the first published value arrives.
        renewProgressText();
        startLoading();
    }

    private void startLoading() {
        CountTask count = new CountTask();
        threadOn = true;
        count.execute();
    }

    private void renewProgressText() {
        textview_internet_progresser.setText(internet_progress_index + "%");

        internet_progressbar.setProgress(internet_progress_index);

        // Checked after each update, so the first value at or above 100 ends the screen.
        if (internet_progress_index >= 100)
            finishinternetProcess();
    }

    private void finishinternetProcess() {
        // Needs ActivityMain.activityMain and its playerStatus to exist. The login request gets
        // the URL, the upper-cased user name and the risk value as text.
        if (!internetOn)
            ActivityMain.activityMain.networkPhpForLogin("http://game.example/hacker/php/login.php", Static_data.USER_NAME.toUpperCase(), ActivityMain.activityMain.playerStatus.getRisk() + "");
        else
            openDialog("알림", "인터넷 연결을 종료하였습니다.");
        // The dialog is started before finishing, so it appears while this screen closes.
        finish();
    }

    class CountTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... all_sec) {
            // 하나의 스레드 같은 역할을 한다.
            int i = 0;

            if (threadOn) {
                // i steps by loading_speed + 2, and progress is published only when i lands
                // exactly on a multiple of 10,000,000. With a step of 3, only 0, 3, ..., 99 are
                // published. 100% is reached only if some step lands on 990,000,000.
                // threadOn is read on every step, so a destroyed screen's count stops.
                for (; threadOn && i < 1000000000; i += Static_data.loading_speed + 2) {

                    if (i % 10000000 == 0) {
                        publishProgress(i / 10000000); // onProgressUpdate를 호출해 줌.
                        if (i >= 1000000000) {
                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // 중간 과정을 파악
            super.onProgressUpdate(progress);
            // One is added to each published value, so publishing 0 shows 1% and publishing 99
            // gives 100, which ends the screen.
            internet_progress_index = progress[0] + 1;
            renewProgressText();
        }
    }

    @Override
    public void onDestroy() {
        soundManager = null;
        // Clearing the flag makes the running loop in doInBackground stop at its next step.
        threadOn = false;
        super.onDestroy();
    }


    private void openDialog(String title, String context) {
        Intent dialogIntent = new Intent(this, ActivityDialog.class);
        dialogIntent.putExtra("title", title);
        dialogIntent.putExtra("context", context);
        startActivity(dialogIntent);
    }

    /**
     * Left empty so Back cannot leave the screen mid-progress.
     */
    @Override
    public void onBackPressed() {
    }
}
