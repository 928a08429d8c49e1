/*
 * A plain bean for one bet room, with a no-argument constructor and getter and setter pairs so a
 * mapper can fill it.
 */
package model;

/**
 * One bet room from the list AppUtils.getBetRooms reads: its id and the coins each player bets to
 * enter.
 */
public class BetRoom {

    private int id;
    /**
     * A long, so bet amounts are not limited to the int range.
     */
    private long betAmount;

    public BetRoom() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getBetAmount() {
        return betAmount;
    }

    public void setBetAmount(long betAmount) {
        this.betAmount = betAmount;
    }
}
