/*
 * Runs one multiplayer match screen. onViewCreated reads a JSON "data" argument and picks one of
 * three paths: resyncing an existing match, a random quick match, or a private challenge that
 * creates or joins a room. Each path builds a MatchManager whose events arrive through
 * RoomEventHandler. Most events reach handleRoomState, which replaces the waiting child fragment
 * with a GameRoomFragment; that fragment calls back through FragmentStateProvider for moves,
 * names, exits and game over. The flags resumed, resumePending and roomStatePending hold UI work
 * that arrives while the fragment is not resumed until onResume, and every exit path ends by
 * popping the back stack.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog.ExitDialog;
import app.dialog.MessageDialog;
import app.dialog.MultiPlayerErrorDialog;
import app.dialog.QuickMatchRetryDialog;
import app.match.AppPrefs;
import app.match.AppUtils;
import app.match.GameBridge;
import app.match.MatchCallback;
import app.match.MatchManager;
import app.match.ServerTimeSync;
import model.BetRoom;
import model.PlayerProfile;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.dalrenex.skipit.game.GameResult;
import com.dalrenex.skipit.game.PlayerNames;
import com.dalrenex.skipit.game.PlayerSlots;
import com.dalrenex.skipit.game.PlayerState;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other code uses the public methods handleExit, exitMatch, showInRoomState, showEndState,
 * showPlayerLeft, onPauseMatch and getRoomId; everything else is reached through the nested
 * listener objects below.
 */
public class MultiPlayerFragment extends Fragment {

    /**
     * Twenty seconds after onSearchStarted, RoomTimeoutTask sends the start command unless
     * gameStarted is set. After sixty seconds, TurnTimeoutTask shows the retry dialog under the same
     * condition.
     */
    private static final long ROOM_START_DELAY = 20_000L;
    private static final long TURN_TIMEOUT = 60_000L;

    /**
     * These two child fragments are kept mutually exclusive: each share the container
     * R.id.gameViewHolder, and showing one sets the other's field to null.
     */
    private GameRoomFragment gameFragment;
    private QuickMatchFragment waitingFragment;

    /**
     * Each dialog field follows one pattern: its show method dismisses and replaces any previous
     * instance, and its dismiss method nulls the field, so a null field means no such dialog is
     * open.
     */
    private ProgressDialog progressDialog;
    private ExitDialog exitDialog;
    private QuickMatchRetryDialog matchDialog;
    private MultiPlayerErrorDialog leaveDialog;
    private MessageDialog alertDialog;

    /**
     * Every branch of onViewCreated creates the manager, so it stays null only if reading the
     * arguments throws first; that is why most callers check it for null.
     */
    private MatchManager matchManager;

    /**
     * Chooses which room list findRoomById searches (type 2 when private, 1 otherwise) and whether
     * handleExit and onPauseMatch leave a room directly.
     */
    private boolean privateMode;
    /**
     * 0 means create a new room; any other value means join the room id taken from the arguments.
     */
    private int challengeAction;
    /**
     * Friend id passed to inviteFriend after a private room is created or joined; null outside
     * private mode.
     */
    private String challengeId;
    private int betRoomId;
    /**
     * Reset to false by createRoom, joinRoom and startRoomSearch, and set to true only by
     * handleRoomState(1).
     */
    private boolean gameStarted;

    private BetRoom betRoom;
    /**
     * Latest room snapshot from onRoomChanged, pushed to the game fragment; its status 2 makes the
     * game fragment close its dialogs.
     */
    private PlayerState playerState;

    /**
     * Set true in onResume and false only in onSaveInstanceState, so it starts false until the
     * first resume.
     */
    private boolean resumed;
    /**
     * Set only by onRoomFailed when the failure cannot be shown yet; onResume turns it into the
     * leave dialog, and it makes onPauseMatch skip leaving the room.
     */
    private boolean resumePending;
    /**
     * The highest room state handleRoomState received while not resumed, handled on resume; -1 for none.
     */
    private int roomStatePending = -1;
    private boolean matchPending;

    /**
     * -1 means no seed has been received yet. The seed can arrive before or after gameFragment
     * exists: showGameFragment passes it at creation only when set, and setGameSeed forwards it
     * to a fragment that already exists.
     */
    private long gameSeed = -1;



    /**
     * Given to the game fragment as its GameBridge, and also used here by showPlayerLeft to look
     * up seat names.
     */
    private final GameBridge matchListener = new FragmentStateProvider(this);

    /**
     * Set as the callback on every MatchManager this fragment creates.
     */
    private final MatchCallback roomListener = new RoomEventHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A missing bundle or bad JSON lands in the catch at the end, leaving matchManager
            // null and no flow started.
            JSONObject data = new JSONObject(requireArguments().getString("data"));
            // A non-empty matchId means an already running match: the sync-message progress dialog
            // (type 5) is shown and only the player status listener is attached; no room is
            // created, joined or searched.
            String matchId = data.optString("matchId", "");
            if (!matchId.isEmpty()) {
                challengeId = null;
                challengeAction = 0;
                privateMode = false;
                matchManager = new MatchManager(getContext(), ((MainActivity) requireActivity()).getDatabaseRef(), ((MainActivity) requireActivity()).getAuth());
                matchManager.setCallback(roomListener);
                showProgressDialog(5);
                matchManager.attachPlayerStatusListener();
                matchPending = false;
            } else {
                // Without a matchId, challenge_mode decides between random matching (false) and a
                // private room (true).
                privateMode = data.optBoolean("challenge_mode", false);
                if (!privateMode) {
                    challengeId = null;
                    challengeAction = 0;
                    matchManager = new MatchManager(getContext(), ((MainActivity) requireActivity()).getDatabaseRef(), ((MainActivity) requireActivity()).getAuth());
                    matchManager.setCallback(roomListener);
                    // privateMode is assigned above before this lookup, which matters because
                    // findRoomById picks the room list from it. A missing betRoomId falls back to
                    // room 1.
                    betRoomId = data.optInt("betRoomId", 1);
                    betRoom = findRoomById(betRoomId);
                    startQuickMatch();
                } else {
                    // With a friend id the room id from the arguments is stored, so startMatchFlow
                    // can join it when challengeAction is not 0.
                    challengeId = data.optString("cPId", "");
                    if (!challengeId.isEmpty()) {
                        challengeAction = data.optInt("challenge_action", 0);
                        betRoomId = data.optInt("betRoomId", 1);
                        betRoom = findRoomById(betRoomId);
                        matchManager = new MatchManager(getContext(), ((MainActivity) requireActivity()).getDatabaseRef(), ((MainActivity) requireActivity()).getAuth());
                        matchManager.setCallback(roomListener);
                        matchManager.setRoomId(data.optString("roomId", ""));
                    } else {
                        challengeAction = data.optInt("challenge_action", 0);
                        // challengeAction 0 here means this player creates the room, so no room id
                        // is read.
                        if (challengeAction == 0) {
                            betRoomId = data.optInt("betRoomId", 1);
                            betRoom = findRoomById(betRoomId);
                            matchManager = new MatchManager(getContext(), ((MainActivity) requireActivity()).getDatabaseRef(), ((MainActivity) requireActivity()).getAuth());
                            matchManager.setCallback(roomListener);
                        } else {
                            betRoomId = data.optInt("betRoomId", 1);
                            betRoom = findRoomById(betRoomId);
                            matchManager = new MatchManager(getContext(), ((MainActivity) requireActivity()).getDatabaseRef(), ((MainActivity) requireActivity()).getAuth());
                            matchManager.setCallback(roomListener);
                            matchManager.setRoomId(data.optString("roomId", ""));
                        }
                    }
                    // Both private branches reach this only after the manager and its room id are
                    // configured.
                    startMatchFlow();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the screen stays up with whatever state was set before
            // the exception.
            e.printStackTrace();
        }
    }

    // ------------------- TIMERS -------------------

    private void scheduleRoomTimeout() {
        // new Handler() uses the calling thread's Looper. The posted tasks keep a reference to
        // this fragment and are never removed, so each one rechecks getContext() and gameStarted when
        // it runs.
        new Handler().postDelayed(new RoomTimeoutTask(this), ROOM_START_DELAY);
    }

    /**
     * onSearchStarted schedules both timers together, so each search start adds another pair of
     * tasks.
     */
    private void scheduleTurnTimeout() {
        new Handler().postDelayed(new TurnTimeoutTask(this), TURN_TIMEOUT);
    }

    // ------------------- GAME / UI STATE -------------------

    private void handleRoomState(int state) {
        // Math.max keeps the highest state seen while paused. For example, state 1 arriving, then
        // a later 0, leaves the pending value at 1, so onResume still replays the game-start
        // setup.
        if (getContext() == null || !isAdded() || !resumed) {
            roomStatePending = Math.max(roomStatePending, state);
            return;
        }
        // Cleared before handling so a later onResume does not replay a state that has already
        // been applied.
        roomStatePending = -1;

        // State 1 comes only from onMatchStatusChanged with status 2. Setting gameStarted to true makes both
        // delayed tasks do nothing when they fire.
        if (state == 1) {
            gameStarted = true;
            dismissProgressDialog();
            dismissMatchDialog();
        }
        // State 0 only creates or updates the game fragment; state 1 also asks it for setup.
        showGameFragment(state == 1);
    }

    private void showGameFragment(boolean requestSetup) {
        if (getContext() == null || !isAdded() || !resumed) return;

        if (gameFragment == null) {
            // The bridge, seed, room details and invite mode are all set on the new fragment
            // before the transaction that shows it.
            gameFragment = new GameRoomFragment();
            try {
                gameFragment.setMatchService(matchListener);

                if (gameSeed != -1) {
                    gameFragment.setGameSeed(gameSeed);
                }
                gameFragment.onRoomDetails(betRoom);
                if (privateMode) {
                    gameFragment.setInviteMode(true);
                    // At creation only private mode pushes the current playerState; in random mode
                    // the first snapshot reaches the fragment through the update branch below.
                    gameFragment.onRoomUpdate(playerState);
                } else {
                    gameFragment.setInviteMode(false);
                }

                getChildFragmentManager().beginTransaction().replace(R.id.gameViewHolder, gameFragment).commit();
                // Clearing the waiting fragment lets a later showWaitingFragment build a fresh
                // one.
                waitingFragment = null;

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).updateOnlineState(2, true);
                }

                if (requestSetup) {
                    gameFragment.requestSetup();
                }

                // A playerState status of 2 closes the game fragment's dialogs on both the create
                // path and the update path.
                if(playerState!=null && playerState.getS() == 2) {
                    gameFragment.dismissDialogs();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Each later room event pushes the current snapshot, which may still be null if
            // onRoomChanged has not fired.
            gameFragment.onRoomUpdate(playerState);
            if (requestSetup) {
                gameFragment.requestSetup();
            }
            if(playerState!=null && playerState.getS() == 2) {
                gameFragment.dismissDialogs();
            }
        }
    }

    private void showWaitingFragment() {
        // Repeated calls do nothing while a waiting fragment exists.
        if (waitingFragment == null) {
            waitingFragment = new QuickMatchFragment();
            try {
                getChildFragmentManager().beginTransaction().replace(R.id.gameViewHolder, waitingFragment).commit();
                gameFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startQuickMatch() {
        // The waiting UI is shown before the search is published, so onSearchStarted can find
        // waitingFragment and call requestMatchSearch on it.
        showWaitingFragment();
        startRoomSearch();
    }

    // ------------------- BET / MATCH FLOW -------------------

    private void startMatchFlow() {
        // Progress is shown first. Callbacks such as onRoomFailed or onExitResult(false) dismiss
        // it.
        showProgressDialog(0);
        if (challengeAction == 0) {
            createRoom();
        } else {
            // The room id was stored by setRoomId in onViewCreated.
            joinRoom(matchManager.getRoomId());
        }
    }

    private void createRoom() {
        // Resetting the flag lets delayed timeout tasks act again for this new attempt.
        gameStarted = false;
        matchManager.prepareRoom(betRoomId);
    }

    private void joinRoom(String roomId) {
        gameStarted = false;
        matchManager.joinRoom(roomId);
    }

    private void startRoomSearch() {
        gameStarted = false;
        matchManager.setBetAndPublish(betRoomId);
    }

    // ------------------- GAME EVENTS -------------------

    private void setGameSeed(long seed) {
        // Kept so that a game fragment created later receives the seed in showGameFragment.
        this.gameSeed = seed;

        if (gameFragment != null) {
            gameFragment.setGameSeed(seed);
        }
    }

    public void showInRoomState() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateOnlineState(2, true);
        }
    }

    public void showEndState() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateOnlineState(3, true);
        }
    }

    public void showPlayerLeft(String leaverPreference) {
        // Only one leave alert is kept; a newer leaver replaces the previous message.
        dismissAlertDialog();
        String playerName = matchListener.getSeatName(leaverPreference);
        String title = getString(R.string.playerLeft);
        // getSeatName returns "" when names are missing or the slot is unknown, and
        // "".split(" ") still yields one empty element, so index 0 is always present and the
        // message then shows an empty name.
        String msg = getString(R.string.playerLeftMsg, playerName.split(" ")[0]);
        // Both the close action and the button call exitMatch(false), which cleans up locally
        // without asking the server to exit first.
        alertDialog = new MessageDialog(getContext(), -1);
        alertDialog.setMessage(msg);
        alertDialog.setTitle(title);
        alertDialog.setButtonText(getString(R.string.ok));
        alertDialog.setCloseVisible(true);
        alertDialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onCancel() {
                dismissAlertDialog();
                // Unconfirmed exit: reset, then return to the multiplayer screen.
                exitMatch(false);
            }

            @Override
            public void onButtonClick() {
                dismissAlertDialog();
                exitMatch(false);
            }
        });
        alertDialog.show();
    }

    /**
     * The search flag and all dialogs are cleared before any early return. Online state 1
     * is set even when not resumed, but the game-over screen opens only while resumed.
     */
    private void onGameOver(GameResult result) {
        AppPrefs.getInstance().setRandomSearched(null);
        dismissExitDialog();
        dismissLeaveDialog();
        dismissMatchDialog();
        dismissProgressDialog();
        closeGameDialogs();

        // With no manager, nothing beyond the dialog cleanup above happens, not even the
        // online-state update.
        if (matchManager == null) return;

        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateOnlineState(1, false);
        }

        if (getContext() == null || !isAdded() || !resumed) return;

        JSONObject data = new JSONObject();
        try {
            // The result is serialized by Gson into a string stored inside the JSON, and the whole
            // object is passed as a string to the game-over screen.
            data.put("players", new Gson().toJson(result));
            data.put("gameMode", 1);
            // Status and game id are cleared, the database is put back online and the manager is
            // switched to the activity's reference before the game-over screen opens.
            matchManager.clearPlayerStatus();
            matchManager.clearGameId();
            ((MainActivity) getActivity()).getDatabaseRef().getDatabase().goOnline();
            matchManager.switchServer(((MainActivity) getActivity()).getDatabaseRef());
            ScreenRouter.getInstance().showScreen(getActivity(), 8, true, "gameOverScreen", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------- EXIT FLOWS -------------------

    public void handleExit() {
        // A created match (a game id) asks for confirmation. In private mode with a room or a started game, the
        // player leaves at once. In random mode only the wait message is shown, and nothing is
        // left.
        if (getContext() == null) return;
        // A non-null game id marks a created match, and only that case asks for confirmation.
        if (matchManager != null && matchManager.getGameId() != null) {
            Log.d("###", "match created at Id:" + matchManager.getGameId() + ", exit via dialog");
            showExitDialog();
        } else {
            if (matchManager != null) {
                if (privateMode) {
                    if (matchManager.isRoomCreated() || matchManager.isGameStarted()) {
                        exitBeforeMatch();
                    }
                } else {
                    if (waitingFragment != null) {
                        waitingFragment.showWaitMessage();
                    }
                }
            }
        }
    }

    public void onPauseMatch() {
        // Random mode leaves nothing on pause; every mode closes all dialogs.
        if (privateMode) {
            // In private mode, pausing leaves the room immediately unless a failed room is waiting
            // to be handled on resume.
            if (matchManager != null && (matchManager.isRoomCreated() || matchManager.isGameStarted()) && !resumePending) {
                exitBeforeMatch();
            }
        }
        dismissLeaveDialog();
        closeGameDialogs();
        dismissProgressDialog();
        dismissMatchDialog();
        dismissExitDialog();
        dismissAlertDialog();
    }

    /**
     * Both modes show a non-cancelable progress dialog that remains until a later callback
     * dismisses it.
     */
    private void exitBeforeMatch() {
        if (privateMode) {
            Log.d("###", "private mode, exit before match");
            showProgressDialog(0);
            matchManager.leaveRoom();
        } else {
            Log.d("###", "random mode, exit before match");
            showProgressDialog(0);
            matchManager.leaveBeforeStart();
        }
    }

    /**
     * false performs local cleanup and navigates back here; true only starts a server-side exit,
     * and the navigation is left to the manager's callbacks, such as onExitResult.
     */
    public void exitMatch(boolean isConfirmed) {
        if (!isConfirmed) {
            if (matchManager != null) {
                matchManager.resetState();
                matchManager.clearPlayerStatus();
                matchManager.clearGameId();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).getDatabaseRef().getDatabase().goOnline();
                    matchManager.switchServer(((MainActivity) getActivity()).getDatabaseRef());
                }
            }
            returnToMultiplayer();

        } else {
            // If the activity, manager or database reference is missing, the confirmed exit does
            // nothing and shows no progress.
            if (getActivity() != null && matchManager != null) {
                DatabaseReference databaseRef = ((MainActivity) getActivity()).getDatabaseRef();
                if (databaseRef != null) {
                    databaseRef.getDatabase().goOnline();
                    showProgressDialog(0);
                    matchManager.exitMatch();
                }
            }
        }
    }

    // ------------------- HELPERS / NAV -------------------

    private void inviteFriend(String friendId) {
        // An invite needs both a friend id and a room id; with either null or empty, nothing is
        // sent.
        if (friendId == null || friendId.isEmpty() || matchManager.getRoomId() == null || matchManager.getRoomId().isEmpty())
            return;
        // The bet comes from the manager's current bet, not from the betRoomId field.
        BetRoom roomDetails = findCurrentRoom();
        if (roomDetails != null) {
            long betAmount = roomDetails.getBetAmount();
            // A zero or negative bet sends no challenge message.
            if (betAmount > 0) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).sendChallengeMessage(friendId, 1, matchManager.getRoomId(), betAmount);
                }
            }
        }
    }

    /**
     * Returns 0 when there is no manager or the manager's bet matches no room in the list.
     */
    private long getCurrentBetAmount() {
        if (matchManager == null) {
            return 0L;
        }
        BetRoom room = findCurrentRoom();
        if (room != null) {
            return room.getBetAmount();
        }
        return 0L;
    }

    private BetRoom findCurrentRoom() {
        // A bet of 0 or less is treated as no room.
        if (matchManager != null && matchManager.getBet() > 0) {
            return findRoomById(matchManager.getBet());
        }
        return null;
    }

    private BetRoom findRoomById(int betRoomId) {
        // Linear search of the room list for the current mode, returning the first id match or
        // null. For example, id 3 in private mode is looked up in the list fetched with type 2.
        List<BetRoom> rooms = AppUtils.getBetRooms(false, privateMode ? 2 : 1);
        for (BetRoom betRoom : rooms) {
            if (betRoomId == betRoom.getId()) {
                return betRoom;
            }
        }
        return null;
    }

    private void returnToMultiplayer() {
        // Does nothing unless resumed and attached, so navigation after onSaveInstanceState is
        // skipped.
        if (getActivity() == null || getContext() == null || !isAdded() || !resumed) return;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateOnlineState(1, false);
        }
        dismissProgressDialog();
        dismissMatchDialog();
        dismissExitDialog();
        dismissLeaveDialog();
        closeGameDialogs();
        // If "challengeModeScreen" is anywhere in the back stack, everything back to and including
        // it is popped; otherwise the pop goes back to and including "multiPlayerScreen".
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            if (Objects.equals(getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName(), "challengeModeScreen")) {
                getActivity().getSupportFragmentManager().popBackStack("challengeModeScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        getActivity().getSupportFragmentManager().popBackStack("multiPlayerScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showMultiPlayerScreen() {
        if (getActivity() == null || getContext() == null || !isAdded() || !resumed) return;
        // Pops without resetting manager state or checking for the challenge screen, unlike
        // returnToMultiplayer.
        getActivity().getSupportFragmentManager().popBackStack("multiPlayerScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void updateGameMove(String move) {
        // A move that arrives before the game fragment exists is dropped.
        if (gameFragment != null) {
            gameFragment.sendMatchMove(move);
        }
    }

    /**
     * Returns null without a manager; the bridge's getRoomId returns "" in that case.
     */
    public String getRoomId() {
        return matchManager != null ? matchManager.getRoomId() : null;
    }

    private void onMatchAbort() {
        // The same cleanup as exitMatch(false), but it runs only while an activity is attached.
        if (getActivity() != null) {
            if (matchManager != null) {
                matchManager.resetState();
                matchManager.clearPlayerStatus();
                matchManager.clearGameId();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).getDatabaseRef().getDatabase().goOnline();
                    matchManager.switchServer(((MainActivity) getActivity()).getDatabaseRef());
                }
            }
            returnToMultiplayer();
        }
    }

    private void closeGameDialogs() {
        // Only a visible game fragment is asked to close its dialogs.
        if (gameFragment != null && gameFragment.isVisible()) {
            gameFragment.closeAllDialogs();
        }
    }

    // ------------------- DIALOG MANAGEMENT -------------------

    private void dismissExitDialog() {
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    private void showExitDialog() {
        dismissExitDialog();
        exitDialog = new ExitDialog(getContext());
        exitDialog.setExitListener(new CreateRoomListener(this));
        exitDialog.show();
    }

    private void showProgressDialog(int type) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(getContext());
        // Type 5 shows the sync message; every other type shows the connecting message.
        progressDialog.setMessage(getString(type == 5 ? R.string.sync_game_msg : R.string.connecting));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot hide it while waiting.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private void showMatchDialog() {
        dismissMatchDialog();
        matchDialog = new QuickMatchRetryDialog(getContext());
        matchDialog.setRetryListener(new MatchDialogListener(this));
        // Not cancelable, so the retry dialog closes only through its listener or a dismiss call.
        matchDialog.setCancelable(false);
        matchDialog.show();
    }

    private void dismissMatchDialog() {
        if (matchDialog != null) {
            if (matchDialog.isShowing()) {
                matchDialog.dismiss();
            }
            matchDialog = null;
        }
    }

    private void showLeaveDialog() {
        dismissLeaveDialog();
        leaveDialog = new MultiPlayerErrorDialog(getContext());
        // The listener's OK pops back to the multiplayer screen.
        leaveDialog.setListener(new LeaveDialogListener(this));
        leaveDialog.show();
    }

    private void dismissLeaveDialog() {
        if (leaveDialog != null) {
            if (leaveDialog.isShowing()) {
                leaveDialog.dismiss();
            }
            leaveDialog = null;
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After the state is saved, resumed stays false until onResume. Every guard that checks
        // resumed then drops UI transitions and fragment commits rather than running them on saved
        // state; handleRoomState keeps its state for onResume.
        resumed = false;
    }

    // ------------------- LIFECYCLE -------------------

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // resumePending is set by onRoomFailed when a room failed while this fragment was not
        // resumed. onPauseMatch sees the flag and does not leave the private room; it only clears
        // dialogs, and then the leave dialog is shown, whose OK goes to the multiplayer screen.
        if (resumePending) {
            onPauseMatch();
            showLeaveDialog();
        } else if (roomStatePending != -1) {
            handleRoomState(roomStatePending);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) requireActivity()).clearChallenges();
        // matchPending is set in onStop while a match exists. It is cleared here only if
        // that match still exists on start.
        if (matchPending) {
            if (matchManager != null && matchManager.getGameId() != null) {
                matchPending = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Server time sync stops whenever the fragment stops with a created match.
        if (matchManager != null && matchManager.getGameId() != null) {
            ServerTimeSync.getInstance().stopSync();
            matchPending = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy, state and game id are reset and the database is put back online; player
        // status is not cleared and no server switch is made here.
        if (matchManager != null) {
            matchManager.resetState();
            matchManager.clearGameId();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).getDatabaseRef().getDatabase().goOnline();
            }
        }
    }

    /**
     * Turns MatchManager events into fragment actions. Most handlers check that the fragment still
     * has a context before touching UI.
     */
    static class RoomEventHandler implements MatchCallback {

        final MultiPlayerFragment fragment;

        RoomEventHandler(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Activity getActivity() {
            return fragment.getActivity();
        }

        @Override
        public void onSeedReceived(long seed) {
            // The seed is stored even when not resumed, since setGameSeed touches no UI beyond
            // forwarding to an existing game fragment.
            if (fragment.getContext() != null && fragment.isAdded()) {
                fragment.setGameSeed(seed);
            }
        }

        @Override
        public void onRoomFailed() {
            if (fragment.getContext() != null) {
                // Dialogs are closed right away whenever a context exists, even if navigation must
                // wait.
                fragment.dismissProgressDialog();
                fragment.dismissMatchDialog();
            }
            if (fragment.getActivity() == null || fragment.getContext() == null || !fragment.isAdded() || !fragment.resumed) {
                fragment.resumePending = true;
                return;
            }
            // Pops to the multiplayer screen without the state reset done by returnToMultiplayer.
            fragment.showMultiPlayerScreen();
        }

        @Override
        public void onExitResult(boolean success) {
            // success true does a full reset and returns to the multiplayer screen. false only
            // hides the progress dialog.
            if (success) {
                AppPrefs.getInstance().setRandomSearched(null);
                if (fragment.getContext() != null) {
                    if (fragment.matchManager != null) {
                        fragment.matchManager.clearGameId();
                        if (fragment.getActivity() != null) {
                            ((MainActivity) fragment.getActivity()).getDatabaseRef().getDatabase().goOnline();
                            fragment.matchManager.switchServer(((MainActivity) fragment.getActivity()).getDatabaseRef());
                        }
                    }
                    fragment.returnToMultiplayer();
                }
            } else {
                if (fragment.getContext() != null) {
                    fragment.dismissProgressDialog();
                }
            }
        }

        @Override
        public void onRoomChanged(PlayerState roomDetails) {
            // The snapshot is stored before handleRoomState, so a deferred replay on resume still
            // uses the latest one.
            fragment.playerState = roomDetails;
            fragment.handleRoomState(0);
        }

        @Override
        public void onRoomJoined(String roomId) {
            Log.e("friendsMode", "joined roomId : " + roomId);
            // On join, the bet room is taken from the manager, which replaces the one read from
            // the arguments. inviteFriend then uses that bet.
            fragment.betRoomId = fragment.matchManager.getBet();
            fragment.betRoom = fragment.findCurrentRoom();
            fragment.handleRoomState(0);
            // A joiner sends the invite after the game fragment is shown; onRoomCreated below
            // invites first.
            fragment.inviteFriend(fragment.challengeId);
        }

        @Override
        public void onRoomCreated(String roomId) {
            Log.e("friendsMode", "created roomId : " + roomId);
            fragment.inviteFriend(fragment.challengeId);
            fragment.handleRoomState(0);

        }

        @Override
        public void onSearchStarted() {
            if (fragment.getContext() != null) {
                // Timers are scheduled only with a context; onSearchStarted does no resumed check.
                fragment.scheduleRoomTimeout();
                fragment.scheduleTurnTimeout();
                if (fragment.waitingFragment != null) {
                    fragment.waitingFragment.requestMatchSearch();
                }
            }

        }

        @Override
        public void onPlayersChanged(PlayerSlots playerSlots) {
            // Slots are checked in order p1 to p4, and null slots are skipped.
            if (fragment.getContext() != null && fragment.isAdded() && playerSlots != null) {
                // the first slot whose state is 3 is the player who left
                String leaverPreference = null;
                if (playerSlots.getP1() != null && playerSlots.getP1().getS() == 3) {
                    leaverPreference = "p1";
                } else if (playerSlots.getP2() != null && playerSlots.getP2().getS() == 3) {
                    leaverPreference = "p2";
                } else if (playerSlots.getP3() != null && playerSlots.getP3().getS() == 3) {
                    leaverPreference = "p3";
                } else if (playerSlots.getP4() != null && playerSlots.getP4().getS() == 3) {
                    leaverPreference = "p4";
                }
                // If no slot has status 3, no dialog is shown, and only the first such slot is
                // reported.
                if (leaverPreference != null) {
                    fragment.showPlayerLeft(leaverPreference);
                }
            }
        }

        @Override
        public void onLeft() {

            if (fragment.getContext() != null && fragment.isAdded() && fragment.resumed) {
                // Leaving is handled only while resumed; otherwise the event is dropped, with no
                // pending flag.
                fragment.dismissProgressDialog();
                AppPrefs.getInstance().setRandomSearched(null);
                fragment.onMatchAbort();
            }
        }

        @Override
        public void onSearchFailed() {
            if (fragment.getContext() != null && fragment.resumed) {
                fragment.showMatchDialog();
            }
        }

        @Override
        public void onMatchStatusChanged(int status) {
            if (fragment.getContext() != null && fragment.isAdded()) {
                // The room is released for every status. Only status 2 also moves to state 1.
                fragment.matchManager.releaseRoom();
                if (status == 2) {
                    fragment.handleRoomState(1);
                }
            }
        }

        @Override
        public void setMatchMove(String move) {
            // Moves go to the game fragment only while this fragment is attached.
            if (fragment.getContext() != null && fragment.isAdded()) {
                fragment.updateGameMove(move);
            }
        }

    }

    /**
     * The GameBridge handed to the game fragment. Every call delegates to this fragment or its
     * manager, and returns a default value when the manager is missing.
     */
    static class FragmentStateProvider implements GameBridge {

        final MultiPlayerFragment fragment;

        FragmentStateProvider(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void exitGame() {
            // Exit requests from the game are ignored unless this fragment is resumed.
            if (fragment.getContext() != null && fragment.isAdded() && fragment.resumed) {
                fragment.handleExit();
            }
        }

        @Override
        public void startMatch() {
            if (fragment.matchManager != null) {
                // The progress dialog stays until a later callback dismisses it.
                fragment.showProgressDialog(0);
                fragment.matchManager.startMatch();
            }
        }

        @Override
        public BetRoom getBetRoom() {
            // May be null when the manager has no positive bet or the bet matches no room.
            return fragment.findCurrentRoom();
        }

        @Override
        public void sendMove(String move, String count, String level) {
            if (fragment.matchManager != null) {
                fragment.matchManager.sendMove(move, count, level);
            }
        }

        @Override
        public void watchMove(String count, String level) {
            if (fragment.matchManager != null) {
                fragment.matchManager.attachMovesListener(count, level);
            }
        }

        @Override
        public String getSeatName(String seat) {
            PlayerNames roomDetails = getPlayerNames();
            if (roomDetails != null) {
                // An unrecognized seat falls through to the empty-string return.
                switch (seat) {
                    case "p1":
                        return roomDetails.getN1();
                    case "p2":
                        return roomDetails.getN2();
                    case "p3":
                        return roomDetails.getN3();
                    case "p4":
                        return roomDetails.getN4();
                }
            }
            return "";
        }

        @Override
        public PlayerNames getPlayerNames() {
            return fragment.matchManager != null ? fragment.matchManager.getServerInfo() : null;
        }

        @Override
        public void inviteFriend(String friendId) {
            // Delegates only with a context; the fragment's inviteFriend adds its own id and bet
            // checks.
            if (fragment.getContext() != null) {
                fragment.inviteFriend(friendId);
            }
        }

        @Override
        public String getGameId() {
            return fragment.matchManager != null ? fragment.matchManager.getGameId() : null;
        }

        @Override
        public String[] getPlayerDetails(String seat) {
            return fragment.matchManager != null ? fragment.matchManager.getPlayerDetails(seat) : null;
        }

        @Override
        public PlayerProfile getPlayerStats(String seat) {
            return fragment.matchManager != null ? fragment.matchManager.getPlayerView(seat) : null;
        }

        @Override
        public String getRoomId() {
            // Returns "" rather than null when there is no manager, unlike the fragment's getRoomId.
            return fragment.matchManager==null?"":fragment.matchManager.getRoomId();
        }

        @Override
        public void onGameOver(GameResult result) {
            // Stricter than the other guards: the fragment must also be visible and the activity
            // must not be finishing.
            if (fragment.getContext() != null && fragment.isAdded() && fragment.isVisible() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.onGameOver(result);
            }
        }

        @Override
        public long getBetAmount() {
            return fragment.getCurrentBetAmount();
        }

    }

    static class RoomTimeoutTask implements Runnable {

        final MultiPlayerFragment fragment;

        RoomTimeoutTask(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Sending the start command also requires a manager; a null manager skips it.
            if (fragment.getContext() != null && fragment.matchManager != null && !fragment.gameStarted) {
                fragment.matchManager.sendStartCommand();
            }
        }

    }

    static class TurnTimeoutTask implements Runnable {

        final MultiPlayerFragment fragment;

        TurnTimeoutTask(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Unlike most handlers, no resumed check is made before showing the retry dialog.
            if (fragment.getContext() != null && !fragment.gameStarted) {
                fragment.showMatchDialog();
            }
        }

    }

    /**
     * Non-static inner class: it holds fragment and the enclosing MultiPlayerFragment.this, and
     * showExitDialog constructs it with the same instance, so both refer to one fragment.
     */
    class CreateRoomListener implements ExitDialog.ExitListener {

        final MultiPlayerFragment fragment;

        CreateRoomListener(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onExitCancelled() {
            if (fragment.getActivity() != null) {
                // Cancelling only closes the dialog; the match continues.
                fragment.dismissExitDialog();
            }
        }

        @Override
        public void onExitConfirmed() {
            if (fragment.getActivity() != null && fragment.isAdded()) {
                fragment.dismissExitDialog();

                ((MainActivity) MultiPlayerFragment.this.requireActivity()).showInterstitialAd(true, () -> {
                    CreateRoomListener.this.leaveMatch();
                });
            }
        }

        private void leaveMatch() {
            fragment.exitMatch(true);
        }

    }

    static class LeaveDialogListener implements MultiPlayerErrorDialog.ErrorListener {

        private final MultiPlayerFragment fragment;


        LeaveDialogListener(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onOk() {
            // OK closes the dialog and pops to the multiplayer screen without a state reset.
            fragment.dismissLeaveDialog();
            fragment.showMultiPlayerScreen();
        }

    }

    static class MatchDialogListener implements QuickMatchRetryDialog.RetryListener {

        final MultiPlayerFragment fragment;

        MatchDialogListener(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRetry() {
            if (fragment.getContext() != null) {
                fragment.dismissMatchDialog();
                // The context is checked again after the dismiss, and the abort is skipped unless
                // the fragment is attached and resumed.
                if (fragment.getContext() == null || !fragment.isAdded() || !fragment.resumed) return;
                fragment.dismissProgressDialog();
                // Clearing the random-search flag and aborting returns the player to the
                // multiplayer or challenge screen instead of searching again.
                AppPrefs.getInstance().setRandomSearched(null);
                fragment.onMatchAbort();

            }
        }
    }
}
