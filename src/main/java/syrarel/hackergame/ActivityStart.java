/*
 * Runs the splash screen. It fades the background in and schedules a fade-out 1.5 seconds later on
 * the main thread. A separate thread waits 2.2 seconds and then calls loadData. loadData copies
 * the saved name and speed settings into Static_data and opens the login screen when no name is
 * saved, or the game screen otherwise. It then finishes so that back does not return to the
 * splash.
 */
package syrarel.hackergame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class ActivityStart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        animateThread();
        flipToLogin();
    }

    private void animateClose() {
        RelativeLayout start_img = (RelativeLayout)findViewById(R.id.first_background_layout);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_close);
        start_img.startAnimation(anim);
    }

    private void animateOpen() {
        RelativeLayout start_img = (RelativeLayout)findViewById(R.id.first_background_layout);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_open);
        start_img.startAnimation(anim);
    }

    /**
     * The Handler is created on the main thread during onCreate, so the fade-out runs there 1500
     * ms after the fade-in starts, before the 2200 ms switch.
     */
    private void animateThread() {
        animateOpen();
        Runnable mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                animateClose();
            }
        };
        new Handler().postDelayed(mRunnable, 1500);

    }

    private void flipToLogin(){
        Thread myThread = new Thread(new Runnable() { //스레드 생성
            @Override public void run() {
                try {
                    Thread.sleep(2200); // 로그인화면을 띄우기 위한 로딩 시간
                    loadData();
                } catch(Throwable t) {
                }
            }
        });
        myThread.start();
    }

    private void loadData() {
        //login data extract
        SharedPreferences pref = getSharedPreferences("hacker_settingdata",MODE_PRIVATE);
        // "0" is the default returned when no name is saved. The speeds default to 0, and a
        // loading_speed of 0 gives ActivityShieldLoading a count step of 1.
        String name = pref.getString("hackername","0");
        Static_data.USER_NAME = name;
        Static_data.coin_speed = pref.getInt("coinSpeed", 0);
        Static_data.loading_speed = pref.getInt("loadingSpeed", 0);

        if(name == "0"){
            //not login
            Intent intentLogin = new Intent(ActivityStart.this,ActivityLogin.class);
            startActivity(intentLogin);
            finish();
        }
        else{
            //already login
            Intent intentMain = new Intent(ActivityStart.this,ActivityGame.class);
            startActivity(intentMain);
            finish();
        }

    }

}
