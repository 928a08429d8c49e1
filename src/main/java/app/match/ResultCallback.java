package app.match;

/**
 * onCancelled carries the same cards and extra as onSelected, but no move.
 */
public interface ResultCallback {

    void onSelected(String cardA, String cardB, String move, String extra);
    void onCancelled(String cardA, String cardB, String extra);
}
