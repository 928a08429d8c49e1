/*
 * Each call names the wheel whose scrolling started or finished.
 */
package wheel;

import com.dalrenex.skipit.Wheel.WheelView;

/**
 * Told when a wheel starts and stops scrolling.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
