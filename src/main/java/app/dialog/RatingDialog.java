/*
 * Asks for a star rating with two buttons: one calls RatingListener.onLater and the other calls
 * onRate with the RatingBar's current value. Neither button dismisses the dialog, which is left to
 * the listener, and taps are dropped while no listener is set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.dalrenex.skipit.R;

public class RatingDialog extends Dialog {
    
    // Listener interface
    public interface RatingListener {
        void onLater();
        void onRate(float rating);
    }
    
    private RatingListener listener;
    /**
     * Assigned in onCreate; onRateClick reads it, and it is set before that handler can run
     * because the buttons exist only after onCreate.
     */
    private RatingBar ratingBar;

    public RatingDialog(Context context) {
        super(context, R.style.SlidingDialog);
    }

    private void onLaterClick(View v) {
        if (listener != null) {
            listener.onLater();
        }
    }

    private void onRateClick(View v) {
        if (listener != null) {
            // Sends whatever the bar holds at tap time, including its starting value if the user
            // never touched it.
            listener.onRate(ratingBar.getRating());
        }
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        WindowManager.LayoutParams params = null;
        // Full width with content height; any exception is printed and the dialog keeps its
        // default size.
        try {
            if (getWindow() != null) params = getWindow().getAttributes();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        }catch (Exception ex){ex.printStackTrace();}

        ratingBar = findViewById(R.id.ratingBar);

        findViewById(R.id.later_ratingDialog).setOnClickListener(this::onLaterClick);
        findViewById(R.id.sure_ratingDialog).setOnClickListener(this::onRateClick);
    }
}
