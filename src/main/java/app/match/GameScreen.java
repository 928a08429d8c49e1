package app.match;

public interface GameScreen {
    void setListener(GameListener listener);
    /**
     * Sends a move; count and level name the path it is stored under.
     */
    void sendMove(String move, String count, String level);
    void watchMove(String count, String level);
    void showSettings();
    void onGameOver(int winPoints, int winnerId);
    com.badlogic.gdx.graphics.Texture getTexture(int textureId);
    void showPlayerStats(String seat);
}
