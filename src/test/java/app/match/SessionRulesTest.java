/*
 * Checks UserSession's sign-in rules against Firebase auth and the database: the login type
 * numbers getLoginType gives, and how createUser and fetchUser merge a record stored under U/<uid>
 * with local prefs. freshGuest clears prefs, session and sign-in, then signs in anonymously, so
 * every test has a new guest. Session callbacks arrive only after the main looper is idled, so
 * each call is followed by idle() before its result is read.
 */
package app.match;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrenex.skipit.AppStart;
import com.dalrenex.skipit.MainApplication;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalrenex.skipit.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.Player;

/** The sign-in rules of UserSession: login types and how a returning record is merged. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /**
     * The anonymous user from freshGuest; its uid keys the record under U.
     */
    private FirebaseUser guest;

    @Before
    public void freshGuest() {
        AppPrefs.getInstance().reset();
        UserSession.getInstance().resetInstance();
        FirebaseAuth.getInstance().signOut();
        // getResult() needs the sign-in task already complete, so this relies on sign-in finishing
        // at once in this environment.
        guest = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser();
    }

    @Test
    public void loginTypes() {
        // No user gives 1, a guest gives 6, and a guest whose user data is saved locally gives 4.
        assertEquals(1, UserSession.getInstance().getLoginType(null));
        assertEquals(6, UserSession.getInstance().getLoginType(guest));
        AppPrefs.getInstance().saveUserData(new Player("Me", "device"));
        assertEquals(4, UserSession.getInstance().getLoginType(guest));
    }

    /** Signs the guest in over a stored record {N: "Old", P: provider} and returns what it gave. */
    private Player signInOver(String provider) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // The stored record's name "Old" differs from the local name, so the result shows which
        // one won.
        Player old = new Player("Old", "device");
        old.setP(provider);
        // Each call overwrites the same U/<uid> node, so the calls in returningRecord do not
        // stack.
        db.child("U").child(guest.getUid()).setValue(old.toMap());
        Player[] result = new Player[1];
        UserSession.getInstance().createUser(MainApplication.getContext(), db, guest, new SessionListener() {
            public void onFailed() { }
            public void onFinished(Player p) { result[0] = p; }
        });
        // onFinished runs only once the looper is idled. If it never runs, or onFailed runs
        // instead, this returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void returningRecord() {
        // Same provider, name not yet restored: the local name and avatar replace the stored ones.
        Player p = signInOver("f");
        // The local name "Me" is given instead of the stored "Old".
        assertEquals("Me", p.getN());
        assertEquals("f", p.getP());
        // Another provider: the provider is taken over too.
        assertEquals("f", signInOver("g").getP());
        // Once the name is restored the stored record is used as it is.
        AppPrefs.getInstance().setNameRestored();
        assertEquals("Old", signInOver("f").getN());
        // The stored record also replaces the locally saved user data.
        assertEquals("Old", AppPrefs.getInstance().getUserData().getN());
    }

    // Job 2: the first sign-in stores a new user under U/<uid>; the next one finds that record.
    @Test
    public void newUserIsStoredThenFoundOnNextSignIn() {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        Player[] found = new Player[1];
        SessionListener listener = new SessionListener() {
            public void onFailed() { }
            public void onFinished(Player p) { found[0] = p; }
        };
        // With no U/<uid> record, the first fetch creates and stores one.
        UserSession.getInstance().fetchUser(MainApplication.getContext(), FirebaseAuth.getInstance(), db, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Player stored = AppStart.read(db.child("U").child(guest.getUid())).getValue(Player.class);
        String me = MainApplication.getContext().getString(R.string.me1);
        // The new record takes its name from the me1 string and provider "f".
        assertEquals(me, stored.getN());
        assertEquals("f", stored.getP());

        // The next sign-in (name restored by the first) uses the stored record, not the local name.
        AppPrefs.getInstance().setPlayerName(0, "Other");
        // Cleared so the assertions below can only see the second fetch's result.
        found[0] = null;
        UserSession.getInstance().fetchUser(MainApplication.getContext(), FirebaseAuth.getInstance(), db, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(me, found[0].getN());
        // The same iid shows that the stored record was found again, not a new one made.
        assertEquals(stored.getIid(), found[0].getIid());
    }
}
