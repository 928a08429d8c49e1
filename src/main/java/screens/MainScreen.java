/*
 * Runs the libGDX screen lifecycle for the card game. The constructor queues and loads the assets
 * and wraps them in texture, sound and font holders. render checks the host each frame until it
 * reports started, then builds, sets up and starts the world once; every frame it clears to black
 * and steps the stage. As ScreenContext it hands the world the stage, the assets and the host's
 * data and callback, and dispose releases the world before the stage and the assets it draws with.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dalrenex.skipit.game.GameWorld;
import com.dalrenex.skipit.game.SkipItGame;

import app.assets.AssetQueue;
import app.assets.CardTextures;
import app.assets.FontAssets;
import app.assets.SoundPlayer;
import app.match.GameScreen;
import app.match.SaveData;
import app.match.ScreenLayout;

/**
 * The game's only screen. It loads the queued assets, holds the pixel-unit stage every actor is put
 * on, and builds the GameWorld on the render thread once the host has started the game.
 */
public class MainScreen extends ScreenAdapter implements ScreenContext {

    private final SkipItGame mGame;
    private final Stage mStage;
    private final CardTextures mCardTextures;
    private final SoundPlayer mSoundPlayer;
    private final FontAssets mFonts;
    /**
     * Null until the host has started the game; resize and dispose check for that.
     */
    private GameWorld mWorld;

    public MainScreen(SkipItGame game) {
        mGame = game;
        // One world unit is one pixel: every actor lays itself out from Gdx.graphics sizes.
        mStage = new Stage(new ScreenViewport());

        AssetQueue assets = mGame.getAssetManager();
        // The assets are queued and loaded here, before the holders below are built from them.
        assets.queueAssets();
        assets.finishLoading();
        mCardTextures = new CardTextures(assets);
        mSoundPlayer = new SoundPlayer(assets);
        mFonts = new FontAssets();
    }

    @Override
    public void show() {
        ScreenLayout.getInstance().refresh();
        // Touches go to the stage, which passes them on to its actors.
        Gdx.input.setInputProcessor(mStage);
    }

    @Override
    public void render(float delta) {
        // Seat names, avatars and the seed are only there once the host has called startGame().
        if (mWorld == null && mGame.isStarted()) {
            mWorld = new GameWorld(this);
            // Sound and music state are applied before start, so the world begins with the
            // settings already in place.
            mWorld.updateSoundState();
            mWorld.updateMusicState();
            mWorld.start();
        }

        // The whole frame is cleared to opaque black before the stage draws over it.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mStage.act(delta);
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true centres the camera on the new size, keeping the world origin at the bottom-left
        // pixel.
        mStage.getViewport().update(width, height, true);
        // The layout singleton is refreshed before the world is told, so the world reads the new
        // sizes.
        ScreenLayout.getInstance().refresh();
        if (mWorld != null) {
            mWorld.onResize();
        }
    }

    @Override
    public void dispose() {
        // The world goes first, while the stage and the assets it uses still exist.
        if (mWorld != null) {
            mWorld.dispose();
        }
        mStage.dispose();
        mCardTextures.dispose();
        mFonts.dispose();
        mSoundPlayer.dispose();
    }

    @Override
    public SaveData getSaveData() {
        return mGame.getGameData();
    }

    @Override
    public GameScreen getGameScreen() {
        return mGame.getCallback();
    }

    @Override
    public Stage getStage() {
        return mStage;
    }

    @Override
    public CardTextures getCardTextures() {
        return mCardTextures;
    }

    @Override
    public FontAssets getFonts() {
        return mFonts;
    }

    @Override
    public SoundPlayer getSoundPlayer() {
        return mSoundPlayer;
    }
}
