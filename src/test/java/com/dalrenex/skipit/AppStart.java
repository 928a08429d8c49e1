package com.dalrenex.skipit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import device.GdxSurface;

/**
 * Starts the app the way its users start it: MainActivity, hosted by Robolectric (the Android host
 * here), its libGDX game drawn through the device stand-ins (device.GdxSurface). The README's start
 * command runs main(). Steps from -Dapp.steps, comma separated: "click:viewIdName", "back",
 * "wait:seconds". After the start and after each step it prints the screen and the texts shown.
 * Tests drive the app through the same start, run, click and screen calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // Animation frames run as app time passes, not at once (a long animation would jump the clock).
        ShadowChoreographer.setPaused(true);
        MainActivity activity = start(3);
        show(activity);
        for (String step : System.getProperty("app.steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            if (step.startsWith("click:")) click(activity, step.substring(6));
            else if (step.equals("back")) activity.onBackPressed();
            if (step.startsWith("wait:")) run(activity, Double.parseDouble(step.substring(5)));
            else run(activity, 1);
            show(activity);
        }
    }

    /** Creates, starts and resumes MainActivity, then lets it run for the given seconds. */
    public static MainActivity start(double seconds) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(activity, seconds);
        return activity;
    }

    /** Runs the main looper, and the game's frames when a game is shown, for seconds of app time. */
    public static void run(FragmentActivity activity, double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            GdxSurface.frames(activity, 6);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in screenHolder. */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.screenHolder);
    }

    /** The view with the given id name, in the dialog on top if one shows, else in the window. */
    public static View find(FragmentActivity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    public static void click(FragmentActivity activity, String idName) {
        View view = find(activity, idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        view.performClick();
    }

    private static void show(FragmentActivity activity) {
        Fragment screen = screen(activity);
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName() + " (" + screen.getTag() + ")"));
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView());
        }
    }

    // Prints each shown text and each clickable view's id name.
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (name == null ? "" : name + ": ") + ((TextView) view).getText());
        } else if (name != null && view.isClickable()) {
            System.out.println("  [" + name + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
