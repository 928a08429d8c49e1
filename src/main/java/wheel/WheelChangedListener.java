/*
 * Each call names the wheel, its current item before the change and after it.
 */
package wheel;

import com.dalrenex.skipit.Wheel.WheelView;

/**
 * Told each time a wheel's current item changes, while scrolling or when set directly.
 */
public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
