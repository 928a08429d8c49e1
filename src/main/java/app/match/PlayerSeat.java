/*
 * Describes one seat by id, token and seat index, plus either a display name or a player type,
 * depending on which constructor built it.
 */
package app.match;

public class PlayerSeat {
    private String displayName;
    private final String id;
    private final String token;
    private final int seatIndex;
    private PlayerType type;

    /**
     * Leaves type null.
     */
    public PlayerSeat(String name, String id, String token, int seatIndex) {
        displayName = name;
        this.id = id;
        this.token = token;
        this.seatIndex = seatIndex;
    }

    /**
     * Leaves displayName null, so getDisplayName returns null for seats built this way.
     */
    public PlayerSeat(PlayerType type, String id, String token, int seatIndex) {
        this.type = type;
        this.id = id;
        this.token = token;
        this.seatIndex = seatIndex;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public enum PlayerType {
        AI,
        NORMAL
    }
}
