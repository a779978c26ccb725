/*
 * Lets the player type a target for the attack kind given by the incoming "attackType" extra, then
 * passes the attack title, the uppercased target and the type on to ActivityDDOSActtack and closes
 * itself.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivityAttackName extends Activity {
	
	/**
	 * Attack kind from the launching intent; values 1 to 4 pick a title, and any other value
	 * leaves attackName empty.
	 */
	int attackType = 0;
	
	String attackName = "";
	EditText edittext_attackName_target; 
	
	SoundManager soundManager;
	
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
 		    
 		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.activity_attackname);
		   
		    // Read before init() because init's switch uses it to build the title; the launching
		    // intent must carry extras.
		    attackType = getIntent().getExtras().getInt("attackType");
		   
		    init();
		    
	}
	
	private void init() {
		 edittext_attackName_target = (EditText) findViewById(R.id.edittext_attackName_target);
		 
		 soundManager = new SoundManager(this);
		 TextView textview_attackname_title = (TextView) findViewById(R.id.textview_attackname_title);
		 
		 // For example, attackType 3 gives the title "랜섬웨어 공격 대상".
		 switch(attackType){
			 case 1: //DDOS
				 attackName = "디도스";
				 break;
			 case 2: //트로이목마
				 attackName = "트로이 목마";
				 break;
			 case 3: //랜섬웨어
				 attackName = "랜섬웨어";
				 break;
			 case 4: //추적 해킹
				 attackName = "추적 해킹";
				 break;
		 }
		 
		 textview_attackname_title.setText(attackName+" 공격 대상");
		 Button button_dialog_ok = (Button) findViewById(R.id.button_dialog_ok);
		 button_dialog_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					soundManager.playClick();
					// With empty input the click only plays the sound, and the screen stays open.
					if(edittext_attackName_target.length() > 0){
						Intent attackNameIntent = new Intent(ActivityAttackName.this, ActivityDDOSActtack.class);
						attackNameIntent.putExtra("title", attackName);
						// Typed "abc" is sent on as "ABC", using the default locale's case rules.
						attackNameIntent.putExtra("target", edittext_attackName_target.getText().toString().toUpperCase());
						attackNameIntent.putExtra("attackType", attackType);
						startActivity(attackNameIntent);
						// Finishing here means leaving the attack screen does not return to this
						// input screen.
						finish();
					}
				}
		});
	}
	
	@Override
	public void onDestroy() {
	    soundManager = null;
	    super.onDestroy();
	}
}
