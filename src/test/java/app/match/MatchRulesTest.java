/*
 * Exercises MatchManager's room, search and match flow against the FirebaseDatabase root, with the
 * anonymous uid as this player. Each test saves a profile to AppPrefs, builds a manager, clears
 * the shared game id and installs a proxy callback that records event names, so tests compare
 * event sequences. Writes go through the manager, idle() lets queued callbacks run, and assertions
 * read values back with AppStart.read at the R, cmd, M_2, ps and G paths.
 */
package app.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrenex.skipit.AppStart;
import com.dalrenex.skipit.MainApplication;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.fragments.ChallengeRoomFragment;
import model.Player;

/**
 * MatchManager's room and search rules against the database stand-in: who gets which seat, when
 * a room is refused, left or started, how the search command is formed and when a search is left.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {

    /**
     * Root reference shared by the helpers and the manager; tests write fixtures here and read
     * results back.
     */
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    /** Names of the MatchCallback events MatchManager reported, in order. */
    private final List<String> events = new ArrayList<>();
    private MatchManager manager;
    private String uid;

    @Before
    public void signedIn() {
        AppPrefs.getInstance().reset();
        FirebaseAuth.getInstance().signOut();
        // getResult() is read at once, so the sign-in task must already be complete here; this uid
        // is what the manager writes into seats.
        uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        // This profile supplies values the manager copies out: Me appears as p2n and, with 3 and
        // de, in the search command.
        Player me = new Player("Me", "device");
        me.setA("3");
        me.setC("de");
        AppPrefs.getInstance().saveUserData(me);
        manager = new MatchManager(MainApplication.getContext(), db, FirebaseAuth.getInstance());
        manager.clearGameId(); // the game id is shared by every MatchManager
        // Every call returns null, getActivity included; getActivity is kept out of events so the
        // lists hold only reported events.
        manager.setCallback((MatchCallback) Proxy.newProxyInstance(MatchCallback.class.getClassLoader(),
                new Class<?>[]{MatchCallback.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getActivity")) events.add(method.getName());
                    return null;
                }));
    }

    private static void idle() {
        // Advances the main looper by 50 ms so queued listener and completion callbacks run before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private Object read(String path) {
        return AppStart.read(db.child(path)).getValue();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A fresh room R/id: creator c, seats p1..p4 ("" when free), status s. */
    private String room(String c, String p1, String p2, String p3, String p4, int s) {
        // Eight zero-padded digits from the low end of nanoTime, e.g. 1234567890123 % 100000000 =
        // 67890123.
        String id = String.format("%08d", System.nanoTime() % 100_000_000L);
        // Rooms are written whole, with b fixed at 1, so each test controls every seat and the
        // status.
        db.child("R/" + id).setValue(map("c", c, "p1", p1, "p2", p2, "p3", p3, "p4", p4, "s", s, "b", 1));
        return id;
    }

    /** As MultiPlayerFragment joins: the room id is set, then joined. */
    private void join(String roomId) {
        manager.setRoomId(roomId);
        manager.joinRoom(roomId);
        idle();
    }

    @Test
    public void joiningTakesTheFirstFreeSeatOrIsRefused() {
        // The creator who left takes p1 back; anyone else takes the first free of p2..p4, once.
        String own = room(uid, "", "x", "", "", 0);
        join(own);
        assertEquals(uid, read("R/" + own + "/p1"));
        String other = room("host", "host", "", "", "", 0);
        // Joining twice must not take a second seat: p3 stays empty after the repeat.
        join(other);
        join(other);
        assertEquals(uid, read("R/" + other + "/p2"));
        assertEquals("", read("R/" + other + "/p3"));
        // v2 and p2n are written along with the seat: 18 and the saved name Me.
        assertEquals(18L, read("R/" + other + "/v2"));
        assertEquals("Me", read("R/" + other + "/p2n"));
        // Each join reports onRoomJoined then onRoomChanged; events from the repeated join come
        // after index 4, which subList leaves unchecked.
        assertEquals(List.of("onRoomJoined", "onRoomChanged", "onRoomJoined", "onRoomChanged"), events.subList(0, 4));

        // A full room, a started room and a missing room are refused.
        events.clear();
        String full = room("host", "host", "b", "c", "d", 0);
        String started = room("host", "host", "", "", "", 1);
        join(full);
        join(started);
        // This id is not written in this test, so the join targets a missing room, and the refused
        // join must not create it.
        join("00000000");
        assertEquals(List.of("onRoomFailed", "onRoomFailed", "onRoomFailed"), events);
        assertEquals("", read("R/" + started + "/p2"));
        assertNull(read("R/00000000"));
    }

    @Test
    public void leavingARoomBeforePlay() {
        // The creator leaving empties p1 (v1 1) and keeps the room as the saved room.
        String own = room(uid, uid, "x", "", "", 0);
        manager.setRoomId(own);
        manager.leaveRoom();
        idle();
        assertEquals("", read("R/" + own + "/p1"));
        assertEquals(1L, read("R/" + own + "/v1"));
        assertEquals("x", read("R/" + own + "/p2"));
        assertEquals(own, AppPrefs.getInstance().getSavedRoom());
        // releaseRoom forgets only that room.
        manager.releaseRoom();
        assertNull(AppPrefs.getInstance().getSavedRoom());

        // A guest's seat is emptied, nothing is saved; a room already playing is not touched.
        String guest = room("host", "host", uid, "", "", 0);
        manager.setRoomId(guest);
        manager.leaveRoom();
        // The second setRoomId replaces the first before any idle, so each leaveRoom must capture
        // its room id when it is called.
        String playing = room("host", "host", uid, "", "", 2);
        manager.setRoomId(playing);
        manager.leaveRoom();
        idle();
        assertEquals("", read("R/" + guest + "/p2"));
        assertEquals(uid, read("R/" + playing + "/p2"));
        assertNull(AppPrefs.getInstance().getSavedRoom());
        // Each leave reports onLeft, even on the room in status 2 where nothing changes.
        assertEquals(List.of("onLeft", "onLeft", "onLeft"), events);
    }

    @Test
    public void onlyTheHostStartsARoomOfTwoOrMore() {
        String alone = room(uid, uid, "", "", "", 0);
        String guest = room("host", "host", uid, "", "", 0);
        String two = room(uid, uid, "x", "", "", 0);
        // All three starts are issued before one idle; only the room where uid is creator and a
        // second seat is taken moves to status 2.
        for (String id : new String[]{alone, guest, two}) {
            manager.setRoomId(id);
            manager.startMatch();
        }
        idle();
        assertEquals(0L, read("R/" + alone + "/s"));
        assertEquals(0L, read("R/" + guest + "/s"));
        assertEquals(2L, read("R/" + two + "/s"));
    }

    @Test
    public void searchCommandAndLeavingTheSearch() {
        // The server key is the last listed server that has stored app info.
        AppPrefs.getInstance().setAvailableServerIds("1, 4, 7");
        AppPrefs.getInstance().setAppInfo("1", "{}");
        AppPrefs.getInstance().setAppInfo("4", "{}");
        // The command joins fields with ~: m, the bet 2, Me, 3, server 4, de, 18 and a trailing 0.
        manager.setBetAndPublish(2);
        idle();
        assertEquals("m~2~Me~3~4~de~18~0", read("cmd/" + uid));
        // The same command is rewritten with a trailing 1; no idle is needed before reading it.
        manager.sendStartCommand();
        assertEquals("m~2~Me~3~4~de~18~1", read("cmd/" + uid));
        assertEquals(List.of("onSearchStarted"), events);

        // Leaving the search empties this player's slot of M_2; onLeft only once no slot holds it.
        db.child("M_2").setValue(map("uid", "a", "uid1", "b", "uid2", uid));
        manager.leaveBeforeStart();
        idle();
        assertEquals("", read("M_2/uid2"));
        assertEquals("b", read("M_2/uid1"));
        // The first leave reported nothing; only this second one adds onLeft.
        db.child("M_2").setValue(map("uid", uid, "uid1", "b"));
        manager.leaveBeforeStart();
        idle();
        assertEquals(List.of("onSearchStarted", "onLeft"), events);
    }

    @Test
    public void matchFoundThroughThePlayerStatus() {
        // The listener is attached before ps/uid is written, so it sees every change below.
        manager.attachPlayerStatusListener();
        // Still matching: nothing follows.
        db.child("ps/" + uid).setValue(map("m", true));
        idle();
        assertTrue(events.isEmpty());
        assertNull(manager.getGameId());
        // A game on server 1: its status, then at 2 its seed and seats reach the callback.
        String gameId = "g" + System.nanoTime();
        // The game record is written first so it already exists when the status update names it.
        db.child("G/" + gameId).setValue(map("s", 2, "d", 42L, "O", map("P", map("p1", map("s", 1)))));
        // The status names the game, this seat as p2 and the other player's name; the manager
        // keeps the game id and fills seat details from it and the saved profile.
        db.child("ps/" + uid).setValue(map("id", gameId, "s", 1, "w", "p2", "c", 2, "n1", "Ann"));
        idle();
        assertEquals(gameId, manager.getGameId());
        assertEquals(List.of("onMatchStatusChanged", "onSeedReceived", "onPlayersChanged"), events);
        // Index 1 of the details holds the name: Ann from the status for p1, Me from AppPrefs for
        // p2.
        assertEquals("Ann", manager.getPlayerDetails("p1")[1]);
        assertEquals("Me", manager.getPlayerDetails("p2")[1]);

        // Moves: this seat's go to G/id/M/round/move; the watched path's move comes back.
        manager.sendMove("2~0#3~1", "0", "4");
        assertEquals("2~0#3~1", read("G/" + gameId + "/M/0/4"));
        // Watching that same round and move reads back the value just written, so setMatchMove is
        // the latest event.
        manager.attachMovesListener("0", "4");
        idle();
        assertEquals("setMatchMove", events.get(events.size() - 1));
        // Leaving writes this seat's exit (s 3) and reports it.
        manager.exitMatch();
        idle();
        assertEquals(3L, read("G/" + gameId + "/O/P/p2/s"));
        assertEquals("onExitResult", events.get(events.size() - 1));
    }

    @Test
    public void roomIds() {
        // Accepted: eight digits, or eight characters with an underscore; refused: seven digits, a
        // trailing letter, and null, which returns false rather than throwing.
        ChallengeRoomFragment fragment = new ChallengeRoomFragment();
        assertTrue(fragment.isValidRoomId("12345678"));
        assertTrue(fragment.isValidRoomId("1234_567"));
        assertFalse(fragment.isValidRoomId("1234567"));
        assertFalse(fragment.isValidRoomId("1234567a"));
        assertFalse(fragment.isValidRoomId(null));
    }
}
