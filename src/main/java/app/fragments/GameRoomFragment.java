/*
 * Hosts the card game's libGDX view inside a fragment and connects it to an online match service,
 * the invite dialogs and the game-over flow. Before the view exists, callers set the service and
 * invite mode. onCreateView builds the shared SaveData from preferences and the seed received so
 * far. loadPlayers, run by requestSetup or onViewCreated, orders seats local-first, fills that
 * config and starts avatar loads. The game starts once every avatar has loaded and a seed is set,
 * whichever of onAvatarLoaded and setGameSeed comes last. While in invite mode, onRoomUpdate
 * drives the host share dialog or the guest waiting dialog, and the game's onGameOver callback
 * ranks the local player and hands the result to the service.
 */
package app.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.dalrenex.skipit.game.GameResult;
import com.dalrenex.skipit.game.PlayerState;

import app.dialog.FriendListDialog;
import app.dialog.HostDialog;
import app.dialog.HowToPlayDialog;
import app.dialog.MessageDialog;
import app.dialog.SettingsDialog;

import app.match.AppPrefs;
import app.match.AppUtils;
import app.match.GameBridge;
import app.match.GameListener;
import app.match.GameScreen;
import app.match.ImageLoader;
import app.match.PlayerSeat;
import app.match.SaveData;
import app.match.ShareCallback;
import app.match.SoundManager;
import app.match.ToastHelper;

import model.BetRoom;
import model.PlayerProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GameRoomFragment extends AndroidFragmentApplication implements GameScreen {

    /**
     * Host dialog, reused while showing and rebuilt otherwise. It is null once dismissed, which is
     * how showShareDialog knows to create a new one.
     */
    private HostDialog shareDialog;
    private MessageDialog waitingDialog;
    private FriendListDialog friendInviteDialog;
    private com.dalrenex.skipit.game.SkipItGame gameView;
    private GameListener gameListener;
    private GameBridge matchService;
    protected SaveData gameConfig;
    private PlayerState roomInfo;
    private boolean isHost;
    /**
     * Room status from the last room update. It is -1 until the first update arrives, and only
     * status 0 makes showRoomStateDialog show anything.
     */
    private int roomStatus = -1;
    /**
     * Friend ids invited through the friend list, created on first send. onRoomUpdate uses them to
     * toast when one of them takes a seat. Repeated sends add duplicates, which do no harm to
     * contains().
     */
    private List<String> friendIds;
    private boolean inviteMode;
    private boolean setupRequested = false;
    /**
     * Set in onViewCreated and onResume, cleared in onSaveInstanceState. The show and close
     * methods check it so they do not open or close dialogs between a state save and the next
     * resume.
     */
    private boolean resumed;
    /**
     * Bitmaps indexed by seat in local-first order, matching gameConfig.names. getTexture reads
     * them by slot.
     */
    private ArrayList<Bitmap> avatarBitmaps;
    /**
     * Counts finished avatar loads. It stays null until setSeats runs, and setGameSeed depends on
     * that.
     */
    private AtomicInteger loadedAvatars;
    /**
     * Seed kept so that a view created after setGameSeed still gets it. -1 means no seed yet.
     */
    private long gameSeed = -1L;
    private SettingsDialog settingsDialog;
    private HowToPlayDialog howToPlayDialog;

    /**
     * The room id and the room's bet amount go in the link metadata. The resulting link is
     * delivered to the callback.
     */
    private void sendInvitation(String roomId, String method, ShareCallback callback) {
        // The bet amount is read from the service's current room at share time, so it always
        // matches what the service holds, not what the dialog showed.
        BetRoom info = matchService.getBetRoom();
        HashMap<String, Object> meta = new HashMap<>();
        meta.put("roomId", roomId);
        meta.put("roomFee", info.getBetAmount());

        ((MainActivity) requireActivity()).createShareLink("Play SkipBo", "Invitation", "",
                meta, method, callback);
    }

    /**
     * dialogType 1 means the host is still waiting for players and 2 means enough have joined (see
     * showRoomStateDialog). The method creates the dialog, updates it in place while it is
     * showing, or rebuilds it when it exists but is hidden.
     */
    private void showShareDialog(int dialogType, int playerCount) {
        // Not resumed means state may already be saved, so nothing is shown until the next update
        // after resume.
        if (getContext() == null || !isAdded() || !resumed) return;
        if (shareDialog == null) {
            shareDialog = new HostDialog(getActivity(), dialogType);
            shareDialog.setBetAmount(matchService.getBetAmount());
            shareDialog.setPlayerCount(playerCount);
            shareDialog.setRoomId(matchService.getRoomId());

            shareDialog.setListener(new HostDialog.HostListener() {
                @Override
                public void onStartGame() {
                    startMatch();
                }

                @Override
                public void onShare(String code) {
                    if (getContext() == null || !isAdded() || getActivity() == null) return;
                    sendInvitation(code, "GenericShare", new GenericShareCallback());
                }

                @Override
                public void cancel() {
                    if (getContext() == null) return;
                    dismissShareDialog();
                    // The dialog is dismissed first, so it is gone before the service handles the
                    // exit.
                    matchService.exitGame();
                }

                @Override
                public void onCopy(String code) {
                    if (getContext() == null) return;

                    ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("Room", code);
                        clipboard.setPrimaryClip(clip);

                        ToastHelper.getInstance().showCustom("Copied successfully on clip board.", false);
                    }
                }

                // Link creation errors are ignored, so a failed share shows the user nothing. The
                // WhatsApp and Messenger callbacks behave the same way.
                class GenericShareCallback implements ShareCallback {
                    @Override
                    public void onSuccess(String shareLink) {
                        if (getActivity() != null)
                            AppUtils.shareGeneric(getActivity(), shareLink);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                }

                @Override
                public void onWhatsApp(String code) {
                    if (getContext() == null || !isAdded() || getActivity() == null) return;

                    sendInvitation(code, "WhatsApp", new WhatsAppShareCallback());
                }

                class WhatsAppShareCallback implements ShareCallback {
                    @Override
                    public void onSuccess(String shareLink) {
                        if (getActivity() != null)
                            AppUtils.shareViaWhatsApp(getActivity(), shareLink);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                }

                @Override
                public void onFacebookInvite(String code) {
                    if (getContext() == null || !isAdded() || getActivity() == null) return;

                    showFriendInviteDialog(code);
                }
            });
            // Not cancelable, so the only way out is cancel(), which also leaves the game through
            // exitGame.
            shareDialog.setCancelable(false);
            shareDialog.show();
        } else if (shareDialog.isShowing()) {
            shareDialog.setPlayerCount(playerCount);
            shareDialog.updateStatus(dialogType);
        } else {
            // The recursion ends after one step, because dismissShareDialog sets the field to null
            // and the next call takes the create branch.
            dismissShareDialog();
            showShareDialog(dialogType, playerCount);
        }
    }

    protected void showHowToPlay(int topicIndex) {
        // Dismissing first keeps at most one help dialog attached to the child fragment manager.
        dismissHowToPlay();
        howToPlayDialog = new HowToPlayDialog();
        howToPlayDialog.setPage(topicIndex);
        howToPlayDialog.show(getChildFragmentManager(), "howToPlayDialog");
    }

    private void showRoomStateDialog() {
        if (getContext() == null) return;
        // Host with two or more players gets share type 2, host with fewer gets type 1, guest with
        // fewer gets waiting type 2 and guest with enough gets waiting type 1. For example, a host
        // whose room has p1 and p2 set counts 2 and gets share type 2. Any status other than 0
        // shows nothing and leaves open dialogs as they are.
        if (roomStatus == 0 && isHost && hasEnoughPlayers(roomInfo))
            showShareDialog(2, countPlayers(roomInfo));
        else if (roomStatus == 0 && isHost && !hasEnoughPlayers(roomInfo))
            showShareDialog(1, countPlayers(roomInfo));
        else if (roomStatus == 0 && !isHost && !hasEnoughPlayers(roomInfo))
            showWaitingDialog(2);
        else if (roomStatus == 0 && !isHost && hasEnoughPlayers(roomInfo))
            showWaitingDialog(1);
    }

    /**
     * Type 2 shows the empty-room message and any other type shows the waiting-to-start message.
     * The dialog is created once, rebuilt if hidden, or only has its message swapped while it is
     * showing.
     */
    private void showWaitingDialog(int dialogType) {
        if (getContext() == null || !isAdded() || !resumed) return;
        if (waitingDialog == null) {
            waitingDialog = new MessageDialog(getContext(), -1);
            waitingDialog.setTitle(getString(R.string.inviteeDialogTitle));
            waitingDialog.setButtonText(getString(R.string.leave));
            // The button is hidden and the close icon is invisible, so the only way out is the
            // onCancel path, which leaves the game.
            waitingDialog.setButtonHidden(true);
            waitingDialog.setCloseVisible(false);


            if (dialogType == 2)
                waitingDialog.setMessage(getString(R.string.emptyInvitedRoomMsg));
            else
                waitingDialog.setMessage(getString(R.string.waitingToStartMsg));

            waitingDialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onCancel() {
                    if (getContext() == null) return;
                    // The dialog is dismissed before exitGame, so it is gone before the service
                    // reacts.
                    dismissWaitingDialog();
                    matchService.exitGame();
                }

                @Override
                public void onButtonClick() {
                    if (getContext() == null) return;
                    dismissWaitingDialog();
                    matchService.exitGame();
                }
            });
            waitingDialog.setCancelable(false);
            waitingDialog.show();
        } else if (!waitingDialog.isShowing()) {
            dismissWaitingDialog();
            showWaitingDialog(dialogType);
        } else {
            if (dialogType == 2)
                waitingDialog.setMessage(getString(R.string.emptyInvitedRoomMsg));
            else
                waitingDialog.setMessage(getString(R.string.waitingToStartMsg));
        }
    }

    private void startMatch() {
        if (matchService != null) {
            // Dialogs are closed before startMatch. Nothing happens when no service is set.
            dismissShareDialog();
            dismissWaitingDialog();

            matchService.startMatch();
        }
    }

    private void dismissHowToPlay() {
        if (howToPlayDialog != null) {
            // getDialog() is null once the DialogFragment has no dialog, so both checks are needed
            // before dismissing.
            if (howToPlayDialog.getDialog() != null && howToPlayDialog.getDialog().isShowing()) {
                howToPlayDialog.dismiss();
            }
            // Cleared whether or not it was showing, so showHowToPlay always builds a new
            // instance.
            howToPlayDialog = null;
        }
    }

    private void dismissFriendInvite() {
        if (friendInviteDialog != null) {
            // A FriendListDialog that is attached but not visible is not dismissed. Only the
            // reference is dropped.
            if (friendInviteDialog.isVisible())
                friendInviteDialog.dismiss();
            friendInviteDialog = null;
        }
    }

    private void dismissSettingsDialog() {
        if (settingsDialog != null) {
            if (settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
            settingsDialog = null;
        }
    }

    private void showFriendInviteDialog(String roomId) {
        if (getContext() == null) return;
        // Any previous friend dialog is dropped first, so onSend and onCancel always belong to the
        // latest roomId.
        dismissFriendInvite();

        friendInviteDialog = new FriendListDialog();
        friendInviteDialog.setListener(new FriendListDialog.FriendListListener() {

            @Override
            public void onSend(String friendId) {
                if (getContext() == null || getActivity() == null || matchService == null)
                    return;

                if (friendIds == null)
                    friendIds = new ArrayList<>();
                // The id is recorded before the invite goes out, so a join that arrives right
                // after can already be matched for the toast.
                friendIds.add(friendId);

                matchService.inviteFriend(friendId);
            }

            class FacebookMessengerCallback implements ShareCallback {
                @Override
                public void onSuccess(String shareLink) {
                    if (getActivity() != null)
                        AppUtils.shareViaMessenger(getActivity(), shareLink);
                }

                @Override
                public void onError(Exception e) {
                }
            }

            @Override
            public void onCancel() {
                // Closing the friend list does not abandon the invite: it falls through to
                // creating a Messenger share link for the same room.
                if (getActivity() == null) return;

                sendInvitation(roomId, "facebookMessenger", new FacebookMessengerCallback());
            }
        });
        friendInviteDialog.show(getChildFragmentManager(), "inviteDialog");
    }

    /**
     * Counts seats p1..p4 whose id is non-null and non-empty, giving 0..4. A null state counts as
     * 0.
     */
    private int countPlayers(PlayerState info) {
        if (info == null) return 0;
        int count = 0;
        if (info.getP1() != null && !info.getP1().isEmpty()) count++;
        if (info.getP2() != null && !info.getP2().isEmpty()) count++;
        if (info.getP3() != null && !info.getP3().isEmpty()) count++;
        if (info.getP4() != null && !info.getP4().isEmpty()) count++;
        return count;
    }

    private boolean hasEnoughPlayers(PlayerState info) {
        return countPlayers(info) >= 2;
    }

    /**
     * Orders by getSeatIndex in descending order, because b is compared before a.
     */
    private static int compareScores(PlayerSeat a, PlayerSeat b) {
        return Integer.compare(b.getSeatIndex(), a.getSeatIndex());
    }

    private void finishGame(int outcome) {
        if (getContext() == null) return;

        // Only outcome 1 plays the win sound. Any other value plays the loss sound.
        if (outcome == 1) {
            SoundManager.getInstance().playWon(getContext());
        } else {
            SoundManager.getInstance().playLost(getContext());
        }

        // Rank of the local player, who is index 0, is 1 plus the number of others with a strictly
        // higher value, so ties share a rank. For example, values [5, 8, 5, 9] give position 3.
        int position = 1;
        for (int i = 1; i < gameConfig.score; i++) {
            if (gameConfig.values.get(i) > gameConfig.values.get(0))
                position++;
        }

        // Stats are recorded before the isAdded check, so a result is still recorded when the
        // fragment is detached but still has an activity.
        if (AppPrefs.getInstance().getUserStats() != null && getActivity() != null) {
            recordResult(position);
        }

        if (!isAdded()) return;

        // One PlayerSeat per seat, with seat index i as a string in the first argument, in the
        // same local-first order as the config lists.
        PlayerSeat[] results = new PlayerSeat[gameConfig.score];
        for (int i = 0; i < gameConfig.score; i++) {
            results[i] = new PlayerSeat(Integer.toString(i), gameConfig.names.get(i), gameConfig.descriptions.get(i),
                    gameConfig.values.get(i));
        }

        Arrays.sort(results, GameRoomFragment::compareScores);

        GameResult resultData = new GameResult();
        resultData.setAv1(results[0].getToken());
        resultData.setN1(results[0].getId());

        // Seat two is read unconditionally, so finishGame needs gameConfig.score of at least 2.
        // Seats three and four are filled only when present.
        resultData.setAv2(results[1].getToken());
        resultData.setN2(results[1].getId());

        if (gameConfig.score > 2) {
            resultData.setAv3(results[2].getToken());
            resultData.setN3(results[2].getId());
        }

        if (gameConfig.score > 3) {
            resultData.setAv4(results[3].getToken());
            resultData.setN4(results[3].getId());
        }

        // Seat "0" is the local player; find its rank after sorting
        int pos = 0;
        // pos becomes the 1-based place of the matching seat in the sorted array. If none matches,
        // the loop runs out and pos ends equal to score.
        for (int i = 0; i < gameConfig.score; i++) {
            pos++;
            if (results[i].getDisplayName().equals("0"))
                break;
        }

        // The id is built from the sorted position, not from the seat role. The second entry after
        // sorting gives "p2".
        resultData.setMyId("p" + pos);
        showResult(resultData);

    }

    /** Online result: multiplayer stats. OptionsFragment records its own mode. */
    protected void recordResult(int position) {
        ((MainActivity) getActivity()).recordMultiplayerResult(position, gameConfig.values.get(0), gameConfig.score);
    }

    /** Online result: handed to the match service. OptionsFragment opens the game-over screen. */
    protected void showResult(GameResult resultData) {
        // The game id is attached before the result goes to the service, because that is the only
        // place it is set.
        resultData.setMatchId(matchService.getGameId());
        matchService.onGameOver(resultData);
    }

    private void onAvatarLoaded(Bitmap bitmap, int index) {
        // The slot exists because setSeats added a null placeholder before starting the load.
        avatarBitmaps.set(index, bitmap);
        // The load that brings the count to the seat total starts the game, but only if a seed has
        // arrived. Otherwise setGameSeed starts it later.
        if (loadedAvatars.incrementAndGet() == gameConfig.score && gameConfig.timestamp != -1L) {
            gameView.startGame();
        }
    }

    private void showPlayerStatsDialog(String seat) {
        if (getContext() == null || getActivity() == null || matchService == null) return;

        // Both the profile and the detail array come from the service for the same seat. If either
        // is missing, nothing is shown.
        PlayerProfile user = matchService.getPlayerStats(seat);
        String[] info = matchService.getPlayerDetails(seat);

        if (user == null || info == null) return;

        ((MainActivity) getActivity()).showPlayerStatsDialog(info[0], info[1], info[2], user, false, 0, false, null);
    }

    private void showSettingsDialog() {
        dismissSettingsDialog();
        // Each toggle below flips its preference, refreshes the dialog's switch, copies the new
        // value into gameConfig and, for sound and music, notifies the game listener. Handlers
        // with empty bodies do nothing in this fragment.
        settingsDialog = new SettingsDialog(getContext(), 0, 1);
        settingsDialog.setListener(new SettingsDialog.SettingsListener() {
            @Override
            public void onHowToPlay() {
                if (getContext() == null) return;
                dismissSettingsDialog();
                showHowToPlay(0);
            }

            @Override
            public void onFriendStatusToggled() {

            }

            @Override
            public void onFeedback() {

            }

            @Override
            public void onMusicToggled() {
                if (getContext() == null) return;
                // The preference is the source of truth. gameConfig.visible mirrors music, the
                // same field onCreateView sets from isMusicOn.
                AppPrefs.getInstance().setMusicOn(!AppPrefs.getInstance().isMusicOn());
                if (settingsDialog != null)
                    settingsDialog.refreshMusicToggle();

                if (gameConfig != null) {
                    gameConfig.visible = AppPrefs.getInstance().isMusicOn();
                }
                if (gameListener != null) {
                    gameListener.updateMusicState();
                }
            }

            @Override
            public void onSpeedSelected(int speed) {
                if (getContext() == null) return;
                // The speed is read back from preferences instead of using the argument, so the
                // config gets whatever value AppPrefs stored.
                AppPrefs.getInstance().setSpeedState(speed);
                if (gameConfig != null) {
                    gameConfig.index = AppPrefs.getInstance().getSpeedState();
                }
            }

            @Override
            public void onDragToggled() {
                if (getContext() == null) return;
                AppPrefs.getInstance().setDragCardsState(!AppPrefs.getInstance().isDragCardsState());
                if (settingsDialog != null)
                    settingsDialog.refreshDragToggle();

                if (gameConfig != null) {
                    // gameConfig.active mirrors the drag-cards preference, as in onCreateView.
                    gameConfig.active = AppPrefs.getInstance().isDragCardsState();
                }
            }

            @Override
            public void onLocalRule() {

            }

            @Override
            public void onAboutUs() {

            }

            @Override
            public void onVisibilityToggled() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onSoundToggled() {
                if (getContext() == null) return;
                AppPrefs.getInstance().setSoundOn(!AppPrefs.getInstance().isSoundOn());
                if (settingsDialog != null)
                    settingsDialog.refreshSoundToggle();

                if (gameConfig != null) {
                    // gameConfig.enabled mirrors the sound preference, as in onCreateView.
                    gameConfig.enabled = AppPrefs.getInstance().isSoundOn();
                }
                if (gameListener != null) {
                    gameListener.updateSoundState();
                }
            }
        });
        settingsDialog.show();
    }


    private void loadPlayers() {
        com.dalrenex.skipit.game.PlayerNames cfg = matchService.getPlayerNames();

        // count comes from the config and is not checked against how many seats the switch adds.
        // setSeats trusts it for the list sizes and the avatar loop.
        int count = cfg.getC();

        ArrayList<String> names = new ArrayList<>(count);
        ArrayList<String> avatars = new ArrayList<>(count);
        ArrayList<String> roles = new ArrayList<>(count);
        ArrayList<Boolean> botFlags = new ArrayList<>(count);

        // The local player comes first, followed by the others in seat order
        switch (cfg.getW()) {
            // The local seat is added without a name check. The other seats follow in wrap-around
            // order and are added only when their name is non-empty. For example, local seat p3
            // gives p3, p4, p1, p2. If getW() matches no case, all lists stay empty.
            case "p1":
                names.add(cfg.getN1());
                avatars.add(cfg.getAv1());
                roles.add("p1");
                botFlags.add(cfg.getT1());

                if (cfg.getN2() != null && !cfg.getN2().isEmpty()) {
                    names.add(cfg.getN2());
                    avatars.add(cfg.getAv2());
                    roles.add("p2");
                    botFlags.add(cfg.getT2());
                }

                if (cfg.getN3() != null && !cfg.getN3().isEmpty()) {
                    names.add(cfg.getN3());
                    avatars.add(cfg.getAv3());
                    roles.add("p3");
                    botFlags.add(cfg.getT3());
                }

                if (cfg.getN4() != null && !cfg.getN4().isEmpty()) {
                    names.add(cfg.getN4());
                    avatars.add(cfg.getAv4());
                    roles.add("p4");
                    botFlags.add(cfg.getT4());
                }

                break;
            case "p2":
                names.add(cfg.getN2());
                avatars.add(cfg.getAv2());
                roles.add("p2");
                botFlags.add(cfg.getT2());

                if (cfg.getN3() != null && !cfg.getN3().isEmpty()) {
                    names.add(cfg.getN3());
                    avatars.add(cfg.getAv3());
                    roles.add("p3");
                    botFlags.add(cfg.getT3());
                }

                if (cfg.getN4() != null && !cfg.getN4().isEmpty()) {
                    names.add(cfg.getN4());
                    avatars.add(cfg.getAv4());
                    roles.add("p4");
                    botFlags.add(cfg.getT4());
                }

                if (cfg.getN1() != null && !cfg.getN1().isEmpty()) {
                    names.add(cfg.getN1());
                    avatars.add(cfg.getAv1());
                    roles.add("p1");
                    botFlags.add(cfg.getT1());
                }
                break;
            case "p3":
                names.add(cfg.getN3());
                avatars.add(cfg.getAv3());
                roles.add("p3");
                botFlags.add(cfg.getT3());

                if (cfg.getN4() != null && !cfg.getN4().isEmpty()) {
                    names.add(cfg.getN4());
                    avatars.add(cfg.getAv4());
                    roles.add("p4");
                    botFlags.add(cfg.getT4());
                }

                if (cfg.getN1() != null && !cfg.getN1().isEmpty()) {
                    names.add(cfg.getN1());
                    avatars.add(cfg.getAv1());
                    roles.add("p1");
                    botFlags.add(cfg.getT1());
                }

                if (cfg.getN2() != null && !cfg.getN2().isEmpty()) {
                    names.add(cfg.getN2());
                    avatars.add(cfg.getAv2());
                    roles.add("p2");
                    botFlags.add(cfg.getT2());
                }
                break;
            case "p4":
                names.add(cfg.getN4());
                avatars.add(cfg.getAv4());
                roles.add("p4");
                botFlags.add(cfg.getT4());

                if (cfg.getN1() != null && !cfg.getN1().isEmpty()) {
                    names.add(cfg.getN1());
                    avatars.add(cfg.getAv1());
                    roles.add("p1");
                    botFlags.add(cfg.getT1());
                }

                if (cfg.getN2() != null && !cfg.getN2().isEmpty()) {
                    names.add(cfg.getN2());
                    avatars.add(cfg.getAv2());
                    roles.add("p2");
                    botFlags.add(cfg.getT2());
                }

                if (cfg.getN3() != null && !cfg.getN3().isEmpty()) {
                    names.add(cfg.getN3());
                    avatars.add(cfg.getAv3());
                    roles.add("p3");
                    botFlags.add(cfg.getT3());
                }
                break;
        }

        setSeats(count, names, avatars, roles, botFlags);
    }

    /**
     * Seats in local-first order: names, avatars, roles and bot flags. Also starts the avatar loads.
     */
    protected void setSeats(int count, ArrayList<String> names, ArrayList<String> avatars,
                            ArrayList<String> roles, ArrayList<Boolean> botFlags) {
        // Every seat starts with a score of 0. finishGame later compares these values to rank the
        // local player.
        ArrayList<Integer> scores = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            scores.add(0);
        }

        // This is the same SaveData object the game was built with in onCreateView, so writing
        // these fields updates what the running game reads.
        SaveData data = gameConfig;

        data.names = names;

        data.descriptions = avatars;

        data.values = scores;

        data.tags = roles;

        data.flags = botFlags;

        // score holds the seat count. finishGame, onAvatarLoaded and setGameSeed all use it as the
        // number of seats.
        data.score = count;

        // The counter and bitmap list are reset on each call, so a repeated setup waits for a full
        // new set of loads.
        loadedAvatars = new AtomicInteger(0);
        avatarBitmaps = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // A null placeholder fills slot i before its load starts, so set(index) in
            // onAvatarLoaded has a slot even if the callback arrives immediately.
            avatarBitmaps.add(null);
            // The seat index is passed along and returned with the bitmap, so loads that finish
            // out of order still fill their own slot.
            ImageLoader.loadImage(getContext(), data.descriptions.get(i), i,
                    (bitmap, index) -> onAvatarLoaded(bitmap, index));
        }
    }

    public void onRoomDetails(BetRoom r) {
    }


    @Override
    public void sendMove(String move, String count, String level) {
        // Moves are dropped when no match service is set.
        if (matchService != null) {
            matchService.sendMove(move, count, level);
        }
    }

    @Override
    public void watchMove(String count, String level) {
        if (matchService != null) {
            matchService.watchMove(count, level);
        }
    }

    public void closeAllDialogs() {
        // Unlike dismissDialogs, this does nothing unless the fragment is resumed, added and has a
        // context. It also closes the dialogs and asks the activity to close its own.
        if (!resumed || !isAdded() || getContext() == null) return;

        dismissWaitingDialog();
        dismissShareDialog();
        dismissFriendInvite();
        dismissSettingsDialog();
        dismissHowToPlay();

        if (getActivity() != null)
            ((MainActivity) getActivity()).dismissAllDialogs();
    }

    public void dismissShareDialog() {
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            // A null field makes the next showShareDialog build a new dialog with the current bet
            // and room id.
            shareDialog = null;
        }
    }

    @Override
    public Texture getTexture(int slot) {
        // Slot is a local-first seat index. The bitmap must already be loaded, which holds once
        // the game has started, because starting waits for every avatar.
        Bitmap originalBitmap = avatarBitmaps.get(slot);

        // Each call allocates a new GL texture of the bitmap's size and uploads the bitmap into
        // it. This must run on the GL thread with a current context.
        Texture tex = new Texture(originalBitmap.getWidth(), originalBitmap.getHeight(), Pixmap.Format.RGBA8888);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, originalBitmap, 0);
        // Unbinding restores texture unit 0 to no texture, so later GL code does not draw into
        // this one by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return tex;
    }

    /**
     * The game calls this off the UI thread, and finishGame plays sounds and touches UI, so it is
     * posted to the UI thread. winnerId is the outcome, and only 1 counts as a win. winPoints is
     * not used.
     */
    @Override
    public void onGameOver(int winPoints, int winnerId) {
        // requireActivity throws if the fragment is no longer attached when the game ends.
        requireActivity().runOnUiThread(() -> finishGame(winnerId));
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }
    }


    @Override
    public void showPlayerStats(String seat) {
        // Posted to the UI thread because the dialog is shown through the activity.
        requireActivity().runOnUiThread(() -> showPlayerStatsDialog(seat));
    }


    public void onRoomUpdate(PlayerState info) {

        // Room updates are ignored once the game has started, so late lobby changes do not reopen
        // dialogs.
        if (gameView != null && gameView.isStarted())
            return;

        if (getActivity() == null)
            return;

        // Only the host gets join toasts. Each seat is compared with the previous state, so the
        // first update after a null roomInfo never toasts. A seat toasts only when its id changed
        // and that id was invited from the friend list.
        if (roomInfo != null && isHost && info != null) {

            if (info.getP1() != null && !info.getP1().equals(roomInfo.getP1())) {
                if (friendIds != null && friendIds.contains(info.getP1())) {
                    ToastHelper.getInstance().showCustom(info.getP1n() + " joined", false);
                }
            }

            if (info.getP2() != null && !info.getP2().equals(roomInfo.getP2())) {
                if (friendIds != null && friendIds.contains(info.getP2())) {
                    ToastHelper.getInstance().showCustom(info.getP2n() + " joined", false);
                }
            }

            if (info.getP3() != null && !info.getP3().equals(roomInfo.getP3())) {
                if (friendIds != null && friendIds.contains(info.getP3())) {
                    ToastHelper.getInstance().showCustom(info.getP3n() + " joined", false);
                }
            }

            if (info.getP4() != null && !info.getP4().equals(roomInfo.getP4())) {
                if (friendIds != null && friendIds.contains(info.getP4())) {
                    ToastHelper.getInstance().showCustom(info.getP4n() + " joined", false);
                }
            }

        }

        // The state is stored even outside invite mode, so later dialog decisions use current
        // player counts.
        roomInfo = info;

        if (!inviteMode) return;

        if (info != null) {
            roomStatus = info.getS();

            // The host is the user whose id equals the room's getC() value. This is recomputed on
            // every update.
            isHost = info.getC().equals(((MainActivity) getActivity()).getCurrentUserId());

            showRoomStateDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view gets a fresh config and game instance, with the seed received so far. A
        // timestamp of -1 marks the seed as not yet received.
        gameConfig = new SaveData();

        // The four preference fields here are the same ones the settings handlers update later.
        gameConfig.active = AppPrefs.getInstance().isDragCardsState();

        gameConfig.index = AppPrefs.getInstance().getSpeedState();

        gameConfig.enabled = AppPrefs.getInstance().isSoundOn();

        gameConfig.visible = AppPrefs.getInstance().isMusicOn();

        gameConfig.lives = 20;

        gameConfig.count = 0;

        gameConfig.ready = true;

        // Either the seed already received or -1, which tells onAvatarLoaded to wait for
        // setGameSeed.
        gameConfig.timestamp = gameSeed;

        gameConfig.level = 0;

        // The game holds this config object, and setSeats and the settings handlers change it in
        // place.
        gameView = new com.dalrenex.skipit.game.SkipItGame(gameConfig);
        gameView.setCallback(this);
        // initializeForView from the libGDX Android backend creates the view that renders the
        // game.
        return initializeForView(gameView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("###", "paused");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared here so dialog methods stop acting once state is saved. onResume sets it again.
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs a setup that requestSetup deferred because the view did not exist yet.
        if (setupRequested) {
            loadPlayers();
        }

        resumed = true;

        // Only on a fresh creation. After a restore, the dialog waits for the next room update
        // instead.
        if (savedInstanceState == null && inviteMode) {
            showRoomStateDialog();
        }
    }

    @Override
    public void setListener(GameListener l) {
        gameListener = l;
    }

    /**
     * Closes only the share and waiting dialogs, with no resumed or attached checks, unlike
     * closeAllDialogs.
     */
    public void dismissDialogs() {
        dismissShareDialog();
        dismissWaitingDialog();
    }

    public void setInviteMode(boolean inviteMode) {
        this.inviteMode = inviteMode;
    }

    public void setMatchService(GameBridge matchService) {
        this.matchService = matchService;
    }

    /**
     * Setup runs at most once. Before the view exists, onViewCreated performs the load instead.
     */
    public void requestSetup() {
        if (!setupRequested) {
            setupRequested = true;
            // With no view yet, only the flag is set and onViewCreated calls loadPlayers.
            if (getView() != null)
                loadPlayers();
        }
    }

    public void sendMatchMove(String targetId) {
        // Forwarded to the game listener. Nothing happens before setListener has been called.
        if (gameListener != null) {
            gameListener.setMatchMove(targetId);
        }
    }

    @Override
    public void showSettings() {
        // Posted to the UI thread because the game calls it and the settings dialog is a UI
        // component.
        requireActivity().runOnUiThread(this::showSettingsDialog);
    }

    /**
     * Counterpart of onAvatarLoaded. loadedAvatars is null until loadPlayers runs, so a seed set
     * before loading only stores the timestamp. A seed set before onCreateView waits for the
     * config created there.
     */
    public void setGameSeed(long seed) {
        gameSeed = seed;
        if (gameConfig == null) return;
        gameConfig.timestamp = seed;
        // Starts the game only if all avatar loads already finished. Otherwise the last
        // onAvatarLoaded starts it now that timestamp is no longer -1.
        if (loadedAvatars != null && loadedAvatars.get() == gameConfig.score)
            gameView.startGame();
    }
}
