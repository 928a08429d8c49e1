/*
 * Signs a user in anonymously with Firebase, builds a Player profile from the account and its
 * linked providers, and reconciles it with the record stored at U/<uid> in the Realtime Database
 * before caching it locally through AppPrefs. Control runs fetchUser, onAuthComplete, createUser,
 * loadOrCreateUser, saveUserToDatabase and onSaveComplete in turn, and each step reports success
 * or failure to the same SessionListener. The singleton also keeps in-memory maps for the fb
 * mapping, friend info and per-user stats. The first two are written to AppPrefs on every put and
 * reloaded from there while empty.
 */
package app.match;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import model.Player;
import model.PlayerProfile;

public class UserSession {

    /**
     * Created by getInstance on first use; resetInstance drops it so the next call starts with
     * empty maps.
     */
    private static UserSession instance;
    private final Map<String, String> fbMapping = new HashMap<>();
    /**
     * Maps a user name to an info array whose third element is an epoch-millisecond timestamp;
     * getFriendInfo keeps only entries stamped today.
     */
    private final Map<String, String[]> friendInfo = new HashMap<>();
    /**
     * Held in memory only; nothing here persists these stats.
     */
    private final Map<String, PlayerProfile> userStatsMap = new HashMap<>();
    private ResultCallback listener;
    private JSONObject userInfo = null;

    private UserSession() {

    }

    public static UserSession getInstance() {
        if (instance == null)
            instance = new UserSession();
        return instance;
    }

    private static void setInstallationId(Player profile, Task<String> task) {
        // A failed lookup leaves the installation id unset on the profile.
        if (!task.isSuccessful()) return;

        profile.setIid(task.getResult());
    }

    private static void saveUser(UserSession userSession, DatabaseReference db, String uid, Player newProfile, SessionListener listener) {
        userSession.saveUserToDatabase(db, uid, newProfile, listener);
    }

    /**
     * On success, hands the signed-in user to createUser; on failure, reports onFailed. A
     * successful result with no user throws NullPointerException.
     */
    private void onAuthComplete(Context context, DatabaseReference ref, SessionListener listener, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser firebaseUser = task.getResult().getUser();
            Objects.requireNonNull(firebaseUser);
            createUser(context, ref, firebaseUser, listener);
        } else {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * On a successful write, caches the profile through AppPrefs.saveUserData, which also marks
     * the name restored, then notifies the listener. With a null listener nothing is cached
     * locally.
     */
    private static void onSaveComplete(SessionListener listener, Player newProfile, Task<Void> t) {
        if (t.isSuccessful()) {
            if (listener != null) {
                AppPrefs.getInstance().saveUserData(newProfile);
                listener.onFinished(newProfile);
            }
        } else {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * Scans the linked provider entries for the id google.com, so an account with only anonymous
     * or other providers gives false.
     */
    private boolean hasGoogleProvider(FirebaseUser firebaseUser) {
        boolean flag = false;
        for (UserInfo user : firebaseUser.getProviderData()) {
            if (user.getProviderId().equals("google.com")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Saves the whole map as JSON after every put, so the stored copy matches memory.
     */
    public void putFbMapping(String key, String value) {
        fbMapping.put(key, value);
        AppPrefs.getInstance().setFbMapping(new Gson().toJson(fbMapping));
    }

    public ResultCallback getListener() {
        return listener;
    }

    public String getFbMapping(String key) {
        // Reads AppPrefs only while the in-memory map is empty, so after the first load or put the
        // stored JSON is not read again.
        if (fbMapping.isEmpty()) {
            String savedFbMapping = AppPrefs.getInstance().getFbMapping();
            if (savedFbMapping != null && !savedFbMapping.isEmpty()) {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {}.getType();
                Map<String, String> map = gson.fromJson(savedFbMapping, type);
                fbMapping.putAll(map);
            }
        }
        return fbMapping.get(key);
    }

    /**
     * A null user gives 1, an anonymous user with no locally saved Player gives 6, and an
     * anonymous user with one gives 4; any other signed-in user gives -1.
     */
    public int getLoginType(FirebaseUser user) {
        AppPrefs prefs = AppPrefs.getInstance();
        Player userData = prefs.getUserData();
        int loginType = -1;
        if (user == null) {
            loginType = 1;
        } else if (user.isAnonymous() && userData == null) {
            loginType = 6;
        } else if (user.isAnonymous()) {
            loginType = 4;
        }
        return loginType;
    }

    public String[] getFriendInfo(String key) {
        // Works like getFbMapping's lazy load, but reads the fi field of the stored user info map,
        // which holds the friend map as a JSON string.
        if (friendInfo.isEmpty()) {
            JSONObject userInfoMap = AppPrefs.getInstance().getUserInfoMap();
            if (userInfoMap != null) {
                String savedFriends = userInfoMap.optString("fi", "");
                if (!savedFriends.isEmpty()) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<HashMap<String, String[]>>() {}.getType();
                    Map<String, String[]> map = gson.fromJson(savedFriends, type);
                    friendInfo.putAll(map);
                }
            }
        }
        // Copies the map first because filterTodaysEntries clears friendInfo and refills it from
        // the copy.
        HashMap<String, String[]> tempFriendInfo = new HashMap<>(friendInfo);
        filterTodaysEntries(tempFriendInfo);
        return friendInfo.get(key);
    }

    // Keeps only entries whose timestamp (third element) falls on today's date.
    private void filterTodaysEntries(Map<String, String[]> tempFriendInfo) {
        // Null or empty input returns early and leaves friendInfo untouched.
        if (tempFriendInfo == null || tempFriendInfo.isEmpty()) return;
        friendInfo.clear();
        for (String key : tempFriendInfo.keySet()) {
            String[] info = tempFriendInfo.get(key);
            // Entries with fewer than three elements are dropped; a non-numeric timestamp throws
            // NumberFormatException.
            if (info.length > 2) {
                long time = Long.parseLong(info[2]);
                Calendar calendarSaved = Calendar.getInstance();
                calendarSaved.setTimeInMillis(time);
                Calendar calendarToday = Calendar.getInstance();
                // Day-of-year and year must both match in the default time zone, so a timestamp
                // from the same date last year is dropped.
                if (calendarToday.get(Calendar.DAY_OF_YEAR) == calendarSaved.get(Calendar.DAY_OF_YEAR) && calendarToday.get(Calendar.YEAR) == calendarSaved.get(Calendar.YEAR)) {
                    friendInfo.put(key, info);
                }
            }
        }
    }

    public PlayerProfile getUserStats(String key) {
        return userStatsMap.get(key);
    }

    /**
     * Prefers the account's own display name and photo, then falls back to the first provider
     * entry that has them; the name falls back further to the stored name for seat 0.
     */
    public void createUser(Context context, DatabaseReference ref, FirebaseUser firebaseUser, SessionListener listener) {
        String fName = firebaseUser.getDisplayName();
        Uri fUri = firebaseUser.getPhotoUrl();

        for (UserInfo user : firebaseUser.getProviderData()) {

            if ((fName == null || fName.isEmpty()) && user.getDisplayName() != null) {
                fName = user.getDisplayName();
            }
            if (fUri == null && user.getPhotoUrl() != null) {
                fUri = user.getPhotoUrl();
            }
        }

        String playerName = (fName == null || fName.isEmpty()) ? AppPrefs.getInstance().getPlayerName(0) : fName;
        String deviceTag = AppUtils.getDeviceId(context);
        Player newProfile = new Player(playerName, deviceTag);

        // Runs asynchronously: the installation id is written onto newProfile when the task
        // finishes, and the database lookup below does not wait for it.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener((result) -> setInstallationId(newProfile, result));

        String id;
        // A Google account stores provider g with the photo URL as its avatar, and an anonymous
        // account stores f with seat 0's image number; any other account skips both setters.
        if (hasGoogleProvider(firebaseUser)) {
            id = String.valueOf(fUri);
            newProfile.setP("g");
            newProfile.setA(id);
        } else if (firebaseUser.isAnonymous()) {
            id = Integer.toString(AppPrefs.getInstance().getImageNo(0));
            newProfile.setP("f");
            newProfile.setA(id);
        }
        // The database key is the Firebase uid, whatever id was computed above.
        id = firebaseUser.getUid();
        loadOrCreateUser(ref, id, newProfile, listener);
    }

    private void loadOrCreateUser(DatabaseReference db, String uid, Player newProfile, SessionListener listener) {
        // Reads U/<uid> once. If there is no record, the new profile is written. If the provider
        // matches, the server's name and avatar are kept when the name was already restored
        // locally, and replaced by the new ones otherwise. A different provider replaces name,
        // avatar and provider; the merged profile is then written back.
        db.child("U").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() == null) {
                    saveUser(UserSession.this, db, uid, newProfile, listener);
                } else {
                    if (listener != null) {
                        // An existing but unreadable record reports failure; with a null listener,
                        // an existing record is left as it is.
                        Player profile = snapshot.getValue(Player.class);
                        if (profile == null) {
                            listener.onFailed();
                        } else {
                            if (newProfile.getP().equals(profile.getP())) {
                                // True once any profile has been saved locally through
                                // saveUserData.
                                if(AppPrefs.getInstance().isNameRestored()) {
                                    AppPrefs.getInstance().saveUserData(profile);
                                    listener.onFinished(profile);
                                    return;
                                } else {
                                    profile.setN(newProfile.getN());
                                    profile.setA(newProfile.getA());
                                }
                            } else {
                                profile.setN(newProfile.getN());
                                profile.setA(newProfile.getA());
                                profile.setP(newProfile.getP());
                            }
                            saveUser(UserSession.this, db, uid, profile, listener);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError e) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    private void saveUserToDatabase(DatabaseReference database, String uid, Player newProfile, SessionListener listener) {
        // updateChildren merges only the fields in toMap(), leaving other children under the user
        // node in place.
        database.child("U").child(uid).updateChildren(newProfile.toMap()).addOnCompleteListener(t -> onSaveComplete(listener, newProfile, t));
    }

    public void putUserStats(String uid, PlayerProfile stats) {
        userStatsMap.put(uid, stats);
    }

    public void clearUserInfo() {
        userInfo = null;
    }

    /**
     * Clears only the static reference; a caller still holding the old object keeps its maps.
     */
    public void resetInstance() {
        instance = null;
    }

    public void setListener(ResultCallback resultCallback) {
        listener = resultCallback;
    }

    /**
     * Rewrites the stored user info map as a new object holding only the fi field, replacing any
     * other fields saved there before.
     */
    public void putFriendInfo(String userName, String[] userInfo) {
        friendInfo.put(userName, userInfo);
        try {
            JSONObject userInfoMap = new JSONObject();
            userInfoMap.put("fi", new Gson().toJson(friendInfo));
            AppPrefs.getInstance().saveUserInfoMap(userInfoMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fetchUser(Context context, FirebaseAuth auth, DatabaseReference ref, SessionListener listener) {
        // Each fetch starts with a fresh anonymous sign-in; results reach the listener only
        // through the callbacks that follow.
        auth.signInAnonymously().addOnCompleteListener(t -> onAuthComplete(context, ref, listener, t));
    }
}
