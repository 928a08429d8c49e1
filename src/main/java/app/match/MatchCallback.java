/*
 * Callback interface that reports room, random-search and in-game events of online play to one
 * screen, one method per outcome. Success and failure arrive as separate methods, except for the
 * exit, whose outcome comes as a boolean.
 */
package app.match;

import android.app.Activity;

import com.dalrenex.skipit.game.PlayerSlots;
import com.dalrenex.skipit.game.PlayerState;

/**
 * What MatchManager reports to the multiplayer screen (MultiPlayerFragment.RoomEventHandler).
 */
public interface MatchCallback {

    /** The host activity (a MainActivity), or null once detached. */
    Activity getActivity();

    /**
     * Reports the id of the room that was created.
     */
    void onRoomCreated(String roomId);

    /**
     * Reports the id of the room that was joined.
     */
    void onRoomJoined(String roomId);

    /** The room could not be created or joined (full, already started, or a failed write). */
    void onRoomFailed();

    /** The room at R/roomId changed and the local player still sits in it. */
    void onRoomChanged(PlayerState room);

    /** Leaving the room or the random search (leaveRoom / leaveBeforeStart) is done. */
    void onLeft();

    /** The random-search command was sent; waiting for the server to assign a game. */
    void onSearchStarted();

    /**
     * The random search could not be started.
     */
    void onSearchFailed();

    /** New value of G/gameId/s; 2 means the game has started. */
    void onMatchStatusChanged(int status);

    /** The shared seed at G/gameId/d. */
    void onSeedReceived(long seed);

    /** The seats at G/gameId/O/P changed (a seat with s 3 has left). */
    void onPlayersChanged(PlayerSlots players);

    /** A move from the watched G/gameId/M/player/dir path. */
    void setMatchMove(String move);

    /** Result of writing this seat's exit (s = 3) in exitMatch. */
    void onExitResult(boolean success);
}
