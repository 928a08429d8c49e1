/*
 * Runs the offline single-player game on top of GameRoomFragment. onCreateView lets the base build
 * its view, then reads the seats and the tutorial and pile settings from the "data" argument into
 * the inherited gameConfig. onViewCreated turns the seats into name and avatar lists for setSeats
 * and opens the tutorial help on a first start. Results are recorded through MainActivity and
 * shown on screen 8. Back asks for confirmation through an ExitDialog before it pops the game, and
 * release closes every dialog before navigation.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.game.GameResult;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.dialog.ExitDialog;
import app.match.PlayerSeat;

/**
 * The single-player game (screen 3, tag "game"): GameRoomFragment's game host with an offline
 * SaveData built from the "data" argument {"players", "isTutorial", "PILE_SIZE"}. The first seat
 * is the human; the game plays the others.
 */
public class OptionsFragment extends GameRoomFragment {

    /**
     * Decoded from the "players" JSON in onCreateView and read in onViewCreated, so those two must
     * run in that order.
     */
    private PlayerSeat[] seats;
    private boolean isTutorial;
    private ExitDialog exitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            JSONObject data = new JSONObject(requireArguments().getString("data"));
            seats = new Gson().fromJson(data.getString("players"), PlayerSeat[].class);
            isTutorial = data.optBoolean("isTutorial", false);
            // PILE_SIZE goes into gameConfig.lives; when the key is missing, the value already in
            // the config is kept.
            gameConfig.lives = data.optInt("PILE_SIZE", gameConfig.lives);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Offline: stock piles are dealt by seat order and there is no shared seed to wait for.
        gameConfig.ready = false;
        gameConfig.timestamp = 0L;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built in seat order so names and avatars share their index with the seat, starting with
        // the human at index 0.
        ArrayList<String> names = new ArrayList<>(seats.length);
        ArrayList<String> avatars = new ArrayList<>(seats.length);
        for (PlayerSeat seat : seats) {
            names.add(seat.getId());
            avatars.add(seat.getToken());
        }
        // Roles and bot flags are only read online. The game starts once every avatar is loaded.
        setSeats(seats.length, names, avatars, null, null);

        // Checked only on a first start, so the help does not open again when the fragment is
        // restored.
        if (isTutorial && savedInstanceState == null)
            showHowToPlay(0);
    }

    @Override
    protected void recordResult(int position) {
        ((MainActivity) getActivity()).recordChallengeResult(position, gameConfig.values.get(0), gameConfig.score);
    }

    @Override
    protected void showResult(GameResult resultData) {
        JSONObject data = new JSONObject();
        try {
            // The whole result is sent as Gson JSON under "players"; gameMode 0 marks it as this
            // offline mode for the game-over screen.
            data.put("players", new Gson().toJson(resultData));
            data.put("gameMode", 0);
            // Screen 8 is opened under the tag "gameOverScreen" with the data as a string.
            ScreenRouter.getInstance().showScreen(getActivity(), 8, true, "gameOverScreen", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back asks first; leaving shows the interstitial, then returns to the screen before the game.
     */
    public void handleBack() {
        if (getContext() == null) return;
        // Any earlier exit dialog is closed first, so repeated back presses never stack dialogs.
        dismissExitDialog();
        exitDialog = new ExitDialog(getContext());
        exitDialog.setExitListener(new ExitDialog.ExitListener() {
            @Override
            public void onExitCancelled() {
                dismissExitDialog();
            }

            @Override
            public void onExitConfirmed() {
                // The check stops a confirm that comes after the fragment left its activity from
                // touching it.
                if (getActivity() == null || !isAdded()) return;
                dismissExitDialog();
                // The manager is taken before the ad, so the pop after the ad uses this screen's
                // manager even if the fragment has detached by then.
                FragmentManager manager = getParentFragmentManager();
                ((MainActivity) requireActivity()).showInterstitialAd(true,
                        () -> manager.popBackStack("game", FragmentManager.POP_BACK_STACK_INCLUSIVE));
            }
        });
        exitDialog.show();
    }

    /**
     * Closes this screen's dialogs before the activity navigates away from it.
     */
    public void release() {
        // The exit dialog is held only here, so it is closed on its own before the base class
        // closes the rest.
        dismissExitDialog();
        closeAllDialogs();
    }

    private void dismissExitDialog() {
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                // Only a showing dialog is dismissed, and the field is cleared either way so a
                // later back creates a fresh one.
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }
}
