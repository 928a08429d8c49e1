package com.dalrenex.skipit.game;

import model.GameConfig;

/**
 * Plain holder with one getter and setter per field and no logic.
 */
@m5.e_2
public class GameRecord {

    private GameConfig u;
    private PlayerSlots p;

    public PlayerSlots getP() {
        return p;
    }

    public GameConfig getU() {
        return u;
    }

    public void setP(PlayerSlots p) {
        this.p = p;
    }

    public void setU(GameConfig u) {
        this.u = u;
    }


}
