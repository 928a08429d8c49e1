/*
 * A single int setting, mapped through the getlM and setlM pair; it stays 0 when nothing fills it.
 */
package model;

/**
 * Server config read from "Cnf" and kept in AppPrefs under "config_data". lM is the XP one level
 * takes (see AppUtils.calculateLevel).
 */
public class LevelInfo {

    private int lM;

    public LevelInfo() {
    }

    public int getlM() {
        return lM;
    }

    public void setlM(int lM) {
        this.lM = lM;
    }
}
