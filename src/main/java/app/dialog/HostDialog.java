/*
 * Shows the host's waiting-room panel for a game room: room id, bet, a message that matches the
 * joined player count, share and invite buttons, and a Start Game button. Callers set the room id,
 * bet and player count, and onCreate reads them when it builds the views. setPlayerCount and
 * updateStatus can be called again later to refresh the message, the Start Game button and which
 * button pulses. Every button and the back key forward to one HostListener, and each is dropped
 * while no listener is set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;

import app.match.AppUtils;
import app.match.TypefaceCache;
import app.match.UserSession;

public class HostDialog extends Dialog {

    /**
     * Used to load animations and strings and is cast to MainActivity to read the login type, so
     * it must be a MainActivity or onCreate and updateStatus throw ClassCastException.
     */
    private final Context context;

    /**
     * These view fields stay null until onCreate; setPlayerCount and updateStatus test messageView
     * or startGameButton to tell whether the views exist yet.
     */
    private Button startGameButton;
    private TextView messageView;
    private Button inviteButton;
    private View whatsAppButton;

    private HostListener listener;
    /**
     * Status 2 shows the Start Game button; any other value hides it. The constructor value is
     * stored and applied in onCreate.
     */
    private int status;
    private String roomId;
    private int playerCount;
    /**
     * Read only in onCreate, so it must be set before the dialog is first shown; a later call does
     * not change the bet text.
     */
    private long betAmount;

    public HostDialog(Context context, int status) {
        super(context, R.style.SlidingDialog);
        this.status = status;
        this.context = context;
    }

    // ===== Helper Method =====
    private void animateButton(View v) {
        // Loads a new animation on each call; clearAnimation calls in updateStatus stop it again.
        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
    }

    // ===== CLICK HANDLERS =====

    private void onFacebookInviteClick(View v) {
        // Passes whatever roomId holds at tap time, which is null if setRoomId was never called.
        if (listener != null) listener.onFacebookInvite(roomId);
    }

    private void onCopyClick(View v) {
        if (listener != null) listener.onCopy(roomId);
    }

    private void onWhatsAppClick(View v) {
        if (listener != null) listener.onWhatsApp(roomId);
    }

    private void onShareClick(View v) {
        if (listener != null) listener.onShare(roomId);
    }

    private void onStartGameClick(View v) {
        if (listener != null) listener.onStartGame();
    }

    public void setBetAmount(long  betAmount){
        this.betAmount = betAmount;
    }

    public void setListener(HostListener listener) {
        this.listener = listener;
    }

    /**
     * Before onCreate only the count is stored and onCreate calls this again to apply it. For
     * example, 3 picks roomMsg3P, while 1, 0 or 5 all fall to roomMsg1P.
     */
    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
        if (messageView != null) {
            switch (playerCount) {
                case 2: messageView.setText(context.getString(R.string.roomMsg2P)); break;
                case 3: messageView.setText(context.getString(R.string.roomMsg3P)); break;
                case 4: messageView.setText(context.getString(R.string.roomMsg4P)); break;
                default: messageView.setText(context.getString(R.string.roomMsg1P)); break;
            }
        }
    }

    /**
     * The room id text is set only in onCreate; a later call still changes what the share and copy
     * callbacks receive.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_host);

        WindowManager.LayoutParams params = null;
        try {
            if (getWindow() != null) params = getWindow().getAttributes();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        }catch (Exception ex){ex.printStackTrace();}

        TextView roomIdTV = findViewById(R.id.roomId_hostDialog);
        startGameButton = findViewById(R.id.startGame_hostDialog);
        messageView = findViewById(R.id.message_hostDialog);

        TextView totalFeeTV = findViewById(R.id.roomFee_hostDialog);
        // The formatted amount has its spaces stripped and is wrapped as, e.g., "(Bet : X Coins)",
        // then passed through Html.fromHtml, so any HTML tags in the string are rendered rather
        // than shown.
        String boldFeeString = "(Bet : " + AppUtils.formatCoins(betAmount, 10000L).replace(" ","") + " Coins)";
        totalFeeTV.setText(Html.fromHtml(boldFeeString));

        inviteButton = findViewById(R.id.facebookFriendInvite_hostDialog);
        TypefaceCache.getInstance().applyFont(inviteButton, context.getString(R.string.boldFont));
        View inviteSeparator = findViewById(R.id.inviteSeparator_hostDialog);
        View inviteDesc = findViewById(R.id.facebookInviteDesc_hostDialog);
        whatsAppButton = findViewById(R.id.whatsApp_hostDialog);

        // Show facebook invite only for login type 5
        int loginType = UserSession.getInstance().getLoginType(((MainActivity) context).getCurrentUser());
        // The same loginType check in updateStatus decides whether the invite button or the
        // WhatsApp button gets the pulse.
        int visibility = loginType == 5 ? View.VISIBLE : View.GONE;

        inviteButton.setVisibility(visibility);
        inviteSeparator.setVisibility(visibility);
        inviteDesc.setVisibility(visibility);

        roomIdTV.setText(roomId);
        // setPlayerCount must run before updateStatus, because updateStatus reads playerCount to
        // choose which button to emphasize.
        setPlayerCount(playerCount);
        updateStatus(status);

        // ===== CLICK LISTENERS =====
        inviteButton.setOnClickListener(this::onFacebookInviteClick);
        findViewById(R.id.copy_hostDialog).setOnClickListener(this::onCopyClick);
        whatsAppButton.setOnClickListener(this::onWhatsAppClick);
        findViewById(R.id.share_hostDialog).setOnClickListener(this::onShareClick);
        startGameButton.setOnClickListener(this::onStartGameClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the dialog never closes itself on back; with no listener
        // set, back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Before onCreate this only stores the status, since startGameButton is still null; onCreate
     * reapplies it.
     */
    public void updateStatus(int newStatus) {
        status = newStatus;
        if (startGameButton != null) {

            int loginType = UserSession.getInstance().getLoginType(((MainActivity) context).getCurrentUser());

            // Example: with status 2 and 4 players, Start Game pulses; with status 2 and 2
            // players, the invite or WhatsApp button pulses and Start Game stays visible but
            // still.
            if (newStatus == 2) {
                inviteButton.clearAnimation();
                whatsAppButton.clearAnimation();

                // Emphasize Start Game button with more than 3 players, else the invite button
                if (playerCount > 3) {
                    animateButton(startGameButton);
                } else {
                    if (loginType == 5) {
                        animateButton(inviteButton);
                    } else {
                        animateButton(whatsAppButton);
                    }
                    startGameButton.clearAnimation();
                }
                startGameButton.setVisibility(View.VISIBLE);
            } else {
                // Render attention to invite button
                if (loginType == 5) {
                    animateButton(inviteButton);
                } else {
                    animateButton(whatsAppButton);
                }
                startGameButton.clearAnimation();
                // Any status other than 2 stops and hides Start Game, so the host can only invite
                // until the status changes.
                startGameButton.setVisibility(View.GONE);
            }
        }
    }

    public interface HostListener {
        void onFacebookInvite(String roomId);
        void onCopy(String roomId);
        void onWhatsApp(String roomId);
        void onShare(String roomId);
        void onStartGame();
        void cancel();
    }
}
