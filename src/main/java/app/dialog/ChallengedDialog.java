/*
 * Shows a match invitation with its entry fee and room id, and passes the user's accept, reject or
 * copy choice to a Listener. setFee and setRoomId must be called before the dialog is first shown,
 * because onCreate reads both fields once into the views and later calls don't refresh the text.
 * None of the button handlers dismisses the dialog, so closing it is up to the listener, and with
 * no listener set every button does nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.skipit.R;

public class ChallengedDialog extends Dialog {
    private final Context context;
    private String entryFee;
    private String roomId;
    private Listener listener;

    public ChallengedDialog(Context c) {
        super(c, R.style.SlidingDialog);
        this.context = c;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFee(String entryFee) {
        this.entryFee = entryFee;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_challenged);
        try {
            // getWindow may return null, so the attributes are used only when present. The dialog
            // then spans the full screen width while its height wraps the content. Any failure
            // here is only logged, so the content below is still set up.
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
        ((TextView) findViewById(R.id.challengeMsg_challengedDialog)).setText(
                Html.fromHtml(
                        String.format("Your friend has invited you to a play a match. Entry fee is <font color='#f9c61d'>%1s</font> coins."
                                , entryFee)));
        ((TextView) findViewById(R.id.challengeRoomId_challengedDialog)).setText(roomId);
        // Only the accept button gets the emphasis animation. Each of the three buttons routes to
        // its own listener callback.
        Button yesButton = findViewById(R.id.accept_challengedDialog);
        yesButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        findViewById(R.id.reject_challengedDialog).setOnClickListener(this::onRejectClick);
        yesButton.setOnClickListener(this::onAcceptClick);
        findViewById(R.id.copy_challengeDialog).setOnClickListener(this::onCopyClick);
    }

    private void onRejectClick(View v) {
        if (listener != null) {
            listener.onClose();
        }
    }

    private void onAcceptClick(View v) {
        if (listener != null) {
            // Hands back the same room id and fee strings the dialog displayed, so the listener
            // can join without keeping its own copy.
            listener.onJoin(roomId, entryFee);
        }
    }

    private void onCopyClick(View v) {
        if (listener != null) {
            listener.onCopy(roomId);
        }
    }

    public interface Listener {
        void onCopy(String roomId);

        void onClose();

        void onJoin(String roomId, String entryFee);
    }
}
