/*
 * Shows a full-width exit confirmation dialog and turns its three buttons and its cancellation
 * into calls on an ExitListener. The No button, the close button and any cancel (caught by
 * ExitCancelListener) all report onExitCancelled, while Yes reports onExitConfirmed. None of the
 * handlers dismisses the dialog, so the listener set through setExitListener decides whether it
 * closes. With no listener set, the clicks do nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dalrenex.skipit.R;

public class ExitDialog extends Dialog {

    private final Context context;
    private ExitListener listener;

    public ExitDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        // dismiss() does not fire a cancel listener, so a listener that dismisses the dialog from
        // onExitCancelled gets only its one call.
        setOnCancelListener(new ExitCancelListener(this));
    }

    public void setExitListener(ExitListener exitListener) {
        this.listener = exitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_exit);
        try {
            WindowManager.LayoutParams layoutParams = null;
            if(getWindow() != null)
                layoutParams = getWindow().getAttributes();
            if (layoutParams != null) {
                // Widening the window after setContentView makes the dialog span the screen width.
                // Any failure here is only printed, and the buttons are still wired below.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        Button yesBtn = findViewById(R.id.yes_exitDialog);
        Button noBtn = findViewById(R.id.no_exitDialog);
        // The emphasis animation plays on No once, when the dialog is first created.
        noBtn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        yesBtn.setOnClickListener(this::onYesClicked);
        noBtn.setOnClickListener(this::onNoClicked);
        findViewById(R.id.close_exitDialog).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        if(listener != null)
            listener.onExitCancelled();
    }

    private void onNoClicked(View view) {
        if(listener != null)
            listener.onExitCancelled();
    }

    private void onYesClicked(View view) {
        if(listener != null)
            listener.onExitConfirmed();
    }


    public interface ExitListener {
        void onExitCancelled();

        void onExitConfirmed();
    }

    static class ExitCancelListener implements DialogInterface.OnCancelListener {
        final ExitDialog dialog;

        ExitCancelListener(ExitDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if(ExitDialog.getExitListener(this.dialog) != null)
                ExitDialog.getExitListener(this.dialog).onExitCancelled();
        }
    }

    /**
     * Lets the static nested cancel listener read the private listener field. It returns null
     * until setExitListener is called.
     */
    static ExitListener getExitListener(ExitDialog dialog) {
        return dialog.listener;
    }
}
