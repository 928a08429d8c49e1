/*
 * Wraps one private SharedPreferences file in a lazily created singleton, with typed getters and
 * setters for game settings, counters, account data and cached server config. Every setter writes
 * through edit().apply(), so the in-memory value changes at once and the disk write happens in the
 * background. Object values (Player, PlayerProfile, LevelInfo) are stored as Gson JSON strings,
 * and the user info map is stored as JSONObject text. Storing null removes the key, so the
 * matching getter returns null again. Each getter supplies its own default for a missing key,
 * which is where first-run values such as sound on or four players come from.
 */
package app.match;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dalrenex.skipit.MainApplication;
import com.dalrenex.skipit.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import model.LevelInfo;
import model.Player;
import model.PlayerProfile;

public class AppPrefs {
    /**
     * Created by getInstance on first use; reset clears it so the next call builds a fresh
     * wrapper.
     */
    private static AppPrefs instance;
    private final SharedPreferences prefs;
    private final Context context;

    private AppPrefs() {
        // The context is kept because getPlayerName reads its default names from string resources.
        context = MainApplication.getContext();
        prefs = context.getSharedPreferences("hurray", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance() {
        if (instance == null)
            instance = new AppPrefs();

        return instance;
    }

    /**
     * Scores are stored per seat under a key ending in the user number, so user 2 reads
     * playerScore2; an unset seat scores 0.
     */
    public int getPlayerScore(int userNo) {
        return prefs.getInt("playerScore" + userNo, 0);
    }

    public void setPlayerScore(int userNo, int score) {
        prefs.edit().putInt("playerScore" + userNo, score).apply();
    }

    public void setSavedRoomFee(long newFee) {
        prefs.edit().putLong("preferences_saved_room_fee", newFee).apply();
    }

    public boolean isNameRestored() {
        return prefs.getBoolean("restored_name", false);
    }

    public void setShared() {
        prefs.edit().putBoolean("shared", true).apply();
    }

    public void setRated() {
        prefs.edit().putBoolean("rated", true).apply();
    }

    public void setReviewDialogLastShownAt(int handsCompleted) {
        prefs.edit().putInt("preference_reviewDialogLastShownAt", handsCompleted).apply();
    }

    public void setSoundOn(boolean isOn) {
        prefs.edit().putBoolean("soundState", isOn).apply();
    }

    public boolean isReviewed() {
        return prefs.getBoolean("preference_reviewed", false);
    }

    public void setSpeedState(int newValue) {
        prefs.edit().putInt("speedState", newValue).apply();
    }

    public String getSavedApps() {
        return prefs.getString("preferences_savedApps", "2");
    }

    public void setSavedApps(String newApps) {
        prefs.edit().putString("preferences_savedApps", newApps).apply();
    }

    public void setStatsUpdateAvailable(boolean statusUpdateAvailable) {
        prefs.edit().putBoolean("preferences_statsUpdateAvailable", statusUpdateAvailable).apply();
    }

    public void setSavedRoom(String newRoom) {
        prefs.edit().putString("preference_savedRoom", newRoom).apply();
    }

    public void setTncAccepted(boolean tNcAccepted) {
        prefs.edit().putBoolean("preferences_tNc", tNcAccepted).apply();
    }

    public long getSavedRoomFee() {
        // Returns -1 when no fee has been saved, which keeps it apart from a stored fee of 0.
        return prefs.getLong("preferences_saved_room_fee", -1);
    }

    public void setTournament(boolean isTournament) {
        prefs.edit().putBoolean("tournament", isTournament).apply();
    }

    public boolean isSoundOn() {
        return prefs.getBoolean("soundState", true);
    }

    public int getSpeedState() {
        return prefs.getInt("speedState", 1);
    }

    public String getFourPlayerActiveBetRoomsId() {
        return prefs.getString("preferences_FourPlayerActiveBetRoomsId", "1");
    }

    public String getFriendsActiveBetRoomsId() {
        return prefs.getString("preferences_FriendsActiveBetRoomsId", "1");
    }

    public String getSavedRoom() {
        return prefs.getString("preference_savedRoom", null);
    }

    public void setDragCardsState(boolean newValue) {
        prefs.edit().putBoolean("dragCardsState", newValue).apply();
    }

    public boolean isStatsUpdateAvailable() {
        return prefs.getBoolean("preferences_statsUpdateAvailable", false);
    }

    public void setCompletedGames(int newCount) {
        prefs.edit().putInt("preference_completedGames", newCount).apply();
    }

    public boolean isTncAccepted() {
        return prefs.getBoolean("preferences_tNc", false);
    }

    /**
     * A null map stores a null string, which SharedPreferences treats as removing the key;
     * getUserInfoMap then returns null.
     */
    public void saveUserInfoMap(JSONObject userInfoMap) {
        String data = null;
        if (userInfoMap != null) {
            data = userInfoMap.toString();
        }
        prefs.edit().putString("preferences_UserInfoMap", data).apply();
    }

    public void setWinCount(int newWinCount) {
        prefs.edit().putInt("preference_winCount", newWinCount).apply();
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not valid JSON, so
     * callers cannot tell the two cases apart.
     */
    public JSONObject getUserInfoMap() {
        String json = prefs.getString("preferences_UserInfoMap", null);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Serialized with a new Gson on each call; null clears the stored stats.
     */
    public void saveUserStats(PlayerProfile stats) {
        String json = null;
        if (stats != null) {
            Gson gson = new Gson();
            json = gson.toJson(stats);
        }
        prefs.edit().putString("userStats", json).apply();
    }

    /**
     * Besides storing the profile JSON, this always marks the name as restored, and
     * UserSession.loadOrCreateUser reads that flag to decide whether to keep the server's name and
     * avatar.
     */
    public void saveUserData(Player profile) {
        Gson gson = new Gson();
        String json = null;
        if (profile != null) {
            json = gson.toJson(profile);
        }
        prefs.edit().putString("user_data", json).apply();
        setNameRestored();
    }

    /**
     * Rebuilds a PlayerProfile from the JSON written by saveUserStats; returns null if nothing was
     * saved.
     */
    public PlayerProfile getUserStats() {
        Gson gson = new Gson();
        String json = prefs.getString("userStats", null);
        if (json != null) {
            return gson.fromJson(json, PlayerProfile.class);
        } else {
            return null;
        }
    }

    public int getWinCount() {
        return prefs.getInt("preference_winCount", 0);
    }

    public Player getUserData() {
        Gson gson = new Gson();
        String json = prefs.getString("user_data", null);
        if (json != null) {
            return gson.fromJson(json, Player.class);
        } else {
            return null;
        }
    }

    public void setPlayerCount(int newPlayerCount) {
        prefs.edit().putInt("playerCount", newPlayerCount).apply();
    }

    /**
     * Defaults to userNo + 1, so seat 0 gets image 1 and seat 3 gets image 4 until setImageNo
     * stores another value.
     */
    public int getImageNo(int userNo) {
        return prefs.getInt("imageNo" + userNo, userNo + 1);
    }

    public void setAutoOpt(boolean enable) {
        prefs.edit().putBoolean("preferences_autoOpt", enable).apply();
    }

    /**
     * Falls back to AppUtils.getDefaultBetRooms() when no bet-room list has been stored.
     */
    public String getBetRooms() {
        return prefs.getString("preferences_betRooms", AppUtils.getDefaultBetRooms());
    }

    public int getPlayerCount() {
        // Defaults to four players. Stored values above six are capped at six (8 reads as 6),
        // while smaller values, including zero or negatives, pass through unchanged.
        int playerCount = prefs.getInt("playerCount", 4);
        if (playerCount >= 6)
            playerCount = 6;
        return playerCount;
    }

    public String getPlayerName(int userNo) {
        Resources resources = context.getResources();
        String myName;
        // Seat 0 defaults to the me1 string. Any other seat gets the player string plus its
        // one-based number, so seat 2 defaults to that string followed by 3.
        if (userNo == 0) {
            myName = resources.getString(R.string.me1);
        } else {
            myName = resources.getString(R.string.player) + (userNo + 1);
        }
        return prefs.getString("playerName" + userNo, myName);
    }

    public void setPlayerName(int userNo, String name) {
        prefs.edit().putString("playerName" + userNo, name).apply();
    }

    /**
     * Stores a boolean under any key the caller names, directly in this same file, so flag names
     * share the key space with every other preference here.
     */
    public void setFlag(String flag, boolean status) {
        prefs.edit().putBoolean(flag, status).apply();
    }

    /**
     * An unset flag reads as true, unlike most boolean getters here; the result is boxed.
     */
    public Boolean getFlag(String flag) {
        return prefs.getBoolean(flag, true);
    }

    /**
     * Only drops the static reference; an instance already held elsewhere stays usable and keeps
     * the same SharedPreferences.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Keys get a preference_appInfo_ prefix, so setAppInfo("x", v) and getAppInfo("x") both use
     * preference_appInfo_x.
     */
    public void setAppInfo(String key, String value) {
        prefs.edit().putString("preference_appInfo_" + key, value).apply();
    }

    public void setAppSessions(int newSessions) {
        prefs.edit().putInt("preference_appSessions", newSessions).apply();
    }

    public String getAppInfo(String key) {
        return prefs.getString("preference_appInfo_" + key, null);
    }

    public void setConfigVersion(long newVersion) {
        prefs.edit().putLong("currentConfigVersion", newVersion).apply();
    }

    public int getAppSessions() {
        return prefs.getInt("preference_appSessions", 0);
    }

    public void setDisableApp(boolean disableApp) {
        prefs.edit().putBoolean("DisableApp", disableApp).apply();
    }

    public boolean isAutoOpt() {
        // Defaults to enabled when never set.
        return prefs.getBoolean("preferences_autoOpt", true);
    }

    public void setFbMapping(String mapping)  {
        prefs.edit().putString("preferences_FBMapping", mapping).apply();
    }

    public String getAvailableServerIds() {
        return prefs.getString("preferences_available_server_ids", "");
    }

    public void setAvailableServerIds(String value) {
        // Trims surrounding whitespace before storing, so value must not be null.
        prefs.edit().putString("preferences_available_server_ids", value.trim()).apply();
    }

    public void setFcmId(String newFcmId) {
        prefs.edit().putString("FcmId", newFcmId).apply();
    }

    public int getCompletedGames() {
        return prefs.getInt("preference_completedGames", 0);
    }

    public boolean isFirstTimeUser() {
        // True until setFirstTimeUser(false) stores otherwise.
        return prefs.getBoolean("preference_firstTimeUser", true);
    }

    public void setFirstTimeUser(boolean newValue) {
        prefs.edit().putBoolean("preference_firstTimeUser", newValue).apply();
    }

    public void setGcmIdRegistered(boolean newValue) {
        prefs.edit().putBoolean("GcmIdRegistered", newValue).apply();
    }

    /**
     * Decodes the LevelInfo stored by saveConfig; returns null if none has been stored.
     */
    public LevelInfo getConfig() {
        String json = prefs.getString("config_data", null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, LevelInfo.class);
        } else {
            return null;
        }
    }

    public void saveConfig(LevelInfo newConfig) {
        Gson gson = new Gson();
        String json = null;
        if (newConfig != null) {
            json = gson.toJson(newConfig);
        }
        prefs.edit().putString("config_data", json).apply();
    }

    public void setLastGameId(String gameId) {
        prefs.edit().putString("preferences_lastGameId", gameId).apply();
    }

    public void setRandomSearched(String newValue) {
        prefs.edit().putString("preferences_RandomSearched", newValue).apply();
    }

    public void setPileSize(int newPileSize) {
        prefs.edit().putInt("pileSize", newPileSize).apply();
    }

    public void setFriendStatus(boolean newValue) {
        prefs.edit().putBoolean("preferences_FriendStatus", newValue).apply();
    }

    public String getFcmId() {
        return prefs.getString("FcmId", null);
    }

    public boolean isGcmIdRegistered() {
        return prefs.getBoolean("GcmIdRegistered", false);
    }

    public boolean isFriendStatus() {
        return prefs.getBoolean("preferences_FriendStatus", true);
    }

    public int getPileSize() {
        // The pile size is 20 until one has been stored.
        return prefs.getInt("pileSize", 20);
    }

    public long getConfigVersion() {
        // Returns 0 until setConfigVersion stores a value.
        return prefs.getLong("currentConfigVersion", 0);
    }

    public void setLastServerId(long newServerId) {
        prefs.edit().putLong("preferences_lastServerId", newServerId).apply();
    }

    public void setImageNo(int userNo, int imageNo) {
        prefs.edit().putInt("imageNo" + userNo, imageNo).apply();
    }

    public String getFbMapping() {
        return prefs.getString("preferences_FBMapping", null);
    }

    public boolean isDebugMode() {
        return prefs.getBoolean("preferences_debugMode", false);
    }

    public boolean isDisableApp() {
        return prefs.getBoolean("DisableApp", false);
    }

    public void setHandsCompleted(int handsCompleted) {
        prefs.edit().putInt("handsCompleted", handsCompleted).apply();
    }

    public boolean isMusicOn() {
        return prefs.getBoolean("musicState", true);
    }

    public void setMusicOn(boolean isMusicOn) {
        prefs.edit().putBoolean("musicState", isMusicOn).apply();
    }

    public boolean isDragCardsState() {
        return prefs.getBoolean("dragCardsState", false);
    }

    public void setMinSupportedAppVersion(String minSupportedAppVersion) {
        prefs.edit().putString("preferences_minSupportedAppVersion", minSupportedAppVersion).apply();
    }

    public String getMinSupportedAppVersion() {
        return prefs.getString("preferences_minSupportedAppVersion", null);
    }

    public int getHandsCompleted() {
        return prefs.getInt("handsCompleted", 0);
    }

    public String getCountryCode() {
        return prefs.getString("preference_countryCode", null);
    }

    public boolean isHardAppStop() {
        return prefs.getBoolean("preferences_isHardAppStop", false);
    }

    public void setHardAppStop(boolean isHardAppStopEnabled) {
        prefs.edit().putBoolean("preferences_isHardAppStop", isHardAppStopEnabled).apply();
    }

    /**
     * Also called by saveUserData; nothing in this class sets the flag back to false.
     */
    public void setNameRestored() {
        prefs.edit().putBoolean("restored_name", true).apply();
    }

    public int getReviewDialogLastShownAt() {
        return prefs.getInt("preference_reviewDialogLastShownAt", 0);
    }

    public void setReviewed(boolean hasRated) {
        prefs.edit().putBoolean("preference_reviewed", hasRated).apply();
    }

    /**
     * False until the first-run start-up work has set it.
     */
    public boolean isInitialized() {
        return prefs.getBoolean("isInitialized", false);
    }

    /**
     * Pairs with isInitialized; the flag stays stored across launches until it is set to false.
     */
    public void setInitialized(boolean initialized) {
        prefs.edit().putBoolean("isInitialized", initialized).apply();
    }

    public void setAsi(String asi) {
        prefs.edit().putString("asi", asi).apply();
    }
}
