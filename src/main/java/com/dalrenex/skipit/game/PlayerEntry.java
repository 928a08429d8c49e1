/*
 * Holds one game seat's state as a bean with a no-argument constructor and an s property.
 */
package com.dalrenex.skipit.game;

/**
 * One seat of a running game at "G/<gameId>/O/P/<seat>": s its state (3 = left the game).
 */
public class PlayerEntry {

    private int s;

    public PlayerEntry() {
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }
}
