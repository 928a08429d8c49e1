/*
 * Custom View that draws adapter drawables as square tiles in three rows, driven by a float
 * position rather than by touch. scroll animates position with a ValueAnimator. Each frame rounds
 * it to a current item, notifies the changing listeners and redraws. When the animation ends or is
 * cancelled, position snaps to a whole item and the scrolling listeners hear the finish. normalize
 * maps any index to an adapter item, wrapping when cyclic and clamping otherwise.
 */
package com.dalrenex.skipit.Wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import adapters.AvatarWheelAdapter;
import wheel.WheelChangedListener;
import wheel.WheelScrollListener;

/**
 * Slot-machine style wheel: a vertical column of items with the current one in the middle row
 * and its neighbours above and below. It scrolls only when told to (scroll, scrollToItem); a
 * cyclic wheel wraps around its items.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 3;
    /**
     * Duration in milliseconds of an animated scrollToItem.
     */
    private static final int SCROLL_TO_ITEM_TIME = 400;

    private AvatarWheelAdapter adapter;
    private int currentItem;
    // Item shown in the middle row; fractional while scrolling, unbounded on a cyclic wheel.
    private float position;
    private boolean cyclic;
    private Interpolator interpolator;
    private ValueAnimator scroller;
    private final List<WheelChangedListener> changingListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AvatarWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
            return;
        }
        // position keeps the raw index. On a cyclic wheel with 5 items, setCurrentItem(7) draws
        // from 7 while currentItem becomes 2.
        position = index;
        changeCurrentItem(normalize(index));
        invalidate();
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void scrollToItem(int index, boolean animated) {
        if (animated) {
            // The distance is counted from currentItem, so going from 2 to 5 scrolls 3 items down;
            // the animation itself starts from position, which may be unwrapped.
            scroll(index - currentItem, SCROLL_TO_ITEM_TIME);
        } else {
            stopScrolling();
            setCurrentItem(index);
        }
    }

    /**
     * Scrolls down by the given number of items over timeMs, replacing any running scroll.
     */
    public void scroll(int items, int timeMs) {
        stopScrolling();
        // position is read after stopScrolling. When the old animation had started, its cancel has
        // already run the old end listener and snapped position to a whole item.
        scroller = ValueAnimator.ofFloat(position, position + items);
        scroller.setDuration(timeMs);
        if (interpolator != null) {
            scroller.setInterpolator(interpolator);
        }
        scroller.addUpdateListener(animation -> {
            position = (Float) animation.getAnimatedValue();
            // Rounding picks the item nearest the middle row, so currentItem changes at the
            // halfway point; for example, 2.49 gives 2 and 2.5 gives 3.
            changeCurrentItem(normalize(Math.round(position)));
            invalidate();
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached through cancel: the wheel settles on the item in the middle row.
                position = Math.round(position);
                changeCurrentItem(normalize((int) position));
                invalidate();
                // Iterating over a copy lets a listener register another listener inside its
                // callback without a ConcurrentModificationException.
                for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
        scroller.start();
    }

    public void stopScrolling() {
        if (scroller != null) {
            ValueAnimator running = scroller;
            // Cleared before cancel, which runs the end listener, so scroller is already null by
            // the time that listener runs.
            scroller = null;
            running.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScrolling();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0 || getHeight() == 0) {
            return;
        }
        // For example, a view 300 high and 200 wide gives rows 100 high, a middle row starting at
        // 100, and tiles 100 square inset 50 from the left.
        float itemHeight = (float) getHeight() / VISIBLE_ITEMS;
        float middleTop = (getHeight() - itemHeight) / 2;
        int size = (int) Math.min(itemHeight, getWidth());
        int left = (getWidth() - size) / 2;
        int base = (int) Math.floor(position);
        // With position 4.25, base is 4 and fraction is 0.25: item 4 is drawn a quarter row above
        // the middle row's top, and item 5 starts three quarters of a row below it.
        float fraction = position - base;
        // One extra row each side so items slide in and out of view.
        for (int row = -(VISIBLE_ITEMS / 2) - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
            int index = base + row;
            if (!cyclic && (index < 0 || index >= count)) {
                continue;
            }
            Drawable item = adapter.getItem(normalize(index));
            if (item == null) {
                continue;
            }
            // Centres the tile vertically in its row when the row is taller than the view is wide.
            int top = (int) (middleTop + (row - fraction) * itemHeight + (itemHeight - size) / 2);
            item.setBounds(left, top, left + size, top + size);
            item.draw(canvas);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int normalize(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            // Adding count after the remainder keeps negative indices in range; for example, -1
            // with 5 items gives 4.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private void changeCurrentItem(int newItem) {
        // Listeners hear only real changes, never the same item twice in a row.
        if (newItem == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = newItem;
        for (WheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldItem, newItem);
        }
    }
}
