/*
 * Holds one shared game record for up to four players in a form the Firebase Realtime Database can
 * map to and from: private fields exposed through bean getters and setters whose names become the
 * stored keys. Because the getter names are short, the keys are too, such as p1, p1a, c1, v1, b
 * and s. Values start as empty strings or zero, so a freshly built object holds no null strings.
 * toMap offers the same data as a plain map for writing, but it carries only some of the fields.
 */
package com.dalrenex.skipit.game;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys in stored data that have no matching property are skipped when a snapshot is read into this
 * class, rather than reported.
 */
@IgnoreExtraProperties
public class PlayerState {
    /**
     * bonus has no initialiser, so it defaults to 0 like score. Both are stored under the keys b
     * and s.
     */
    private int bonus;
    private int score = 0;
    /**
     * Four per-player slots of text fields. The plain field and the avatar, name and score fields
     * map to the keys pN, pNa, pNn and pNs.
     */
    private String player1="", player1Avatar = "", player1Name = "", player1Score = "";
    private String player2="", player2Avatar = "", player2Name = "", player2Score = "";
    private String player3="", player3Avatar = "", player3Name = "", player3Score = "";
    private String player4="", player4Avatar = "", player4Name = "", player4Score = "";

    /**
     * The mapper derives each key from the getter name by dropping "get" and lowercasing the first
     * letter. Renaming a getter or setter therefore changes the stored key, and data already
     * stored under the former key is then ignored.
     */
    public String getP1(){
        return player1;
    }

    public void setP1(String player1){
        this.player1 = player1;
    }

    public String getP1a(){
        return player1Avatar;
    }

    public void setP1a(String player1Avatar){
        this.player1Avatar = player1Avatar;
    }

    public String getP1n(){
        return player1Name;
    }

    public void setP1n(String player1Name){
        this.player1Name = player1Name;
    }

    public String getP1s(){
        return player1Score;
    }

    public void setP1s(String player1Score){
        this.player1Score = player1Score;
    }

    public String getP2(){
        return player2;
    }

    public void setP2(String player2){
        this.player2 = player2;
    }

    public String getP2a(){
        return player2Avatar;
    }

    public void setP2a(String player2Avatar){
        this.player2Avatar = player2Avatar;
    }

    public String getP2n(){
        return player2Name;
    }

    public void setP2n(String player2Name){
        this.player2Name = player2Name;
    }

    public String getP2s(){
        return player2Score;
    }

    public void setP2s(String player2Score){
        this.player2Score = player2Score;
    }

    public String getP3(){
        return player3;
    }

    public void setP3(String player3){
        this.player3 = player3;
    }

    public String getP3a(){
        return player3Avatar;
    }

    public void setP3a(String player3Avatar){
        this.player3Avatar = player3Avatar;
    }

    public String getP3n(){
        return player3Name;
    }

    public void setP3n(String player3Name){
        this.player3Name = player3Name;
    }

    public String getP3s(){
        return player3Score;
    }

    public void setP3s(String player3Score){
        this.player3Score = player3Score;
    }

    public String getP4(){
        return player4;
    }

    public void setP4(String player4){
        this.player4 = player4;
    }

    public String getP4a(){
        return player4Avatar;
    }

    public void setP4a(String player4Avatar){
        this.player4Avatar = player4Avatar;
    }

    public String getP4n(){
        return player4Name;
    }

    public void setP4n(String player4Name){
        this.player4Name = player4Name;
    }

    public String getP4s(){
        return player4Score;
    }

    public void setP4s(String player4Score){
        this.player4Score = player4Score;
    }

    public int getB(){
        return bonus;
    }

    public void setB(int bonus){
        this.bonus = bonus;
    }

    public int getS(){
        return score;
    }

    public void setS(int score){
        this.score = score;
    }

    /**
     * Four colour and value slots map to c1 to c4 and v1 to v4. The unnumbered color field maps to
     * c.
     */
    private String color = "";
    private String color1 = "";
    private String color2 = "";
    private String color3 = "";
    private String color4 = "";
    private int value1;
    private int value2;
    private int value3;
    private int value4;


    public String getC(){
        return color;
    }

    public void setC(String color){
        this.color = color;
    }

    public String getC1(){
        return color1;
    }

    public void setC1(String color1){
        this.color1 = color1;
    }

    public String getC2(){
        return color2;
    }

    public void setC2(String color2){
        this.color2 = color2;
    }

    public String getC3(){
        return color3;
    }

    public void setC3(String color3){
        this.color3 = color3;
    }

    public String getC4(){
        return color4;
    }

    public void setC4(String color4){
        this.color4 = color4;
    }

    public int getV1(){
        return value1;
    }

    public void setV1(int value1){
        this.value1 = value1;
    }

    public int getV2(){
        return value2;
    }

    public void setV2(int value2){
        this.value2 = value2;
    }

    public int getV3(){
        return value3;
    }

    public void setV3(int value3){
        this.value3 = value3;
    }

    public int getV4(){
        return value4;
    }

    public void setV4(int value4){
        this.value4 = value4;
    }

    /**
     * Excluded from mapping. Builds a map with the score, the four player ids, avatars and names,
     * and the four colour and value slots. It leaves out b, c and the pNs score strings, so a
     * write made from this map carries none of those keys.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("s", getS());

        result.put("p1", getP1());
        result.put("p2", getP2());
        result.put("p3", getP3());
        result.put("p4", getP4());

        result.put("p1a", getP1a());
        result.put("p1n", getP1n());

        result.put("p2a", getP2a());
        result.put("p2n", getP2n());

        result.put("p3a", getP3a());
        result.put("p3n", getP3n());

        result.put("p4a", getP4a());
        result.put("p4n", getP4n());

        result.put("c1", getC1());
        result.put("c2", getC2());
        result.put("c3", getC3());
        result.put("c4", getC4());

        result.put("v1", getV1());
        result.put("v2", getV2());
        result.put("v3", getV3());
        result.put("v4", getV4());
        return result;
    }
}
