/*
 * Presents a full-width settings dialog whose rows mirror values stored in AppPrefs and whose
 * clicks are forwarded to a SettingsListener. onCreate binds the views and wires every row. It
 * then greys or whitens the visibility and friend-status labels by login type, hides rows for
 * variant 1 and runs each refresh method once. Finally it posts a scroll that jumps to the bottom
 * and then animates back to the top. The dialog never writes AppPrefs: a toggle click only
 * notifies the listener, and its icon changes only when the matching public refresh method is
 * called afterwards. The back key is swallowed, so back does not close the dialog.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.dalrenex.skipit.R;

import app.match.AppPrefs;
import model.PlayerProfile;

public class SettingsDialog extends Dialog {
    private final Context context;
    /**
     * Login type 5 is the only one where visibility and friend status respond. With others their
     * labels are greyed out, clicks are ignored and icons show as off.
     */
    private final int loginType;
    /**
     * Layout variant. The value 1 hides the notification, visibility, friend-status, chat,
     * feedback, about-us and local-rule rows. Other values leave every row as the layout sets it,
     * except the two rows onCreate always hides.
     */
    private final int variant;
    private ScrollView settingsScroller;
    private AppCompatRadioButton slowRadio;
    private AppCompatRadioButton mediumRadio;
    private AppCompatRadioButton fastRadio;
    private ImageView soundToggle;
    private ImageView musicToggle;
    private ImageView visibilityToggle;
    private ImageView friendStatusToggle;
    private ImageView dragToggle;
    private SettingsListener listener;

    public SettingsDialog(Context context, int loginType, int variant) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        this.loginType = loginType;
        this.variant = variant;
        // Installed in the constructor, so the back key is intercepted from the first show.
        setOnKeyListener(new BackKeyListener(this));
    }

    private void onFeedbackClicked(View view) {
        if(listener != null)
            listener.onFeedback();
    }

    private void onAboutUsClicked(View view) {
        if(listener != null)
            listener.onAboutUs();
    }

    private void onCloseClicked(View view) {
        // Cancels first and then tells the listener, so onClose arrives while the dialog is
        // already closing.
        cancel();
        if(listener != null)
            listener.onClose();
    }

    private void onLocalRuleClicked(View view) {
        if(listener != null)
            listener.onLocalRule();
    }

    private void onHowToPlayClicked(View view) {
        if(listener != null)
            listener.onHowToPlay();
    }

    public interface SettingsListener {
        void onHowToPlay();

        void onFriendStatusToggled();

        void onFeedback();

        void onMusicToggled();

        void onSpeedSelected(int value);

        void onDragToggled();

        void onLocalRule();

        void onAboutUs();

        void onVisibilityToggled();

        void onSoundToggled();

        void onClose();
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    private void animateScrollToTop() {
        // Waits 500 ms after the jump to the bottom, then the one-second animation back to the top
        // starts.
        settingsScroller.postDelayed(new ScrollToTopTask(this), 500);
    }

    private void refreshSpeedRadios() {
        // if there is a previously selected radio, select it
        int selectedSpeed = AppPrefs.getInstance().getSpeedState();
        switch (selectedSpeed) {
            case 0:
                slowRadio.setChecked(true);
                mediumRadio.setChecked(false);
                fastRadio.setChecked(false);
                break;
            case 1:
                slowRadio.setChecked(false);
                mediumRadio.setChecked(true);
                fastRadio.setChecked(false);
                break;
            case 2:
                slowRadio.setChecked(false);
                mediumRadio.setChecked(false);
                fastRadio.setChecked(true);
                break;
        }
    }

    private void onSoundClicked(View view) {
        if(listener != null)
            listener.onSoundToggled();
    }

    private void onMusicClicked(View view) {
        if(listener != null)
            listener.onMusicToggled();
    }

    private void onSpeedChanged(RadioGroup group, int checkedId) {
        if(listener != null) {
            // Maps the checked radio back to the stored scale: medium gives 1, fast gives 2, and
            // anything else gives 0, including -1 when the group is cleared.
            int selectedSpeed = 0;
            if(checkedId == R.id.medium_type)
                selectedSpeed = 1;
            else if(checkedId == R.id.fast_type)
                selectedSpeed = 2;
            listener.onSpeedSelected(selectedSpeed);
        }
    }

    private void onDragClicked(View view) {
        if(listener != null)
            listener.onDragToggled();
    }

    private void onVisibilityClicked(View view) {
        if(loginType == 5) {
            if(listener != null)
                listener.onVisibilityToggled();
        }
    }

    private void onFriendStatusClicked(View view) {
        if(loginType == 5) {
            if(listener != null)
                listener.onFriendStatusToggled();
        }
    }

    public void refreshDragToggle() {
        // Returns early when called before onCreate has bound the view, as the music and sound
        // refreshers also do.
        if(dragToggle == null)
            return;
        if(AppPrefs.getInstance().isDragCardsState())
            dragToggle.setImageResource(R.drawable.rule_activate);
        else
            dragToggle.setImageResource(R.drawable.rule_deactivate);
    }

    public void refreshFriendStatusToggle() {
        if (loginType == 5 && AppPrefs.getInstance().isFriendStatus())
            friendStatusToggle.setImageResource(R.drawable.rule_activate);
        else
            friendStatusToggle.setImageResource(R.drawable.rule_deactivate);
    }

    public void refreshMusicToggle() {
        if(musicToggle == null)
            return;
        if(AppPrefs.getInstance().isMusicOn())
            musicToggle.setImageResource(R.drawable.rule_activate);
        else
            musicToggle.setImageResource(R.drawable.rule_deactivate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        // Widens the window to match parent after the content is set. Any exception is printed and
        // setup continues.
        try {
            WindowManager.LayoutParams layoutParams = null;
            if (getWindow() != null)
                layoutParams = getWindow().getAttributes();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        // graphics
        slowRadio = findViewById(R.id.slow_type);
        mediumRadio = findViewById(R.id.medium_type);
        fastRadio = findViewById(R.id.fast_type);
        dragToggle = findViewById(R.id.drag_toggleButton);
        soundToggle = findViewById(R.id.sound_toggleButton);
        musicToggle = findViewById(R.id.music_toggleButton);
        visibilityToggle = findViewById(R.id.visibility_toggleButton);
        friendStatusToggle = findViewById(R.id.friendStatus_toggleButton);
        settingsScroller = findViewById(R.id.settingsScroller);

        // The click listeners go on the row containers, not on the toggle images bound above.
        findViewById(R.id.soundParent).setOnClickListener(this::onSoundClicked);
        findViewById(R.id.musicParent).setOnClickListener(this::onMusicClicked);
        findViewById(R.id.dragParent).setOnClickListener(this::onDragClicked);
        findViewById(R.id.visibilityParent).setOnClickListener(this::onVisibilityClicked);
        findViewById(R.id.friendStatusParent).setOnClickListener(this::onFriendStatusClicked);
        findViewById(R.id.feedbackParent).setOnClickListener(this::onFeedbackClicked);
        findViewById(R.id.aboutUsParent).setOnClickListener(this::onAboutUsClicked);
        findViewById(R.id.close_settings).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.local_rule).setOnClickListener(this::onLocalRuleClicked);
        findViewById(R.id.htp_row).setOnClickListener(this::onHowToPlayClicked);

        TextView visibilityLable = findViewById(R.id.visibility_lable);
        TextView statusLable = findViewById(R.id.status_lable);
        if(loginType == 5) {
            visibilityLable.setTextColor(ContextCompat.getColor(context, R.color.white));
            statusLable.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else {
            visibilityLable.setTextColor(ContextCompat.getColor(context, R.color.inactiveBetRoomText));
            statusLable.setTextColor(ContextCompat.getColor(context, R.color.inactiveBetRoomText));
        }

        RadioGroup radioGroup = findViewById(R.id.speed_group);
        // This listener is attached before refreshSpeedRadios runs further down.
        radioGroup.setOnCheckedChangeListener(this::onSpeedChanged);

        // These two rows are hidden for every variant and every login type.
        findViewById(R.id.notificationParent).setVisibility(View.GONE);
        findViewById(R.id.chatEnableParent).setVisibility(View.GONE);

        if (variant == 1) {
            findViewById(R.id.notificationParent).setVisibility(View.GONE);
            findViewById(R.id.visibilityParent).setVisibility(View.GONE);
            findViewById(R.id.friendStatusParent).setVisibility(View.GONE);
            findViewById(R.id.chatEnableParent).setVisibility(View.GONE);
            findViewById(R.id.feedbackParent).setVisibility(View.GONE);
            findViewById(R.id.aboutUsParent).setVisibility(View.GONE);
            findViewById(R.id.local_rule).setVisibility(View.GONE);
        }

        // Each refresh reads AppPrefs once, so the dialog shows the stored state as of creation.
        // Later changes appear only after another refresh call.
        refreshFriendStatusToggle();
        refreshSoundToggle();
        refreshSpeedRadios();
        refreshMusicToggle();
        refreshVisibilityToggle();
        refreshDragToggle();
        // post runs the task later on the UI thread instead of during onCreate. The task jumps to
        // the bottom and then schedules the animated return to the top.
        settingsScroller.post(new ScrollToBottomTask(this));
    }

    public void refreshSoundToggle() {
        if(soundToggle == null)
            return;
        if(AppPrefs.getInstance().isSoundOn())
            soundToggle.setImageResource(R.drawable.rule_activate);
        else
            soundToggle.setImageResource(R.drawable.rule_deactivate);
    }

    public void refreshVisibilityToggle() {
        PlayerProfile profile = AppPrefs.getInstance().getUserStats();
        // Shows on only with login type 5 and a stored profile whose state is 1. A missing
        // profile shows off. Like the friend-status refresher, this needs onCreate to have run.
        if (loginType == 5 && profile != null && profile.getO() == 1)
            visibilityToggle.setImageResource(R.drawable.rule_activate);
        else
            visibilityToggle.setImageResource(R.drawable.rule_deactivate);
    }

    static class BackKeyListener implements OnKeyListener {
        final SettingsDialog dialog;
        BackKeyListener(SettingsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // don't dismiss the dialog through click on back key
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }

    /**
     * These static accessors let the static nested scroll tasks reach the dialog's private
     * members.
     */
    static ScrollView getSettingsScroller(SettingsDialog dialog) {
        return dialog.settingsScroller;
    }

    static void scrollToTopDelayed(SettingsDialog dialog) {
        dialog.animateScrollToTop();
    }

    static class ScrollToBottomTask implements Runnable {
        final SettingsDialog dialog;
        ScrollToBottomTask(SettingsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // scroll down, then animate back to top
            if(SettingsDialog.getSettingsScroller(this.dialog) != null){
                // fullScroll with FOCUS_DOWN jumps to the end without animation. The null check
                // skips both steps if the scroller was not found.
                SettingsDialog.getSettingsScroller(this.dialog).fullScroll(ScrollView.FOCUS_DOWN);
                SettingsDialog.scrollToTopDelayed(dialog);
            }
        }
    }

    static class ScrollToTopTask implements Runnable {
        final SettingsDialog dialog;
        ScrollToTopTask(SettingsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if(SettingsDialog.getSettingsScroller(this.dialog) != null){
                // Animates the scroller's scrollY property from its current position to 0 over
                // 1000 ms, and ObjectAnimator applies it through the view's setScrollY.
                ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(SettingsDialog.getSettingsScroller(this.dialog), "scrollY", 0);
                scrollAnimator.setDuration(1000);
                scrollAnimator.start(); // Start animation.
            }
        }
    }
}
