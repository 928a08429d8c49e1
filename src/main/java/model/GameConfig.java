/*
 * Per-seat data of a four-seat game, kept as twenty flat fields numbered by seat, each with a
 * getter and setter, plus a no-argument constructor so the record can be built from its stored
 * form. Nothing links the numbered fields to each other. A reader picks seat n's values by calling
 * the getters that end in n.
 */
package model;

/**
 * The four seats' stats of an online game, stored at "G/<gameId>/O/u": per seat 1 to 4, cm and m
 * the two modes' results, c country code, l level, v app version.
 */
public class GameConfig {

    /**
     * One seat's results in the mode stored as cm; null when nothing was stored for that seat.
     */
    private ModeStats cm1;
    private ModeStats cm2;
    private ModeStats cm3;
    private ModeStats cm4;

    /**
     * One seat's results in the other mode; also null when absent.
     */
    private ModeStats m1;
    private ModeStats m2;
    private ModeStats m3;
    private ModeStats m4;

    /**
     * Country codes as stored; null when absent.
     */
    private String c1;
    private String c2;
    private String c3;
    private String c4;

    /**
     * Levels stay 0 when nothing was stored.
     */
    private int l1;
    private int l2;
    private int l3;
    private int l4;

    /**
     * Versions are kept as strings, exactly as stored.
     */
    private String v1;
    private String v2;
    private String v3;
    private String v4;

    public GameConfig() {
    }

    public ModeStats getCM1() {
        return cm1;
    }

    public void setCM1(ModeStats cm1) {
        this.cm1 = cm1;
    }

    public ModeStats getCM2() {
        return cm2;
    }

    public void setCM2(ModeStats cm2) {
        this.cm2 = cm2;
    }

    public ModeStats getCM3() {
        return cm3;
    }

    public void setCM3(ModeStats cm3) {
        this.cm3 = cm3;
    }

    public ModeStats getCM4() {
        return cm4;
    }

    public void setCM4(ModeStats cm4) {
        this.cm4 = cm4;
    }

    public ModeStats getM1() {
        return m1;
    }

    public void setM1(ModeStats m1) {
        this.m1 = m1;
    }

    public ModeStats getM2() {
        return m2;
    }

    public void setM2(ModeStats m2) {
        this.m2 = m2;
    }

    public ModeStats getM3() {
        return m3;
    }

    public void setM3(ModeStats m3) {
        this.m3 = m3;
    }

    public ModeStats getM4() {
        return m4;
    }

    public void setM4(ModeStats m4) {
        this.m4 = m4;
    }

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getC3() {
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public String getC4() {
        return c4;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public int getL1() {
        return l1;
    }

    public void setL1(int l1) {
        this.l1 = l1;
    }

    public int getL2() {
        return l2;
    }

    public void setL2(int l2) {
        this.l2 = l2;
    }

    public int getL3() {
        return l3;
    }

    public void setL3(int l3) {
        this.l3 = l3;
    }

    public int getL4() {
        return l4;
    }

    public void setL4(int l4) {
        this.l4 = l4;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    public String getV4() {
        return v4;
    }

    public void setV4(String v4) {
        this.v4 = v4;
    }
}
