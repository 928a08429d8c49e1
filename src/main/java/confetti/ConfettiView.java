/*
 * Animates a one-off burst of copies of a single drawable over an activity. The constructor finds
 * the layer and loads the image, and the setters fill the random ranges. oneShot then rolls each
 * particle's start values once, adds the view and runs a linear ValueAnimator over timeToLive
 * milliseconds. Each tick stores the elapsed time and invalidates, and onDraw places every
 * particle by a closed formula of that time rather than by stepping it forward. The setters must
 * run before oneShot, because particles read the ranges only when they are made.
 */
package confetti;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.dalrenex.skipit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A burst of particles (one drawable, scaled and spinning) flying out from the centre of an anchor
 * view. It draws over the activity in its animation layer (R.id.animationParent, or the content
 * view when there is none) and removes itself when the particles' time is up or on cancel.
 */
public class ConfettiView extends View {

    /**
     * The layer the view adds itself to; it is null when the activity has neither id, and oneShot
     * then does nothing.
     */
    private final ViewGroup parentView;
    /**
     * Upper bound per burst, whatever count oneShot is given.
     */
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    /**
     * Screen density, used only to turn dp speeds into pixels; rotation and scale are not
     * converted.
     */
    private final float dpToPx;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    /**
     * Pixels per millisecond after setSpeedRange. Both default to 0, so without that call every
     * particle stays on the anchor's centre.
     */
    private float speedMin, speedMax;
    /**
     * The default of 1 draws each particle at the drawable's intrinsic size.
     */
    private float scaleMin = 1f, scaleMax = 1f;
    /**
     * The default of 0 leaves each particle at its random start angle.
     */
    private float rotationSpeedMin, rotationSpeedMax;
    /**
     * 0, the default, turns fading off in onDraw.
     */
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();
    private ValueAnimator animator;
    // Milliseconds since the burst started.
    private long elapsed;

    /**
     * Start values are fixed in oneShot and never change while the burst runs. Position and angle
     * at any moment are derived from them and elapsed in onDraw.
     */
    private static class Particle {
        float startX, startY, speedX, speedY, scale, startRotation, rotationSpeed;
    }

    public ConfettiView(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        super(activity);
        ViewGroup parent = activity.findViewById(R.id.animationParent);
        if (parent == null) {
            parent = activity.findViewById(android.R.id.content);
        }
        this.parentView = parent;
        this.maxParticles = maxParticles;
        Drawable loaded = ContextCompat.getDrawable(activity, drawableRes);
        // Its own copy, since the alpha set while fading must not reach other users of the image.
        this.drawable = loaded == null ? null : loaded.mutate();
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Speeds in dp per millisecond; each particle takes a random one in range and a random
     * direction.
     */
    public void setSpeedRange(float min, float max) {
        speedMin = min * dpToPx;
        speedMax = max * dpToPx;
    }

    public void setScaleRange(float min, float max) {
        scaleMin = min;
        scaleMax = max;
    }

    /**
     * Degrees per second.
     */
    public void setRotationSpeedRange(float min, float max) {
        rotationSpeedMin = min;
        rotationSpeedMax = max;
    }

    /**
     * Particles fade to nothing over the last duration milliseconds of their time.
     */
    public void setFadeOut(long duration, Interpolator interpolator) {
        fadeOutDuration = duration;
        fadeOutInterpolator = interpolator;
    }

    /**
     * Emits count particles (at most maxParticles) from the anchor's centre at once.
     */
    public void oneShot(View anchor, int count) {
        // Without a layer or an image there is nothing to show, so the burst is dropped without
        // any error.
        if (parentView == null || drawable == null) {
            return;
        }
        int[] anchorPos = new int[2];
        int[] parentPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        parentView.getLocationInWindow(parentPos);
        // Anchor centre in the layer's coordinates. Subtracting both window positions cancels the
        // layer's own offset: an anchor at window x 300 with width 100, in a layer at window x 20,
        // gives 300 - 20 + 50 = 330.
        float x = anchorPos[0] - parentPos[0] + anchor.getWidth() / 2f;
        float y = anchorPos[1] - parentPos[1] + anchor.getHeight() / 2f;

        // A new burst replaces any particles left over from an earlier one.
        particles.clear();
        // A count of zero or less makes no particles, but the animator below still runs and then
        // removes the view.
        for (int i = 0; i < Math.min(count, maxParticles); i++) {
            Particle p = new Particle();
            // A uniform angle over the full circle, split into x and y parts, spreads the
            // particles evenly in every direction.
            double angle = random.nextDouble() * 2 * Math.PI;
            // Linear pick within the speed range. For example, 0.1 to 0.3 dp/ms at density 2 is
            // stored as 0.2 to 0.6 px/ms, giving 0.2 + r * 0.4.
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            p.startX = x;
            p.startY = y;
            p.speedX = (float) (speed * Math.cos(angle));
            p.speedY = (float) (speed * Math.sin(angle));
            p.scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
            p.startRotation = random.nextFloat() * 360f;
            p.rotationSpeed = rotationSpeedMin + random.nextFloat() * (rotationSpeedMax - rotationSpeedMin);
            particles.add(p);
        }

        // The view is added only once, so a second oneShot reuses it. It fills the layer so
        // particles can fly anywhere inside it.
        if (getParent() == null) {
            parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The animated value is the time in milliseconds itself, from 0 to timeToLive. It is
        // linear so that it keeps pace with the clock.
        animator = ValueAnimator.ofFloat(0f, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // The value is truncated to whole milliseconds, and invalidate makes onDraw place the
            // particles at that time.
            elapsed = (long) ((Float) animation.getAnimatedValue()).floatValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This runs after a natural end and also after cancel(), since ValueAnimator
                // reports onAnimationEnd after a cancel.
                removeFromParent();
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            // The field is cleared before cancelling, so a second cancel() finds nothing to stop.
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        // This is called directly as well, so the view leaves the layer even when no burst was
        // ever started.
        removeFromParent();
    }

    private void removeFromParent() {
        // With the list empty, any later redraw paints nothing.
        particles.clear();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fully opaque until the last fadeOutDuration milliseconds.
        int alpha = 255;
        long left = timeToLive - elapsed;
        if (fadeOutDuration > 0 && left < fadeOutDuration) {
            // Fraction of the fade already passed. With timeToLive 2000, a fade of 500 and elapsed
            // 1750: left is 250, done is 1 - 250/500 = 0.5, and a linear interpolator gives alpha
            // 127.
            float done = 1f - (float) left / fadeOutDuration;
            alpha = (int) (255 * (1f - fadeOutInterpolator.getInterpolation(done)));
        }
        // Bounds are centred on the origin, so the translate, rotate and scale below act around
        // the image's middle.
        int halfWidth = drawable.getIntrinsicWidth() / 2;
        int halfHeight = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        // The max keeps alpha from going below 0 if the interpolator overshoots 1.
        drawable.setAlpha(Math.max(0, alpha));
        for (Particle p : particles) {
            // save and restore keep one particle's transform from adding to the next one's.
            canvas.save();
            // Position is start plus speed times elapsed milliseconds; speedX 0.4 px/ms after 500
            // ms moves the particle 200 px.
            canvas.translate(p.startX + p.speedX * elapsed, p.startY + p.speedY * elapsed);
            // rotationSpeed is in degrees per second, so elapsed milliseconds are divided by 1000.
            canvas.rotate(p.startRotation + p.rotationSpeed * elapsed / 1000f);
            canvas.scale(p.scale, p.scale);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
