/*
 * Makes the soft keyboard's done or enter key close the keyboard and take focus away from the
 * field, consuming that key.
 */
package app.scoring;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框: the done/enter key of the soft keyboard closes the keyboard and ends the editing.
 */
public class InputHelper {
    public static void attach(final Activity activity, final EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME action arrives with a null event, so the null check comes before reading
                // the key. A hardware enter counts only on ACTION_DOWN, so the matching key-up
                // falls through to false.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.clearFocus();
                    // Returning true tells the field the action was handled, so the default done
                    // behaviour does not also run.
                    return true;
                }
                return false;
            }
        });
    }
}
