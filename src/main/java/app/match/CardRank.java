/*
 * Card ranks from one to twelve in ascending order, then WILD last.
 */
package app.match;

public enum CardRank {
    ONE,
    TWO,
    THREE,
    FOUR,
    FIVE,
    SIX,
    SEVEN,
    EIGHT,
    NINE,
    TEN,
    ELEVEN,
    TWELVE,
    WILD
}
