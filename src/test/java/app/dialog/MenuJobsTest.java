/*
 * Robolectric tests that take MainActivity from launch to the home screen as a guest and then go
 * through each home menu entry and its dialogs. They check both what the screens show and what
 * ends up in AppPrefs or in the intents the activity starts. Each test starts from reset prefs, a
 * fresh session, signed-out auth and an AsyncTask executor that runs inline. Afterwards the server
 * config node is removed and the prefs reset again, so no test sees another's state. AppStart.run
 * advances the activity after each click, before the next step reads the UI.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.skipit.AppStart;
import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.fragments.AboutFragment;
import app.match.AppPrefs;
import app.match.UserSession;
import model.ModeStats;
import model.Player;
import model.PlayerProfile;

/** Jobs 3, 4, 15-18: the home menu's profile, stats, settings, help, about, rate, feedback, share. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Runs before every test, so each one starts signed out with empty prefs and a new session.
     */
    @Before
    public void reset() {
        AppPrefs.getInstance().reset();
        UserSession.getInstance().resetInstance();
        FirebaseAuth.getInstance().signOut();
        // The country list loads on an AsyncTask; run its body inline so the looper can finish it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void dropServerConfig() {
        // Removes the lM value that profileEditIsSavedAndShownAgain writes, so it can't reach
        // later tests.
        FirebaseDatabase.getInstance().getReference().child("Cnf").removeValue();
        AppPrefs.getInstance().reset();
    }

    /** Starts the app and signs in as a guest, to the home screen. */
    private static MainActivity home() {
        MainActivity activity = AppStart.start(3);
        // The terms checkbox is ticked before the guest button. The tag check then makes every
        // test fail right here if home was not reached.
        AppStart.click(activity, "tNcCheckbox");
        AppStart.click(activity, "anonymousLogIn_splashScreen");
        AppStart.run(activity, 2);
        assertEquals("home", AppStart.screen(activity).getTag());
        return activity;
    }

    private static Dialog top() {
        // The latest dialog Robolectric has seen, asserted to be still showing so a test never
        // acts on one that has already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static View view(Dialog dialog, String idName) {
        // The id is looked up by name at runtime, so tests can name views as plain strings.
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(idName, "id", dialog.getContext().getPackageName()));
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    private static String text(MainActivity activity, String idName) {
        return ((TextView) AppStart.find(activity, idName)).getText().toString();
    }

    private static Intent nextStarted(MainActivity activity) {
        // Takes the next intent the activity started off the queue, so successive calls return
        // later intents in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void profileEditIsSavedAndShownAgain() {
        // lM is written before launch, so the home screen's level is computed from it; a fresh
        // player shows level 1.
        FirebaseDatabase.getInstance().getReference().child("Cnf").child("lM").setValue(100);
        MainActivity activity = home();
        assertEquals("1", text(activity, "userLevel_home"));

        AppStart.click(activity, "userDp_home");
        AppStart.run(activity, 1);
        // Tapping the avatar opens the stats dialog first, and editing goes through its editInfo
        // button.
        assertTrue(top() instanceof PlayerStatsDialog);
        AppStart.click(activity, "editInfo");
        AppStart.run(activity, 1);
        Dialog profile = top();
        assertTrue(profile instanceof NameSelectorDialog);

        view(profile, "countryParent").performClick();
        AppStart.run(activity, 1);
        Dialog countries = top();
        RecyclerView list = (RecyclerView) view(countries, "countryList_countrySelectorDialog");
        // The second row of the country list is picked; the asserts expect it to show as Albania
        // with code al.
        list.getChildAt(1).performClick();
        view(countries, "save_countryList").performClick();
        AppStart.run(activity, 1);
        assertFalse(countries.isShowing());
        assertEquals("Albania", text(profile, "countrySelector_nameSelector"));

        view(profile, "profileImage").performClick();
        AppStart.run(activity, 1);
        Dialog avatars = top();
        assertTrue(avatars instanceof NameDialog);
        ((RecyclerView) view(avatars, "avatarGrid_nameDialog")).getChildAt(2).performClick();
        AppStart.run(activity, 1);
        assertFalse(avatars.isShowing());
        // Choosing a country or avatar rebinds the dialog from the player, so the name comes last.
        ((EditText) view(profile, "nameEditText")).setText("Ann Lee");

        view(profile, "call_continue").performClick();
        AppStart.run(activity, 1);
        assertFalse(profile.isShowing());
        // The player is read back from prefs, which shows the edit was stored and not only
        // displayed.
        Player saved = AppPrefs.getInstance().getUserData();
        assertEquals("Ann Lee", saved.getN());
        assertEquals("al", saved.getC());
        assertEquals("3", saved.getA());
        // Home shows only the first word of the saved name.
        assertEquals("Ann", text(activity, "userName_home"));
        assertEquals(View.VISIBLE, AppStart.find(activity, "flag_home").getVisibility());
        ImageView avatar = (ImageView) AppStart.find(activity, "userDp_home");
        assertEquals(R.drawable.avatar_3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statsShowSelfAndOthers() {
        MainActivity activity = home();
        AppStart.click(activity, "stats");
        AppStart.run(activity, 1);
        Dialog own = top();
        assertTrue(own instanceof PlayerStatsDialog);
        // A fresh guest has no stats in either mode, so both not-played views show.
        assertEquals(View.VISIBLE, view(own, "computerModeNotPlayed").getVisibility());
        assertEquals(View.VISIBLE, view(own, "multiPlayerNotPlayed").getVisibility());

        PlayerProfile other = new PlayerProfile();
        other.setL(7);
        ModeStats computer = new ModeStats();
        computer.setP(9);
        computer.setW(7);
        computer.setBs(4);
        other.setCm(computer);
        // Another player with computer-mode results only: 7 wins of 9 gives 7/9 and 77%, since
        // 0.777 is cut down to 77 rather than rounded to 78.
        activity.showPlayerStatsDialog("2", "Bo", "fr", other, false, 0, false, null);
        AppStart.run(activity, 1);
        Dialog stats = top();
        assertEquals("7", text(stats, "userLevel_statsDialog"));
        assertEquals("7/9", text(stats, "totalWonComputer"));
        assertEquals("77%", text(stats, "totalWonPercentageComputer"));
        // Country code fr is shown by its name.
        assertEquals("France", text(stats, "tv_player_country"));
        // editInfo is hidden for someone else's stats, and multiplayer still shows not played
        // because mm was never set.
        assertEquals(View.GONE, view(stats, "editInfo").getVisibility());
        assertEquals(View.VISIBLE, view(stats, "multiPlayerNotPlayed").getVisibility());
    }

    @Test
    public void settingsPersistAndShowAgain() {
        MainActivity activity = home();
        AppStart.click(activity, "setting");
        AppStart.run(activity, 1);
        Dialog settings = top();
        // The starting values are read first, so the asserts check that each toggle flipped,
        // whatever the defaults are.
        boolean sound = AppPrefs.getInstance().isSoundOn();
        boolean music = AppPrefs.getInstance().isMusicOn();
        boolean drag = AppPrefs.getInstance().isDragCardsState();
        view(settings, "soundParent").performClick();
        view(settings, "musicParent").performClick();
        view(settings, "dragParent").performClick();
        ((RadioButton) view(settings, "fast_type")).setChecked(true);
        // Closing the dialog is what stores the choices, checked once the activity has run.
        view(settings, "close_settings").performClick();
        AppStart.run(activity, 1);
        assertFalse(settings.isShowing());
        assertEquals(!sound, AppPrefs.getInstance().isSoundOn());
        assertEquals(!music, AppPrefs.getInstance().isMusicOn());
        assertEquals(!drag, AppPrefs.getInstance().isDragCardsState());
        assertEquals(2, AppPrefs.getInstance().getSpeedState());

        AppStart.click(activity, "setting");
        AppStart.run(activity, 1);
        Dialog again = top();
        assertTrue(((RadioButton) view(again, "fast_type")).isChecked());
        assertFalse(((RadioButton) view(again, "medium_type")).isChecked());
        int soundIcon = shadowOf(((ImageView) view(again, "sound_toggleButton")).getDrawable()).getCreatedFromResId();
        // After the toggle, the sound icon shows the opposite of the original sound state.
        assertEquals(sound ? R.drawable.rule_deactivate : R.drawable.rule_activate, soundIcon);
        // The how-to-play row closes settings and opens the help dialog fragment, found by its
        // tag.
        view(again, "htp_row").performClick();
        AppStart.run(activity, 1);
        assertFalse(again.isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("howToPlayDialog"));
    }

    @Test
    public void howToPlayShowsItsPages() {
        MainActivity activity = home();
        AppStart.click(activity, "help");
        AppStart.run(activity, 1);
        HowToPlayDialog help = (HowToPlayDialog) activity.getSupportFragmentManager().findFragmentByTag("howToPlayDialog");
        assertNotNull(help);
        // The page is a child fragment in placeHolder_howToPlay, so it is looked up again after
        // each tab click.
        View page = help.getChildFragmentManager().findFragmentById(R.id.placeHolder_howToPlay).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.about_frag).getVisibility());
        help.getView().findViewById(R.id.rules_howToPlay).performClick();
        AppStart.run(activity, 1);
        page = help.getChildFragmentManager().findFragmentById(R.id.placeHolder_howToPlay).getView();
        RecyclerView rules = page.findViewById(R.id.rules_frag);
        assertEquals(View.VISIBLE, rules.getVisibility());
        assertTrue(rules.getAdapter().getItemCount() > 0);
        help.getView().findViewById(R.id.controls_howToPlay).performClick();
        AppStart.run(activity, 1);
        page = help.getChildFragmentManager().findFragmentById(R.id.placeHolder_howToPlay).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.controls_frag).getVisibility());
        // Recreated (as on a rotation), the restored page still shows its section alone.
        activity.recreate();
        AppStart.run(activity, 1);
        Dialog restored = top();
        assertEquals(View.VISIBLE, view(restored, "controls_frag").getVisibility());
        assertEquals(View.GONE, view(restored, "about_frag").getVisibility());
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacy() {
        MainActivity activity = home();
        AppStart.click(activity, "setting");
        AppStart.run(activity, 1);
        view(top(), "aboutUsParent").performClick();
        AppStart.run(activity, 1);
        assertTrue(AppStart.screen(activity) instanceof AboutFragment);
        // The version text starts with a "v " prefix.
        assertTrue(text(activity, "appVersion").startsWith("v "));
        AppStart.click(activity, "privacyLink");
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The privacy link opens a view intent whose data names the privacy page.
        assertTrue(intent.getDataString().contains("privacy"));
    }

    @Test
    public void rateFeedbackAndShare() {
        MainActivity activity = home();
        AppStart.click(activity, "rate");
        AppStart.run(activity, 1);
        Dialog rating = top();
        ((RatingBar) view(rating, "ratingBar")).setRating(5);
        view(rating, "sure_ratingDialog").performClick();
        assertFalse(rating.isShowing());
        assertTrue(nextStarted(activity).getDataString().startsWith("market://details"));

        AppStart.click(activity, "mail");
        AppStart.run(activity, 1);
        Dialog feedback = top();
        assertTrue(feedback instanceof FeedbackDialog);
        view(feedback, "yes_feedbackDialog").performClick();
        // Feedback's yes button starts a send-to intent for writing a message.
        assertEquals(Intent.ACTION_SENDTO, nextStarted(activity).getAction());

        AppStart.click(activity, "share");
        AppStart.run(activity, 1);
        Dialog share = top();
        assertTrue(share instanceof ShareDialog);
        view(share, "share").performClick();
        // Sharing goes through a chooser; the wrapped intent's text must contain a web address.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
    }
}
