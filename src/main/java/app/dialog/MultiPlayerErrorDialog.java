/*
 * Shows a multiplayer error with a single emphasized OK button whose tap calls ErrorListener.onOk.
 * The dialog stays open after the tap, and if no listener is set the button does nothing.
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

public class MultiPlayerErrorDialog extends Dialog {
    private ErrorListener listener;
    private final Context context;

    public MultiPlayerErrorDialog(Context c) {
        super(c, R.style.SlidingDialog);
        this.context = c;
    }

    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_player_error);
        // Widens the dialog to the full screen width with a content-sized height. A null window is
        // skipped, and any exception is only logged.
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

        Button yesButton = findViewById(R.id.ok_errorDialog);
        yesButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        // The listener field is read at click time rather than captured here, so setListener can
        // come after onCreate.
        yesButton.setOnClickListener(new OkClickListener(this));
    }

    public interface ErrorListener {
        void onOk();
    }

    static class OkClickListener implements View.OnClickListener{
        private final MultiPlayerErrorDialog dialog;

        OkClickListener(MultiPlayerErrorDialog d){
            this.dialog=d;
        }

        @Override
        public void onClick(View v) {
            if (dialog.listener != null) {
                dialog.listener.onOk();
            }
        }
    }
}
