/*
 * Robolectric tests for start-up, guest sign-in, the one-device check and back navigation, driven
 * through the main activity by view tags. Each test first resets stored preferences, the user
 * session and the Firebase sign-in, so every start looks like a fresh install. startWithConfig
 * creates the activity, sets a remote-config default and only then starts it, so start-up sees the
 * injected value. signIn ticks the terms box before clicking the guest button, and back presses
 * back and then checks the resulting screen tag.
 */
package com.dalrenex.skipit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import app.dialog.ExitDialog;
import app.dialog.LoginBlockedDialog;
import app.fragments.ExitFragment;
import app.match.AppPrefs;
import app.match.UserSession;
import dialogs.UpdateDialog;

/** Jobs 1 (start-up), 2 (sign in), 5 (single-device check) and 19 (exit, back navigation). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Singletons live across tests in one JVM. Without this reset, a previous test's accepted
     * terms or signed-in guest would change what the splash does.
     */
    @Before
    public void freshInstall() {
        AppPrefs.getInstance().reset();
        UserSession.getInstance().resetInstance();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * The checkbox click must come first: the guest button alone only shows a toast and keeps the
     * splash, as guestSignIn checks.
     */
    private static void signIn(MainActivity a) {
        AppStart.click(a, "tNcCheckbox");
        AppStart.click(a, "anonymousLogIn_splashScreen");
        AppStart.run(a, 1);
    }

    // Job 1: splash with logo and tip, the app's remote-config defaults in force and no prompt.
    @Test
    public void startUpShowsSplash() {
        MainActivity a = AppStart.start(3);
        assertEquals("splashScreen", AppStart.screen(a).getTag());
        assertEquals(View.VISIBLE, AppStart.find(a, "logo_splash").getVisibility());
        assertEquals(View.VISIBLE, AppStart.find(a, "tip_splashScreen").getVisibility());
        // confVersion reading 1 shows the app's defaults were applied at start, and no latest
        // dialog means neither an update nor a block prompt appeared.
        assertEquals(1L, FirebaseRemoteConfig.getInstance().getLong("confVersion"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Starts with remote config answering the given key with the given value. */
    private static MainActivity startWithConfig(String key, String value) {
        // Only create runs here, so the default set on the next line is already in place before
        // start and resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(key, value));
        MainActivity a = c.start().resume().visible().get();
        AppStart.run(a, 3);
        return a;
    }

    // Job 1: "5" asks for an optional update (later closes it), "5,1" forces it and login waits;
    // "1,1", the installed version (versionCode 1), asks for nothing.
    @Test
    public void updatePrompts() {
        // The result of this first start is not kept; it only has to leave no dialog behind.
        startWithConfig("min_supported_version", "1,1");
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity a = startWithConfig("min_supported_version", "5");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpdateDialog && d.isShowing());
        // The optional prompt offers later, and clicking it dismisses that same dialog instance.
        assertEquals(View.VISIBLE, AppStart.find(a, "later_updateDialog").getVisibility());
        AppStart.click(a, "later_updateDialog");
        assertFalse(d.isShowing());

        // Terms are marked accepted so that staying on the splash at the end comes from the forced
        // update, not from unticked terms.
        AppPrefs.getInstance().setTncAccepted(true);
        a = startWithConfig("min_supported_version", "5,1");
        d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpdateDialog && d.isShowing());
        // The forced prompt hides both later and close, leaving update as the only way out.
        assertEquals(View.GONE, AppStart.find(a, "later_updateDialog").getVisibility());
        assertEquals(View.GONE, AppStart.find(a, "close_updateDialog").getVisibility());
        AppStart.click(a, "update_updateDialog");
        // Update opens the store page for this app's own package name.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        assertEquals("splashScreen", AppStart.screen(a).getTag());
    }

    // Job 1: the stored DisableApp flag (no config key sets it in this code) shows the
    // non-cancelable update-needed notice at start.
    @Test
    public void blockedAppNotice() {
        // The flag is set before start, so the notice comes from stored preferences alone, with no
        // config change.
        AppPrefs.getInstance().setDisableApp(true);
        MainActivity a = AppStart.start(1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The title is compared as literal text rather than as a resource string.
        assertEquals("Update Needed", AppStart.text(a, "title_messageDialog"));
    }

    // Job 2: play as guest refused until the terms are ticked, then signed in to home; the next
    // start signs the same guest in by itself.
    @Test
    public void guestSignIn() {
        // setup runs create through resume, and the controller is kept so this same activity can
        // be destroyed later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        AppStart.run(a, 3);
        AppStart.click(a, "anonymousLogIn_splashScreen");
        // The refusal is a toast carrying the agreement message, and the terms stay unaccepted.
        assertEquals(a.getString(R.string.tNcNonAgreementMsg), AppStart.toast());
        assertEquals("splashScreen", AppStart.screen(a).getTag());
        assertFalse(AppPrefs.getInstance().isTncAccepted());

        signIn(a);
        assertEquals("home", AppStart.screen(a).getTag());
        // The uid is kept to show that the next start reuses the same guest account rather than
        // making a new one.
        String uid = a.getCurrentUserId();
        assertTrue(a.getCurrentUser().isAnonymous());
        // On home, a guest's name is the me1 string.
        assertEquals(a.getString(R.string.me1), AppStart.text(a, "userName_home"));

        // The first activity is destroyed while Firebase stays signed in, and the new start passes
        // the splash and reaches home with no click.
        c.pause().stop().destroy();
        a = AppStart.start(1);
        assertEquals("splashScreen", AppStart.screen(a).getTag());
        AppStart.run(a, 2);
        assertEquals("home", AppStart.screen(a).getTag());
        assertEquals(uid, a.getCurrentUserId());
    }

    // Job 2: a sign-in that completes while the app is in the background (its state saved) shows
    // home on return.
    @Test
    public void signInDoneInBackgroundShowsHomeOnReturn() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        AppStart.run(a, 3);
        AppStart.click(a, "tNcCheckbox");
        AppStart.click(a, "anonymousLogIn_splashScreen");
        // Pause, saved state and stop all happen before sign-in finishes, so the following run
        // step completes it while the activity is stopped.
        c.pause().saveInstanceState(new Bundle()).stop();
        AppStart.run(a, 2);
        // After restart and resume, home must show rather than the splash.
        c.start().resume();
        AppStart.run(a, 1);
        assertEquals("home", AppStart.screen(a).getTag());
    }

    // Job 2: without network the sign-in fails to home, and online play says there is no internet.
    @Test
    public void noNetworkSignIn() {
        MainActivity a = AppStart.start(3);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before sign-in is tried.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn(a);
        assertEquals("home", AppStart.screen(a).getTag());
        // Home is reached with no Firebase user, and multiplayer then answers with the no-internet
        // title and message in the message dialog.
        assertNull(a.getCurrentUser());
        AppStart.click(a, "multiplayer");
        assertEquals(a.getString(R.string.noInternetTitle), AppStart.text(a, "title_messageDialog"));
        assertEquals(a.getString(R.string.noInternetMultiplayerMessage), AppStart.text(a, "text_messageDialog"));
    }

    // Job 19: back from home opens the exit screen, showing another app when the config has ads;
    // stay returns home; exit finishes after the ad.
    @Test
    public void exitScreen() {
        // show_ads set to true is what the test relies on for the exit screen to show the
        // other-games block.
        MainActivity a = startWithConfig("show_ads", "true");
        signIn(a);
        a.onBackPressed();
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof ExitFragment);
        assertEquals(View.VISIBLE, AppStart.find(a, "othergames_layout").getVisibility());
        // Which app is promoted can vary, so the shown name is looked up in appNameList, and the
        // same index in appLinkList gives the expected store id. For example, if the third name
        // shows, index 2 picks the third link.
        int shown = Arrays.asList(a.getResources().getStringArray(R.array.appNameList)).indexOf(AppStart.text(a, "other_name"));
        AppStart.click(a, "other_image");
        assertEquals("market://details?id=" + a.getResources().getStringArray(R.array.appLinkList)[shown],
                shadowOf(a).getNextStartedActivity().getDataString());
        // Choosing no on the exit screen returns to home.
        AppStart.click(a, "no_exitScreen");
        AppStart.run(a, 1);
        assertEquals("home", AppStart.screen(a).getTag());

        a.onBackPressed();
        AppStart.run(a, 1);
        AppStart.click(a, "feedBack_exitScreen");
        // Feedback starts an ACTION_SENDTO intent, and the exit screen stays open for the exit
        // click that follows.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
        AppStart.click(a, "exit_exitScreen");
        AppStart.run(a, 1);
        assertTrue(a.isFinishing());
    }

    // Job 5: sign-in records this device's installation id under U/<uid>/iid, the value the check
    // compares. The check itself watches only account logins (login type 5, which no sign-in in
    // this build gives), so another device's id written there leaves a guest playing.
    @Test
    public void singleDeviceCheck() {
        MainActivity a = AppStart.start(3);
        signIn(a);
        // The id is stored at U/<uid>/iid in the realtime database and must equal this device's
        // Firebase installation id.
        DatabaseReference iid = a.getDatabaseRef().child("U").child(a.getCurrentUserId()).child("iid");
        assertEquals(FirebaseInstallations.getInstance().getId().getResult(), AppStart.read(iid).getValue());

        // Writing a different id simulates another device, yet for a guest no blocked dialog may
        // appear.
        iid.setValue("installation-of-another-device");
        AppStart.run(a, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(d instanceof LoginBlockedDialog && d.isShowing());
    }

    // Job 19: back by tag: splash leaves; setup, about and friends screens pop to home; the game
    // asks before leaving; the exit screen stays.
    @Test
    public void backByTag() {
        // On the splash before sign-in, back finishes the activity at once, without any run step.
        MainActivity a = AppStart.start(1);
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = AppStart.start(3);
        signIn(a);
        // About us is opened from the settings screen, yet back from it lands straight on home.
        AppStart.click(a, "setting");
        AppStart.click(a, "aboutUsParent");
        AppStart.run(a, 1);
        assertEquals("aboutUsScreen", AppStart.screen(a).getTag());
        back(a, "home");
        AppStart.click(a, "friends");
        AppStart.run(a, 1);
        assertEquals("challengeModeScreen", AppStart.screen(a).getTag());
        back(a, "home");
        AppStart.click(a, "computer");
        AppStart.run(a, 1);
        AppStart.click(a, "play");
        AppStart.run(a, 2);
        assertEquals("game", AppStart.screen(a).getTag());
        // Back during a game shows the exit confirmation dialog, and yes returns to the computer
        // setup screen, not to home.
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        AppStart.click(a, "yes_exitDialog");
        AppStart.run(a, 1);
        assertEquals("computer", AppStart.screen(a).getTag());
        back(a, "home");
        // Back from home opens the exit screen, and the next back from there is expected to return
        // to home.
        back(a, "exitScreen");
        back(a, "home");
    }

    /**
     * Each back is followed by one run step, so the screen change has happened before the tag is
     * compared.
     */
    private static void back(MainActivity a, String expectedTag) {
        a.onBackPressed();
        AppStart.run(a, 1);
        assertEquals(expectedTag, AppStart.screen(a).getTag());
    }
}
