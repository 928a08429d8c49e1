/*
 * Shows a login-blocked notice with one emphasized confirm button. Tapping it calls the
 * ConfirmListener given through setRetryAction. The tap does not dismiss the dialog, and with no
 * listener set it does nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dalrenex.skipit.R;

public class LoginBlockedDialog extends Dialog {
    private final Context context;
    private ConfirmListener listener;

    public LoginBlockedDialog(Context c) {
        super(c, R.style.SlidingDialog);
        this.context = c;
    }

    public void setRetryAction(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_blocked);
        // Makes the dialog full width with a content-sized height. A missing window is skipped,
        // and any error is only logged.
        try {
            WindowManager.LayoutParams params = null;
            if (getWindow() != null) {
                params = getWindow().getAttributes();
            }
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button yesButton = findViewById(R.id.yes_logInBlockedDialog);
        yesButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        // The click listener reads the dialog's listener field at click time, so setRetryAction
        // can still be called after onCreate and take effect.
        yesButton.setOnClickListener(new ConfirmClickListener(this));
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    static class ConfirmClickListener implements View.OnClickListener {
        final LoginBlockedDialog dialog;

        ConfirmClickListener(LoginBlockedDialog d) {
            this.dialog = d;
        }

        @Override
        public void onClick(View v) {
            if (dialog.listener != null) {
                dialog.listener.onConfirm();
            }
        }
    }
}
