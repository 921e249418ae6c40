/*
 * Static toast helpers that track only the latest toast: each new one cancels the previous one
 * before it is shown, so rapid messages replace each other instead of queueing.
 */
package components.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class Toaster {

    /**
     * Shared by every call in the process; it holds the last toast shown, even after that toast
     * has disappeared.
     */
    static Toast currentToast;

    public static void showLong(Context context, int strRes){
        show(Toast.makeText(context, strRes, Toast.LENGTH_LONG));
    }
    public static void showLong(Context context, Object message){
        // The message must be non-null, since toString is called on it.
        show(Toast.makeText(context, message.toString(), Toast.LENGTH_LONG));
    }

    public static void flash(Activity activity, String msg) {
        show(Toast.makeText(activity, msg, Toast.LENGTH_SHORT));
    }

    private static void show(Toast toast) {
        cancelCurrent();

        currentToast = toast;
        currentToast.show();
    }

    private static void cancelCurrent() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }
}
