/*
 * The four card colours, declared in order: blue, green, red, yellow.
 */
package app.match;

public enum CardColor {
    BLUE,
    GREEN,
    RED,
    YELLOW
}
