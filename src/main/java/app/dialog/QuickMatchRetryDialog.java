/*
 * Shows a one-button quick match retry prompt whose button starts pulsing when the dialog is
 * built. Each tap is forwarded to RetryListener.onRetry and dropped while no listener is set; the
 * dialog does not dismiss itself, which is left to the listener.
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

public class QuickMatchRetryDialog extends Dialog {

    public interface RetryListener{
        void onRetry();
    }

    private RetryListener retryListener;

    private final Context context;

    public QuickMatchRetryDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private void onRetryClick(View v) {
        // Retry taps are ignored until setRetryListener has been called.
        if(retryListener != null) retryListener.onRetry();
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick_match_retry);
        WindowManager.LayoutParams params = null;
        // Makes the window full width with content height; failures are printed and the default
        // size is kept.
        try {
            if (getWindow() != null) params = getWindow().getAttributes();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        }catch (Exception ex){ex.printStackTrace();}

        // The button wired to retry is the view with id no_quickMatchRetryDialog.
        Button retry = findViewById(R.id.no_quickMatchRetryDialog);
        retry.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));

        retry.setOnClickListener(this::onRetryClick);
    }
}
