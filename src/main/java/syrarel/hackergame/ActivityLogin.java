/*
 * Nickname entry screen. The typed name is upper-cased, and anything other than ASCII letters and
 * digits is rejected with a toast. Otherwise the name goes to the nick-check URL through PhpDown.
 * A reply that parses to 1 saves the name to preferences and Static_data, opens ActivityGame and
 * finishes this screen. Any other number shows a duplicate-name toast, and a reply that does not
 * parse shows a network toast.
 */
package syrarel.hackergame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityLogin extends AppCompatActivity {

    EditText nameEdit;
    PhpDown phpDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);
        init();
    }

    private void init() {
        TextView nametext = (TextView) findViewById(R.id.nameEdit);
        // Alpha runs from 0 to 255, so 200 leaves the field mostly opaque; the button below uses
        // 150.
        nametext.getBackground().setAlpha(200);
        Button loginBtn = (Button)findViewById(R.id.loginBtn);
        loginBtn.getBackground().setAlpha(150);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp_nick = nameEdit.getText().toString().toUpperCase();
                if(checkInputOnlyNumberAndAlphabet(temp_nick) == false) {
                    sendToast("영문과 숫자만 입력 가능합니다.", Toast.LENGTH_SHORT);
                }
                else {
                    networkPhpForLogin("http://game.example/hacker/php/nick_check.php", temp_nick);
                }
            }
        });
    }

    private void Login(String name) {
        saveNickname(name);
        Intent MainIntent = new Intent(this, ActivityGame.class);
        MainIntent.putExtra("name", name);
        startActivity(MainIntent);
        finish();
    }

    private void networkPhpForLogin(final String... strings){
        // The reply is handled on the main thread once it arrives, so the screen never waits.
        phpDown = new PhpDown() {
            @Override
            protected void onPostExecute(String data) {
                try {
                    Log.d("devlog", "Login data :" + data);
                    // A reply of "1" logs in, "0" shows the duplicate toast, and non-numeric text
                    // throws NumberFormatException into the network toast.
                    if(Integer.parseInt(data) == 1) {
                        // strings[0] is the URL, so strings[1] is the nickname: for
                        // ("...nick_check.php", "NEO") this calls Login("NEO").
                        Login(strings[1]);
                    }
                    else{
                        sendToast("중복된 닉네임 또는 로그인 오류입니다.", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    sendToast("네트워크에 접속할 수 없습니다.(또는 특수문자 입력)", Toast.LENGTH_SHORT);
                }
            }
        };
        phpDown.execute(strings);
    }


    private void sendToast(String text, int length) {
        Toast info_toast = Toast.makeText(this, text, length);
        info_toast.show();
    }

    public void saveNickname(String name) {
        // The name is also stored in Static_data so this process can use it
        // without rereading the preferences.
        SharedPreferences pref = getSharedPreferences("hacker_settingdata",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Static_data.USER_NAME = name;
        editor.putString("hackername", name);
        // commit writes before returning, so the name is stored before ActivityGame starts.
        editor.commit();
    }

    private boolean checkInputOnlyNumberAndAlphabet(String textInput){
        boolean retFlag = true;
        char chrInput;
        // An empty name runs the loop zero times and returns true, so it is sent to the server.
        for(int idx=0;idx<textInput.length();idx++){
            chrInput = textInput.charAt(idx);
            // Any character outside a–z, A–Z and 0–9 fails the check; "NEO_1" stops at '_', and
            // Hangul letters also fail.
            if((chrInput<'a'||chrInput>'z')&&(chrInput<'A'||chrInput>'Z')&&(chrInput<'0' || chrInput >'9')){
                retFlag =  false;
                break;
            }
        }
        return retFlag;
    }
}
