/*
 * Shows a dialog-styled message whose title and body come from the title and context extras, with
 * a click sound and close when OK is tapped.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ActivityDialog extends Activity {

    SoundManager soundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialogue);

        // Both texts come from getExtras(), so this screen must be started with an extras bundle.
        String title = getIntent().getExtras().getString("title");
        String context = getIntent().getExtras().getString("context");

        TextView textview_title = (TextView) findViewById(R.id.textview_dialog_title);
        TextView textview_context = (TextView) findViewById(R.id.textview_dialog_content);

        textview_title.setText(title);
        textview_context.setText(context);

        Button button_dialog_ok = (Button) findViewById(R.id.button_dialog_ok);

        soundManager = new SoundManager(this);

        button_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The sound manager reference is dropped before the base class teardown runs.
        soundManager = null;
        super.onDestroy();
    }
}
