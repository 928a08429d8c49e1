/*
 * The narrow link between game logic and the screen. MainScreen implements it and passes itself to
 * GameWorld, so the world reaches the assets and the host only through these getters.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.Stage;

import app.assets.CardTextures;
import app.assets.FontAssets;
import app.assets.SoundPlayer;
import app.match.GameScreen;
import app.match.SaveData;

/**
 * What GameWorld and its actors reach the game through: the match settings, the host screen, the
 * stage they put themselves on, and the loaded textures, fonts and sounds.
 */
public interface ScreenContext {
    SaveData getSaveData();

    GameScreen getGameScreen();

    Stage getStage();

    CardTextures getCardTextures();

    FontAssets getFonts();

    SoundPlayer getSoundPlayer();
}
