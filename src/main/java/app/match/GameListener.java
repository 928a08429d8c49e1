/*
 * Callbacks that carry a match move string and changes to the music or sound state.
 */
package app.match;

public interface GameListener {
    void setMatchMove(String matchMove);
    void updateMusicState();
    void updateSoundState();
}
