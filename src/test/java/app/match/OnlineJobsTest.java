/*
 * Drives the app from a fresh install through its online flows under Robolectric: quick match,
 * rooms with friends, invite links and banners, pending invites, the friends dialog and leaving a
 * match. Each test reaches the home screen through home(), clicks through screens with AppStart's
 * helpers, and checks the screen, the top showing dialog and nodes read back from the database.
 * The server and other devices are played by writes made through db. serverStartsGame writes a
 * game node and then this player's ps entry, and startedGame runs the app until the online table
 * reports its game started. freshInstall clears prefs, session, sign-in and the stored game id
 * before every test, so no test sees another's state.
 */
package app.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalrenex.skipit.AppStart;
import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.dalrenex.skipit.game.Card;
import com.dalrenex.skipit.game.SkipItGame;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.dialog.ChallengedDialog;
import app.dialog.ExitDialog;
import app.dialog.HostDialog;
import app.dialog.MessageDialog;
import app.dialog.MultiPlayerErrorDialog;
import app.dialog.PlayerStatsDialog;
import app.dialog.QuickMatchRetryDialog;
import app.dialog.SavedRoomDialog;
import app.fragments.ChallengeRoomFragment;
import app.fragments.GameOverFragment;
import app.fragments.GameRoomFragment;
import app.fragments.HomeFragment;
import app.fragments.MultiPlayerFragment;
import app.fragments.QuickMatchFragment;
import screens.MainScreen;

/**
 * The online jobs (quick match, play with friends, invitations, friends, leaving) from the app's
 * start. The game's server and the other devices are played by writing into the database stand-in
 * what they would write: ps/uid (match found), G/gameId (status, seed, seats, moves), R/roomId.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

    /**
     * Root reference for every write and read in these tests; paths such as "G/<id>" or
     * "R/<id>/p2" resolve under it.
     */
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    @Before
    public void freshInstall() {
        // Keeps animation frames from running all at once, so they only advance as AppStart.run
        // moves the looper's clock.
        ShadowChoreographer.setPaused(true);
        AppPrefs.getInstance().reset();
        UserSession.getInstance().resetInstance();
        FirebaseAuth.getInstance().signOut();
        // Without this, a game id kept by an earlier test in the same process could carry into
        // this one.
        new MatchManager(null, db, null).clearGameId(); // shared by every MatchManager
    }

    /**
     * Ticks the terms box, signs in anonymously, runs 2 s and asserts the home screen. It returns
     * the same activity so a test can wrap it around AppStart.start(3).
     */
    private static MainActivity home(MainActivity a) {
        AppStart.click(a, "tNcCheckbox");
        AppStart.click(a, "anonymousLogIn_splashScreen");
        AppStart.run(a, 2);
        assertTrue(AppStart.screen(a) instanceof HomeFragment);
        return a;
    }

    /**
     * Only valid after home() has signed in; with no signed-in user, getCurrentUser() is null and
     * this throws.
     */
    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * The online table: the fragment in gameViewHolder among the current screen's children. It is
     * a QuickMatchFragment while searching and a GameRoomFragment once matched.
     */
    private static Fragment table(MainActivity a) {
        return AppStart.screen(a).getChildFragmentManager().findFragmentById(R.id.gameViewHolder);
    }

    /**
     * A dismissed dialog gives null here rather than the stale object, so the assertFalse and
     * assertNull checks after a dismissal hold.
     */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Numbers come back as Long (hence 2L, 3L, 100L in the asserts), nodes as Maps, and text as
     * Strings.
     */
    private Object read(String path) {
        return AppStart.read(db.child(path)).getValue();
    }

    /** The server's part once a match is made: the game node, then this player's status entry. */
    private String serverStartsGame(String slot, long seed) {
        // A new id per call, so the second match in leavingAMatch gets a fresh game node.
        String gameId = "g" + System.nanoTime();
        Map<String, Object> seats = new HashMap<>();
        // Both seats p1 and p2 are written with the same status 1.
        seats.put("p1", map("s", 1));
        seats.put("p2", map("s", 1));
        // The seed goes under "d". The 7 under O/u/l2 is what quickMatch later reads back as Bob's
        // level in the stats dialog.
        Map<String, Object> game = map("s", 2, "d", seed, "O", map("P", seats, "u", map("l2", 7)));
        // The game node is written before the ps entry, so the game is already there when the
        // entry naming it appears.
        db.child("G").child(gameId).setValue(game);
        // The entry names the game id and this player's seat "w". n2 "Bob" is the name
        // AppStart.tap later finds the other seat by.
        db.child("ps").child(uid()).setValue(map("id", gameId, "s", 1, "w", slot, "c", 2,
                "n1", "Me", "n2", "Bob", "av1", "1", "av2", "2", "t1", false, "t2", false));
        return gameId;
    }

    /** The app goes to the background (its state saved), the server starts the game, the app returns. */
    private void serverStartsGameWhileAway(ActivityController<MainActivity> c) {
        // Sends the app to the background with its instance state saved, as a device does when the
        // user leaves.
        c.pause().saveInstanceState(new Bundle()).stop();
        // The server's writes land while the activity is stopped.
        serverStartsGame("p1", 7L);
        // One second passes while stopped, so work posted by those writes runs before the return.
        AppStart.run(c.get(), 1);
        c.start().resume();
    }

    /** Another player's open room, as its creator's app writes it. */
    private String hostsRoom() {
        // Eight digits, zero-padded: a nanoTime remainder of 1234567 gives "01234567". This
        // matches the room id form the join field accepts, where seven digits are refused.
        String roomId = String.format("%08d", System.nanoTime() % 100_000_000L);
        // The creator's record: p1 is taken by "host" (named Ann), and the other seats are empty
        // strings. The join tests assert that this user lands in p2.
        db.child("R/" + roomId).setValue(map("c", "host", "p1", "host", "p1n", "Ann", "b", 1, "s", 0,
                "p2", "", "p3", "", "p4", ""));
        return roomId;
    }

    /**
     * Takes alternating key and value arguments. An odd count throws on kv[i + 1], a non-String
     * key throws ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Runs the app until the online table has started. Its seats' avatars are decoded on
     * ImageLoader's threads, so this also gives those threads time (up to 30 s of real time).
     */
    private static SkipItGame startedGame(MainActivity a) throws InterruptedException {
        // Each round runs 0.1 s of app time and then sleeps 10 ms of real time. The deadline is on
        // the wall clock, so slow rounds shorten the number of tries, not the wait.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            AppStart.run(a, 0.1);
            // Both conditions must hold: the table has become a GameRoomFragment and its game
            // reports isStarted(). Otherwise the loop keeps running.
            if (table(a) instanceof GameRoomFragment) {
                SkipItGame game = (SkipItGame) ((GameRoomFragment) table(a)).getApplicationListener();
                if (game.isStarted()) return game;
            }
        }
        // Reached only after the 30 s deadline passes without a started game.
        throw new AssertionError("the online game did not start");
    }

    private static Card card(SkipItGame game, String name) {
        // Returns the first stage actor whose getString() equals name, or null. A null makes the
        // caller's getState() throw.
        for (Actor actor : ((MainScreen) game.getScreen()).getStage().getActors()) {
            if (actor instanceof Card && ((Card) actor).getString().equals(name)) return (Card) actor;
        }
        return null;
    }

    // Job 10: home -> multiplayer -> waiting screen -> time-out -> retry; again -> match found ->
    // online game dealt from the shared seed, the other seat's stats on a tap, its move played
    // here -> game over.
    @Test
    public void quickMatch() throws InterruptedException {
        // Three seconds of start-up before the terms and sign-in steps.
        MainActivity a = home(AppStart.start(3));
        AppStart.click(a, "multiplayer");
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof MultiPlayerFragment);
        assertTrue(table(a) instanceof QuickMatchFragment);
        // Matches "00:ss" or "01:ss", so the check passes whatever real time has elapsed within
        // the first two minutes.
        assertTrue(AppStart.text(a, "timerText_quickMatch").matches("0[01]:\\d\\d")); // counts down in real time
        assertEquals(a.getString(R.string.searching), AppStart.text(a, "opponent_1_Name_quickGame"));
        // The search command the app writes under cmd/<uid> on entering the search.
        assertEquals("m~1~Me~1~1~~18~0", read("cmd/" + uid()));
        AppStart.run(a, 20);
        // After 20 s of app time the command is rewritten, with only its last field changed from 0
        // to 1.
        assertEquals("m~1~Me~1~1~~18~1", read("cmd/" + uid()));
        // At 60 s of app time in all, the search gives up and offers a retry.
        AppStart.run(a, 40);
        assertTrue(dialog() instanceof QuickMatchRetryDialog);
        AppStart.click(a, "no_quickMatchRetryDialog");
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof HomeFragment);

        // A second search. This time the server finds a match right away.
        AppStart.click(a, "multiplayer");
        AppStart.run(a, 1);
        // Seed 7: p2 (the other device) starts, its stock top is a ONE (colour 0, rank 0).
        String gameId = serverStartsGame("p1", 7L);
        SkipItGame game = startedGame(a);
        // Before any move, that card sits on a stock pile.
        assertEquals("PLAYER_STOCK", card(game, "0#0").getState().name());
        // A tap on the other seat's avatar shows that player's stats.
        assertTrue(AppStart.tap(a, "Bob"));
        AppStart.run(a, 1);
        assertTrue(dialog() instanceof PlayerStatsDialog);
        assertEquals("Bob", AppStart.text(a, "tv_player_name"));
        assertEquals("7", AppStart.text(a, "userLevel_statsDialog"));
        // Back closes the stats dialog before the other device's move comes in.
        AppStart.back(a);
        // The other device's first move, written where the app reads moves for this game.
        db.child("G/" + gameId + "/M/0/0").setValue("4~1");
        AppStart.run(a, 5);
        // After 5 s the move has been played here, and the card has left the stock for a building
        // pile.
        assertEquals("GLOBAL_DISCARD", card(game, "0#0").getState().name());

        // The game reports its end (the winner's seat id and points) as at the end of play.
        ((GameRoomFragment) table(a)).onGameOver(575, 1);
        AppStart.run(a, 2);
        assertTrue(AppStart.screen(a) instanceof GameOverFragment);
    }

    // Job 10: seats p1 and p3 of two; seed 7 draws the empty role p2 first, so the start draws
    // on from the same seed until it meets a seat (it hung, redrawing p2).
    @Test
    public void quickMatchStartsWhenTheSeedDrawsAnEmptyRole() throws InterruptedException {
        MainActivity a = home(AppStart.start(3));
        AppStart.click(a, "multiplayer");
        AppStart.run(a, 1);
        String gameId = "g" + System.nanoTime();
        // Only seats p1 and p3 exist, and there is no O/u node.
        db.child("G/" + gameId).setValue(map("s", 2, "d", 7L, "O", map("P", map("p1", map("s", 1), "p3", map("s", 1)))));
        // Names, avatars and flags use the n3/av3/t3 keys to match seat p3.
        db.child("ps").child(uid()).setValue(map("id", gameId, "s", 1, "w", "p1", "c", 2,
                "n1", "Me", "n3", "Bob", "av1", "1", "av3", "2", "t1", false, "t3", false));
        // Passes only if the game starts within startedGame's 30 s.
        startedGame(a);
    }

    // Job 10: the server refuses the search command: the retry dialog comes at once, not as a
    // search that times out.
    @Test
    public void quickMatchRefusedCommandOffersRetry() {
        MainActivity a = home(AppStart.start(3));
        // Makes the database refuse writes under cmd, so the search command itself fails.
        FirebaseDatabase.getInstance().refuseWrites("cmd");
        try {
            AppStart.click(a, "multiplayer");
            AppStart.run(a, 1);
            assertTrue(dialog() instanceof QuickMatchRetryDialog);
        } finally {
            // In finally, so writes are accepted again even when the assertion fails.
            FirebaseDatabase.getInstance().refuseWrites(null);
        }
    }

    // Job 11: create a room -> host dialog (id, fee, players); leave and create again -> saved-room
    // prompt -> the same room; a friend joins -> Start game -> the server starts the game.
    @Test
    public void playWithFriendsCreatesRoom() throws InterruptedException {
        MainActivity a = home(AppStart.start(3));
        AppStart.click(a, "friends");
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof ChallengeRoomFragment);
        AppStart.click(a, "createRoom_challengeFragment");
        AppStart.run(a, 1);
        assertTrue(dialog() instanceof HostDialog);
        String roomId = AppStart.text(a, "roomId_hostDialog");
        // Exactly eight digits.
        assertTrue(roomId.matches("\\d{8}"));
        assertEquals("(Bet : 100 Coins)", AppStart.text(a, "roomFee_hostDialog"));
        assertEquals(a.getString(R.string.roomMsg1P), AppStart.text(a, "message_hostDialog"));
        // Start stays hidden while the host is the only player.
        assertEquals(View.GONE, AppStart.find(a, "startGame_hostDialog").getVisibility());
        // The host occupies p1 in the room's record.
        assertEquals(uid(), read("R/" + roomId + "/p1"));
        AppStart.click(a, "copy_hostDialog");
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(roomId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppStart.click(a, "share_hostDialog");
        AppStart.run(a, 1);
        // Share starts a chooser. Its wrapped intent carries the text whose "link" parameter, once
        // decoded, holds the room id.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(Uri.decode(Uri.parse(link).getQueryParameter("link")).contains("roomId=" + roomId));

        // Back leaves the room, kept as this player's saved room; creating again offers it.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof HomeFragment);
        // Leaving empties p1 without deleting the room, so the same id can be offered again.
        assertEquals("", read("R/" + roomId + "/p1"));
        AppStart.click(a, "friends");
        AppStart.run(a, 1);
        AppStart.click(a, "createRoom_challengeFragment");
        AppStart.run(a, 1);
        // A second create with a saved room asks first instead of making a new room.
        assertTrue(dialog() instanceof SavedRoomDialog);
        assertEquals("Room id : " + roomId, AppStart.text(a, "roomId_savedRoomDialog"));
        AppStart.click(a, "yes_savedRoomDialog");
        AppStart.run(a, 1);
        assertEquals(roomId, AppStart.text(a, "roomId_hostDialog"));
        // Taking the saved room puts this user back in p1.
        assertEquals(uid(), read("R/" + roomId + "/p1"));

        // A friend joining: seat p2 with its name and "v2".
        db.child("R/" + roomId).updateChildren(map("p2", "friend", "p2n", "Bob", "v2", 18));
        AppStart.run(a, 1);
        // With two players the message changes and Start shows.
        assertEquals(a.getString(R.string.roomMsg2P), AppStart.text(a, "message_hostDialog"));
        assertEquals(View.VISIBLE, AppStart.find(a, "startGame_hostDialog").getVisibility());
        AppStart.click(a, "startGame_hostDialog");
        AppStart.run(a, 1);
        // Start sets the room's "s" to 2.
        assertEquals(2L, read("R/" + roomId + "/s"));
        assertFalse(dialog() instanceof HostDialog);

        serverStartsGame("p1", 7L);
        startedGame(a);
    }

    // Job 11: join by room id: a wrong id is refused; a host's room is joined -> waiting dialog.
    @Test
    public void playWithFriendsJoinsRoom() throws InterruptedException {
        String roomId = hostsRoom();
        MainActivity a = home(AppStart.start(3));
        AppStart.click(a, "friends");
        AppStart.run(a, 1);
        AppStart.click(a, "joinMenu_challengeFragment");
        EditText input = (EditText) AppStart.find(a, "enterRoomId_challengeFragment");
        // Seven digits: refused with a toast, and the screen stays.
        input.setText("1234567");
        AppStart.click(a, "joinRoom_challengeFragment");
        AppStart.run(a, 1);
        assertEquals("Please enter a valid room id", AppStart.toast());
        assertTrue(AppStart.screen(a) instanceof ChallengeRoomFragment);

        // A leading "#" is accepted in front of the eight digits.
        input.setText("#" + roomId);
        AppStart.click(a, "joinRoom_challengeFragment");
        AppStart.run(a, 2);
        // Joining writes this user into seat p2.
        assertEquals(uid(), read("R/" + roomId + "/p2"));
        assertTrue(dialog() instanceof MessageDialog);
        assertEquals(a.getString(R.string.waitingToStartMsg), AppStart.text(a, "text_messageDialog"));

        // The host has started the room; the server then seats this user as p2.
        db.child("R/" + roomId + "/s").setValue(2);
        serverStartsGame("p2", 7L);
        startedGame(a);
        // The waiting dialog is gone once the table starts.
        assertFalse(dialog() instanceof MessageDialog);
    }

    // Job 12: an invite link opens the app -> ChallengedDialog (room id, fee): copy, then join.
    @Test
    public void inviteLinkOpensRoom() {
        String roomId = hostsRoom();
        // The link as a host shares it (HostDialog share): the deep link's query is encoded whole.
        Uri shared = Uri.parse("https://cardlinks.example/").buildUpon().appendQueryParameter("link",
                "https://cardsite.example/?" + Uri.encode("roomId=" + roomId + "&roomFee=100")).build();
        Intent link = new Intent(Intent.ACTION_VIEW, shared);
        // The activity is created from the link's VIEW intent instead of through AppStart.start.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Same start-up time as AppStart.start(3), before the terms and sign-in steps.
        AppStart.run(a, 3);
        home(a);
        // The challenge is shown only after sign-in reaches home.
        assertTrue(dialog() instanceof ChallengedDialog);
        assertEquals(roomId, AppStart.text(a, "challengeRoomId_challengedDialog"));
        assertTrue(AppStart.text(a, "challengeMsg_challengedDialog").contains("100"));
        AppStart.click(a, "copy_challengeDialog");
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(roomId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppStart.click(a, "accept_challengedDialog");
        AppStart.run(a, 2);
        assertTrue(AppStart.screen(a) instanceof MultiPlayerFragment);
        // Accepting joins as p2, the same as typing the id.
        assertEquals(uid(), read("R/" + roomId + "/p2"));
    }

    // Job 12: a friend comes online: the challenge banner shows for 5 s; Challenge opens a room
    // and sends the friend a room invite (SM/friend) with its id and fee.
    @Test
    public void friendChallengeBanner() {
        MainActivity a = home(AppStart.start(3));
        View banner = a.findViewById(R.id.friendChallengeParent);
        // Calls the session's listener as a friend-online event would, with id, name and avatar.
        UserSession.getInstance().getListener().onFriendStatus("friend", "Bob", "2");
        AppStart.run(a, 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Bob " + a.getString(R.string.friendOnline), AppStart.text(a, "message_friendChallenge"));
        // Five more seconds hides the banner again.
        AppStart.run(a, 5);
        assertEquals(View.GONE, banner.getVisibility());

        // The friend's "T" entry is written before the second banner, ahead of the invite sent to
        // that friend.
        db.child("T/friend").setValue("friend-token");
        UserSession.getInstance().getListener().onFriendStatus("friend", "Bob", "2");
        AppStart.run(a, 1);
        // Accepting the banner creates a room, as the create button does.
        AppStart.click(a, "accept_friendChallenge");
        AppStart.run(a, 2);
        assertTrue(dialog() instanceof HostDialog);
        String roomId = AppStart.text(a, "roomId_hostDialog");
        assertEquals("(Bet : 100 Coins)", AppStart.text(a, "roomFee_hostDialog"));
        // The invites are keyed by generated ids, so the test takes the first entry's value.
        Map<?, ?> invites = (Map<?, ?>) read("SM/friend");
        Map<?, ?> invite = (Map<?, ?>) invites.values().iterator().next();
        assertEquals(roomId, invite.get("r"));
        assertEquals(100L, invite.get("f"));
        assertEquals(uid(), invite.get("s"));
    }

    // Job 12: room invites pushed while at home go to the pending list, where a swipe dismisses
    // one and a tap joins the other's room.
    @Test
    public void pendingInvites() {
        MainActivity a = home(AppStart.start(3));
        String roomId = hostsRoom();
        // The first invite names a room nobody wrote; the second names the room just hosted.
        UserSession.getInstance().getListener().onInvite("11112222", "Ann", "1", "100");
        UserSession.getInstance().getListener().onInvite(roomId, "Cid", "1", "100");
        AppStart.run(a, 1);
        RecyclerView list = a.findViewById(R.id.challengeList);
        assertEquals(2, list.getAdapter().getItemCount());
        // A left swipe on the first row removes it, leaving only Cid's.
        swipeLeft(a, list.getChildAt(0));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cid", ((TextView) list.getChildAt(0).findViewById(R.id.name_challengeItem)).getText().toString());
        // A tap on the remaining row joins Cid's room as p2.
        list.getChildAt(0).performClick();
        AppStart.run(a, 2);
        assertTrue(AppStart.screen(a) instanceof MultiPlayerFragment);
        assertEquals(uid(), read("R/" + roomId + "/p2"));
    }

    /**
     * Fakes a left swipe in window coordinates on the decor view. For a row 1000 px wide at left
     * 0: down at x 995, ten moves of 100 px every 10 ms ending at -5, and up at -1000. All events
     * share down time t and meta state 0.
     */
    private static void swipeLeft(MainActivity a, View item) {
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float y = at[1] + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + item.getWidth() - 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    at[0] + item.getWidth() - 5 - i * item.getWidth() / 10f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, at[0] - item.getWidth(), y, 0));
        // One second lets the swipe's animation and the adapter removal finish before the caller
        // counts items.
        AppStart.run(a, 1);
    }

    // Job 13: the friends dialog: a guest is asked to sign in on the friends page; the invite
    // page shares the invite link.
    @Test
    public void friendsDialog() {
        MainActivity a = home(AppStart.start(3));
        AppStart.click(a, "friendListToggle_home");
        AppStart.run(a, 1);
        // A guest sees the sign-in prompt on the friends page.
        assertEquals(View.VISIBLE, AppStart.find(a, "logInParent_friendList").getVisibility());
        AppStart.click(a, "inviteList");
        AppStart.run(a, 1);
        // The share button targets one messaging app's package with an https link as its text.
        AppStart.click(a, "whatsAppShare");
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
        AppStart.click(a, "close_homeFriendListDialog");
        AppStart.run(a, 1);
        // Close dismisses the friends dialog, so no dialog shows.
        assertNull(dialog());
    }

    // Job 14: leaving a match: back asks (ExitDialog, no stays); the other player leaving is
    // told and ends the match; back then yes in a new match writes this seat's exit.
    @Test
    public void leavingAMatch() throws InterruptedException {
        MainActivity a = home(AppStart.start(3));
        AppStart.click(a, "multiplayer");
        AppStart.run(a, 1);
        String gameId = serverStartsGame("p1", 7L);
        startedGame(a);
        // Back straight to the activity, not as a key event.
        a.onBackPressed();
        AppStart.run(a, 1);
        assertTrue(dialog() instanceof ExitDialog);
        // No keeps the table.
        AppStart.click(a, "no_exitDialog");
        AppStart.run(a, 1);
        assertTrue(table(a) instanceof GameRoomFragment);

        // The other seat's status set to 3 counts as that player leaving.
        db.child("G/" + gameId + "/O/P/p2/s").setValue(3);
        AppStart.run(a, 1);
        assertTrue(dialog() instanceof MessageDialog);
        // The message names the leaver by the n2 name written in ps.
        assertEquals(a.getString(R.string.playerLeftMsg, "Bob"), AppStart.text(a, "text_messageDialog"));
        AppStart.click(a, "button_messageDialog");
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof HomeFragment);

        AppStart.click(a, "multiplayer");
        AppStart.run(a, 1);
        // A new match gets a new game id, so the check below reads this match's seat.
        gameId = serverStartsGame("p1", 7L);
        startedGame(a);
        a.onBackPressed();
        AppStart.run(a, 1);
        AppStart.click(a, "yes_exitDialog");
        AppStart.run(a, 2);
        // Yes writes this seat's status as 3, the same value used for the other player's leaving
        // above.
        assertEquals(3L, read("G/" + gameId + "/O/P/p1/s"));
        assertTrue(AppStart.screen(a) instanceof HomeFragment);
    }

    // Jobs 10, 11: a game the server starts while the app is in the background (its state saved)
    // is dealt on return: a quick match found meanwhile, then a friends' room started meanwhile.
    @Test
    public void gameStartedInBackgroundIsDealtOnReturn() throws InterruptedException {
        // The controller is kept so the activity can be paused, stopped and resumed later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        AppStart.run(a, 3);
        home(a);
        AppStart.click(a, "multiplayer");
        AppStart.run(a, 1);
        serverStartsGameWhileAway(c);
        startedGame(a);
        // Leaves the first game through the exit dialog, so the friends flow starts from home.
        a.onBackPressed();
        AppStart.run(a, 1);
        AppStart.click(a, "yes_exitDialog");
        AppStart.run(a, 2);

        AppStart.click(a, "friends");
        AppStart.run(a, 1);
        AppStart.click(a, "createRoom_challengeFragment");
        AppStart.run(a, 1);
        String roomId = AppStart.text(a, "roomId_hostDialog");
        db.child("R/" + roomId).updateChildren(map("p2", "friend", "p2n", "Bob", "v2", 18));
        AppStart.run(a, 1);
        AppStart.click(a, "startGame_hostDialog");
        AppStart.run(a, 1);
        // Same background path as above, but the game now comes from a room this player started.
        serverStartsGameWhileAway(c);
        startedGame(a);
    }

    // Job 14: a room that fails while the app is in the background shows MultiPlayerErrorDialog
    // on return; OK goes back to the room screen.
    @Test
    public void roomFailureInBackgroundIsToldOnReturn() {
        // The controller is kept to send the app to the background mid-join.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        AppStart.run(a, 3);
        home(a);
        AppStart.click(a, "friends");
        AppStart.run(a, 1);
        AppStart.click(a, "joinMenu_challengeFragment");
        ((EditText) AppStart.find(a, "enterRoomId_challengeFragment")).setText("99990000");
        AppStart.click(a, "joinRoom_challengeFragment");
        // The app goes to the background before the join's answer arrives.
        c.pause().saveInstanceState(new Bundle()).stop();
        AppStart.run(a, 1);
        c.start().resume();
        AppStart.run(a, 1);
        // The failed join is shown only when the app returns.
        assertTrue(dialog() instanceof MultiPlayerErrorDialog);
        AppStart.click(a, "ok_errorDialog");
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof ChallengeRoomFragment);
    }
}
