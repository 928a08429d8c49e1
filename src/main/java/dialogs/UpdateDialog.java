/*
 * Builds a full-width sliding dialog from fields the caller fills beforehand: heading, body,
 * button labels, button backgrounds and which optional buttons appear. onCreate applies them once
 * and then only forwards clicks. Each button maps to one Listener method, and nothing in the class
 * dismisses the dialog itself. With no listener set, the buttons do nothing.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.skipit.R;

/**
 * "Update available" prompt with an update button and a later button. An optional update shows
 * later and close (setLaterVisible, setDismissible); a forced one shows only update. Every setter
 * must run before show(), because onCreate reads the fields once. The buttons only notify the
 * listener, which closes the dialog.
 */
public class UpdateDialog extends Dialog {

    /**
     * One callback per button: later, update and close, in that order of the methods.
     */
    public interface Listener {
        void onLater();

        void onUpdate();

        void onCancel();
    }

    /**
     * Kept for loading the emphasis animation in onCreate.
     */
    private final Context context;
    private Listener listener;
    private String heading;
    private String body;
    private String positiveText;
    private String negativeText;
    private Drawable positiveBackground;
    private Drawable negativeBackground;
    /**
     * Both are false by default, so a dialog built without their setters shows the update button
     * alone.
     */
    private boolean laterVisible;
    private boolean dismissible;

    public UpdateDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveBackground(Drawable positiveBackground) {
        this.positiveBackground = positiveBackground;
    }

    public void setNegativeBackground(Drawable negativeBackground) {
        this.negativeBackground = negativeBackground;
    }

    public void setLaterVisible(boolean laterVisible) {
        this.laterVisible = laterVisible;
    }

    /**
     * With true the close button is shown and reports onCancel.
     */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    /**
     * The null check lets the dialog be shown without a listener; the click is then ignored.
     */
    private void onUpdateClick(View v) {
        if (listener != null) {
            listener.onUpdate();
        }
    }

    private void onLaterClick(View v) {
        if (listener != null) {
            listener.onLater();
        }
    }

    private void onCloseClick(View v) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // Window sizing is wrapped so that a failure here leaves the dialog at its default size
        // instead of stopping onCreate.
        try {
            WindowManager.LayoutParams params = null;
            if (getWindow() != null) {
                params = getWindow().getAttributes();
            }
            if (params != null) {
                // Spans the screen's width and is as tall as its content.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.title_updateDialog)).setText(heading);
        ((TextView) findViewById(R.id.message_updateDialog)).setText(body);

        Button updateButton = findViewById(R.id.update_updateDialog);
        Button laterButton = findViewById(R.id.later_updateDialog);
        View closeButton = findViewById(R.id.close_updateDialog);
        // Unset texts and backgrounds keep what the layout has.
        if (positiveText != null) updateButton.setText(positiveText);
        if (negativeText != null) laterButton.setText(negativeText);
        if (positiveBackground != null) updateButton.setBackground(positiveBackground);
        if (negativeBackground != null) laterButton.setBackground(negativeBackground);
        // GONE rather than INVISIBLE, so a hidden button takes up no room.
        laterButton.setVisibility(laterVisible ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(dismissible ? View.VISIBLE : View.GONE);

        // The emphasis animation starts as soon as the content is built, before any click can
        // arrive.
        updateButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        updateButton.setOnClickListener(this::onUpdateClick);
        laterButton.setOnClickListener(this::onLaterClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }
}
