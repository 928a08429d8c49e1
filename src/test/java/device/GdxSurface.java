/*
 * Tests either open the surface explicitly or let frames open it at the first draw.
 * frames(activity, n) walks the fragment tree and draws every resumed game. A surface counts as
 * open once the graphics hold a HeadlessGL20, so the first open alone sets the media info, creates
 * the surface and starts the thread that waits for destroy. Private AndroidGraphics state is read
 * and written by reflection, and GL10 calls pass through a proxy to whatever GL20 the graphics
 * hold at call time.
 */
package device;

import android.util.DisplayMetrics;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device for a libGDX game hosted in an {@link AndroidFragmentApplication} under
 * Robolectric, which never gives its GLSurfaceView a surface, so the GL thread never draws: this
 * gives the game's graphics a surface and draws frames on the calling (main) thread through the
 * GL20 stand-in {@link HeadlessGL20}, each frame advancing the game's clock by 1/60 s.
 * Once a surface is open it also answers, like the device's GL thread, the frame that
 * AndroidGraphics.destroy() waits for when the game fragment is removed (the game's dispose()),
 * so open the surface (or draw a frame) before the game fragment goes away.
 */
public final class GdxSurface {
    /** Game time each drawn frame advances (Gdx.graphics.getDeltaTime()). */
    public static final float FRAME_SECONDS = 1 / 60f;

    /**
     * Only static methods; no instances.
     */
    private GdxSurface() {
    }

    /**
     * Opens the fragment's surface once at width x height: sets the GL20 stand-in, then calls
     * onSurfaceCreated and onSurfaceChanged, which runs the game's create() and resize(). Once the
     * surface is open, a later call only changes its size (onSurfaceChanged: resize()).
     */
    public static AndroidGraphics open(AndroidFragmentApplication fragment, int width, int height) {
        AndroidGraphics graphics = graphics(fragment);
        GL10 gl = gl10(graphics);
        // A HeadlessGL20 already in place means the surface was created before, so creation is
        // skipped and only the size changes.
        if (!(graphics.getGL20() instanceof HeadlessGL20)) {
            // The device plays every media file it is given (the game's Music is a MediaPlayer),
            // each an hour long: the shadow's looping restarts double at every end.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
            graphics.setGL20(new HeadlessGL20());
            // onSurfaceCreated needs an EGL config, which chooseConfig supplies.
            graphics.onSurfaceCreated(gl, chooseConfig());
            // The waiting thread is started once per surface, since destroy only waits after the
            // surface exists.
            answerDestroy(graphics);
        }
        graphics.onSurfaceChanged(gl, width, height);
        return graphics;
    }

    /**
     * Draws n frames (onDrawFrame: the runnables the game posted, input events, then render()),
     * opening the surface first at the game view's size (the display's while the view has no
     * size) if it is not open yet.
     */
    public static AndroidGraphics frames(AndroidFragmentApplication fragment, int n) {
        AndroidGraphics graphics = graphics(fragment);
        if (!(graphics.getGL20() instanceof HeadlessGL20)) {
            // The view is 0 wide or high before layout; the display size is used then.
            int width = graphics.getView().getWidth(), height = graphics.getView().getHeight();
            if (width == 0 || height == 0) {
                DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
            open(fragment, width, height);
        }
        GL10 gl = gl10(graphics);
        for (int i = 0; i < n; i++) {
            // Moves lastFrameTime one frame back from now, so onDrawFrame computes a delta of
            // about 1/60 s however much wall time passed between calls.
            setField(graphics, "lastFrameTime", System.nanoTime() - (long) (FRAME_SECONDS * 1e9));
            graphics.onDrawFrame(gl);
        }
        return graphics;
    }

    /**
     * Draws n frames for every resumed game fragment of the activity (child fragments included),
     * as {@link #frames(AndroidFragmentApplication, int)}; returns how many games it drew.
     */
    public static int frames(FragmentActivity activity, int n) {
        return frames(activity.getSupportFragmentManager(), n);
    }

    private static int frames(FragmentManager manager, int n) {
        int games = 0;
        for (Fragment fragment : manager.getFragments()) {
            // A fragment that is not resumed is skipped together with all its children.
            if (!fragment.isResumed()) continue;
            // A game fragment without graphics has no view yet and is not drawn or counted.
            if (fragment instanceof AndroidFragmentApplication && ((AndroidFragmentApplication) fragment).getGraphics() != null) {
                frames((AndroidFragmentApplication) fragment, n);
                games++;
            }
            games += frames(fragment.getChildFragmentManager(), n);
        }
        return games;
    }

    private static AndroidGraphics graphics(AndroidFragmentApplication fragment) {
        AndroidGraphics graphics = (AndroidGraphics) fragment.getGraphics();
        if (graphics == null) throw new IllegalStateException("the game fragment has no view yet (initializeForView)");
        return graphics;
    }

    // The config the device's EGL offers for an OpenGL ES 2 window.
    private static EGLConfig chooseConfig() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // EGL must be initialised before a config is chosen.
        egl.eglInitialize(display, new int[2]);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for one config only; if none matches, it fails rather than return null.
        egl.eglChooseConfig(display, new int[] {EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE}, configs, 1, count);
        if (count[0] == 0) throw new IllegalStateException("no EGL config for OpenGL ES 2");
        return configs[0];
    }

    // AndroidGraphics.destroy() (from the fragment's onPause when it is removed) waits on the main
    // thread for the GL thread's next frame, which runs the game's dispose(); this stands in for
    // that GL thread. (pause() queues its own frame to GLSurfaceView's thread, which runs queued
    // events under Robolectric.) It ends with that frame, or when the graphics is gone.
    private static void answerDestroy(AndroidGraphics graphics) {
        // A weak reference, so this thread does not keep the graphics alive; once they are
        // collected, the thread ends.
        WeakReference<AndroidGraphics> surface = new WeakReference<>(graphics);
        Thread thread = new Thread(() -> {
            try {
                while (!destroyAnswered(surface)) Thread.sleep(10);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so it is not lost; the thread then ends.
                Thread.currentThread().interrupt();
            }
        }, "GdxSurface GL");
        // A daemon thread, so an unanswered destroy never keeps the test JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean destroyAnswered(WeakReference<AndroidGraphics> surface) {
        AndroidGraphics graphics = surface.get();
        if (graphics == null) return true;
        // The private destroy flag is checked every 10 ms; once it is set, one frame is drawn on
        // this thread and the loop ends.
        if (!(boolean) getField(graphics, "destroy")) return false;
        graphics.onDrawFrame(gl10(graphics));
        return true;
    }

    // The renderer's GL10 (AndroidGraphics reads its strings and sets its viewport): each call that
    // GL20 has too goes to the graphics' GL20, the rest do nothing.
    private static GL10 gl10(AndroidGraphics graphics) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
            Method same;
            try {
                // A GL10 method is sent to GL20 only if GL20 has one with the same name and
                // parameter types.
                same = GL20.class.getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                Class<?> type = method.getReturnType();
                // Methods GL20 lacks return false for boolean, 0 for int and null otherwise.
                return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
            }
            // Calls whatever GL20 the graphics hold at call time, so a later setGL20 takes effect
            // at once.
            return same.invoke(graphics.getGL20(), args);
        });
    }

    private static Object getField(AndroidGraphics graphics, String name) {
        try {
            // Only fields declared in AndroidGraphics itself are found; any reflection failure
            // becomes an IllegalStateException.
            Field field = AndroidGraphics.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(graphics);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(AndroidGraphics graphics, String name, long value) {
        try {
            Field field = AndroidGraphics.class.getDeclaredField(name);
            field.setAccessible(true);
            // setLong, so the named field must hold a long.
            field.setLong(graphics, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
