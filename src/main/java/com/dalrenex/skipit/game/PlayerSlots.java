/*
 * Firebase database record holding up to four PlayerEntry values under keys p1 to p4, mapped
 * through its getters and setters. Extra keys in the stored data are ignored when it is read.
 */
package com.dalrenex.skipit.game;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class PlayerSlots {

    private PlayerEntry p1;
    private PlayerEntry p2;
    private PlayerEntry p3;
    private PlayerEntry p4;

    public PlayerEntry getP1() {

        return p1;
    }

    public PlayerEntry getP2() {
        return p2;
    }

    public PlayerEntry getP3() {
        return p3;
    }

    public PlayerEntry getP4() {
        return p4;
    }

    public void setP1(PlayerEntry p1) {
        this.p1 = p1;
    }

    public void setP2(PlayerEntry p2) {
        this.p2 = p2;
    }

    public void setP3(PlayerEntry p3) {
        this.p3 = p3;
    }

    public void setP4(PlayerEntry p4) {
        this.p4 = p4;
    }
}
