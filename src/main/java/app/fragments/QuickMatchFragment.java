/*
 * Shows the quick match search screen: the player's name and avatar, three opponent slots with
 * spinning avatar wheels, and a mm:ss countdown. requestMatchSearch records the request and starts
 * the search once the view exists. If the request comes earlier, onViewCreated starts it on a
 * fresh creation. A search sets the opponent names to searching, spins the three wheels for about
 * 60 seconds, and starts a Timer that fires every second on a background thread. Each tick hands
 * work to the UI thread, which takes 1000 ms off remainingMillis and redraws the text. When the
 * time runs out, the timer is cancelled and the wheels are stopped on the UI thread, and onStop
 * also cancels the timer.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalrenex.skipit.R;
import com.dalrenex.skipit.Wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import adapters.AvatarWheelAdapter;
import app.match.AppPrefs;
import app.match.ImageLoader;
import app.match.ToastHelper;
import model.Player;
import wheel.WheelChangedListener;
import wheel.WheelScrollListener;

public class QuickMatchFragment extends Fragment {

    /**
     * Null when no countdown is running. startSearch replaces it, and cancelTimer stops it and
     * clears it.
     */
    private Timer countdownTimer;
    /**
     * Changed on the UI thread by startSearch and tickCountdown, and read from the timer thread by
     * CountdownTask.
     */
    private long remainingMillis;
    /**
     * Remembers a search request made before the view was ready, so onViewCreated can start it.
     */
    private boolean searchRequested;
    /**
     * Set at the end of onViewCreated. After that, requestMatchSearch starts the search at once.
     */
    private boolean viewReady;

    private TextView timerText;

    private TextView opponent1Name;
    private TextView opponent2Name;
    private TextView opponent3Name;

    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;

    /**
     * The same two listener instances are registered on all three wheels in setupWheel.
     */
    private final WheelScrollListener wheelScrollListener = new WheelScrollHandler(this);
    private final WheelChangedListener wheelChangedListener = new WheelChangeHandler(this);

    static class WheelScrollHandler implements WheelScrollListener {
        final QuickMatchFragment fragment;

        WheelScrollHandler(QuickMatchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    }

    static class WheelChangeHandler implements WheelChangedListener {
        final QuickMatchFragment fragment;

        WheelChangeHandler(QuickMatchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        }
    }

    // Ticks the countdown every second; when it runs out, the timer is cancelled and the wheels stop
    static class CountdownTask extends TimerTask {
        final QuickMatchFragment owner;

        CountdownTask(QuickMatchFragment owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // While the fragment is detached, a run does nothing. The timer itself is cancelled in
            // onStop.
            if (owner.getActivity() == null) return;

            // Example: startSearch sets 60000, and each run above 1 posts a tick. After the
            // sixtieth tick brings the value to 0, the next run takes the stop branch.
            if (QuickMatchFragment.getRemainingMillis(owner) > 1) {
                owner.getActivity().runOnUiThread(new TickRunnable(this));
            } else {
                // Only this task stops here; the timer is cancelled on the UI thread, where a new
                // search may have replaced it.
                cancel();

                if (owner.getActivity() != null) {
                    owner.getActivity().runOnUiThread(new StopWheelsRunnable(this));
                }
            }
        }

        static class TickRunnable implements Runnable {
            final CountdownTask task;

            TickRunnable(CountdownTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                QuickMatchFragment.tickCountdownOf(task.owner);
            }
        }

        static class StopWheelsRunnable implements Runnable {
            final CountdownTask task;

            StopWheelsRunnable(CountdownTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // Checked again because the runnable runs later on the UI thread, when the
                // fragment may have been removed or a new search started.
                if (task.owner.getContext() != null && task.owner.isAdded() && QuickMatchFragment.getRemainingMillis(task.owner) <= 1) {
                    QuickMatchFragment.cancelTimerOf(task.owner);
                    QuickMatchFragment.stopWheelsOf(task.owner);
                }
            }
        }
    }

    /**
     * Static accessors so the nested static task and runnables can reach private state and
     * methods.
     */
    static long getRemainingMillis(QuickMatchFragment fragment) {
        return fragment.remainingMillis;
    }

    static void stopWheelsOf(QuickMatchFragment fragment) {
        fragment.stopWheels();
    }

    static void cancelTimerOf(QuickMatchFragment fragment) {
        fragment.cancelTimer();
    }

    static void tickCountdownOf(QuickMatchFragment fragment) {
        fragment.tickCountdown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_match, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView playerName = view.findViewById(R.id.playerName_quickGame);
        ImageView playerDp = view.findViewById(R.id.playerDp_quickGame);

        opponent1Name = view.findViewById(R.id.opponent_1_Name_quickGame);
        opponent2Name = view.findViewById(R.id.opponent_2_Name_quickGame);
        opponent3Name = view.findViewById(R.id.opponent_3_Name_quickGame);

        wheel1 = view.findViewById(R.id.wheel_opponent_1);
        wheel2 = view.findViewById(R.id.wheel_opponent_2);
        wheel3 = view.findViewById(R.id.wheel_opponent_3);

        timerText = view.findViewById(R.id.timerText_quickMatch);

        // The wheels are set up before any search can start, so showSearching always finds them
        // ready to spin.
        setupWheel(wheel1);
        setupWheel(wheel2);
        setupWheel(wheel3);

        if (getActivity() != null) {
            Player p = AppPrefs.getInstance().getUserData();

            // The name comes from the stored user data's getN, and the avatar URL comes from getA,
            // with default_rolling_avatar_1 passed as the default drawable.
            playerName.setText(p.getN());

            ImageLoader.load(
                    getContext(),
                    playerDp,
                    p.getA(),
                    R.drawable.default_rolling_avatar_1
            );
        }

        // Only on a fresh creation: the current remainingMillis is shown (00:00 before any
        // search), and a pending request is started.
        if (savedInstanceState == null) {
            updateTimerText();

            if (searchRequested) {
                showSearching();
            }
        }

        viewReady = true;
    }

    private void stopWheels() {
        stopWheel(wheel1);
        stopWheel(wheel2);
        stopWheel(wheel3);
    }

    private void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Cleared after cancel, so repeated calls are harmless and startSearch can tell that
            // no timer is running.
            countdownTimer = null;
        }
    }

    private void tickCountdown() {
        // Each UI-thread tick removes one second and redraws the countdown text.
        remainingMillis -= 1000;
        updateTimerText();
    }

    /**
     * Four avatar drawables, which the cyclic wheel repeats as it spins.
     */
    private List<Integer> buildAvatarList() {
        List<Integer> avatars = new ArrayList<>();
        avatars.add(R.drawable.default_rolling_avatar_1);
        avatars.add(R.drawable.default_rolling_avatar_2);
        avatars.add(R.drawable.default_rolling_avatar_3);
        avatars.add(R.drawable.default_rolling_avatar_4);
        return avatars;
    }

    private void setupWheel(WheelView wheel) {
        wheel.setViewAdapter(new AvatarWheelAdapter(requireContext(), buildAvatarList()));
        wheel.setCurrentItem((int) (Math.random() * 10));
        wheel.addChangingListener(this.wheelChangedListener);
        wheel.addScrollingListener(this.wheelScrollListener);
        wheel.setCurrentItem(1);
        // Cyclic, so a long spin wraps around the four avatars. Disabled, so the user cannot
        // scroll the wheels.
        wheel.setCyclic(true);
        wheel.setInterpolator(new LinearInterpolator());
        wheel.setEnabled(false);
    }

    private void startWheels() {
        postStartWheel(wheel1);
        postStartWheel(wheel2);
        postStartWheel(wheel3);
    }

    private void postStartWheel(WheelView wheel) {
        // The spin is queued on the wheel's message queue, so it starts after the work already
        // pending on the UI thread.
        wheel.post(() -> spinWheel(wheel));
    }

    private void startSearch() {
        // Any running timer is cancelled first, so two tasks never count down the same value.
        cancelTimer();

        remainingMillis = 60000L;
        updateTimerText();

        countdownTimer = new Timer();
        // At a fixed rate, the first run comes after 1000 ms and then one every 1000 ms.
        countdownTimer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
    }

    // Long spin over the whole search time; stopped when the countdown ends
    private void spinWheel(WheelView wheel) {
        if (getContext() == null) return;

        // The wheel is first set back onto its current item, so the spin starts from a whole item
        // position.
        wheel.scrollToItem(wheel.getCurrentItem(), false);
        // Spins 240 to 289 items over 60000 ms, the same length as the countdown.
        wheel.scroll((int) (Math.random() * 50) + 240, 60000);
    }

    private void stopWheel(WheelView wheel) {
        wheel.stopScrolling();
    }

    private void showSearching() {
        opponent1Name.setText(R.string.searching);
        opponent2Name.setText(R.string.searching);
        opponent3Name.setText(R.string.searching);

        startWheels();
        startSearch();
    }

    private void updateTimerText() {
        // Example: 59000 gives 0 minutes and 59 - 0 seconds, shown as "00:59". 60000 shows
        // "01:00". Subtracting whole hours keeps the minutes below 60.
        long millis = remainingMillis;

        timerText.setText(
                String.format(
                        Locale.ENGLISH,
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                )
        );
    }

    public void showWaitMessage() {
        if (getContext() == null) return;

        // Whole seconds left, by integer division: 42500 ms shows 42.
        ToastHelper.getInstance().showCustom(
                "Hold on for " + (remainingMillis / 1000) + " sec. more. We're looking for an opponent...",
                false
        );
    }

    public void requestMatchSearch() {
        // The flag is kept, so a view created later still starts the search.
        searchRequested = true;

        if (viewReady) {
            showSearching();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment ends the ticks, so the countdown does not run in the background.
        cancelTimer();
    }
}
