/*
 * Firebase database record pairing a GameConfig stored under key u with a PlayerSlots stored under
 * key p.
 */
package com.dalrenex.skipit.game;

import com.google.firebase.database.IgnoreExtraProperties;

import model.GameConfig;

@IgnoreExtraProperties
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
