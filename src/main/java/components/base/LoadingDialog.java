/*
 * Loading dialog that shows itself as soon as it is built; complete dismisses it and then passes
 * the result to the subclass's onComplete.
 */
package components.base;

import android.app.Dialog;
import android.content.Context;

import com.prilalio.android.R;

abstract public class LoadingDialog<T> extends Dialog{

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogTheme);
        setContentView(R.layout.loading_dialog);
        this.show();
    }

    public void complete(T data) {
        // Dismissing first means onComplete runs after the dialog has been dismissed.
        this.dismiss();
        onComplete(data);
    }

    abstract protected void onComplete(T data);
}
