/*
 * Draws a settings icon to the right of the remaining-deck area and opens the world's settings
 * dialog when it is tapped. The constructor lays the button out, registers the click listener and
 * adds it to the stage. The world's remaining deck must therefore already exist and be positioned
 * when the button is built. onResize repeats the layout.
 */
package com.dalrenex.skipit.game;

public class SettingsButton extends com.badlogic.gdx.scenes.scene2d.Actor {

    private final GameWorld mWorld;
    private final com.badlogic.gdx.graphics.g2d.TextureRegion mTexture;

    public SettingsButton(GameWorld world) {
        mWorld = world;
        mTexture = mWorld.getScreen().getCardTextures().getSetting();
        setPosParams(this);
        addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Only the first touch pointer opens the dialog. Taps by further fingers in a
                // multi-touch gesture are ignored.
                if (event.getPointer() > 0) {
                    return;
                }
                getWorld(SettingsButton.this).showSettingsDialog();
            }

        });
        setVisible(true);
        world.getScreen().getStage().addActor(this);
    }

    private void setPosParams(com.badlogic.gdx.scenes.scene2d.Actor settingsBtn) {
        settingsBtn.setWidth(com.badlogic.gdx.Gdx.graphics.getHeight() / 10f);
        // settingsBtn is this button, so getWidth returns the width just set and the button is
        // square.
        settingsBtn.setHeight(getWidth());
        settingsBtn.setOrigin(0, 0);

        // On a 1920 by 1080 screen the side is 108 and x is 1920 - 240 - 108 = 1572. The centre
        // sits 108 above the deck's y, so y is deckY + 54.
        settingsBtn.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() - com.badlogic.gdx.Gdx.graphics.getWidth() / 8f - getWidth(),
                mWorld.getRemainingDeck().getY() + com.badlogic.gdx.Gdx.graphics.getHeight() / 10f - getHeight() / 2f);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    static GameWorld getWorld(SettingsButton settingsBtn) {
        return settingsBtn.mWorld;
    }

    public void onResize() {
        setPosParams(this);
    }

    public void dispose() {
    }
}
