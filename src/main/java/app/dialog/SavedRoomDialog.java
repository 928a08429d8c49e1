/*
 * Asks whether to rejoin a saved room, showing its id and entry fee. Yes and no go to a
 * SavedRoomListener, while the close icon cancels the dialog. setRoomId and setEntryFee must be
 * called before the dialog is shown, because onCreate reads them only once. Neither yes nor no
 * dismisses the dialog, and both do nothing if no listener is set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.skipit.R;

import java.util.Locale;

import app.match.AppUtils;

public class SavedRoomDialog extends Dialog {
    private final Context context;
    /**
     * Zero or a negative value means there is no fee; the entryfeena string is shown in that case.
     */
    private long entryFee;
    private String roomId;
    private SavedRoomListener listener;

    public SavedRoomDialog(Context c) {
        super(c, R.style.SlidingDialog);
        this.context = c;
    }

    public void setListener(SavedRoomListener listener) {
        this.listener = listener;
    }

    public void setEntryFee(long entryFee) {
        this.entryFee = entryFee;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_saved_room);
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
        ((TextView) findViewById(R.id.roomId_savedRoomDialog)).setText(String.format("Room id : %1s", roomId));
        TextView entryFeeTextView = findViewById(R.id.entryFee_savedRoomDialog);
        if (entryFee > 0) {
            // The fee text comes from AppUtils.formatCoins with 10000 as its second argument. Any
            // spaces in that result are removed before it goes into the label.
            entryFeeTextView.setText(String.format(Locale.ENGLISH, "Entry fee : %1s coins", AppUtils.formatCoins(entryFee, 10000L).replace(" ", "")));
        } else {
            entryFeeTextView.setText(R.string.entryfeena);
        }
        Button yesButton = findViewById(R.id.yes_savedRoomDialog);
        yesButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        yesButton.setOnClickListener(this::onYesClick);
        // No and close are separate: no notifies onLeave, while close only cancels.
        findViewById(R.id.no_savedRoomDialog).setOnClickListener(this::onNoClick);
        findViewById(R.id.close_exitDialog).setOnClickListener(this::onCloseClick);
    }

    private void onYesClick(View v) {
        if (listener != null) {
            listener.onJoin();
        }
    }

    private void onNoClick(View view) {
        if (listener != null) {
            listener.onLeave();
        }
    }

    /**
     * Uses cancel rather than dismiss, so a cancel listener registered on the Dialog also runs.
     * The SavedRoomListener is not told.
     */
    private void onCloseClick(View view) {
        cancel();
    }

    public interface SavedRoomListener {
        void onJoin();

        void onLeave();
    }
}
