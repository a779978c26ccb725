/*
 * Hides the on-screen keyboard of whichever view in an activity currently holds focus.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboard(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException; with no focused
        // view, nothing happens.
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
