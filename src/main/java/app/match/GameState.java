/*
 * Three game states: start, waiting for a card throw, and waiting in general.
 */
package app.match;

public enum GameState {
    GAME_START,
    WAITING_THROW_CARD,
    WAITING_GENERAL
}
