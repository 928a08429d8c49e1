/*
 * Firebase database record of four strings, uid and uid1 to uid3, mapped through its getters and
 * setters. The implicit no-argument constructor and @IgnoreExtraProperties let stored records with
 * additional keys still be read.
 */
package com.dalrenex.skipit.game;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class UserIds {
    private String uid;
    private String uid1;
    private String uid2;
    private String uid3;

    public String getUid() {
        return uid;
    }

    public String getUid1() {
        return uid1;
    }

    public String getUid2() {
        return uid2;
    }

    public String getUid3() {
        return uid3;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUid1(String uid1) {
        this.uid1 = uid1;
    }

    public void setUid2(String uid2) {
        this.uid2 = uid2;
    }

    public void setUid3(String uid3) {
        this.uid3 = uid3;
    }
}
