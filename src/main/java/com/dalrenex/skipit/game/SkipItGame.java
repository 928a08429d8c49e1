/*
 * Runs the libGDX game: create builds the AssetQueue and then opens MainScreen, and the instance
 * carries state for the screens, namely the save data given at construction, a GameScreen callback
 * set later and a started flag that startGame sets.
 */
package com.dalrenex.skipit.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import app.assets.AssetQueue;
import screens.MainScreen;
import app.match.GameScreen;
import app.match.SaveData;

public class SkipItGame extends Game {

    private GameScreen mCallback;
    private AssetQueue mAssetManager;
    private final SaveData mGameData;
    private boolean mStart = false;

    public SkipItGame(SaveData gameData) {
        mGameData = gameData;
    }

    @Override
    public void create() {
        mAssetManager = new AssetQueue();
        this.setScreen(new MainScreen(this));
    }

    @Override
    public void dispose() {
        super.dispose();
        // Errors while freeing the assets or the current screen are swallowed, so shutdown carries
        // on past them.
        try {
            mAssetManager.dispose();

            if (getScreen() != null) {
                getScreen().dispose();
            }
        } catch (Exception e) {

        }
    }

    public void exit() {
        Gdx.app.exit();
    }

    public AssetQueue getAssetManager() {
        return mAssetManager;
    }

    public GameScreen getCallback() {
        return mCallback;
    }

    public SaveData getGameData() {
        return mGameData;
    }

    public boolean isStarted() {
        return mStart;
    }

    public void setCallback(GameScreen callback) {
        mCallback = callback;
    }

    public void startGame() {
        mStart = true;
    }
}
