/*
 * Keeps one discard pile of cards as a stage actor, with the list's last element as the top card.
 * A card may go on only if it is WILD, a ONE on an empty pile, or one rank above the top; canBeHit
 * applies that rule as a test and maybeHighlightForThrow as a pulsing HighlightFrame. After a
 * play, mayBeFormSeries either sends a pile that reached TWELVE to the remaining deck or lets the
 * world check for a winner or have the current player flip a stock card. initHighlight must run
 * with false before maybeHighlightForThrow, which uses the frame it builds.
 */
package com.dalrenex.skipit.game;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.match.Bounds;
import app.match.CardRank;
import app.match.PileLocation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class CardPile extends Actor {

    protected GameWorld mWorld;
    protected int mId;
    /**
     * Cards in play order; index 0 is the bottom and the last index the top.
     */
    protected ArrayList<Card> mCards;
    protected HighlightFrame mHighlightActor;
    private final TextureRegion mTexture;

    public CardPile(GameWorld world, int pileIndex) {
        mWorld = world;
        mId = pileIndex;
        mCards = new ArrayList<>();
        mTexture = mWorld.getScreen().getCardTextures().getButton1();
    }

    public void addCard(Card card) {
        mCards.add(card);
        // The card keeps a link back to this pile and moves into the GLOBAL_DISCARD location.
        card.setGlobalDiscardPile(this);
        card.setState(PileLocation.GLOBAL_DISCARD, false, 0.0f);
    }

    /**
     * A null card is never playable and a WILD always is. An empty pile takes only ONE. Otherwise
     * the card must be exactly one step above the top card in CardRank order; for example, a top
     * FOUR accepts FIVE.
     */
    public boolean canBeHit(Card card) {

        boolean ret = false;
        if (card == null) {
            return false;
        }

        if (card.getType() == CardRank.WILD) {
            return true;
        }

        if (mCards.size() == 0) {

            if (card.getType() == CardRank.ONE) {
                ret = true;
            }

        } else if (card.getType().ordinal() ==
                mCards.get(mCards.size() - 1).getType().ordinal() + 1) {
            ret = true;
        }

        return ret;
    }

    public boolean checkBounds(float x, float y, Card card) {

        float xMin = getX();
        float xMax = xMin + getWidth();
        float yMin = getY();
        float yMax = yMin + getHeight();

        // Strict comparisons make a point exactly on an edge count as outside: with x at 100 and
        // width 50, an x of 100 or 150 misses.
        boolean checkBounds = (x > xMin) && (x < xMax) && (y > yMin) && (y < yMax);

        if (!checkBounds) {
            return false;
        }

        return canBeHit(card);
    }

    public void dispose() {

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.draw(mTexture, getX(), getY(), getWidth(), getHeight());
    }

    public int getId() {
        return mId;
    }

    /**
     * Reads the card below the top, not the top itself: for a pile [THREE, WILD] it returns FOUR.
     * One card gives ONE, no cards give WILD, and a TWELVE or WILD below the top falls to the
     * default WILD.
     */
    public CardRank getWildCardType() {
        if (mCards.size() == 0) {
            return CardRank.WILD;
        } else if (mCards.size() == 1) {
            return CardRank.ONE;
        } else {
            switch (mCards.get(mCards.size() - 2).getType()) {

                case ONE:
                    return CardRank.TWO;
                case TWO:
                    return CardRank.THREE;
                case THREE:
                    return CardRank.FOUR;
                case FOUR:
                    return CardRank.FIVE;
                case FIVE:
                    return CardRank.SIX;
                case SIX:
                    return CardRank.SEVEN;
                case SEVEN:
                    return CardRank.EIGHT;
                case EIGHT:
                    return CardRank.NINE;
                case NINE:
                    return CardRank.TEN;
                case TEN:
                    return CardRank.ELEVEN;
                case ELEVEN:
                    return CardRank.TWELVE;
                default:
                    return CardRank.WILD;
            }
        }
    }

    public void hideOldCard() {
        int size = mCards.size();
        // Takes the third card from the top off the stage while leaving it in the list, so only
        // the two upper cards stay drawn; with five cards, the one at index 2 goes.
        if (size > 2) {
            mCards.get(size - 3).remove();
        }
    }

    public void initHighlight(boolean isExists) {
        // Border thickness follows the screen height, so a height of 1500 pixels gives 20.
        float borderWidth = Gdx.graphics.getHeight() / 75.0f;

        float x = getX();
        float y = getY();
        float width = getWidth();
        float height = getHeight();

        // The first call must pass false to build the frame; later calls, such as after a resize,
        // pass true to move the same frame.
        if (!isExists) {
            mHighlightActor = new HighlightFrame(mWorld, new Bounds(x, y,
                    0.0f, 0.0f, width, height, 1.0f, 1.0f, 0.0f),
                    borderWidth);
        } else {
            mHighlightActor.update(x, y, width, height, borderWidth);
        }
    }

    public void mayBeFormSeries() {

        // An empty pile has no series to finish, so play goes straight to the win check or the
        // next stock card.
        if (mCards.size() == 0) {
            if (mWorld.getCurrentPlayer().getCardCount() == 0) {
                mWorld.handleWinner();
            } else {
                //get new card from stockpile
                mWorld.getCurrentPlayer().flipStockPileCard();
            }
            return;
        }

        if (mCards.get(mCards.size() - 1).getType() == CardRank.TWELVE) {

            //bring every card of the completed series onto the stage at the pile's position
            int size = mCards.size();

            Card card;
            // Cards hidden by hideOldCard are put back on the stage, and bringing each to the
            // front in list order leaves the top card drawn last.
            for (int i = 0; i < size; i++) {
                card = mCards.get(i);
                mWorld.getScreen().getStage().addActor(card);
                card.setVisible(true);
                card.setPosition(getX(), getY());
                card.setWidth(getWidth());
                card.setHeight(getHeight());
                card.toFront();
            }

            // put the cards to remaining deck with a staggered delay
            while (size > 0) {
                // Removes from the top down, and the delay grows as size shrinks: with twelve
                // cards the top leaves after 0.3 s and the bottom after 1.4 s, and only that last
                // card gets true. The list is empty afterwards.
                card = mCards.remove(size - 1);
                card.setState(PileLocation.REMAINING_DECK, size == 1,
                        0.3f + (12 - size) * 0.1f);
                size--;
            }
        } else {

            if (mWorld.getCurrentPlayer().getCardCount() == 0) {
                mWorld.handleWinner();
            } else {
                //get new card from stock pile
                mWorld.getCurrentPlayer().flipStockPileCard();
            }
        }
    }

    public void maybeHighlightForThrow(Card card, boolean enable) {

        // Stops any earlier pulse before the frame is shown or hidden again.
        mHighlightActor.clearActions();

        if (enable) {
            boolean hit = false;
            if (card.getType() == CardRank.WILD) {
                hit = true;
            } else {
                if (mCards.size() == 0) {

                    if (card.getType() == CardRank.ONE) {
                        hit = true;
                    }
                } else if (card.getType().ordinal() ==
                        mCards.get(mCards.size() - 1).getType().ordinal() + 1) {
                    hit = true;
                }

            }

            if (hit) {
                mHighlightActor.setVisible(true);
                mHighlightActor.toFront();
                // Loops a one-second fade out and back in until the next call clears it.
                mHighlightActor.addAction(Actions.forever
                        (Actions.sequence(Actions.fadeOut(0.5f), Actions.fadeIn(0.5f))));

                return;
            }
        }

        // Reached when enable is false or the card can't be played here.
        mHighlightActor.setVisible(false);
    }

    public void onResize() {

        for (Card c : mCards) {
            c.onResize();
        }
    }

    public Card peekCard() {
        if (mCards.size() == 0) {
            // Null on an empty pile.
            return null;
        } else {
            return mCards.get(mCards.size() - 1);
        }
    }

    public void setPosParams(Actor actor) {
        actor.setHeight(getHeight());
        actor.setWidth(getWidth());

        // Origin and scale are reset so the actor covers exactly the pile's rectangle.
        actor.setOrigin(0.0f, 0.0f);
        actor.setScale(1.0f, 1.0f);

        actor.setPosition(getX(), getY());
    }


}
