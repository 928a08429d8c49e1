/*
 * A stats bean, filled from and stored under single-letter keys, with a getter and setter per
 * field and a no-argument constructor for mapping.
 */
package model;

/**
 * A player's stats, stored at "S/<uid>" and in AppPrefs under "userStats": l level, xp, cm and mm
 * the two modes' results, v app version, o online visibility (0 hidden, 1 shown), s status
 * (1 online, 2 busy, 3 offline), c country code.
 */
public class PlayerProfile {

    /**
     * The int fields stay 0 when the stored record lacks them.
     */
    private int l;
    private int xp;
    /**
     * Either mode can be null for a player with no stored results; the stats dialog then shows its
     * not-played view for that mode.
     */
    private ModeStats cm;
    private ModeStats mm;
    private String v;
    private int o;
    private int s;
    private String c;

    public PlayerProfile() {
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public ModeStats getCm() {
        return cm;
    }

    public void setCm(ModeStats cm) {
        this.cm = cm;
    }

    public ModeStats getMm() {
        return mm;
    }

    public void setMm(ModeStats mm) {
        this.mm = mm;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public int getO() {
        return o;
    }

    public void setO(int o) {
        this.o = o;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
