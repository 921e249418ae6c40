/*
 * Button with two looks, active and inactive, each made of a top icon, a text and a text colour.
 * The icons and texts are read once from XML attributes in the constructor, and the button starts
 * inactive. activate(boolean) switches between the two looks.
 */
package components.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.prilalio.android.R;

public class ActionButton extends Button {

    private final Drawable activeIcon;
    private final Drawable inactiveIcon;
    private final String   activeText;
    private final String   inactiveText;

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        // The theme attribute names the default style (ActionButtonStyle, set in the app's theme).
        this(context, attrs, R.attr.actionButtonStyle);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);

        // Default style and resource are 0 here, so the defStyle given to super is not used for
        // these four values.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ActionButton, 0, 0);

        try {
            this.activeIcon = typedArray.getDrawable(R.styleable.ActionButton_activeIcon);
            this.inactiveIcon = typedArray.getDrawable(R.styleable.ActionButton_inactiveIcon);
            this.activeText = typedArray.getString(R.styleable.ActionButton_activeText);
            this.inactiveText = typedArray.getString(R.styleable.ActionButton_inactiveText);

            // The final fields are all assigned before setAsInactive uses them; finally recycles
            // the TypedArray even if a read throws.
            setAsInactive();
        } finally {
            typedArray.recycle();
        }
    }

    public void setAsInactive() {
        // Each helper returns this so the chain ends in setText; the colour is a resource id
        // turned into a colour value via getResources.
        withTextColor(R.color.hint)
                .withDrawableTop(inactiveIcon)
                .setText(inactiveText);
    }

    public void setAsActive() {
        withTextColor(R.color.white)
                .withDrawableTop(activeIcon)
                .setText(activeText);
    }

    public void activate(boolean active){
        if(active) {
            setAsActive();
        } else {
            setAsInactive();
        }
    }

    private ActionButton withDrawableTop(Drawable drawableTop) {
        // Uses the drawable's intrinsic size; a null icon clears the top drawable, and the other
        // three sides are always cleared.
        setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
        return this;
    }

    private ActionButton withTextColor(int color) {
        setTextColor(getResources().getColor(color));
        return this;
    }
}
