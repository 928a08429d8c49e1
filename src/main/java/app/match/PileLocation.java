/*
 * Five places a card pile can be: remaining deck, player stock, player discard, player, and global
 * discard.
 */
package app.match;

public enum PileLocation {
    REMAINING_DECK,
    PLAYER_STOCK,
    PLAYER_DISCARD,
    PLAYER,
    GLOBAL_DISCARD
}
