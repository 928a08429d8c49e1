/*
 * Shows a full-width, wrap-height dialog with an emphasized feedback button and a not-now button.
 * Each button only forwards to the matching listener method. With no listener set, taps do nothing
 * and the dialog stays open until it is cancelled.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dalrenex.skipit.R;

/**
 * Asks the player for feedback with two choices: give feedback or not now. Neither button
 * dismisses the dialog; the listener does that.
 */
public class FeedbackDialog extends Dialog {

    public interface FeedbackDialogListener {
        void onFeedbackDismissed();

        void onFeedbackSubmitted();
    }

    private final Context context;
    private FeedbackDialogListener listener;

    public FeedbackDialog(Context context) {
        // The SlidingDialog style is applied when the dialog is built, before any content exists.
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private void onFeedbackClick(View v) {
        if (listener != null) {
            listener.onFeedbackSubmitted();
        }
    }

    private void onNotNowClick(View v) {
        if (listener != null) {
            listener.onFeedbackDismissed();
        }
    }

    public void setListener(FeedbackDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);

        // Window attributes are set after the content so the dialog spans the screen's width and
        // wraps its height; any failure is only printed and leaves the theme's size.
        WindowManager.LayoutParams params = null;
        try {
            if (getWindow() != null) params = getWindow().getAttributes();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Button feedback = findViewById(R.id.yes_feedbackDialog);
        // The emphasis animation starts once, when the dialog is created, drawing the eye to the
        // feedback choice.
        feedback.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        feedback.setOnClickListener(this::onFeedbackClick);

        findViewById(R.id.no_feedbackDialog).setOnClickListener(this::onNotNowClick);
    }
}
