/*
 * One process-wide instance, made lazily under a lock, keeps the last toast it showed; show
 * cancels that toast before making and showing a short one, so quick repeated messages replace
 * each other instead of queuing.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the one shown.
 */
public class ToastHelper
{
    private static ToastHelper instance;
    private Toast toast;

    public static synchronized ToastHelper getInstance() {
        if (instance == null)
            instance = new ToastHelper();
        return instance;
    }

    public void show(Context context, String text) {
        cancel(context);
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancel(Context context) {
        if (toast != null) {
            toast.cancel();
            // Dropping the reference turns a second cancel into a no-op.
            toast = null;
        }
    }
}
