/*
 * Declares the calls the online table makes outward: ending or starting the match, sending and
 * watching moves with their count and level, inviting a friend, and reporting a GameResult. It
 * also covers looking up per-seat names, details and stats, plus the game id, room id, bet room
 * and bet amount.
 */
package app.match;

import com.dalrenex.skipit.game.GameResult;
import com.dalrenex.skipit.game.PlayerNames;

import model.BetRoom;
import model.PlayerProfile;

/**
 * What the online table (GameRoomFragment) asks of the multiplayer screen.
 */
public interface GameBridge {
    void exitGame();

    void startMatch();

    void sendMove(String move, String count, String level);

    void watchMove(String count, String level);

    String getSeatName(String seat);

    PlayerNames getPlayerNames();

    void inviteFriend(String friendId);

    String getGameId();

    String[] getPlayerDetails(String seat);

    PlayerProfile getPlayerStats(String seat);

    String getRoomId();

    void onGameOver(GameResult result);

    BetRoom getBetRoom();

    long getBetAmount();
}
