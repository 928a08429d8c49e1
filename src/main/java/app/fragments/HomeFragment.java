/*
 * Runs the home screen. It fills the header views with the stored player's name, avatar, flag and
 * level, links the menu buttons to game modes and to dialogs hosted by the activity, and owns
 * several dialogs of its own. Multiplayer and friend matches check the network and the login type.
 * Login types 4 and 5 open their screen at once through ScreenRouter. Any other type sets a
 * pending flag and starts a login, and sessionListener opens the screen when MainActivity reports
 * back. The resumed flag guards most navigation. Profile editing chains dialogs: the stats
 * dialog's edit action opens NameSelectorDialog, which opens NameDialog or CountrySelectorDialog,
 * and each of these pushes the edited Player back into the open profile dialog.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;

import java.util.Map;

import app.dialog.CountrySelectorDialog;
import app.dialog.FriendListFragment;
import app.dialog.MessageDialog;
import app.dialog.NameDialog;
import app.dialog.NameSelectorDialog;
import app.dialog.PlayerStatsDialog;

import model.LevelInfo;
import model.Player;
import model.PlayerProfile;

import org.json.JSONException;
import org.json.JSONObject;

import app.match.AppPrefs;
import app.match.AppUtils;
import app.match.ImageLoader;
import app.match.SessionListener;
import app.match.UserSession;

public class HomeFragment extends Fragment {
    private Button fbLoginButton;
    private CountrySelectorDialog countryDialog;
    private NameSelectorDialog profileDialog;
    private NameDialog nameDialog;
    private MessageDialog messageDialog;
    private FriendListFragment inviteDialog;
    private ImageView avatarView;
    private ImageView flagView;
    private TextView nameView;
    private TextView levelView;
    /**
     * Set true in onViewCreated and onResume, and false in onSaveInstanceState. Handlers that
     * navigate or open activity dialogs return early while it is false, so nothing is started
     * after state has been saved.
     */
    private boolean resumed;
    /**
     * Set by startMatch just before a login starts, and read by sessionListener to decide which
     * screen to open once the login ends. clearPendingFlags resets it together with
     * challengePending.
     */
    private boolean multiplayerPending;
    private boolean challengePending;
    /**
     * Registered with MainActivity by signIn. Its callbacks can arrive after the fragment has
     * detached, which is why each one first checks for a context.
     */
    private final SessionListener sessionListener = new SessionListener() {
        @Override
        public void onFailed() {
            if (getContext() != null) {
                if (multiplayerPending) {
                    // The failure message appears only for a pending random match. A pending
                    // friend challenge is cleared without any message.
                    showMessageDialog(R.string.mustSignInMessage, R.string.oops);
                }

                clearPendingFlags();
            }
        }

        @Override
        public void onFinished(Player player) {
            if (getContext() != null && isAdded()) {
                // Rebinds the header from the stored user data, because the login may have
                // replaced the player.
                bindPlayer(AppPrefs.getInstance().getUserData());

                if (multiplayerPending) {
                    openMultiplayerRoom(1);
                } else if (challengePending) {
                    // Screen 13 with the tag challengeModeScreen is the same target that
                    // startMatch opens directly for users who are already signed in.
                    ScreenRouter.getInstance().showScreen(getActivity(), 13, true, "challengeModeScreen", null);
                } else {

                    // This branch is reached only when both flags are already false, so skipping
                    // clearPendingFlags loses nothing.
                    return;
                }

                clearPendingFlags();
            }
        }
    };

    private static void onRemoveAdClick(View view) {
    }

    private void onComputerClick(View view) {
        startComputerGame();
    }

    private void onMultiplayerClick(View view) {
        // A match needs an attached activity and a network connection. Without either, the
        // no-internet message is shown instead. Passing false to startMatch means a random
        // opponent rather than a friend.
        if (getActivity() != null && AppUtils.isNetworkAvailable(requireContext())) {
            startMatch(false);
        } else {
            showMessageDialog(R.string.noInternetMultiplayerMessage, R.string.noInternetTitle);
        }
    }

    private void onFriendsClick(View view) {
        if (getActivity() != null && AppUtils.isNetworkAvailable(requireContext())) {
            startMatch(true);
        } else {
            showMessageDialog(R.string.noInternetMultiplayerMessage, R.string.noInternetTitle);
        }
    }

    private void onFriendToggleClick(View view) {
        if (getContext() == null) return;


        // Opens the friend list dialog with tab index 0. showInviteDialog itself returns early if
        // state has been saved.
        showInviteDialog(0);
    }

    private void onStatsClick(View view) {
        showPlayerStats(false, null);
    }

    private void onAvatarClick(View view) {
        // The edit listener keeps a reference to this fragment, so its edit callback can open the
        // profile editor from here.
        showPlayerStats(true, new EditActionListener(getSelf()));
    }

    private HomeFragment getSelf() {
        return this;
    }

    private void onMailClick(View view) {
        // The same guard protects every handler that goes through MainActivity. It requires the
        // fragment to be attached and not past onSaveInstanceState.
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showFeedbackDialog();
    }

    private void onShareClick(View view) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showInviteDialog();
    }

    private void onRateClick(View view) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showRatingDialog();
    }

    private void onSettingClick(View view) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showSettingsDialog();
    }

    private void onHelpClick(View view) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showHowToPlay(0);
    }

    /**
     * Reads the player and stats from AppPrefs and shows nothing when no player is stored. The
     * stats may be null. When editing is true, the dialog gets the listener so it can call back
     * into edit().
     */
    private void showPlayerStats(boolean editing, PlayerStatsDialog.EditListener listener) {
        if (getActivity() != null) {
            Player player = AppPrefs.getInstance().getUserData();
            PlayerProfile stats = AppPrefs.getInstance().getUserStats();

            if (player != null) {
                ((MainActivity) getActivity()).showPlayerStatsDialog(
                        player.getA(),
                        player.getN(),
                        player.getC(),
                        stats,
                        editing,
                        0,
                        false,
                        listener);
            }
        }
    }

    private void startComputerGame() {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        // Opens screen id 2 under the tag computer with no payload, using the same guard as the
        // menu handlers.
        ScreenRouter.getInstance().showScreen(getActivity(), 2, true, "computer", null);
    }

    private void openMultiplayerRoom(int betRoomId) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        try {
            // With betRoomId 1, the payload becomes {"challenge_mode":false,"betRoomId":1}.
            // org.json's put with a null value removes the key, so betRoom never appears in the
            // string.
            JSONObject object = new JSONObject();
            object.put("challenge_mode", false);
            object.put("betRoom", null);
            object.put("betRoomId", betRoomId);

            ScreenRouter.getInstance().showScreen(getActivity(), 4, true, "multiPlayerScreen", object.toString());

        } catch (JSONException e) {
            // If building the JSON fails, the trace is printed and no screen opens.
            e.printStackTrace();
        }
    }

    /**
     * Called when a country is picked. It pushes the updated player into the profile dialog if
     * that dialog is showing, then closes the country dialog.
     */
    private void refreshProfileDialog(Player player) {
        if (getContext() == null || !isAdded()) {
            return;
        }

        if (profileDialog != null && profileDialog.isShowing()) {
            profileDialog.setPlayer(player);
        }

        dismissCountryDialog();
    }

    private void startMatch(boolean friend) {
        if (getActivity() == null) return;

        int loginType = UserSession.getInstance().getLoginType(((MainActivity) getActivity()).getCurrentUser());

        // Types 4 and 5 count as already signed in and go straight to their screen. Any other type
        // records what was asked for and then starts a login.
        if (loginType == 5 || loginType == 4) {
            if (friend) {
                ScreenRouter.getInstance().showScreen(getActivity(), 13, true, "challengeModeScreen", null);
            } else {
                openMultiplayerRoom(1);
            }
        } else {
            // Remember what to open once the login callback reports success
            if (friend) {
                challengePending = true;
            } else {
                multiplayerPending = true;
            }

            signIn(loginType);
        }
    }

    private void signIn(int loginType) {
        if (getActivity() == null) return;

        ((MainActivity) getActivity()).setLoginCallback(sessionListener);

        // Type 6 uses continueLogin; every other type uses startLogin.
        if (loginType == 6) {
            ((MainActivity) getActivity()).continueLogin();
        } else {
            ((MainActivity) getActivity()).startLogin();
        }
    }

    private void clearPendingFlags() {
        multiplayerPending = false;
        challengePending = false;
    }

    /**
     * Works out a level from the stored XP using the config's lM value. The saved level only ever
     * rises: with a stored level of 5 and a computed level of 3, the view still shows 5. With no
     * config the computed level is 0, so the stored level is shown unchanged. A missing profile is
     * replaced by a new PlayerProfile, which is saved only if the computed level exceeds its
     * level.
     */
    private void refreshLevel() {
        if (levelView != null) {
            PlayerProfile profile = AppPrefs.getInstance().getUserStats();
            if (profile == null) {
                profile = new PlayerProfile();
            }

            int normalizedLevel;
            LevelInfo levelInfo = AppPrefs.getInstance().getConfig();

            if (levelInfo != null) {
                normalizedLevel = AppUtils.calculateLevel(profile.getXp(), levelInfo.getlM());
            } else {
                normalizedLevel = 0;
            }

            // Store the higher level earned from the current XP
            if (normalizedLevel > profile.getL()) {
                profile.setL(normalizedLevel);
                AppPrefs.getInstance().saveUserStats(profile);
                // Marks the raised level as an update that still has to be sent on.
                AppPrefs.getInstance().setStatsUpdateAvailable(true);
            }

            levelView.setText(String.valueOf(profile.getL()));
        }
    }

    private void showInviteDialog(int tab) {
        if (getContext() == null || !resumed) {
            return;
        }

        // Closes any earlier friend list first, so the field only ever tracks the newest one.
        dismissInviteDialog();

        inviteDialog = new FriendListFragment();
        inviteDialog.setSelectedTab(tab);
        inviteDialog.setListener(new InviteDialogListener(this));
        // Shown through the child fragment manager, so it belongs to this fragment's lifecycle.
        inviteDialog.show(getChildFragmentManager(), "homeInviteDialog");
    }

    /**
     * Unlike most show methods here, this one does not check for a context. Any message already
     * open is replaced, and the listener closes the new one on cancel or on OK.
     */
    private void showMessageDialog(int messageId, int titleId) {
        dismissMessageDialog();

        messageDialog = new MessageDialog(getContext(), messageId);
        messageDialog.setTitle(getString(titleId));
        messageDialog.setButtonText(getString(R.string.ok));
        messageDialog.setCloseVisible(true);
        messageDialog.setListener(new MessageDialogListener(this));
        messageDialog.show();
    }

    /**
     * Opens the profile editor with the stored player and replaces any profile dialog already
     * open.
     */
    public void showProfileDialog() {
        dismissProfileDialog();

        profileDialog = new NameSelectorDialog(getContext());
        profileDialog.assignPlayer(AppPrefs.getInstance().getUserData());
        profileDialog.setListener(new ProfileDialogListener(this));
        profileDialog.show();
    }

    public void dismissNameDialog() {
        if (nameDialog != null) {
            if (nameDialog.isShowing()) {
                nameDialog.dismiss();
            }

            nameDialog = null;
        }
    }

    /**
     * Closes the dialogs this fragment owns first, then asks the activity to close the dialogs it
     * hosts. getActivity is checked again before each of those calls.
     */
    public void resetDialogs() {
        if (getContext() != null) {
            dismissNameDialog();
            dismissCountryDialog();
            dismissMessageDialog();
            dismissProfileDialog();
            dismissInviteDialog();

            if (getActivity() != null) {
                ((MainActivity) getActivity()).dismissPlayerStatsDialog();
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).dismissHowToPlayDialog();
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).dismissInviteDialog();
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).dismissRatingDialog();
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).dismissFeedbackDialog();
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).dismissSettingsDialog();
            }
        }
    }

    public void dismissProfileDialog() {
        if (profileDialog != null) {
            if (profileDialog.isShowing()) {
                profileDialog.dismiss();
            }

            profileDialog = null;
        }
    }

    private void dismissInviteDialog() {
        if (inviteDialog != null) {
            // The friend list is a DialogFragment, so its Dialog can be null before it is created
            // or after it is destroyed. That is checked before dismissing. The field is cleared
            // either way.
            if (inviteDialog.getDialog() != null && inviteDialog.getDialog().isShowing()) {
                inviteDialog.dismiss();
            }

            inviteDialog = null;
        }
    }

    private void dismissMessageDialog() {
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }

            messageDialog = null;
        }
    }

    private void dismissCountryDialog() {
        if (countryDialog != null) {
            if (countryDialog.isShowing()) {
                countryDialog.dismiss();
            }

            countryDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // fbLoginButton is assigned in onViewCreated, which runs before onStart. The emphasis
        // animation plays while the fragment is started and is cleared in onStop.
        fbLoginButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis));
    }

    @Override
    public void onStop() {
        super.onStop();
        fbLoginButton.clearAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here too, so the buttons work as soon as the view exists, before onResume runs.
        resumed = true;
        avatarView = view.findViewById(R.id.userDp_home);
        nameView = view.findViewById(R.id.userName_home);
        flagView = view.findViewById(R.id.flag_home);
        levelView = view.findViewById(R.id.userLevel_home);
        View friendListToggle = view.findViewById(R.id.friendListToggle_home);

        friendListToggle.setOnClickListener(v -> onFriendToggleClick(v));
        avatarView.setOnClickListener(v -> onAvatarClick(v));

        view.findViewById(R.id.computer).setOnClickListener(v -> onComputerClick(v));
        view.findViewById(R.id.multiplayer).setOnClickListener(v -> onMultiplayerClick(v));
        view.findViewById(R.id.friends).setOnClickListener(v -> onFriendsClick(v));
        view.findViewById(R.id.help).setOnClickListener(v -> onHelpClick(v));
        view.findViewById(R.id.setting).setOnClickListener(v -> onSettingClick(v));
        view.findViewById(R.id.rate).setOnClickListener(v -> onRateClick(v));
        view.findViewById(R.id.share).setOnClickListener(v -> onShareClick(v));
        view.findViewById(R.id.mail).setOnClickListener(v -> onMailClick(v));
        view.findViewById(R.id.stats).setOnClickListener(v -> onStatsClick(v));
        view.findViewById(R.id.removeAd).setOnClickListener(v -> onRemoveAdClick(v));

        fbLoginButton = view.findViewById(R.id.fbLogIn_home);

        // Login type 5 hides the login button. Every other type shows it.
        if (UserSession.getInstance().getLoginType(((MainActivity) requireActivity()).getCurrentUser()) == 5) {
            fbLoginButton.setVisibility(View.GONE);
        } else {
            fbLoginButton.setVisibility(View.VISIBLE);
        }

        bindPlayer(AppPrefs.getInstance().getUserData());
        friendListToggle.setVisibility(View.VISIBLE);

        // Runs only on first creation, not after a restore. It logs the screen view. If there is
        // no pending room with at least two entries, it registers the activity's room parameters
        // as a pending room, provided those parameters are not empty.
        if (savedInstanceState == null) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).logScreenView("Home");
            }

            String[] pendingRoom = ((MainActivity) getActivity()).getPendingRoomInfo();

            if (pendingRoom == null || pendingRoom.length < 2) {
                Map<String, Object> challengeMap = ((MainActivity) getActivity()).getRoomParams();

                if (challengeMap != null && !challengeMap.isEmpty()) {
                    ((MainActivity) getActivity()).addPendingRoom();
                }
            }
        }

        // Runs on every view creation, including recreation, so a pending room with two or more
        // entries shows its invite each time the view is built.
        String[] pendingRoom = ((MainActivity) requireActivity()).getPendingRoomInfo();

        if (pendingRoom != null && pendingRoom.length > 1) {
            ((MainActivity) requireActivity()).showPendingRoomInvite();
        }
    }

    /**
     * Passes the status to the open friend list so it can filter its friends. The status is
     * ignored when no friend list is open.
     */
    public void setInviteStatus(String status) {
        if (getContext() == null) return;
        if (inviteDialog != null) {
            inviteDialog.filterFriends(status);
        }
    }

    public void bindPlayer(Player player) {
        if (player != null) {
            // Only the first space-separated word is shown. For example, "Sam Lee" is displayed as
            // "Sam".
            String first = player.getN().split(" ")[0];
            nameView.setText(first);

            ImageLoader.load(getContext(), avatarView, player.getA());

            if (player.getC() != null) {
                int flagRes = ImageLoader.getFlagResource(getContext(), player.getC());

                // A positive resource id means a flag exists for the country code. Otherwise the
                // flag view is hidden.
                if (flagRes > 0) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setImageResource(flagRes);
                } else {
                    flagView.setVisibility(View.GONE);
                }
            } else {
                flagView.setVisibility(View.GONE);
            }

            refreshLevel();
        } else {
            // With no player, the header shows the placeholder name and the default avatar, and
            // the level is still refreshed from the stored stats.
            nameView.setText(getString(R.string.player));
            ImageLoader.load(getContext(), avatarView, "default_avatar");
            flagView.setVisibility(View.GONE);
            refreshLevel();
        }
    }

    public void showAvatarDialog(Player player) {
        dismissNameDialog();

        nameDialog = new NameDialog(getContext());
        // The same Player object is changed in place and then handed back to the profile dialog,
        // so the profile dialog sees the new avatar.
        nameDialog.setInitialAvatar(player.getA());
        nameDialog.setListener(new NameDialog.NameInputListener() {
            @Override
            public void onAvatarPicked(String avatar) {
                // A null or empty avatar keeps the previous value, but the dialog still closes and
                // the open profile dialog is refreshed.
                if (avatar != null && !avatar.isEmpty()) {
                    player.setA(avatar);
                }

                if (getContext() != null && isAdded()) {
                    if (profileDialog != null && profileDialog.isShowing()) {
                        profileDialog.setPlayer(player);
                    }

                    dismissNameDialog();
                }
            }

            @Override
            public void onCancel() {
                if (getContext() != null && isAdded()) {
                    dismissNameDialog();
                }
            }
        });

        nameDialog.show();
    }

    public void showCountryDialog(Player player) {
        dismissCountryDialog();

        // The selection callback goes to refreshProfileDialog, which both updates the profile
        // dialog and closes this one.
        countryDialog = new CountrySelectorDialog(getContext());
        countryDialog.setPlayer(player);
        countryDialog.setListener(selected -> refreshProfileDialog(selected));
        countryDialog.show();
    }

    public void showExitScreen() {
        // Opens screen id 7 only while the fragment is attached and resumed.
        if (getContext() != null && isAdded() && resumed) {
            ScreenRouter.getInstance().showScreen(getActivity(), 7, true, "exitScreen", null);
        }
    }

    /**
     * Static nested listeners hold an explicit reference to the fragment. Each one checks that the
     * fragment is still attached before acting on its dialogs.
     */
    static class MessageDialogListener implements MessageDialog.MessageListener {
        final HomeFragment home;

        MessageDialogListener(HomeFragment home) {
            this.home = home;
        }

        @Override
        public void onCancel() {
            if (home.getContext() != null) {
                home.dismissMessageDialog();
            }
        }

        @Override
        public void onButtonClick() {
            if (home.getContext() != null) {
                home.dismissMessageDialog();
            }
        }
    }

    /**
     * Holds the fragment for the friend list dialog and declares no methods of its own.
     */
    static class InviteDialogListener implements FriendListFragment.FriendListListener {
        final HomeFragment home;

        InviteDialogListener(HomeFragment home) {
            this.home = home;
        }
    }

    static class ProfileDialogListener implements NameSelectorDialog.NameSelectorListener {
        final HomeFragment home;

        ProfileDialogListener(HomeFragment home) {
            this.home = home;
        }

        @Override
        public void onSelectCountry(Player player) {
            // Picking a country opens CountrySelectorDialog for the same player instance.
            if (home.getContext() != null && home.isAdded()) {
                home.showCountryDialog(player);
            }
        }

        @Override
        public void onContinue(Player player) {
            // Sends the edited player to MainActivity.updateUserInfo and then closes the profile
            // editor.
            if (home.getActivity() != null && home.isAdded()) {
                ((MainActivity) home.getActivity()).updateUserInfo(player);
                home.dismissProfileDialog();
            }
        }

        @Override
        public void onProfileClick(Player player) {
            if (home.getContext() != null && home.isAdded()) {
                home.showAvatarDialog(player);
            }
        }

        @Override
        public void cancel() {
            // Has no attachment check, because dismissProfileDialog only touches the dialog field.
            home.dismissProfileDialog();
        }
    }

    static class EditActionListener implements PlayerStatsDialog.EditListener {
        final HomeFragment home;

        EditActionListener(HomeFragment home) {
            this.home = home;
        }

        @Override
        public void edit() {
            // Closes the stats dialog first, then opens the profile editor, but only when a stored
            // player exists to edit.
            if (home.getActivity() != null && home.getContext() != null) {
                ((MainActivity) home.getActivity()).dismissPlayerStatsDialog();

                if (AppPrefs.getInstance().getUserData() != null) {
                    home.showProfileDialog();
                }
            }
        }
    }
}
