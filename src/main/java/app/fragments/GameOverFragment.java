/*
 * Shows the end-of-match podium from a JSON string passed as the "data" argument. Gson reads its
 * "players" object into a GameResult, and its "gameMode" decides whether replay stays visible. On
 * first creation it raises the completed-games count in AppPrefs, and the win count too when the
 * local player holds slot "p1". After 1.5 s it then fires confetti and may open a feedback dialog
 * that chains into a rating dialog. Home and replay leave by popping back-stack entries, and the
 * resumed flag gates those pops and the dialogs.
 */
package app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog.FeedbackDialog;
import app.dialog.RatingDialog;
import app.match.AppPrefs;
import app.match.AppUtils;
import app.match.ImageLoader;
import app.match.SoundManager;
import app.match.ToastHelper;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.dalrenex.skipit.game.GameResult;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import confetti.ConfettiView;

public class GameOverFragment extends Fragment {
    private Handler handler;
    /**
     * Parsed from the "players" JSON in onViewCreated. myId names the local player's slot, and
     * throughout this class "p1" is treated as the winner.
     */
    private GameResult matchData;
    /**
     * True between onResume and onSaveInstanceState; dialogs and back-stack pops check it so they
     * do not run after state is saved.
     */
    private boolean resumed;
    private FeedbackDialog feedbackDialog;
    private RatingDialog rateDialog;
    private View fourPlayerPanel;
    private TextView winnerName, winText;
    private TextView firstRunnerUpName, secondRunnerUpName, rightRunnerUpName;
    private ImageView winnerAvatar, firstRunnerUpAvatar, secondRunnerUpAvatar, rightRunnerUpAvatar;
    private View leftRunnerUpView, centerRunnerUpView, rightRunnerUpView;

    private View loadingBlock;

    private ConfettiView confettiFirst, confettiSecond, confettiThird, confettiFourth;


    private void startConfetti() {
        launchConfetti(winnerAvatar);
    }

    /**
     * Fires four identically configured emitters from the same view, so their bursts overlap. Each
     * one is kept in a field so stopConfetti can cancel it in onStop.
     */
    private void launchConfetti(View view) {
        if (getActivity() == null)
            return;

        confettiFirst = new ConfettiView(getActivity(),37, R.drawable.star_confettie,2000);
        confettiFirst.setSpeedRange(0.1f,0.8f);
        confettiFirst.setScaleRange(0.1f,0.55f);
        confettiFirst.setRotationSpeedRange(90f,180f);
        confettiFirst.setFadeOut(100, new AccelerateInterpolator());
        confettiFirst.oneShot(view,12);

        confettiSecond = new ConfettiView(getActivity(),37, R.drawable.star_confettie,2000);
        confettiSecond.setSpeedRange(0.1f,0.8f);
        confettiSecond.setScaleRange(0.1f,0.55f);
        confettiSecond.setRotationSpeedRange(90f,180f);
        confettiSecond.setFadeOut(100, new AccelerateInterpolator());
        confettiSecond.oneShot(view,12);

        confettiThird = new ConfettiView(getActivity(),37, R.drawable.star_confettie,2000);
        confettiThird.setSpeedRange(0.1f,0.8f);
        confettiThird.setScaleRange(0.1f,0.55f);
        confettiThird.setRotationSpeedRange(90f,180f);
        confettiThird.setFadeOut(100, new AccelerateInterpolator());
        confettiThird.oneShot(view,12);

        confettiFourth = new ConfettiView(getActivity(),37, R.drawable.star_confettie,2000);
        confettiFourth.setSpeedRange(0.1f,0.8f);
        confettiFourth.setScaleRange(0.1f,0.55f);
        confettiFourth.setRotationSpeedRange(90f,180f);
        confettiFourth.setFadeOut(100, new AccelerateInterpolator());
        confettiFourth.oneShot(view,12);
    }

    /**
     * Can be called repeatedly: it dismisses only a showing dialog and always clears the field, so
     * the next show builds a fresh one.
     */
    private void dismissRateDialog() {
        if (rateDialog != null) {
            if (rateDialog.isShowing())
                rateDialog.dismiss();
            rateDialog = null;
        }
    }

    private void dismissFeedbackDialog() {
        if (feedbackDialog != null) {
            if (feedbackDialog.isShowing())
                feedbackDialog.dismiss();

            feedbackDialog = null;
        }
    }

    private void showMatchId(View view) {
        // A null match id shows an empty toast instead of passing null.
        ToastHelper.getInstance().showToast((matchData.getMatchId() == null) ? "" : matchData.getMatchId());
    }

    /**
     * returnToMenu runs as a callback after the interstitial finishes. That can be later, which is
     * why it re-checks isAdded and resumed.
     */
    private void onHomeClicked(View view) {
        ((MainActivity) requireActivity()).showInterstitialAd(true, this::returnToMenu);
    }

    private void onReplayClicked(View view) {
        replayGame();
    }

    /**
     * Runs only for a winning local player ("p1") who has not reviewed yet. The dialog shows at
     * the first win, then whenever the win count reaches two more than the count stored when it
     * last showed: at win 1, then win 3, then win 5. onViewCreated raises the win count before
     * this runs, so the count already includes this match.
     */
    private void maybeShowFeedback() {
        if (!AppPrefs.getInstance().isReviewed() && matchData.getMyId().equals("p1")) {
            if (AppPrefs.getInstance().getWinCount() == 1 || (AppPrefs.getInstance().getWinCount() == (AppPrefs.getInstance().getReviewDialogLastShownAt() + 2))) {
                showFeedbackDialog();
            }
        }
    }

    /**
     * Reached only after a rating. Marking the user reviewed stops maybeShowFeedback from offering
     * the dialog again; then the store page opens.
     */
    private void markFeedbackDone() {
        AppPrefs.getInstance().setReviewed(true);
        AppUtils.openPlayStore(getContext());
    }

    /**
     * Returns without showing when detached or after state is saved. Any older rating dialog is
     * dismissed first, so rateDialog holds at most one.
     */
    private void showRateDialog() {
        if (getContext() == null || !this.isAdded() || !resumed)
            return;

        dismissRateDialog();
        rateDialog = new RatingDialog(getContext());
        rateDialog.setListener(new RatingDialog.RatingListener() {
            @Override
            public void onLater() {
                if (getContext() == null)
                    return;

                dismissRateDialog();
            }

            @Override
            public void onRate(float rating) {
                if (getContext() == null)
                    return;

                dismissRateDialog();
                markFeedbackDone();
            }
        });
        rateDialog.show();
    }

    private void showFeedbackDialog() {
        if (getContext() == null || !this.isAdded() || !resumed)
            return;

        dismissFeedbackDialog();
        // Stores the current win count before showing; maybeShowFeedback measures its two-win gap
        // from this value.
        AppPrefs.getInstance().setReviewDialogLastShownAt(AppPrefs.getInstance().getWinCount());
        feedbackDialog = new FeedbackDialog(getContext());
        feedbackDialog.setListener(new FeedbackDialog.FeedbackDialogListener() {
            @Override
            public void onFeedbackDismissed() {
                if (getContext() == null)
                    return;

                dismissFeedbackDialog();
                showRateDialog();
            }

            @Override
            public void onFeedbackSubmitted() {
                // Submitting marks the user reviewed, so maybeShowFeedback stops offering either
                // dialog, and opens the feedback target instead of the rating dialog.
                if (getContext() == null || getActivity() == null)
                    return;

                dismissFeedbackDialog();
                ToastHelper.getInstance().showCustom("Please share your feedback", false);
                AppPrefs.getInstance().setReviewed(true);
                AppUtils.openFeedback(getContext(),"0", 1);
            }
        });

        feedbackDialog.show();
    }

    private void stopConfetti() {
        if (confettiFirst != null) {
            confettiFirst.cancel();
        }

        if (confettiSecond != null) {
            confettiSecond.cancel();
        }

        if (confettiThird != null) {
            confettiThird.cancel();
        }

        if (confettiFourth != null) {
            confettiFourth.cancel();
        }
    }

    /**
     * Hides the loading block and shows all three runner-up slots, then hides the center or right
     * slot when its avatar is missing. Slot 1 always holds the winner, and each name reads "you"
     * when myId matches that slot. The outcome sound follows the same "p1" test. With a null
     * matchData only the visibility changes happen.
     */
    private void populatePlayers() {
        loadingBlock.setVisibility(View.GONE);
        fourPlayerPanel.setVisibility(View.VISIBLE);

        leftRunnerUpView.setVisibility(View.VISIBLE);
        centerRunnerUpView.setVisibility(View.VISIBLE);
        rightRunnerUpView.setVisibility(View.VISIBLE);
        if (matchData != null) {
            if (matchData.getAv1() != null) {
                loadPlayer(matchData.getAv1(), winnerAvatar, matchData.getMyId().equals("p1") ? getString(R.string.you) : matchData.getN1(), winnerName, null, 0);

                winText.setText((matchData.getMyId().equals("p1")) ? getString(R.string.win) : getString(R.string.wins));
            }

            if (matchData.getAv2() != null) {
                loadPlayer(matchData.getAv2(), firstRunnerUpAvatar, matchData.getMyId().equals("p2") ? getString(R.string.you) : matchData.getN2(), firstRunnerUpName,  null, 0);
            }

            if (matchData.getAv3() != null) {
                loadPlayer(matchData.getAv3(), secondRunnerUpAvatar, matchData.getMyId().equals("p3") ? getString(R.string.you) : matchData.getN3(), secondRunnerUpName, null, 0);
            } else {
                centerRunnerUpView.setVisibility(View.GONE);
            }

            if (matchData.getAv4() != null) {
                loadPlayer(matchData.getAv4(), rightRunnerUpAvatar, matchData.getMyId().equals("p4") ? getString(R.string.you) : matchData.getN4(), rightRunnerUpName, null, 0);
            } else {
                rightRunnerUpView.setVisibility(View.GONE);
            }

            if (matchData.getMyId().equals("p1")) {
                SoundManager.getInstance().playPlayerWins(getContext());
            } else {
                SoundManager.getInstance().playLost(getContext());
            }
        }
    }

    /**
     * Skips the avatar and the name independently when the value or its view is null; trophyView
     * and winCount are not read.
     */
    private void loadPlayer(String avatarUrl, ImageView avatarView, String name, TextView nameView, View trophyView, int winCount) {
        if (avatarUrl != null && avatarView != null)
            ImageLoader.load(getContext(), avatarView, avatarUrl);

        if (name != null && nameView != null)
            nameView.setText(name);
    }

    public void dismissDialogs() {
        dismissFeedbackDialog();
        dismissRateDialog();
    }

    /**
     * Pops the top back-stack entry only if a fragment tagged "game" exists, which returns to it.
     * The lookup is cast to OptionsFragment, so the fragment under that tag must be one.
     */
    public void replayGame() {
        if (getContext() == null || getActivity() == null || !this.isAdded() || !resumed)
            return;

        final OptionsFragment gameScreen = (OptionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("game");
        if (gameScreen != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void returnToMenu() {
        if (getActivity() == null || !this.isAdded() || !resumed)
            return;

        boolean foundMultiPlayer, foundChallengeMode, foundComuter;
        foundMultiPlayer = foundChallengeMode = foundComuter = false;

        // Scans every back-stack entry by name to learn which screen led into the match.
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry bse = getActivity().getSupportFragmentManager().getBackStackEntryAt(i);
            if (Objects.equals(bse.getName(), "multiPlayerScreen")) {
                foundMultiPlayer = true;
            } else if (Objects.equals(bse.getName(), "challengeModeScreen")) {
                foundChallengeMode = true;
            } else if (Objects.equals(bse.getName(), "computer")) {
                foundComuter = true;
            }
        }

        // If the stack holds "computer", everything through that entry is popped. Otherwise, with
        // no "multiPlayerScreen" it pops through "game". With both "multiPlayerScreen" and
        // "challengeModeScreen" it pops through the challenge entry, and with only
        // "multiPlayerScreen" it pops through that entry.
        if (foundComuter == true) {
            getActivity().getSupportFragmentManager().popBackStack("computer", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getActivity().getSupportFragmentManager().popBackStack((!foundMultiPlayer) ? "game" : ((foundChallengeMode) ? "challengeModeScreen" : "multiPlayerScreen"), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        ((MainActivity) getActivity()).clearAnimations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_over, container, false);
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
    public void onStop() {
        super.onStop();

        if (handler != null) {
            // Drops the pending confetti-and-feedback task so it cannot fire after the fragment
            // stops; confetti already running is cancelled next.
            handler.removeCallbacks(delayedTask);
        }

        stopConfetti();
    }

    private final Runnable delayedTask = new Runnable() {
        public void run() {
            // Re-checks attachment because it runs 1.5 s after being posted.
            if (getContext() == null || !isAdded())
                return;

            startConfetti();
            maybeShowFeedback();
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fourPlayerPanel = view.findViewById(R.id.p4_gameOver);


        winnerAvatar = view.findViewById(R.id.winnerDp_4p);
        winnerAvatar.setOnClickListener(v -> showMatchId(v));

        winnerName = view.findViewById(R.id.winnerName_4pGameOver);

        firstRunnerUpAvatar = view.findViewById(R.id.dp_firstRunnerUp_4p);
        firstRunnerUpName = view.findViewById(R.id.name_firstRunnerUp_4pGameOver);

        leftRunnerUpView = view.findViewById(R.id.leftRunnerUpParent);

        secondRunnerUpAvatar = view.findViewById(R.id.dp_secondRunnerUp_4p);
        centerRunnerUpView = view.findViewById(R.id.centerRunnerUpParent);
        secondRunnerUpName = view.findViewById(R.id.name_secondRunnerUp_4pGameOver);

        rightRunnerUpName = view.findViewById(R.id.name_rightRunnerUp_4pGameOver);
        rightRunnerUpAvatar = view.findViewById(R.id.dp_rightRunnerUp_4p);
        rightRunnerUpView = view.findViewById(R.id.rightRunnerUpParent);
        // The right slot's trophy is always hidden; the other slots' trophies stay as the layout
        // sets them.
        view.findViewById(R.id.trophy_rightRunnerUp_4p).setVisibility(View.INVISIBLE);

        loadingBlock = view.findViewById(R.id.loadingBlock_gameOver);

        winText = view.findViewById(R.id.winTextP4);

        view.findViewById(R.id.home_gameOver).setOnClickListener(v -> onHomeClicked(v));

        View replay = view.findViewById(R.id.replay_gameOver);
        replay.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis));
        replay.setOnClickListener(v -> onReplayClicked(v));
        replay.setVisibility(View.VISIBLE);


        //Fetch matchData from arguments
        int gameMode = 1;

        try {
            // requireArguments throws if no arguments were set, and ScreenRouter sets them only
            // when data is non-null.
            JSONObject jsonObject = new JSONObject(requireArguments().getString("data"));

            // Defaults to 0 when the key is absent, which keeps replay visible; the initial 1
            // survives only if parsing throws.
            gameMode = jsonObject.optInt("gameMode", 0);
            matchData = new Gson().fromJson(jsonObject.optString("players", ""), GameResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Counting only when savedInstanceState is null stops a recreated fragment, for example
        // after rotation, from counting the same match twice or posting the confetti task again.
        if (savedInstanceState == null) {
            AppPrefs.getInstance().setCompletedGames(AppPrefs.getInstance().getCompletedGames() + 1);

            if (AppPrefs.getInstance().getCompletedGames() == 1) {
                AppPrefs.getInstance().setFirstTimeUser(false);
            }

            if (matchData.getMyId().equals("p1")) {
                AppPrefs.getInstance().setWinCount(AppPrefs.getInstance().getWinCount() + 1);
            }

            // Handler() with no argument binds to the current thread's looper, here the main
            // thread that runs onViewCreated.
            handler = new Handler();
            handler.postDelayed(delayedTask, 1500);
        }

        // Replay shows in mode 0 (single player); any mode above 0 hides it.
        if (gameMode > 0) {
            replay.setVisibility(View.GONE);
        }

        // Runs on every creation, including recreation, so the podium is rebuilt even when the
        // counters and confetti are skipped.
        populatePlayers();
    }
}
