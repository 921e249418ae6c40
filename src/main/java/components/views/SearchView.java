package components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

/**
 * Framework SearchView that can be opened ready for typing.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expands the field, moves focus into it and asks for the soft keyboard.
     */
    public void focus() {
        // Expanding first makes the query field visible, so it can take focus.
        setIconified(false);
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // findFocus gives the focused view inside this one, which is the view the keyboard
        // attaches to.
        imm.showSoftInput(findFocus(), InputMethodManager.SHOW_IMPLICIT);
    }
}
