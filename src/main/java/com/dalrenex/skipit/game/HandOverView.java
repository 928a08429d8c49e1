/*
 * Shows a blinking star overlay on a player's stock pile when a hand ends, then passes control to
 * the world's game-over handling. The actor adds itself to the stage hidden. show picks the
 * player, fits the overlay to that player's stock bounds and starts an action sequence. mAction is
 * the last step of that sequence: it hides the overlay, clears the player and calls
 * handleGameOver.
 */
package com.dalrenex.skipit.game;

import app.game.player.PlayerActor;
import app.match.Bounds;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class HandOverView extends com.badlogic.gdx.scenes.scene2d.Actor {

    private final GameWorld mWorld;
    private final TextureRegion mTexture;
    private PlayerActor mPlayer;
    /**
     * Runs once at the end of the show sequence and returns true, so it finishes after a single
     * step. Clearing mPlayer makes later resizes leave the overlay where it is.
     */
    private final com.badlogic.gdx.scenes.scene2d.Action mAction = new com.badlogic.gdx.scenes.scene2d.Action() {
        @Override
        public boolean act(float delta) {
            HandOverView.this.setRotation(0);
            mPlayer = null;
            getTarget().setVisible(false);
            getWorld(HandOverView.this).handleGameOver();
            return true;
        }
    };
    Runnable mPlayHandOverSound = new Runnable() {
        @Override
        public void run() {
            getWorld(HandOverView.this).getScreen().getSoundPlayer().playHurray();
        }
    };

    public HandOverView(GameWorld world) {
        mWorld = world;
        mTexture = world.getScreen().getCardTextures().getStars();
        mPlayer = null;

        setVisible(false);

        world.getScreen().getStage().addActor(this);
    }

    static GameWorld getWorld(HandOverView view) {
        return view.mWorld;
    }

    private void setPosParams(com.badlogic.gdx.scenes.scene2d.Actor view) {
        if (mPlayer == null) {
            return;
        }
        Bounds pileBounds = mPlayer.getStockBounds();
        view.setPosition(pileBounds.x, pileBounds.y);
        view.setWidth(pileBounds.width);
        view.setHeight(pileBounds.height);
        view.setOrigin(0, 0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch colour is copied and restored so that this actor's fading alpha does not tint
        // whatever draws after it.
        com.badlogic.gdx.graphics.Color color = new com.badlogic.gdx.graphics.Color(batch.getColor());
        batch.setColor(getColor());
        super.draw(batch, parentAlpha);
        batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(), getWidth(),
                getHeight(), getScaleX(), getScaleY(), getRotation());
        batch.setColor(color);
    }

    public void onResize() {
        setPosParams(this);
    }

    public void show(PlayerActor player) {
        mPlayer = player;
        toFront();
        setVisible(true);
        setPosParams(this);

        // Four half-second fades blink the stars twice over two seconds. The sound runs in
        // parallel, so it plays at the start, and mAction follows only after both branches end.
        addAction(Actions.sequence(
                Actions.parallel(Actions.sequence(Actions.fadeOut(0.5f),
                        Actions.fadeIn(0.5f), Actions.fadeOut(0.5f), Actions.fadeIn(0.5f)), Actions.run(mPlayHandOverSound)), mAction));
    }

    @Override
    public void toFront() {
        super.toFront();
    }
}
