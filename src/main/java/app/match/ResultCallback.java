package app.match;

/**
 * Pushed messages for the player: an invitation to a room, or a friend who came online.
 */
public interface ResultCallback {

    void onInvite(String roomId, String senderName, String senderAvatar, String fee);
    void onFriendStatus(String challengerId, String name, String avatar);
}
