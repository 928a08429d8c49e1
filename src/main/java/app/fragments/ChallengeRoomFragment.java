/*
 * Runs the challenge room screen, which switches between a main menu panel and a join panel where
 * a room id is typed. Create first checks AppPrefs for a saved room. With none, it clears the
 * saved room and fee and opens the multiplayer screen with challenge_action 0. With one, it shows
 * a dialog: join opens that room, and leave removes the saved room through MainActivity and then
 * creates a new one. Join cleans and checks the typed id and opens the same screen with
 * challenge_action 1 and the roomId. The resumed flag is cleared in onSaveInstanceState, and until
 * it is set again no screen is opened.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.dalrenex.skipit.customView.CustomFontEditText;

import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.SavedRoomDialog;
import app.match.AppPrefs;
import app.match.ToastHelper;

public class ChallengeRoomFragment extends Fragment {

    private ConstraintLayout joinPanel;
    private ConstraintLayout mainMenuPanel;
    private CustomFontEditText roomIdInput;
    // 1 = main menu shown, 2 = join panel shown
    private int mode;
    // false once the instance state is saved; room screens are only opened while true
    private boolean resumed;
    /**
     * At most one dialog is kept, and dismissDialog clears this reference so that a later call
     * builds a new one.
     */
    private SavedRoomDialog savedRoomDialog;

    /**
     * Static entry points that the saved-room dialog listener uses to reach this fragment's
     * private methods.
     */
    static void dismissDialogOf(ChallengeRoomFragment fragment) {
        fragment.dismissDialog();
    }

    static void joinRoomOf(ChallengeRoomFragment fragment, String roomId) {
        fragment.joinRoomById(roomId);
    }

    static void createRoomOf(ChallengeRoomFragment fragment) {
        fragment.sendCreateRoom();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_room, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Set here as well as in onResume, so a newly created view allows screen changes even
        // after an earlier onSaveInstanceState cleared the flag.
        resumed = true;

        roomIdInput = v.findViewById(R.id.enterRoomId_challengeFragment);
        joinPanel = v.findViewById(R.id.joinParent_challengeFragment);
        mainMenuPanel = v.findViewById(R.id.mainMenuParent_challengeFragment);

        v.findViewById(R.id.joinRoom_challengeFragment)
                .setOnClickListener(this::onJoinClicked);

        v.findViewById(R.id.createRoom_challengeFragment)
                .setOnClickListener(this::onCreateClicked);

        v.findViewById(R.id.joinMenu_challengeFragment)
                .setOnClickListener(this::onJoinMenuClicked);

        // Every new view starts on the main menu, with the join panel hidden.
        switchMode(1);
    }

    private void startSavedMatch() {
        String savedRoomId = AppPrefs.getInstance().getSavedRoom();
        long entryFee = AppPrefs.getInstance().getSavedRoomFee();

        // A null or empty id means there is no room to return to, so a new room is created without
        // asking.
        if (savedRoomId == null || savedRoomId.isEmpty()) {
            sendCreateRoom();
        } else {
            showSavedRoomDialog(savedRoomId, entryFee);
        }
    }

    private void dismissDialog() {
        if (savedRoomDialog != null) {
            if (savedRoomDialog.isShowing()) {
                savedRoomDialog.dismiss();
            }
            // The reference is cleared whether or not the dialog was still showing.
            savedRoomDialog = null;
        }
    }

    private void joinRoomById(String roomId) {
        sendJoinRoom(roomId);
    }

    private void onJoinClicked(View v) {
        // The context is needed below to fetch the input method service.
        if (getContext() == null || !isAdded()) return;

        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(roomIdInput.getWindowToken(), 0);
        }

        // Input is trimmed and then "#" is removed, so "#12345678" becomes "12345678", which is 8
        // digits and passes the check.
        String roomId = Objects.requireNonNull(roomIdInput.getText()).toString().trim();
        roomId = roomId.replace("#", "");
        if (!roomId.isEmpty() && isValidRoomId(roomId)) {
            joinRoomById(roomId);
        } else {
            // On an invalid id the join panel stays open, so the user can correct the id.
            ToastHelper.getInstance().showCustom("Please enter a valid room id", false);
        }
    }

    private void onCreateClicked(View v) {
        if (getContext() == null) return;
        startSavedMatch();
    }

    private void onJoinMenuClicked(View v) {
        if (getContext() == null) return;
        switchMode(2);
    }

    private void sendCreateRoom() {
        // The call returns silently when the fragment is detached, hidden or past
        // onSaveInstanceState, so no screen change happens at those times.
        if (getContext() == null || !isAdded() || !isVisible() || !resumed) return;

        // The saved room and its fee (-1) are cleared before creating, so the next create does not
        // offer the old room again.
        AppPrefs.getInstance().setSavedRoom(null);
        AppPrefs.getInstance().setSavedRoomFee(-1L);

        JSONObject r = new JSONObject();
        try {
            // Create sends betRoomId 1 and challenge_action 0. sendJoinRoom uses the same screen
            // arguments with roomId and challenge_action 1.
            r.put("betRoomId", 1);
            r.put("challenge_mode", true);
            r.put("challenge_action", 0);

            ScreenRouter.getInstance().showScreen(
                    getActivity(),
                    4,
                    true,
                    "multiPlayerScreen",
                    r.toString()
            );
        } catch (JSONException e) {
            // A JSON error is only printed, and no screen is opened.
            e.printStackTrace();
        }
    }

    private void sendJoinRoom(String roomId) {
        if (getContext() == null || !isAdded() || !isVisible() || !resumed) return;

        JSONObject r = new JSONObject();
        try {
            r.put("roomId", roomId);
            r.put("challenge_mode", true);
            r.put("challenge_action", 1);

            ScreenRouter.getInstance().showScreen(
                    getActivity(),
                    4,
                    true,
                    "multiPlayerScreen",
                    r.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both panels are hidden first, so exactly one is visible afterwards. Type 2 shows the join
     * panel, and any other value shows the main menu.
     */
    private void switchMode(int type) {
        if (getContext() == null) return;

        joinPanel.setVisibility(View.GONE);
        mainMenuPanel.setVisibility(View.GONE);
        // handleBack reads this value to choose between going back to the menu and leaving the
        // screen.
        mode = type;

        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (type == 2) {
            joinPanel.setVisibility(View.VISIBLE);
            // The input is made focusable before requestFocus, so it can take focus and the
            // keyboard can attach to it.
            roomIdInput.setFocusable(true);
            roomIdInput.setFocusableInTouchMode(true);
            roomIdInput.requestFocus();
            if (imm != null) {
                imm.showSoftInput(roomIdInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            if (imm != null) {
                imm.hideSoftInputFromWindow(roomIdInput.getWindowToken(), 0);
            }
            mainMenuPanel.setVisibility(View.VISIBLE);
        }
    }

    private void showSavedRoomDialog(String roomId, long entryFee) {
        // Any earlier dialog is closed first, so two saved-room dialogs never stack.
        dismissDialog();
        savedRoomDialog = new SavedRoomDialog(getContext());
        savedRoomDialog.setRoomId(roomId);
        savedRoomDialog.setEntryFee(entryFee);
        savedRoomDialog.setListener(new SavedRoomDialog.SavedRoomListener() {
            @Override
            public void onJoin() {
                // The dialog can outlive the fragment's attachment, so each button checks for a
                // context before acting.
                if (getContext() == null) return;
                dismissDialogOf(ChallengeRoomFragment.this);
                joinRoomOf(ChallengeRoomFragment.this, roomId);
            }

            @Override
            public void onLeave() {
                if (getContext() == null) return;
                dismissDialogOf(ChallengeRoomFragment.this);

                // Leaving removes the saved room through the host activity. createRoomOf then
                // clears AppPrefs again before opening the create screen.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).removeSavedRoom();
                }

                createRoomOf(ChallengeRoomFragment.this);
            }
        });
        savedRoomDialog.show();
    }

    /**
     * Lets the host close the saved-room dialog from outside, for example before the fragment goes
     * away.
     */
    public void closeDialog() {
        dismissDialog();
    }

    // Room ids are 8 characters of digits, underscores or whitespace
    public boolean isValidRoomId(String roomId) {
        // Checked on the whole cleaned string: "1234 678" and "12_34567" pass, while "1234567a"
        // fails and so does a 7-character id.
        return roomId != null && roomId.length() == 8 && Pattern.matches("^[\\d_\\s]+$", roomId);
    }

    public void handleBack() {
        if (getContext() == null) return;

        // In join mode, back returns to the main menu. Otherwise it pops the activity's fragment
        // back stack.
        if (mode == 2) {
            switchMode(1);
        } else {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
