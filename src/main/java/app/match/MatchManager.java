/*
 * Runs multiplayer matchmaking over Firebase Realtime Database, using two flows. Private rooms
 * live under "R/<roomId>", where transactions on a PlayerState node create, join, start and leave
 * them. Random matchmaking writes a "~"-separated command to "cmd/<uid>", then watches "ps/<uid>"
 * until a record with a game id arrives. That record may move the manager to another database
 * instance, after which it watches "G/<gameId>/s"; status 2 attaches the seed, "O" and "P"
 * readers. Listeners fill the shared fields (bet, game id, slot, server info, settings), the
 * getters read them, and every outcome reaches the UI through MatchCallback.
 */
package app.match;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.game.GameRecord;
import com.dalrenex.skipit.game.PlayerNames;
import com.dalrenex.skipit.game.PlayerSlots;
import com.dalrenex.skipit.game.PlayerState;
import com.dalrenex.skipit.game.UserIds;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;

import model.GameConfig;
import model.Player;
import model.PlayerProfile;

public class MatchManager {
    /**
     * Shared log tag; the static nested listener classes below also use it.
     */
    private static final String TAG = "###";

    // Firebase
    private FirebaseAuth auth;
    /**
     * Replaced together with auth inside assignServer when the match lives on another server, so
     * every path built after that targets the new database.
     */
    private DatabaseReference rootRef;

    // References
    private DatabaseReference userStatsRef;
    /**
     * Each reference below is set when its listener is attached and set back to null when it is
     * detached, so the detach helpers use null to mean nothing to remove.
     */
    private DatabaseReference playersRef;
    private DatabaseReference seedRef;
    private DatabaseReference playerStatusRef;
    private DatabaseReference roomRef;
    private DatabaseReference movesRef;
    private DatabaseReference gameStatusRef;

    // Listeners
    private final  ValueEventListener statusListener =new StatusListener(this);
    /**
     * Each listener is created once per manager, so the same instance passed to
     * addValueEventListener can later be passed to removeEventListener.
     */
    private final  ValueEventListener seedListener = new SeedListener(this);
    private final  ValueEventListener movesListener =  new MovesListener(this);
    private final  ValueEventListener userStatsListener =new UserStatsListener(this);
    /**
     * Holds the last value read from G/<gameId>/s and is -1 until one arrives; leaveRoom runs its
     * room transaction only while this is below 2.
     */
    private int matchStatus=-1;

    /**
     * Callback to the Activity/UI
     */

    private MatchCallback callback;
    // Game State
    private static String gameId;
    private PlayerSlots players;
    /**
     * Holds the last "ps" record that carried a game id; switchServer reads its server number and
     * getPlayerDetails reads the other players' avatar, name and country from it.
     */
    private PlayerNames serverInfo;
    /**
     * Filled from the one-time read of G/<gameId>/O; getPlayerView returns null until then.
     */
    private GameConfig gameSettings;
    /**
     * Set from the "ps" record's W value in assignServer; exitMatch uses it as a path segment, so
     * it must hold a slot key by then.
     */
    private String mySlot = ""; // p1, p2, p3, p4
    private String roomId;
    /**
     * Set by prepareRoom and setBetAndPublish, then overwritten with the room's B value on a
     * successful join and on every room update; it names the "M_<bet>" node and goes into the
     * command strings.
     */
    private int bet;

    /**
     * The Context is not stored; only the database reference and auth are kept.
     */
    public MatchManager(Context context, DatabaseReference rootRef, FirebaseAuth auth) {
        this.rootRef = rootRef;
        this.auth = auth;
    }

    // ==========================================
    // Public API
    // ==========================================
    public void setCallback(MatchCallback callback) {
        this.callback = callback;
    }
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
    /**
     * checkRoomExists calls back into this method when the generated id is taken, so ids keep
     * being generated with the same bet until a free one is found.
     */
    public void prepareRoom(int bet){
        this.bet = bet;
        roomId = generateRoomId();
        checkRoomExists();
    }

    /**
     * Marks the room as started when the local player is p1 and at least two players are in it.
     */
    public void startMatch() {
        DatabaseReference path=  rootRef.child("R");
        path = path.child(roomId);
        // The transaction works on the whole room node; onComplete is empty, so other players see
        // the new status only through roomListener.
        path.runTransaction(new Transaction.Handler() {
            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
            }

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                PlayerState state = mutableData.getValue(PlayerState.class);
                // A status of 0 is what createRoom writes, i.e. a room that is still waiting.
                if (state != null && state.getS() == 0) {
                    String myUid = auth.getCurrentUser().getUid();

                    // atomic check: only p1 can start
                    if (!state.getP1().isEmpty() && state.getP1().equals(myUid) && countPlayers(state) >= 2) {
                        state.setS(2); // play
                        mutableData.setValue(state);
                    }
                    else{
                        Transaction.abort();
                    }
                }else{
                    Transaction.abort();
                }
                return Transaction.success(mutableData);
            }
        });
    }
    /**
     * Joins a specific room.
     */
    public void joinRoom(String roomId) {
        // Removing ps/<uid> first means the player status listener attached after joining cannot
        // pick up an older match assignment left in that node.
        clearPlayerStatus();
        rootRef.child("R").child(roomId).runTransaction(new Transaction.Handler() {
            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                // currentData can be null when the transaction failed, so the result is read
                // defensively.
                PlayerState result = currentData == null ? null : currentData.getValue(PlayerState.class);
                boolean otherError = true;
                // On an error the message depends only on whether the room node existed in the
                // last snapshot.
                if(error != null){
                    if (result==null){
                        ToastHelper.getInstance().showCustom("Game Already started",false);
                    }else{
                        ToastHelper.getInstance().showCustom("Room full",false);
                    }

                }else if (result==null || (result.getS() > 0 && !isPlayerInRoom(result))){
                    ToastHelper.getInstance().showCustom("Game Already started",false);
                }else if (isPlayerInRoom(result)){
                    otherError= false;
                    gameStarted =true;
                    bet = result.getB();

                    if (callback!=null) {
                        callback.onRoomJoined(getRoomId());
                    }
                    // Attach match listeners
                    attachRoomListener();
                    attachPlayerStatusListener();
                }else {
                    ToastHelper.getInstance().showCustom("Room full",false);
                }
                // Every branch except the success branch leaves otherError true, so each failure
                // also reaches onRoomFailed.
                if (otherError) {
                    if (callback != null) {
                        callback.onRoomFailed();
                    }
                }
            }

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                PlayerState state = mutableData.getValue(PlayerState.class);
                    // A missing room or one whose status is above 0 gets no new seat.
                    if(state == null || state.getS() > 0){
                        Transaction.abort();
                    } else {
                        // pick free slot
                        String[] myInfo = getLocalPlayerInfo();
                        String myUid = auth.getCurrentUser().getUid();
                        // A user who already holds a slot rewrites nothing, which makes rejoining
                        // after a reconnect leave the room unchanged.
                        if (!isPlayerInRoom(state)) {

                            // Only the room creator (C) can take P1; anyone else fills P2, P3,
                            // then P4 in that order, even while P1 is empty.
                            if (state.getP1().isEmpty()&& state.getC().equals(myUid)) {
                                state.setP1(myUid);
                                state.setP1a(myInfo[0]);
                                state.setP1n(myInfo[1]);
                                state.setC1(myInfo[2]);
                                // Each seat starts with V set to 18, while leaveRoom sets V back
                                // to 1 when the seat is freed.
                                state.setV1(18);
                                state.setP1s(pickServerId());
                            } else if (state.getP2().isEmpty()) {
                                state.setP2(myUid);
                                state.setP2a(myInfo[0]);
                                state.setP2n(myInfo[1]);
                                state.setC2(myInfo[2]);
                                state.setV2(18);
                                state.setP2s(pickServerId());
                            } else if (state.getP3().isEmpty()) {
                                state.setP3(myUid);
                                state.setP3a(myInfo[0]);
                                state.setP3n(myInfo[1]);
                                state.setC3(myInfo[2]);
                                state.setV3(18);
                                state.setP3s(pickServerId());
                            } else if (state.getP4().isEmpty()) {
                                state.setP4(myUid);
                                state.setP4a(myInfo[0]);
                                state.setP4n(myInfo[1]);
                                state.setC4(myInfo[2]);
                                state.setV4(18);
                                state.setP4s(pickServerId());
                            } else {
                                // Room full -> custom abort
                                Transaction.abort();
                            }
                            mutableData.setValue(state);
                        }

                    }

                return Transaction.success(mutableData);
            }
        });
    }
    /**
     * Takes the database reference and auth from the MainActivity that the callback returns, not
     * from this manager's fields, and removes ps/<uid> there; nothing is removed when there is no
     * activity or no signed-in user.
     */
    public void clearPlayerStatus() {
        ToastHelper.getInstance().showToast("PS NODE, SENDING DATA :\n" + null);

        Activity activity = callback.getActivity();
        MainActivity mainActivity = null;

        if (activity != null) {
            mainActivity = (MainActivity) activity;

        }
        if (mainActivity != null) {
            DatabaseReference rootRef = mainActivity.getDatabaseRef();
            FirebaseAuth fAuth = mainActivity.getAuth();
            if (rootRef != null && fAuth != null && fAuth.getCurrentUser() != null) {

                // goOffline may have been called on this database by assignServer or switchServer,
                // and going online lets the removal reach the server.
                rootRef.getDatabase().goOnline();
                DatabaseReference ref = rootRef.child("ps").child(fAuth.getCurrentUser().getUid());
                ref.removeValue();
            }
        }
    }
    /**
     * Leaves random matchmaking before a match forms by clearing, in the "M_<bet>" node, the first
     * of uid1, uid2 and uid3 whose text contains this user's uid.
     */
    public void leaveBeforeStart() {
        DatabaseReference refNote = rootRef.child("M_" + bet);

        refNote.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Log.d(TAG, "leaveGameBeforeStart  mutableData " + mutableData);
                UserIds matchingNode = mutableData.getValue(UserIds.class);
                Log.d(TAG, "random mode, exit before match, received matching node: " + (new Gson().toJson(matchingNode)));
                // With no signed-in user there is no uid to remove, so the transaction is aborted.
                if (auth.getCurrentUser() == null) {
                    return Transaction.abort();
                }
                String uId = auth.getCurrentUser().getUid();
                // When there is no node (null data), nothing is written and the transaction still
                // reports success.
                if (matchingNode != null) {
                    if (matchingNode.getUid1() != null && matchingNode.getUid1().contains(uId)) {
                        Log.d(TAG, "random mode, exit before match, now deleting player's data from matching node");
                        matchingNode.setUid1("");
                    } else if (matchingNode.getUid2() != null && matchingNode.getUid2().contains(uId)) {
                        Log.d(TAG, "random mode, exit before match, now deleting player's data from matching node");
                        matchingNode.setUid2("");
                    } else if (matchingNode.getUid3() != null && matchingNode.getUid3().contains(uId)) {
                        Log.d(TAG, "random mode, exit before match, now deleting player's data from matching node");
                        matchingNode.setUid3("");
                    }

                    mutableData.setValue(matchingNode);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                Log.d(TAG, "random mode, exit before match, on transaction complete received: " + currentData);
                if (error == null) {
                    // onLeft fires only when the node no longer holds this uid in uid, uid1, uid2
                    // or uid3; otherwise the caller gets no callback.
                    if (!isMatchingPlayer(currentData)) {
                        callback.onLeft();
                    }
                }
            }
        });

    }
    /**
     * The room transaction runs only while a room id is set and the match status is below 2; in
     * every other case the caller gets onLeft at once.
     */
    public void leaveRoom() {
        if (roomId != null && !roomId.isEmpty() && getMatchStatus()<2) { // Waiting
            rootRef.child("R").child(roomId).runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                    if (error == null) {
                        PlayerState state = currentData.getValue(PlayerState.class);
                            // A creator who has just given up their slot has the room id saved, so
                            // the same room can be offered again; releaseRoom clears that saved
                            // id.
                            if (isCreator(state) && !isPlayerInRoom(state)) {
                                AppPrefs.getInstance().setSavedRoom(roomId);
                            }
                    }
                    if (callback != null) {
                        callback.onLeft();
                    }
                }

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    PlayerState state = mutableData.getValue(PlayerState.class);
                    // Changes a room only while its status is below 2; a room already in play is
                    // written back unchanged.
                    if(state != null && state.getS() < 2){
                        String uid = auth.getCurrentUser().getUid();

                        // The slot's uid, avatar, name and server key are cleared and V is set to
                        // 1; the country field is left as it was.
                        if (!state.getP1().isEmpty() && state.getP1().equals(uid)) {
                            state.setP1("");
                            state.setP1a("");
                            state.setP1n("");
                            state.setP1s("");
                            state.setV1(1);
                        } else if (!state.getP2().isEmpty() && state.getP2().equals(uid)) {
                            state.setP2("");
                            state.setP2a("");
                            state.setP2n("");
                            state.setP2s("");
                            state.setV2(1);
                        } else if (!state.getP3().isEmpty() && state.getP3().equals(uid)) {
                            state.setP3("");
                            state.setP3a("");
                            state.setP3n("");
                            state.setP3s("");
                            state.setV3(1);
                        } else if (!state.getP4().isEmpty() && state.getP4().equals(uid)) {
                            state.setP4("");
                            state.setP4a("");
                            state.setP4n("");
                            state.setP4s("");
                            state.setV4(1);
                        }
                        mutableData.setValue(state);
                    }
                    return Transaction.success(mutableData);
                }
            });
        } else {
            if (callback != null) {
                callback.onLeft();
            }
        }

    }
    /**
     * The saved room and fee (reset to -1) are cleared only when the current room is the one that
     * was saved.
     */
    public void releaseRoom() {
        if (getRoomId() != null && !getRoomId().isEmpty() &&getRoomId().equals(AppPrefs.getInstance().getSavedRoom())){
            AppPrefs.getInstance().setSavedRoom(null);
            AppPrefs.getInstance().setSavedRoomFee(-1L);
        }
    }
    /**
     * Builds the same command as sendJoinCommand except that the last field is 1 instead of 0, and
     * writes it without waiting for or reporting the result.
     */
    public void sendStartCommand() {
        Player data = AppPrefs.getInstance().getUserData();
        String uId = auth.getCurrentUser().getUid();

        String name = data.getN();
        String avatar = data.getA();
        String country = data.getC();
        // With bet 50, name "Ann", avatar "a3", server key "1" and no country, the result is
        // "m~50~Ann~a3~1~~18~1".
        String command = "m~" + bet  + "~" + name + "~" + avatar + "~" + pickServerId();
        if (country != null && !country.isEmpty()) {
            command += "~" + country;  // Add country if present
        } else {
            // Keeping the empty country field preserves the positions of the fields after it.
            command += "~";        // Add just the trailing separator if no country
        }
        // The two fixed trailing fields come after the country field, whose position the empty
        // separator keeps.
        command += "~" + 18;
        command += "~" + 1;

        ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA :\n" + command);
        // setValue replaces any earlier command under cmd/<uid>, so each user has at most one
        // pending command.
        DatabaseReference cmdPath = rootRef.child("cmd");

        cmdPath.child(uId).setValue(command);

    }
    /**
     * Clears the game ID.
     */
    public void clearGameId() {
        // gameId is static, so clearing it affects every MatchManager instance.
        gameId = null;
    }
    /**
     * Acts only when the assigned server number is something other than 1; it takes the current
     * database offline and restarts time sync on the new one, but it does not change rootRef or
     * auth.
     */
    public void switchServer(DatabaseReference newServerRef) {
        if (serverInfo!=null && serverInfo.getS()!=Long.parseLong("1")) {
            rootRef.getDatabase().goOffline();
            ServerTimeSync.getInstance().removeListener();

            ServerTimeSync.getInstance().startSync(newServerRef.getDatabase());
        }
    }
    /**
     * Writes to the same G/<gameId>/M/<player>/<dir> path that attachMovesListener watches;
     * nothing is sent until a game id exists.
     */
    public void sendMove(String val, String player, String dir) {
        if(rootRef!=null && gameId!=null && !gameId.isEmpty()){
            DatabaseReference mPath = rootRef.child("G").child(gameId).child("M").child(player).child(dir);
            mPath.setValue(val);
        }
    }
    public String getGameId() {
        return gameId;
    }
    /**
     * Listeners are detached before this player's status is set to 3, so the UI gets no more
     * updates while the exit is written; without a game id only the "ps" node is cleared.
     */
    public void exitMatch() {
        // 1. Stop UI updates immediately
        if (gameId != null) {
            resetState(); // Detach listeners
            clearPlayerStatus();
            // 2. Update server status (p1..p4/s = 3)
            DatabaseReference path = rootRef.child("G").child(gameId).child("O").child("P").child(mySlot).child("s");
            // The write's outcome reaches the UI as onExitResult(true or false).
            path.setValue(3).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ToastHelper.getInstance().showToast("exit success");
                    if (callback!=null) {
                        callback.onExitResult(true);
                    }
                } else {
                    ToastHelper.getInstance().showToast("exit fail");
                    if (callback!=null) {
                        callback.onExitResult(false);
                    }
                }
            });
        }
        // Runs whether or not a game id was set.
        clearPlayerStatus();
    }
    /**
     * Starts random matchmaking as a chain: markPlayerOnline removes ps/<uid>, then
     * sendJoinCommand writes the command, and onCommandSent attaches the "ps" listener that waits
     * for an assignment.
     */
    public void setBetAndPublish(int selectedBetCents) {
        this.bet = selectedBetCents;

        markPlayerOnline(selectedBetCents);
    }

    // --- Getter Methods for UI ---

    public int getBet() {
        return bet;
    }

    /**
     * Returns null until the "O" record has filled gameSettings; a slot other than p1 to p4 gives
     * an empty profile.
     */
    public PlayerProfile getPlayerView(String slot) {
        if (gameSettings != null) {
            PlayerProfile view = new PlayerProfile();
            switch (slot) {
                case "p1":
                    view.setCm(gameSettings.getCM1());
                    view.setMm(gameSettings.getM1());
                    view.setC(gameSettings.getC1());
                    view.setL(gameSettings.getL1());
                    view.setV(gameSettings.getV1());
                    break;

                case "p2":
                    view.setCm(gameSettings.getCM2());
                    view.setC(gameSettings.getC2());
                    view.setMm(gameSettings.getM2());
                    view.setL(gameSettings.getL2());
                    view.setV(gameSettings.getV2());
                    break;

                case "p3":
                    view.setCm(gameSettings.getCM3());
                    view.setC(gameSettings.getC3());
                    view.setMm(gameSettings.getM3());
                    view.setL(gameSettings.getL3());
                    view.setV(gameSettings.getV3());
                    break;
                case "p4":
                    view.setCm(gameSettings.getCM4());
                    view.setC(gameSettings.getC4());
                    view.setMm(gameSettings.getM4());
                    view.setL(gameSettings.getL4());
                    view.setV(gameSettings.getV4());
                    break;
            }
            return view;
        }
        return null;
    }

    public PlayerNames getServerInfo() {
        return serverInfo;
    }

    public boolean isRoomCreated() {
        return roomCreated;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    /**
     * Retrieves player details (Avatar, Name, Country) for a specific slot.
     * Handles logic to show local player info if it matches the requested slot.
     */
    public String[] getPlayerDetails(String slot) {
        String[] info = null;

        switch (slot) {
            case "p1":
                if (mySlot.equals("p1")) {
                    info = getLocalPlayerInfo();
                } else if (serverInfo != null)
                    info = new String[]{serverInfo.getAv1(), serverInfo.getN1(),serverInfo.getC1()};
                break;

            case "p2":
                if (mySlot.equals("p2")) {
                    info = getLocalPlayerInfo();
                } else if (serverInfo != null)
                    info = new String[]{serverInfo.getAv2(), serverInfo.getN2(),serverInfo.getC2()};
                break;

            case "p3":
                if (mySlot.equals("p3")) {
                    info = getLocalPlayerInfo();
                } else if (serverInfo != null)
                    info = new String[]{serverInfo.getAv3(), serverInfo.getN3(),serverInfo.getC3()};
                break;
            case "p4":
                if (mySlot.equals("p4")) {
                    info = getLocalPlayerInfo();
                } else if (serverInfo != null)
                    info = new String[]{serverInfo.getAv4(), serverInfo.getN4(),serverInfo.getC4()};
                break;
        }
        return info;
    }

    // ==========================================
    // Internal Helpers
    // ==========================================

    /**
     * Generates an 8-digit room ID: four random digits followed by the last four digits of the current time.
     */
    private String generateRoomId() {

        StringBuilder sb = new StringBuilder();
        Random random = new Random();

// first 4 digits random
        for (int i = 0; i < 4; i++) {
            sb.append(random.nextInt(10));
        }

// last 4 digits from time
        long ms = Calendar.getInstance().getTimeInMillis();
        // Example: random digits 4, 0, 7, 2 and a clock value ending in 123456 give 3456, so the
        // id is "40723456"; a value ending in 0042 keeps its zeros through %04d.
        sb.append(String.format(Locale.ENGLISH, "%04d", ms % 10000));

        return sb.toString().trim();
    }

    /**
     * Detaches all Firebase listeners.
     */
    public void resetState() {
        // Only listeners are removed; gameId, mySlot, bet and the other fields keep their values.
        detachAllListeners();
    }

    /**
     * Set true only when the room write in createRoom succeeds.
     */
    private boolean roomCreated =false;

    /**
     * Counts the non-empty P1 to P4 values; a null room or null slot values count as 0, so the
     * result is always between 0 and 4.
     */
    private int countPlayers(PlayerState room) {
        if (room == null) return 0;

        int count = 0;

        if (room.getP1() != null && !room.getP1().isEmpty()) count++;
        if (room.getP2() != null && !room.getP2().isEmpty()) count++;
        if (room.getP3() != null && !room.getP3().isEmpty()) count++;
        if (room.getP4() != null && !room.getP4().isEmpty()) count++;

        return count;
    }
    private int getMatchStatus() {
        return matchStatus;
    }

    /**
     * A single read decides the outcome: an empty node leads to createRoom, and an existing room
     * triggers a new id through prepareRoom; with no room id nothing happens and no callback
     * fires.
     */
    private void checkRoomExists() {
        if (roomId != null) {
            DatabaseReference path = rootRef.child("R");
            path.child(roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                    ToastHelper.getInstance().showCustom("Failed to create room.",false);
                    if (callback!=null) {
                        callback.onRoomFailed();
                    }
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    ToastHelper.getInstance().showToast("ROOM NODE, RECEIVING DATA :\n" + snapshot);
                    if(snapshot.getValue() == null){
                        createRoom();
                    }else{
                        prepareRoom(bet); // Generate new ID
                    }
                }
            });
        }
    }


    /**
     * Set true only after joinRoom succeeds; creating a room does not change it.
     */
    private  boolean gameStarted = false;


    /**
     * The order is avatar, name, country. joinRoom and getPlayerDetails rely on index 0, 1 and 2
     * being in that order.
     */
    private String[] getLocalPlayerInfo() {
        String name = AppPrefs.getInstance().getUserData().getN();
        String avatar = AppPrefs.getInstance().getUserData().getA();
        String country = AppPrefs.getInstance().getUserData().getC();
        return new String[]{avatar, name,country};
    }

    // Returns the last listed server id that has app info, or "1".
    private String pickServerId() {
        // Example: raw "1, 2,3" where only 2 and 3 have stored app info gives "3"; if none of the
        // ids has info the default "1" stays.
        String raw = AppPrefs.getInstance().getAvailableServerIds();
        String selectedId = "1";

        if (raw != null && !raw.isEmpty()) {
            String[] parts = raw.split(",");
            if (parts.length > 0) {
                for (String part : parts) {
                    String id = part.trim();
                    if (!id.isEmpty()) {
                        String info = AppPrefs.getInstance().getAppInfo(id);

                        if (info == null || info.isEmpty()) {
                            continue;
                        }

                        selectedId = id;
                    }
                }

            }
        }
        return selectedId;
    }

    // --- Game Entry Logic ---

    private void createRoom() {
         // Clears any earlier "ps" assignment first, for the same reason as in joinRoom.
         clearPlayerStatus();

        PlayerState room = new PlayerState();

        String myUid = auth.getCurrentUser().getUid();
        // The creator is recorded both as C and as P1, which is what lets startMatch and joinRoom
        // recognise them later.
        room.setC(myUid);
        room.setP1(myUid);
        room.setP1a(AppPrefs.getInstance().getUserData().getA());
        room.setP1n(AppPrefs.getInstance().getUserData().getN());
        room.setP1s(pickServerId());
        room.setC1(AppPrefs.getInstance().getUserData().getC());
        room.setV1(18);

        room.setB(bet);
        room.setS(0);

        DatabaseReference path= rootRef.child("R");
        // updateChildren on "R" with a single-entry map replaces only this room's child and leaves
        // other rooms untouched.
        Map<String, Object> map = new HashMap<>();
        map.put(roomId, room);

        ToastHelper.getInstance().showToast("ROOM NODE, SENDING DATA :\n" + (new Gson().toJson(map)));
        path.updateChildren(map)
                .addOnCompleteListener(this::onRoomCreated);
    }

    /**
     * On success the creator starts watching both the room node and their own "ps" node, the same
     * pair joinRoom attaches for a guest.
     */
    private void onRoomCreated(Task<Void> task) {
        if (task.isSuccessful()) {
            roomCreated = true;
            if (callback!=null) {
                callback.onRoomCreated(getRoomId());
            }
            attachRoomListener();
            attachPlayerStatusListener();
        } else {
            ToastHelper.getInstance().showCustom("Failed to create room.",false);
            if (callback!=null) {
                callback.onRoomFailed();
            }
        }
    }

    // --- Listeners ---

    private void attachRoomListener() {
        // Detaching first means repeated calls never register roomListener twice.
        detachRoomListener();
        roomRef = rootRef.child("R").child(roomId);
        roomRef.addValueEventListener(roomListener);
    }

    private final  ValueEventListener roomListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {}

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            ToastHelper.getInstance().showToast("ROOM NODE, RECEIVING DATA :\n" + snapshot);
            // A deleted room gives a null value and is ignored.
            if (snapshot.getValue() == null) return;
            if (!Objects.equals(snapshot.getKey(), roomId)) return; // safety check
            PlayerState room = snapshot.getValue(PlayerState.class);

            // Updates are passed on only while this user still holds a slot, so after leaveRoom
            // frees the seat the UI stops getting room changes.
            if (isPlayerInRoom(room)) {
                bet =room.getB();
                callback.onRoomChanged(room);
            }
        }

    };

    private boolean isCreator(PlayerState room) {
        // Compares the room's creator field with the signed-in uid.
        return room != null && room.getC().equals(auth.getCurrentUser().getUid());
    }

    private boolean isPlayerInRoom(PlayerState room) {
        if (room == null) return false;

        // Matches only on exact uid equality in P1 to P4.
        String uid = auth.getCurrentUser().getUid();

        if (!room.getP1().isEmpty()&&room.getP1().equals(uid)) return true;
        if (!room.getP2().isEmpty()&& room.getP2().equals(uid)) return true;
        if (!room.getP3().isEmpty()&& room.getP3().equals(uid)) return true;
        if (!room.getP4().isEmpty()&& room.getP4().equals(uid)) return true;

        return false;
    }


    private void markPlayerOnline(int bet) {
        // The command is sent only after the old "ps" entry has been removed, so the listener
        // attached later cannot act on an outdated assignment.
        DatabaseReference pPath = rootRef.child("ps").child(auth.getCurrentUser().getUid());
        pPath.removeValue().addOnCompleteListener(task -> sendJoinCommand(bet, task));
    }

    public void attachPlayerStatusListener() {
        // Brings the database online first, since an earlier server switch may have taken it
        // offline, and detaches any previous registration before adding the new one.
        rootRef.getDatabase().goOnline();
        detachPlayerStatusListener();
        DatabaseReference path = rootRef.child("ps").child(auth.getCurrentUser().getUid());
        playerStatusRef = path;
        playerStatusRef.addValueEventListener(playerStatusListener);

    }

    private final  ValueEventListener playerStatusListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            ToastHelper.getInstance().showToast("PS NODE, RECEIVED DATA :\n" + snapshot);
            ToastHelper.getInstance().showToast("Player Status Changed. : " + snapshot);
            Log.d("###", "player status : " + snapshot);
            // An empty node, such as right after the removal in markPlayerOnline, is ignored.
            if (snapshot.getValue() == null) return;
            PlayerNames status = snapshot.getValue(PlayerNames.class);
            if (status==null) return;
            // An M flag means matching is still in progress; only a record without it that carries
            // a game id counts as a match assignment.
            if (status.isM()) {
                ToastHelper.getInstance().showToast("waiting for other player");
            } else {
                // The game and server ids are saved to preferences, and the running time sync is
                // stopped before assignServer restarts it on the chosen database.
                if (status.getId()!=null) {
                    ToastHelper.getInstance().showToast("Match created.");
                    serverInfo = status;
                    AppPrefs.getInstance().setLastGameId(status.getId());
                    AppPrefs.getInstance().setLastServerId(status.getS());
                    ServerTimeSync.getInstance().removeListener();
                    assignServer(status);
                }
            }
        }
    };
    private void assignServer(PlayerNames status) {
        Log.e("###", "assignedServer : " + (status.getS()));
        // Server number 1 keeps the current database; any other number takes it offline and
        // connects with the stored app info JSON for that number.
        if(status.getS() == Long.parseLong("1")){
            ServerTimeSync.getInstance().startSync(rootRef.getDatabase());
            gameId = status.getId();
            mySlot = status.getW();
            // detachAllListeners also removes the status listener, so it must run before
            // attachStatusListener; in the other order the new listener would be removed at once.
            detachAllListeners();
            attachStatusListener();
        } else{

            // If no app info is stored for the number, the database stays offline and no game
            // listener is attached.
            rootRef.getDatabase().goOffline();
            String appInfo = AppPrefs.getInstance().getAppInfo(String.valueOf(status.getS()));
            if (appInfo != null) {
                if (callback.getActivity() != null) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = gson.fromJson(appInfo, JSONObject.class);

                    // Switch to the assigned server's Firebase instance
                    AppUtils.connectToServer(callback.getActivity(), jsonObject, String.valueOf(status.getS()), (auth, ref) -> {
                        // auth and rootRef are swapped before the game id and slot are set, so
                        // attachStatusListener builds its path on the assigned server.
                        this.auth = auth;
                        this.rootRef = ref;
                        Log.d("###", "uId on server 2: " + this.auth.getCurrentUser().getUid());
                        this.rootRef.getDatabase().goOnline();

                        ServerTimeSync.getInstance().startSync(rootRef.getDatabase());
                        gameId = status.getId();
                        this.mySlot = status.getW();
                        detachAllListeners();
                        attachStatusListener();

                    });
                }
            }
        }
    }
    /**
     * On success the uid is stored as having searched and the "ps" listener starts waiting for an
     * assignment; on failure the UI gets onSearchFailed.
     */
    private void onCommandSent(String myUid, Task<Void> t2) {
        ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA COMPLETED");
        ToastHelper.getInstance().showToast("commands created " + t2.isComplete());
        // On success the uid is remembered as having searched, and listening on "ps" begins,
        // waiting for a match assignment.
        if (t2.isSuccessful()) {
            if (callback != null) {
                callback.onSearchStarted();
            }
            AppPrefs.getInstance().setRandomSearched(myUid);
            attachPlayerStatusListener();
        }else{
            if (callback != null) {
                callback.onSearchFailed();
            }
        }
    }

    // Command format: m~bet~name~avatar~server~country~18~0
    private void sendJoinCommand(int bet,Task<Void> task) {
        // Runs only if removing the old "ps" entry succeeded; otherwise the search fails without
        // sending any command.
        if (task.isSuccessful()) {

            Player data = AppPrefs.getInstance().getUserData();
            String myUid = auth.getCurrentUser().getUid();

            String name = data.getN();
            String avatar = data.getA();
            String country = data.getC();
            String command = "m~" + bet  + "~" + name + "~" + avatar + "~" + pickServerId();
            if (country != null && !country.isEmpty()) {
                command += "~" + country;
            } else {
                command += "~";
            }
            command += "~" + 18;
            command += "~" + 0;

            ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA :\n" + command);
            DatabaseReference cmdPath = rootRef.child("cmd");

            // The completion result, not just the write call, decides whether the search started.
            cmdPath.child(myUid).setValue(command).addOnCompleteListener(t2 -> onCommandSent(myUid, t2));
        }else if (callback != null) {
            callback.onSearchFailed();
        }
    }

    private void attachStatusListener() {
        // The old registration is removed even when no game id exists yet, in which case nothing
        // new is attached.
        detachStatusListener();
        if (gameId == null || gameId.isEmpty()) return;
        gameStatusRef = rootRef.child("G").child(gameId).child("s");
        gameStatusRef.addValueEventListener(statusListener);
    }

    private void attachSeedListener() {
        detachSeedListener();
        if (gameId == null || gameId.isEmpty()) return;
        seedRef = rootRef.child("G").child(gameId).child("d");
        // A single-value read, so the seed reaches onSeedReceived at most once per attach.
        seedRef.addListenerForSingleValueEvent(seedListener);
    }
    /**
     * Only one moves path is watched at a time; calling this again for another player or direction
     * drops the previous one.
     */
    public void attachMovesListener(String player, String dir) {
        detachMovesListener();
        if (rootRef == null) return;
        if (gameId == null || gameId.isEmpty()) return;
        movesRef = rootRef.child("G").child(gameId).child("M").child(player).child(dir);
        movesRef.addValueEventListener(movesListener);
    }
    private void attachUserStatsListener() {
        detachUserStatsListener();
        if (gameId == null || gameId.isEmpty()) return;
        userStatsRef = rootRef.child("G").child(gameId).child("O");
        // Also a single read, so gameSettings reflects G/<gameId>/O as it was when play began and
        // is not refreshed later.
        userStatsRef.addListenerForSingleValueEvent(userStatsListener);

    }
    private void attachPlayersListener() {
        detachPlayersListener();
        if (gameId == null || gameId.isEmpty()) return;
        playersRef = rootRef.child("G").child(gameId).child("O").child("P");
        playersRef.keepSynced(false);
        // The "P" node stays attached, so every change to any player's entry reaches
        // onPlayersChanged.
        playersRef.addValueEventListener(playersListener);

    }

    private final  ValueEventListener playersListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) { /* ignore */
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // players is replaced on every change and becomes null if the node is deleted.
            players = snapshot.getValue(PlayerSlots.class);
            Log.d(TAG, "playersChanged : " + snapshot);
            ToastHelper.getInstance().showToast("P NODE, RECEIVED DATA :\n" + snapshot);
            if (callback!=null) {
                callback.onPlayersChanged(players);
            }
        }
    };



    private boolean isMatchingPlayer(DataSnapshot snapshot) {
        // Checks the uid, uid1, uid2 and uid3 fields by substring; a missing snapshot, value or
        // signed-in user counts as not matching.
        if (snapshot == null) return false;
        UserIds userIds = snapshot.getValue(UserIds.class);
        if (userIds == null) return false;
        if (auth.getCurrentUser() == null) return false;
        String uId = auth.getCurrentUser().getUid();
        Log.d(TAG, "checking player id " + uId + " on matching node");
        if (userIds.getUid() != null && userIds.getUid().contains(uId)) {
            return true;
        } else if (userIds.getUid1() != null && userIds.getUid1().contains(uId)) {
            return true;
        } else if (userIds.getUid2() != null && userIds.getUid2().contains(uId)) {
            return true;
        } else return userIds.getUid3() != null && userIds.getUid3().contains(uId);
    }

    // === Status
    static class StatusListener implements ValueEventListener {
        /**
         * The nested listeners are static and reach the manager's private fields and methods
         * through this reference.
         */
        final MatchManager outer;

        StatusListener(MatchManager outer) {
                this.outer = outer;
            }

        @Override
        public void onCancelled(DatabaseError e) {
                Log.d(TAG, e.getMessage());
            }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG + " ", "statusListener dataSnapshot " + dataSnapshot);
                ToastHelper.getInstance().showToast("Match Status Changed");
                ToastHelper.getInstance().showToast("PLAYER NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
                if (dataSnapshot.getValue() == null) return;
                // Each status is stored in matchStatus and passed to the UI before status 2 is
                // handled.
                Integer status = dataSnapshot.getValue(Integer.class);
                if (status != null) {
                    outer.matchStatus = status;
                    if (outer.callback!=null) {
                        outer.callback.onMatchStatusChanged(status);
                    }
                    // Status 2 attaches three readers: a one-time read of the seed, a one-time
                    // read of "O" that fills gameSettings, and a continuous listener on "P".
                    if (status == 2) {
                        ToastHelper.getInstance().showToast("Match started");
                        outer.attachSeedListener();
                        outer.attachUserStatsListener();
                        outer.attachPlayersListener();
                    }
                }
            }
    }

    static class SeedListener implements ValueEventListener {
        final MatchManager outer;

        SeedListener(MatchManager outer) {
                this.outer = outer;
            }

        @Override
        public void onCancelled(DatabaseError e) {
                Log.d(TAG, e.getMessage());
            }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG + " ", "seedListener dataSnapshot " + dataSnapshot);
                ToastHelper.getInstance().showToast("Match Seed Received");
                ToastHelper.getInstance().showToast("Seed NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
                if (dataSnapshot.getValue() == null) return;
                // A seed that cannot be read as a Long is dropped without a callback.
                Long seed = dataSnapshot.getValue(Long.class);
                if (seed != null) {
                    if (outer.callback!=null) {
                        outer.callback.onSeedReceived(seed);
                    }
                }
            }
    }
    static class MovesListener implements ValueEventListener {
        final MatchManager outer;

        MovesListener(MatchManager outer) {
                this.outer = outer;
            }

        @Override
        public void onCancelled(DatabaseError e) {
                Log.d(TAG, e.getMessage());
            }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG + " ", "movesListener dataSnapshot " + dataSnapshot);
                ToastHelper.getInstance().showToast("Match Move Received");
                ToastHelper.getInstance().showToast("Seed NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
                if (dataSnapshot.getValue() == null) return;
                // Each new value at the watched move path is passed to setMatchMove as a string;
                // values that cannot be read as a string are dropped.
                String matchMove = dataSnapshot.getValue(String.class);
                if (matchMove != null) {
                    if (outer.callback!=null) {
                        outer.callback.setMatchMove(matchMove);
                    }
                }
            }
    }
    static class UserStatsListener implements ValueEventListener {
        final MatchManager outer;

        UserStatsListener(MatchManager outer) {
                this.outer = outer;
            }

        @Override
        public void onCancelled(DatabaseError e) { /* ignore */
            }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG + " ", "userStats dataSnapshot " + dataSnapshot);
                ToastHelper.getInstance().showToast("O NODE, RECEIVED DATA :\n" + dataSnapshot);
                // Only the snapshot's key is checked; when the record has no U value, the earlier
                // gameSettings are kept.
                if (dataSnapshot.getKey() == null) return;
                GameRecord record = dataSnapshot.getValue(GameRecord.class);
                if (record != null && record.getU() != null) {
                    outer.gameSettings = record.getU();
                }
            }
    }



    // --- Helper: Clean Removal ---

    /**
     * Stops listening to the game status node
     */
    private void detachStatusListener() {
        if (gameStatusRef != null) {
            gameStatusRef.removeEventListener(statusListener);
            gameStatusRef = null;
        }
    }

    /**
     * Stops all Firebase listeners
     */
    private void detachAllListeners() {
        // The "ps" listener is removed here as well, which is why assignServer stops receiving
        // assignments once it calls this.
        detachPlayerStatusListener();
        detachStatusListener();
        detachUserStatsListener();
        detachPlayersListener();
        detachRoomListener();

        detachSeedListener();
        detachMovesListener();

    }

    private void detachSeedListener() {
        if (seedRef != null) {
            seedRef.removeEventListener(seedListener);
            seedRef = null;
        }
    }

    private void detachUserStatsListener() {
        if (userStatsRef != null) {
            userStatsRef.removeEventListener(userStatsListener);
            userStatsRef = null;
        }
    }

    private void detachMovesListener() {
        if (movesRef != null) {
            movesRef.removeEventListener(movesListener);
            movesRef = null;
        }
    }

    private void detachPlayerStatusListener() {
        if (playerStatusRef != null) {
            playerStatusRef.removeEventListener(playerStatusListener);
            playerStatusRef = null;
        }
    }

    private void detachPlayersListener() {
        if (playersRef != null) {
            playersRef.removeEventListener(playersListener);
            playersRef = null;
        }
    }

    private void detachRoomListener() {
        if (roomRef != null) {
            roomRef.removeEventListener(roomListener);
            roomRef = null;
        }
    }
}
