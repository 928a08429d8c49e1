package app.match;

public interface GameScreen {
    void setListener(GameListener listener);
    /**
     * callbackKey is a plain string key, not a callback object.
     */
    void showDialog(String title, String message, String callbackKey);
    void playAnimation(String type, String key);
    void close();
    void moveCard(int from, int to);
    com.badlogic.gdx.graphics.Texture getTexture(int textureId);
    void showNotice(String message);
}
