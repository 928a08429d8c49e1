/*
 * Fills the screen with a flat sky-blue color: the constructor paints a screen-sized Pixmap,
 * uploads it as a Texture, frees the Pixmap and adds itself to the stage.
 */
package com.dalrenex.skipit.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.match.ScreenLayout;

public class SkyBackground extends Actor {

    private final Texture mTexture;

    public SkyBackground(GameWorld world) {
        Pixmap pixmap = new Pixmap(Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight(),
                Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0.34f, 0.75f, 0.94f, 1.0f));
        pixmap.fillRectangle(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        mTexture = new Texture(pixmap);
        pixmap.dispose();

        this.setVisible(true);
        world.getScreen().getStage().addActor(this);
    }

    public void dispose() {
        mTexture.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Stretched to the ScreenLayout size each frame, so onResize needs no new texture; dispose
        // must be called to free it.
        batch.draw(mTexture, 0, 0, ScreenLayout.getInstance().screenWidth, ScreenLayout.getInstance().screenHeight);
    }

    public void onResize() {

    }
}
