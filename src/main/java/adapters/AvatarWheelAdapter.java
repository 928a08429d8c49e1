/*
 * Holds a context and a list of drawable resource ids for a wheel of avatars. getItem loads the
 * drawable for an index on each call, and valid indexes run from 0 to getItemsCount minus one.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Items of an avatar wheel: one drawable per resource id, in list order.
 */
public class AvatarWheelAdapter {

    private final Context context;
    private final List<Integer> drawableResIds;

    public AvatarWheelAdapter(Context context, List<Integer> drawableResIds) {
        this.context = context;
        this.drawableResIds = drawableResIds;
    }

    public int getItemsCount() {
        return drawableResIds.size();
    }

    public Drawable getItem(int index) {
        return ContextCompat.getDrawable(context, drawableResIds.get(index));
    }
}
