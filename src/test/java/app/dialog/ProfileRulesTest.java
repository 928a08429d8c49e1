/*
 * Drives the profile-side dialogs and the home header on a started MainActivity under Robolectric,
 * and asserts the exact text, visibility and callbacks each branch produces. Every test begins
 * from reset AppPrefs and UserSession singletons, a signed-out FirebaseAuth and an AsyncTask
 * executor that runs work inline, and then builds the activity through AppStart.start(1). Results
 * are read back through views found by id, the latest ShadowDialog, AppStart.toast() and the
 * AppPrefs singleton. The prefs are reset again after each test so stored data does not carry
 * over.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.skipit.AppStart;
import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.fragments.HomeFragment;
import app.match.AppPrefs;
import app.match.UserSession;
import model.LevelInfo;
import model.ModeStats;
import model.Player;
import model.PlayerProfile;

/** The rules the profile, stats, settings and rating jobs rest on, each branch with its values. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
    /**
     * Built fresh in start(); every dialog under test is created against it and takes its strings
     * from it.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // These singletons outlive a single test, so they are cleared before the activity is
        // built; otherwise data saved by an earlier test would show up in the dialogs.
        AppPrefs.getInstance().reset();
        UserSession.getInstance().resetInstance();
        FirebaseAuth.getInstance().signOut();
        // Paused AsyncTasks now run their work inline on the calling thread, so any such task
        // started by the code under test has finished before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = AppStart.start(1);
    }

    @After
    public void dropPrefs() {
        // Clears whatever the test stored, such as user stats and level config, so later tests
        // start without it.
        AppPrefs.getInstance().reset();
    }

    /**
     * Reads the view's text as a String; a view under that id that is not a TextView throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void nameMustBeNonBlankAndAtMost25() {
        List<Player> continued = new ArrayList<>();
        NameSelectorDialog dialog = new NameSelectorDialog(activity);
        dialog.setListener(new NameSelectorDialog.NameSelectorListener() {
            public void onSelectCountry(Player p) {}
            public void cancel() {}
            public void onContinue(Player p) { continued.add(p); }
            public void onProfileClick(Player p) {}
        });
        dialog.show();
        EditText name = dialog.findViewById(R.id.nameEditText);
        View ok = dialog.findViewById(R.id.call_continue);

        // Whitespace alone counts as blank: the warning toast appears and onContinue is not
        // called, which the final size of continued confirms.
        name.setText("   ");
        ok.performClick();
        assertEquals(activity.getString(R.string.nameFieldWarning), AppStart.toast());
        // Without a player the field has no length cap, so the too-long check answers.
        name.setText("abcdefghijklmnopqrstuvwxyz");
        ok.performClick();
        assertEquals("Name can not be longer then 25 characters.", AppStart.toast());
        // The rejected 26-character name is cleared from the field rather than kept.
        assertEquals("", name.getText().toString());

        Player player = new Player();
        player.setN("Me");
        // Once the dialog holds a player, the counter reads 2/25, matching the two characters of
        // "Me".
        dialog.setPlayer(player);
        assertEquals("2/25", text(dialog.getWindow().getDecorView(), R.id.limitOfCharacter));
        // Surrounding spaces are trimmed before storing: continue fires once with the very Player
        // given to setPlayer, which now returns "Bo" from getN.
        name.setText("  Bo  ");
        ok.performClick();
        assertEquals(1, continued.size());
        assertSame(player, continued.get(0));
        assertEquals("Bo", player.getN());
    }

    @Test
    public void countryListStartsWithCurrentAndSavesTheTappedOne() {
        Player player = new Player();
        player.setC("fr");
        List<Player> saved = new ArrayList<>();
        CountrySelectorDialog dialog = new CountrySelectorDialog(activity);
        dialog.setPlayer(player);
        // The listener has a single method here, so each save appends the Player it saved.
        dialog.setListener(saved::add);
        dialog.show();
        AppStart.run(activity, 1);
        RecyclerView list = dialog.findViewById(R.id.countryList_countrySelectorDialog);
        // The player's current code "fr" is listed first, shown by its country name rather than
        // the code.
        assertEquals("France", text(list.getChildAt(0), R.id.name_countryItem));
        // Saving without a tap keeps the current code.
        dialog.findViewById(R.id.save_countryList).performClick();
        assertEquals("fr", saved.get(0).getC());
        // Row 1 holds the first entry after the current one, af; tapping it and saving writes it
        // into the same Player the dialog was given.
        list.getChildAt(1).performClick();
        dialog.findViewById(R.id.save_countryList).performClick();
        assertEquals("af", player.getC());
    }

    @Test
    public void statsTellOwnFromOthersAndPlayedFromNot() {
        PlayerProfile own = new PlayerProfile();
        own.setMm(new ModeStats());
        // Own profile with an empty ModeStats: both modes read haveNotPlayed, the edit control is
        // visible and the flag is hidden.
        activity.showPlayerStatsDialog("1", "Me", null, own, true, 0, false, null);
        View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.haveNotPlayed), text(v, R.id.multiPlayerNotPlayed));
        assertEquals(activity.getString(R.string.haveNotPlayed), text(v, R.id.computerModeNotPlayed));
        assertEquals(View.VISIBLE, v.findViewById(R.id.editInfo).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.flag_userStats).getVisibility());

        // Someone else's stats with a null profile: the level is hidden, both modes say
        // noStatsAvailable instead, and the country text is the raw string passed in.
        activity.showPlayerStatsDialog("1", "Bo", "zz", null, false, 0, false, null);
        v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, v.findViewById(R.id.userLevel_statsDialog).getVisibility());
        assertEquals(activity.getString(R.string.noStatsAvailable), text(v, R.id.multiPlayerNotPlayed));
        assertEquals(activity.getString(R.string.noStatsAvailable), text(v, R.id.computerModeNotPlayed));
        assertEquals("zz", text(v, R.id.tv_player_country));

        PlayerProfile played = new PlayerProfile();
        ModeStats online = new ModeStats();
        online.setP(3);
        online.setW(1);
        played.setMm(online);
        played.setV("2.1");
        // With 3 and 1 set on the online ModeStats the won line reads 1/3 and the share 33%. Only
        // that mode drops its not-played text, and the version string gains the "App Version: "
        // prefix.
        activity.showPlayerStatsDialog("1", "Bo", null, played, false, 0, false, null);
        v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("1/3", text(v, R.id.totalWon));
        assertEquals("33%", text(v, R.id.totalWonPercentage));
        assertEquals(View.GONE, v.findViewById(R.id.multiPlayerNotPlayed).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.computerModeNotPlayed).getVisibility());
        assertEquals("App Version: 2.1", text(v, R.id.playerAppVersion_stats));
    }

    @Test
    public void headerLevelComesFromXpAndNeverFalls() {
        // Accepting the terms and signing in anonymously from the splash screen, then running two
        // steps, leaves HomeFragment as the current screen.
        AppStart.click(activity, "tNcCheckbox");
        AppStart.click(activity, "anonymousLogIn_splashScreen");
        AppStart.run(activity, 2);
        HomeFragment home = (HomeFragment) AppStart.screen(activity);
        TextView level = activity.findViewById(R.id.userLevel_home);
        PlayerProfile stats = new PlayerProfile();
        stats.setL(3);
        stats.setXp(150);
        AppPrefs.getInstance().saveUserStats(stats);
        // With no level config saved, the header shows the stored level, 3, as it is.
        AppPrefs.getInstance().saveConfig(null);
        home.bindPlayer(AppPrefs.getInstance().getUserData());
        assertEquals("3", level.getText().toString());

        LevelInfo config = new LevelInfo();
        config.setlM(100);
        // Under this config 150 xp yields no level above 3, so the header keeps 3 and the
        // stats-update flag stays false.
        AppPrefs.getInstance().saveConfig(config);
        AppPrefs.getInstance().setStatsUpdateAvailable(false);
        home.bindPlayer(AppPrefs.getInstance().getUserData());
        assertEquals("3", level.getText().toString());
        assertFalse(AppPrefs.getInstance().isStatsUpdateAvailable());

        // At 450 xp the derived level is 5; being above the stored 3 it is shown, written back
        // into the stored stats and the update flag is raised. A derived level lower than the
        // stored one never replaces it.
        stats.setXp(450);
        AppPrefs.getInstance().saveUserStats(stats);
        home.bindPlayer(AppPrefs.getInstance().getUserData());
        assertEquals("5", level.getText().toString());
        assertEquals(5, AppPrefs.getInstance().getUserStats().getL());
        assertTrue(AppPrefs.getInstance().isStatsUpdateAvailable());
    }

    @Test
    public void visibilityAndFriendAlertsAnswerOnlyInMode5() {
        List<String> calls = new ArrayList<>();
        // Every listener method answers with that boolean: names ending in Toggled are recorded
        // and return true, all others return false. The test therefore needs no full
        // implementation of the interface.
        SettingsDialog.SettingsListener listener = (SettingsDialog.SettingsListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SettingsDialog.SettingsListener.class},
                (proxy, method, args) -> method.getName().endsWith("Toggled") && calls.add(method.getName()));
        // Mode markers go into calls before the clicks, so the expected list shows mode 4 produced
        // no toggle calls and mode 5 produced both, in click order.
        for (int mode : new int[]{4, 5}) {
            SettingsDialog dialog = new SettingsDialog(activity, mode, 0);
            dialog.setListener(listener);
            dialog.show();
            calls.add(String.valueOf(mode));
            dialog.findViewById(R.id.visibilityParent).performClick();
            dialog.findViewById(R.id.friendStatusParent).performClick();
            dialog.dismiss();
        }
        assertEquals(List.of("4", "5", "onVisibilityToggled", "onFriendStatusToggled"), calls);
        // With 1 as the third constructor argument the about-us row is hidden, even in mode 5.
        SettingsDialog plain = new SettingsDialog(activity, 5, 1);
        plain.show();
        assertEquals(View.GONE, plain.findViewById(R.id.aboutUsParent).getVisibility());
    }

    @Test
    public void messageDialogCloseWithoutListenerJustCloses() {
        MessageDialog dialog = new MessageDialog(activity, R.string.noInternetMultiplayerMessage);
        // No listener is set, so the close click must dismiss the dialog by itself.
        dialog.setCloseVisible(true);
        dialog.show();
        dialog.findViewById(R.id.close_messageDialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyFourStarsOrMoreOpenTheStore() {
        // Trace: 0 stars keeps the dialog open and starts nothing; 3 stars closes it without
        // opening the store; 4 stars closes it and starts an activity.
        for (float stars : new float[]{0, 3, 4}) {
            activity.showRatingDialog();
            RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
            ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
            dialog.findViewById(R.id.sure_ratingDialog).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own click started.
            boolean opened = shadowOf(activity).getNextStartedActivity() != null;
            assertEquals(stars >= 4, opened);
            // Below one star the dialog stays open; each rating of one or more closes it.
            assertEquals(stars < 1, dialog.isShowing());
        }
    }

    @Test
    public void playerAndProfileKeepEveryFieldThroughAppPrefs() {
        // The constructor's second value comes back through getD, so it is stored along with the
        // fields set afterwards.
        Player player = new Player("Ann", "device-1");
        player.setA("4");
        player.setC("fr");
        player.setP("g");
        player.setIid("iid-1");
        // Every field must survive saveUserData and getUserData; comparing whole lists reports all
        // mismatches in one failure.
        AppPrefs.getInstance().saveUserData(player);
        Player read = AppPrefs.getInstance().getUserData();
        assertEquals(List.of("Ann", "4", "fr", "g", "iid-1", "device-1"),
                List.of(read.getN(), read.getA(), read.getC(), read.getP(), read.getIid(), read.getD()));

        PlayerProfile profile = new PlayerProfile();
        ModeStats computer = new ModeStats();
        computer.setP(9);
        computer.setW(4);
        computer.setBs(120);
        profile.setCm(computer);
        // The empty ModeStats reads back 0 from getP, as the last entry of the expected list
        // shows.
        profile.setMm(new ModeStats());
        profile.setL(3);
        profile.setXp(250);
        profile.setV("2.1");
        profile.setO(1);
        profile.setS(2);
        profile.setC("de");
        AppPrefs.getInstance().saveUserStats(profile);
        PlayerProfile back = AppPrefs.getInstance().getUserStats();
        assertEquals(List.of(3, 250, 1, 2, 9, 4, 120, 0), List.of(back.getL(), back.getXp(), back.getO(), back.getS(),
                back.getCm().getP(), back.getCm().getW(), back.getCm().getBs(), back.getMm().getP()));
        assertEquals(List.of("2.1", "de"), List.of(back.getV(), back.getC()));
    }
}
