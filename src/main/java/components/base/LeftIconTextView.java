/*
 * TextView that shows its text in title case with an icon drawn to its left.
 */
package components.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class LeftIconTextView extends TextView {

    public LeftIconTextView(Context context) {
        super(context);
    }

    public LeftIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void set(String text, int iconRef) {
        // Null or blank text becomes empty; for example "NEW YORK city" is lowercased to "new york
        // city" and then capitalised to "New York City".
        setText(WordUtils.capitalizeFully(StringUtils.defaultIfBlank(text, "").toLowerCase()));
        // iconRef is a drawable resource id; 0 removes the left icon, and the other three sides
        // are always cleared.
        setCompoundDrawablesWithIntrinsicBounds(iconRef, 0, 0, 0);
    }
}
