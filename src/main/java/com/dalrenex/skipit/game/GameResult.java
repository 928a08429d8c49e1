/*
 * Plain data holder for a finished game's ranking, filled through its setters and converted to and
 * from JSON by Gson. Gson uses the field names as the JSON keys, so renaming a field changes the
 * key that is written and read. The no-argument constructor lets instances be created empty and
 * filled afterwards.
 */
package com.dalrenex.skipit.game;

/**
 * The ranking of a finished online game, handed to GameOverFragment as Gson JSON: av1..av4 and
 * n1..n4 the avatars and names from the winner down, myId the local player's rank ("p1" to "p4"),
 * matchId the game's room id.
 */
public class GameResult {

    /**
     * Slots 1 to 4 pair up: av1 and n1 describe the winner, av4 and n4 fourth place; slots never
     * set stay null.
     */
    private String av1;
    private String av2;
    private String av3;
    private String av4;
    private String n1;
    private String n2;
    private String n3;
    private String n4;
    /**
     * A rank string, not a user id: it says which of the four slots holds the local player.
     */
    private String myId;
    private String matchId;

    public GameResult() {
    }

    public String getAv1() {
        return av1;
    }

    public void setAv1(String av1) {
        this.av1 = av1;
    }

    public String getAv2() {
        return av2;
    }

    public void setAv2(String av2) {
        this.av2 = av2;
    }

    public String getAv3() {
        return av3;
    }

    public void setAv3(String av3) {
        this.av3 = av3;
    }

    public String getAv4() {
        return av4;
    }

    public void setAv4(String av4) {
        this.av4 = av4;
    }

    public String getN1() {
        return n1;
    }

    public void setN1(String n1) {
        this.n1 = n1;
    }

    public String getN2() {
        return n2;
    }

    public void setN2(String n2) {
        this.n2 = n2;
    }

    public String getN3() {
        return n3;
    }

    public void setN3(String n3) {
        this.n3 = n3;
    }

    public String getN4() {
        return n4;
    }

    public void setN4(String n4) {
        this.n4 = n4;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
}
