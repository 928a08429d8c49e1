/*
 * Models one of a player's discard piles as a stage actor that paints a placeholder texture and
 * keeps its cards in a list, with the top card last. addCard links each card back to this pile.
 * hideOldCard and rearrange then decide which cards stay on the stage: for a hidden player the top
 * three are fanned, otherwise only the top card shows. drawCard and peekCard work on the top card.
 */
package com.dalrenex.skipit.game;

import java.util.ArrayList;

import app.game.player.PlayerActor;
import app.match.PileLocation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DiscardPile extends Actor {

    protected GameWorld mWorld;
    protected PlayerActor mPlayer;
    protected int mId;
    protected ArrayList<Card> mCards;
    private final TextureRegion mTexture;

    public DiscardPile(GameWorld world, PlayerActor player, int pileId) {
        mWorld = world;
        mPlayer = player;
        mId = pileId;
        mCards = new ArrayList<>();
        mTexture = mWorld.getScreen().getCardTextures().getButton2();
    }

    public void addCard(Card card) {
        mCards.add(card);
        card.setPlayerDiscardPile(this);
        card.setState(PileLocation.PLAYER_DISCARD, false, 0);
    }

    public boolean checkBounds(float x, float y) {
        float left = getX();
        float right = left + getWidth();
        float bottom = getY();
        float top = bottom + getHeight();
        // Strict comparisons leave points on the pile's edges outside.
        return x > left && x < right && y > bottom && y < top;
    }

    public void dispose() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // draw a simple background representation of a pile of cards
        batch.draw( mTexture, getX(),getY(),getWidth(),getHeight());
    }

    public Card drawCard() {
        int size = mCards.size();
        // An empty pile gives null, so callers must check.
        if (size == 0)
            return null;
        Card drawCard = mCards.remove(size-1);

        // put the card underneath back on the stage
        if (!mPlayer.isHidden() && size > 1) {
            mWorld.getScreen().getStage().addActor(mCards.get(size-2));
            drawCard.toFront();
        }

        return drawCard;
    }

    public int getId() {
        return mId;
    }

    public boolean hasAllSameCards() {
        // An empty pile counts as not uniform.
        if (mCards.size() == 0)
            return false;

        // every card in this pile must have the rank of the first one
        int rank = mCards.get(0).getType().ordinal();
        for(int i=1;i<mCards.size();i++) {
            // One card anywhere after the first with a different rank ordinal gives false.
            if (mCards.get(i).getType().ordinal() != rank) {
                return false;
            }
        }

        return true;
    }

    public void hideOldCard() {
        // Meant to run after addCard, so last counts the new top. With five cards in hidden mode,
        // index 1 leaves the stage. Index 3 moves a tenth of the width right and a quarter of the
        // height down, and index 2 moves twice as far.
        int last = mCards.size();

        if(mPlayer.isHidden()) {

            // keep the top three cards fanned down and to the side,
            // removing the fourth card from the top

            if (last > 3) {
                mCards.get(last - 4).remove();
            }
            if (last >= 2) {
                Actor card = mCards.get(last - 2);

                float px = getWidth() / 10;
                float py = getHeight() / 4;

                card.setPosition(getX() + px, getY() - py);
            }
            if (last >= 3) {
                Actor card = mCards.get(last - 3);

                float px = getWidth() / 10;
                float py = getHeight() / 4;

                card.setPosition(getX() + 2 * px, getY() - 2 * py);
            }
        }else {
            // Outside hidden mode only the top card stays on the stage; the one just under it is
            // detached.
            if (last>1) {
                mCards.get(last - 2).remove();
            }
        }
    }

    public void onResize() {
        for (Card card : mCards) {
            card.onResize();
        }
    }

    public Card peekCard() {
        if (mCards.size() == 0)
            return null;

        return mCards.get(mCards.size()-1);
    }

    public void rearrange() {
        int last = mCards.size();

        if(mPlayer.isHidden()) {

            // top card on the pile, the two below it fanned down and to the side

            if (last >= 1) {
                mCards.get(last-1).setPosition(getX(), getY());
            }

            if (last >= 2) {
                Actor card = mCards.get(last - 2);

                float px = getWidth() / 10;
                float py = getHeight() / 4;

                card.setPosition(getX() + px, getY() - py);
            }

            if (last >= 3) {
                Actor card = mCards.get(last - 3);
                // The third card may have been removed as the fourth before a draw, so it is added
                // back. The upper two are then moved to the front so the top card lies over the
                // fan. Piles outside hidden mode are left as they are.
                mWorld.getScreen().getStage().addActor(card);

                float px = getWidth() / 10;
                float py = getHeight() / 4;

                card.setPosition(getX() + 2 * px, getY() - 2 * py);
                mCards.get(last-2).toFront();
                mCards.get(last-1).toFront();
            }
        }
    }

    public void setPosParams(Actor card) {
        card.setHeight(getHeight());
        card.setWidth(getWidth());
        card.setOrigin(0,0);
        card.setScale(1,1);
        card.setPosition(getX(), getY());
    }

}
