/*
 * Offers sharing with three exits: the pulsing Share button calls ShareListener.onShare, No thanks
 * calls onClose, and the close icon cancels the dialog without telling the ShareListener. Share
 * and No thanks do not dismiss the dialog themselves, so the listener has to. Taps on either are
 * dropped while no listener is set.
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

public class ShareDialog extends Dialog {
    // Listener interface
    public interface ShareListener {
        void onShare();
        void onClose();
    }

    /**
     * Used only to load the emphasis animation for the Share button.
     */
    private final Context context;
    private ShareListener shareListener;

    public ShareDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    // Handle share click
    private void onShareClick(View v) {
        if (shareListener != null) {
            shareListener.onShare();
        }
    }

    // Handle no thanks click
    private void onNoThanksClick(View v) {
        // Unlike the close icon, this path notifies the ShareListener and leaves the dialog open.
        if (shareListener != null) {
            shareListener.onClose();
        }
    }

    // Handle close click
    private void onCloseClick(View v) {
        // Dialog.cancel() notifies any OnCancelListener and dismisses; it does not call
        // ShareListener.onClose.
        cancel();
    }

    // Setter for listener
    public void setListener(ShareListener listener) {
        this.shareListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        WindowManager.LayoutParams params = null;
        // Sets full width and content height; any exception is printed and ignored, so the default
        // size stays.
        try {
            if (getWindow() != null) params = getWindow().getAttributes();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        }catch (Exception ex){ex.printStackTrace();}

        Button share = findViewById(R.id.share);
        // The pulse starts as soon as the dialog is built and runs for as long as the anim
        // resource defines.
        share.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));

        share.setOnClickListener(this::onShareClick);

        findViewById(R.id.nothanks).setOnClickListener(this::onNoThanksClick);
        findViewById(R.id.close_shareDialog).setOnClickListener(this::onCloseClick);
    }
}
