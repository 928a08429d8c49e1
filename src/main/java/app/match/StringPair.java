/*
 * A mutable pair of strings, each set through its own setter.
 */
package app.match;

public class StringPair {

    private String first;
    private String second;


    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
