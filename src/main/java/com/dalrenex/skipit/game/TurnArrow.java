/*
 * Draws a hand pointer below the screen centre that turns to face the current player. start snaps
 * it to the current player's angle and shows it. update animates the turn over 0.4 seconds, and
 * then mAction sets the exact angle and calls the world's handleTurn, so each turn hand-off passes
 * through this actor. The angle comes from the current player's getHandSpacing value.
 */
package com.dalrenex.skipit.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class TurnArrow extends com.badlogic.gdx.scenes.scene2d.Actor {

    private final GameWorld mWorld;
    private final com.badlogic.gdx.scenes.scene2d.Action mAction = new com.badlogic.gdx.scenes.scene2d.Action() {
        @Override
        public boolean act(float delta) {
            // Reapplies the target angle after rotateTo ends, and returns true so this step runs
            // once per update.
            TurnArrow.this.setRotation(getWorld(TurnArrow.this).getCurrentPlayer().getHandSpacing());
            getWorld(TurnArrow.this).handleTurn();
            return true;
        }
    };
    private final com.badlogic.gdx.graphics.g2d.TextureRegion mTexture;

    public TurnArrow(GameWorld world) {
        mWorld = world;
        mTexture = mWorld.getScreen().getCardTextures().getHand();

        setPosParams(this);
        setVisible(false);
        world.getScreen().getStage().addActor(this);
    }

    private void setPosParams(com.badlogic.gdx.scenes.scene2d.Actor turnArrow) {
        turnArrow.setHeight(com.badlogic.gdx.Gdx.graphics.getHeight() / 8f);
        turnArrow.setWidth(com.badlogic.gdx.Gdx.graphics.getWidth() / 20f);
        // Putting the origin at the centre makes rotations pivot around the middle of the hand.
        setOrigin(getWidth() / 2f, getHeight() / 2f);

        // The hand is centred horizontally, and its centre sits a sixth of the screen height below
        // the middle. At 1080 pixels high it is 135 tall, and its y is 540 - 180 - 67.5 = 292.5.
        turnArrow.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() / 2f - getWidth() / 2f,
                com.badlogic.gdx.Gdx.graphics.getHeight() / 2f
                        - com.badlogic.gdx.Gdx.graphics.getHeight() / 6f - getHeight() / 2f);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(), getWidth(),
                getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    static GameWorld getWorld(TurnArrow turnArrow) {
        return turnArrow.mWorld;
    }

    public void onResize() {
        setPosParams(this);
        // The current player can be null during a resize, so the angle is refreshed only when one
        // exists. start and update expect a current player to be set.
        if (mWorld.getCurrentPlayer() != null) {
            setRotation(mWorld.getCurrentPlayer().getHandSpacing());
        }
    }

    public void start() {
        setRotation(mWorld.getCurrentPlayer().getHandSpacing());
        setVisible(true);
    }

    public void update() {
        addAction(Actions.sequence(Actions.rotateTo(mWorld.getCurrentPlayer().getHandSpacing(), 0.4f), mAction));
    }
}
