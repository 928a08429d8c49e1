/*
 * Three counters of one mode, each 0 until set. The stats dialog shows w of p, for example 7 of 9
 * as 7/9 and 77%.
 */
package model;

/**
 * Results of one game mode, stored under a PlayerProfile's "cm" or "mm" key: p games played,
 * w games won, bs best score.
 */
public class ModeStats {

    private int p;
    private int w;
    private int bs;

    public ModeStats() {
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getBs() {
        return bs;
    }

    public void setBs(int bs) {
        this.bs = bs;
    }
}
