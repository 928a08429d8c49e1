/*
 * Draws a glowing rectangular frame from four strips of one glow texture around the rectangle held
 * in mPos. The constructor works out each strip's rectangle and adds the frame to the stage
 * hidden, and update recomputes the same strips in place when the rectangle or border changes.
 * draw tints the batch with the actor's color, so fade actions on the actor change the glow's
 * alpha.
 */
package com.dalrenex.skipit.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.match.Bounds;

public class HighlightFrame extends Actor {

    private final Bounds mPos;
    private final Bounds mPos1;
    private final Bounds mPos2;
    private final Bounds mPos3;
    private final Bounds mPos4;
    private final TextureRegion mTexture;
    private final GameWorld mWorld;

    public HighlightFrame(GameWorld world, Bounds pos, float borderWidth) {
        mWorld = world;
        mPos = pos;

        // Left edge: a strip as long as the frame's height, drawn rotated 90 degrees about its
        // lower-left corner so it covers x to x plus border. With x 100, y 200, height 220 and
        // border 20 it spans x 100 to 120 and y 200 to 420.
        mPos1 = new Bounds(mPos.x + borderWidth,
                mPos.y,
                0.0f, 0.0f,
                mPos.height,
                borderWidth,
                1.0f, 1.0f, 0.0f);
        // Bottom edge, inset by the border at both ends so it doesn't overlap the side strips;
        // with width 150 it runs from x 120 to 230.
        mPos2 = new Bounds(mPos.x + borderWidth,
                mPos.y,
                0.0f, 0.0f,
                mPos.width - 2 * borderWidth,
                borderWidth,
                1.0f, 1.0f, 0.0f);
        mPos3 = new Bounds(mPos.x + borderWidth,
                mPos.y + mPos.height - borderWidth,
                0.0f, 0.0f,
                mPos.width - 2 * borderWidth,
                borderWidth,
                1.0f, 1.0f, 0.0f);
        // Right edge: starting at x plus width, the 90-degree rotation lays it back over one
        // border width, here x 230 to 250.
        mPos4 = new Bounds(mPos.x + mPos.width,
                mPos.y,
                0.0f, 0.0f,
                mPos.height,
                borderWidth,
                1.0f, 1.0f, 0.0f);

        mTexture = mWorld.getScreen().getCardTextures().getGlow();
        setVisible(false);
        world.getScreen().getStage().addActor(this);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Copied because the color object getColor returns changes with the next setColor.
        Color previousColor = new Color(batch.getColor());

        batch.setColor(getColor());
        batch.draw(
                mTexture, mPos1.x, mPos1.y,
                0.0f, 0.0f,
                mPos1.width,
                mPos1.height,
                1.0f, 1.0f,
                90.0f);
        batch.draw(
                mTexture, mPos2.x, mPos2.y,
                mPos2.width,
                mPos2.height);

        batch.draw(
                mTexture, mPos3.x, mPos3.y,
                mPos3.width,
                mPos3.height);

        batch.draw(
                mTexture, mPos4.x, mPos4.y,
                0.0f, 0.0f,
                mPos4.width,
                mPos4.height,
                1.0f, 1.0f,
                90.0f);

        // restore the batch color
        batch.setColor(previousColor);
    }

    public float getXPos() {
        return mPos.x;
    }

    public float getXWidth() {
        return mPos.width;
    }

    public float getYPos() {
        return mPos.y;
    }

    @Override
    public void toFront() {
        super.toFront();
    }

    public void update(float x, float y, float width, float height, float borderWidth) {

        mPos.set(x, y, width, height);
        mPos1.set(mPos.x + borderWidth,
                mPos.y,
                mPos.height,
                borderWidth);
        mPos2.set(mPos.x + borderWidth,
                mPos.y,
                mPos.width - 2 * borderWidth,
                borderWidth);
        mPos3.set(mPos.x + borderWidth,
                mPos.y + mPos.height - borderWidth,
                mPos.width - 2 * borderWidth,
                borderWidth);
        mPos4.set(mPos.x + mPos.width,
                mPos.y,
                mPos.height,
                borderWidth);
    }
}
