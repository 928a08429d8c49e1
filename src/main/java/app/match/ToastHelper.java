/*
 * Shows short toast messages of two kinds: plain system toasts that appear only in debug mode, and
 * one reusable styled toast inflated once from a custom layout. The shared instance is built on
 * the first getInstance call from MainApplication's context and keeps that Toast and its text view
 * for later calls.
 */
package app.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrenex.skipit.MainApplication;
import com.dalrenex.skipit.R;

public class ToastHelper {

    @SuppressLint("StaticFieldLeak")
    private static ToastHelper instance;

    private final Toast toast;
    private final TextView messageView;

    private ToastHelper(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        messageView = layout.findViewById(R.id.text_toast);
        toast.setView(layout);
    }

    public static ToastHelper getInstance() {
        if (instance == null)
            instance = new ToastHelper(MainApplication.getContext());

        return instance;
    }

    /**
     * Nothing is shown unless AppPrefs debug mode is on; each call creates a new stock toast.
     */
    public void showToast(String message) {
        if (AppPrefs.getInstance().isDebugMode()) {
            Toast.makeText(MainApplication.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gravity is set on every call because the same Toast is reused and would otherwise keep the
     * previous placement; messages that are not centred sit 50 pixels below the top.
     */
    public void showCustom(String message, boolean center) {
        if (center) toast.setGravity(Gravity.CENTER, 0, 0);
        else toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);

        messageView.setText(message);
        toast.show();
    }
}
