/*
 * An account bean with a no-argument constructor for reading and a two-argument one for a new
 * account. toMap turns it back into the key and value form that is written out.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/**
 * A player's account record, stored at "U/<uid>" and in AppPrefs under "user_data": n name,
 * a avatar (URL, avatar number or drawable name), c country code, p provider ("g" Google, "f"
 * other), iid the installation id of the device that logged in last, d the device the account
 * was made on.
 */
public class Player {

    private String n;
    private String a;
    private String c;
    private String p;
    private String iid;
    private String d;

    public Player() {
    }

    /**
     * Only name and creation device are set; the other fields stay null until their setters run.
     */
    public Player(String n, String d) {
        this.n = n;
        this.d = d;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    /**
     * The values written to "U/<uid>" by updateChildren, under the same keys.
     */
    public Map<String, Object> toMap() {
        // Every key is put even when its value is null, so all six keys are always present in the
        // map.
        HashMap<String, Object> result = new HashMap<>();
        result.put("n", n);
        result.put("a", a);
        result.put("c", c);
        result.put("p", p);
        result.put("iid", iid);
        result.put("d", d);
        return result;
    }
}
