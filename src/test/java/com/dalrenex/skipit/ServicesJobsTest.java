/*
 * Robolectric tests that drive the main activity through a guest sign-in, then check ads, sound
 * and analytics against faked billing, media and analytics back ends. Before each test, stored
 * preferences, the user session, the Firebase sign-in, the sound manager and the owned
 * subscriptions are all cleared, so no singleton carries state between tests. startSignedIn takes
 * a test from launch to the home screen as a guest. exitsAfterInterstitial walks from home to the
 * exit screen and reports whether the activity finished; both ad tests reuse it.
 */
package com.dalrenex.skipit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dalrenex.skipit.game.SettingsButton;
import com.dalrenex.skipit.game.SkipItGame;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.fragments.GameOverFragment;
import app.fragments.OptionsFragment;
import app.match.AppPrefs;
import app.match.SoundManager;
import app.match.UserSession;
import screens.MainScreen;

/** Jobs 20 (ads and remove-ads), 21 (sound and music), 22 (analytics). */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /**
     * Singletons outlive a single test in the same JVM, so each one this class touches is reset
     * here. Without this, one test's saved settings, session or loaded sounds would leak into the
     * next.
     */
    @Before
    public void freshInstall() {
        AppPrefs.getInstance().reset();
        UserSession.getInstance().resetInstance();
        FirebaseAuth.getInstance().signOut();
        // Releasing the sound manager means the sounds have to be loaded again on the next start,
        // which the game-over sound check depends on.
        SoundManager.getInstance().release();
        // A null list stands for no owned subscriptions, so every test starts as an unpaid user
        // unless it sets purchases itself.
        BillingClient.setOwnedPurchases("subs", null);
    }

    @After
    public void unpaid() {
        // Cleared again after each test so that a purchase set by the remove-ads test cannot reach
        // other tests that share the billing fake.
        BillingClient.setOwnedPurchases("subs", null);
    }

    /**
     * The terms box must be ticked before the guest button is clicked, because the button alone
     * refuses and stays on the splash. The final run step lets sign-in finish and home appear.
     */
    private static MainActivity startSignedIn() {
        MainActivity a = AppStart.start(3);
        AppStart.click(a, "tNcCheckbox");
        AppStart.click(a, "anonymousLogIn_splashScreen");
        AppStart.run(a, 1);
        return a;
    }

    /** Home -> back -> exit screen -> exit: the app finishes once the interstitial is done. */
    private static boolean exitsAfterInterstitial(MainActivity a) {
        // Each action is followed by a run step so the screen change or ad close has happened
        // before the next click or the final isFinishing check.
        a.onBackPressed();
        AppStart.run(a, 1);
        AppStart.click(a, "exit_exitScreen");
        AppStart.run(a, 1);
        return a.isFinishing();
    }

    // Job 20: billing answers unpaid, so the banner stays and exit goes through the interstitial.
    @Test
    public void adsStayWhenUnpaid() {
        MainActivity a = startSignedIn();
        // With billing reporting no subscription, the ad slot must be an AdView and visible.
        View banner = a.findViewById(R.id.ad_layout);
        assertTrue(banner instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The follow-up of an interstitial runs once, when the ad is closed.
        int[] closed = {0};
        // The counter is an array so the lambda can change it, and asserting exactly 1 catches a
        // follow-up that runs twice or never.
        a.showInterstitialAd(true, () -> closed[0]++);
        AppStart.run(a, 1);
        assertEquals(1, closed[0]);
        assertTrue(exitsAfterInterstitial(a));
    }

    // Job 20: only an owned "remove_ads" subscription carrying the app's payload removes the ads.
    @Test
    public void removeAdsTakesEffectOnlyForTheSignedPurchase() throws Exception {
        // The second purchase below carries this exact string as its developerPayload, while the
        // first differs only in that field.
        String payload = "gvhjdsvfhavjhdfvhjavwfhjgvqkbCKbhkcdhjawfvklcndsbvksbkjfcndmbfkbweknfmnvwanvbewvgna";
        // Same product with a different payload, checked on a start without sign-in: the banner
        // must still show, so the product id alone does not remove ads.
        BillingClient.setOwnedPurchases("subs", Collections.singletonList(
                new Purchase("{\"productId\":\"remove_ads\",\"developerPayload\":\"other\"}", "")));
        assertEquals(View.VISIBLE, AppStart.start(1).findViewById(R.id.ad_layout).getVisibility());

        BillingClient.setOwnedPurchases("subs", Collections.singletonList(
                new Purchase("{\"productId\":\"remove_ads\",\"developerPayload\":\"" + payload + "\"}", "")));
        MainActivity a = startSignedIn();
        // With the matching payload the banner is gone, and exitsAfterInterstitial must still
        // report the activity finishing while ads are removed.
        assertEquals(View.GONE, a.findViewById(R.id.ad_layout).getVisibility());
        assertTrue(exitsAfterInterstitial(a));
    }

    // Job 21: the game's music follows the music setting, toggled in game; the menu sounds of the
    // game's end (SoundManager, loaded by the splash) play while sound is on.
    @Test
    public void soundAndMusicFollowSettings() {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener records every MediaPlayer made from here on, so the count below
        // shows that the game made exactly one music player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity a = startSignedIn();
        AppStart.click(a, "computer");
        AppStart.run(a, 1);
        AppStart.click(a, "play");
        AppStart.run(a, 3);
        // The player is expected to be running here, so music is on after the reset.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // The game screen is an OptionsFragment hosting the libGDX application, and the Stage of
        // its current screen holds the in-game actors.
        OptionsFragment game = (OptionsFragment) AppStart.screen(a);
        Stage stage = ((MainScreen) ((SkipItGame) game.getApplicationListener()).getScreen()).getStage();
        // The settings button is a scene2d actor, not an Android view, so it is found by type and
        // tapped by sending touchDown and then touchUp at its centre. Both events are sent, as a
        // full tap needs.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof SettingsButton) {
                // For example, an actor at x 10 with width 40 has its centre at x 30 in stage
                // units. stageToScreenCoordinates maps that point to screen pixels, with y
                // flipped, for the stage's touch input.
                Vector2 at = stage.stageToScreenCoordinates(new Vector2(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2));
                stage.touchDown((int) at.x, (int) at.y, 0, 0);
                stage.touchUp((int) at.x, (int) at.y, 0, 0);
            }
        }
        AppStart.run(a, 1);
        AppStart.click(a, "musicParent");
        AppStart.run(a, 1);
        // Turning music off must both store the setting and stop the player that is already
        // running.
        assertFalse(AppPrefs.getInstance().isMusicOn());
        assertFalse(players.get(0).isPlaying());
        AppStart.click(a, "close_settings");

        // The human's seat (1) wins: the game calls back, the won sound plays, then game over.
        game.onGameOver(0, 1);
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof GameOverFragment);
        // The sound pool is a private SoundManager field, so it is read by reflection. Its shadow
        // records each resource played, which lets the test check both win sounds.
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.won));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.player_wins));
    }

    // Job 22: the home screen's view and the single-player setup's event reach analytics.
    @Test
    public void analyticsLogsScreenViewsAndEvents() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Events logged before this point are skipped, so only those from sign-in onward are
        // compared.
        int before = analytics.getLoggedEvents().size();
        MainActivity a = startSignedIn();
        AppStart.click(a, "computer");
        AppStart.run(a, 1);
        AppStart.click(a, "play");
        AppStart.run(a, 1);
        List<Pair<String, Bundle>> events = analytics.getLoggedEvents();
        events = events.subList(before, events.size());
        // Exactly two events may be logged on this path: the home screen view, then the setup's
        // select-content event with item id "4".
        assertEquals(2, events.size());
        assertEquals("screen_view", events.get(0).first);
        assertEquals("Home", events.get(0).second.getString("screen_name"));
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, events.get(1).first);
        assertEquals("4", events.get(1).second.getString(FirebaseAnalytics.Param.ITEM_ID));
    }
}
