package app.match;

import com.dalrenex.skipit.game.GameResult;
import com.dalrenex.skipit.game.PlayerNames;

import model.BetRoom;
import model.PlayerProfile;

/**
 * Preference values cross this boundary as strings keyed by name.
 */
public interface GameBridge {
    void startGame();

    void endGame();

    void setRoomState(String roomId, String state, String message);

    void setPreferenceValue(String key, String value);

    String getPreferenceValue(String key);

    PlayerNames getGameConfig();

    void setUserId(String id);

    String getUserId();

    String[] getFriendsInfo(String friendId);

    PlayerProfile getUserStatsById(String userId);

    String getSessionId();

    void setCurrentUser(GameResult currentUserId);

    BetRoom getUserInfo();

    long getConfigVersion();
}
