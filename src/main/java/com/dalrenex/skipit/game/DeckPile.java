/*
 * Keeps a stack of Card actors for one pile and draws it as a card-back texture with a star badge
 * showing the card count. Cards are pushed with addCard and taken from the end of the list by
 * drawCard or peekCard, so the last card added is the top. init(false) must run before the first
 * draw or updateCardCount, because it creates the star bounds and text position they read. Later
 * layout changes call init(true), which updates those objects in place. The shown count changes
 * only when updateCardCount is called.
 */
package com.dalrenex.skipit.game;

import java.util.ArrayList;

import app.game.player.PlayerActor;
import app.match.Bounds;
import app.match.PileLocation;
import app.match.Point;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DeckPile extends com.badlogic.gdx.scenes.scene2d.Actor {

    private Bounds mStarPos;
    private Point mTextPos;
    private final PlayerActor mPlayer;
    private final GameWorld mWorld;
    private final ArrayList<Card> mCards;
    private final GlyphLayout mText;
    private final TextureRegion mStar, mTexture;
    private final BitmapFont mFont;

    public DeckPile(GameWorld world, PlayerActor player) {
        mWorld = world;
        mPlayer = player;
        mCards = new ArrayList<>();
        mTexture = mWorld.getScreen().getCardTextures().getButton1();
        mStar = mWorld.getScreen().getCardTextures().getStar();
        mFont = mWorld.getScreen().getFonts().getLargeFont();
        mText = new GlyphLayout();
        // The list is empty here, so the label starts as "0", and its measured size feeds the
        // first text position in init.
        mText.setText(mFont, Integer.toString(mCards.size()));
    }

    public void addCard(Card card) {
        mCards.add(card);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.draw(mTexture, getX(), getY(), getWidth(), getHeight());

        batch.draw(mStar, mStarPos.x, mStarPos.y, mStarPos.originX, mStarPos.originY,
                mStarPos.width, mStarPos.height, mStarPos.scaleX, mStarPos.scaleY, mStarPos.rotation);

        mFont.draw(batch, mText, mTextPos.x, mTextPos.y);
    }

    public Card drawCard() {
        int size = mCards.size();
        if (size == 0) {
            return null;
        }
        // Removes the top card. When at least two cards remain, the card now third from the top is
        // re-added to the stage and then the new top and the removed card are brought to front,
        // which restacks them in order. With five cards, index 4 is removed, index 2 is re-added,
        // and index 3 and then the removed card go to the front.
        Card card = mCards.remove(size - 1);
        if (size > 2) {
            // restore the stacking order of the cards left on top of the pile
            mWorld.getScreen().getStage().addActor(mCards.get(size - 3));
            mCards.get(size - 2).toFront();
            card.toFront();
        }

        return card;
    }

    public void flipStockPileCard() {
        if (mCards.size() > 0) {
            Card topCard = mCards.get(mCards.size() - 1);
            // A face-down top card is flipped as a stock card with no delay; otherwise the current
            // player's AI move is scheduled at once. An empty pile does nothing.
            if (topCard.needsFlip()) {
                mCards.get(mCards.size() - 1).setState(PileLocation.PLAYER_STOCK, false, 0);
            } else {
                mWorld.getCurrentPlayer().scheduleAiMoveNow();
            }
        }
    }

    public int getCardCount() {

        return mCards.size();
    }

    public void init(boolean isDecksShrinking) {
        if (mPlayer == null) {
            return;
        }

        // The star is larger for a hidden player: on a 1200-pixel-wide screen it is 80 pixels
        // instead of 60.
        float size = mPlayer.isHidden() ? com.badlogic.gdx.Gdx.graphics.getWidth() / 15f :
                com.badlogic.gdx.Gdx.graphics.getWidth() / 20f;

        float starX = getX() + (getWidth() - size) / 2f;
        // The star's bottom sits a tenth of its size below the pile's top edge, so with size 60 it
        // overlaps the card by 6 pixels and rises mostly above it.
        float starY = getY() + getHeight() - size / 10f;
        if (!isDecksShrinking) {
            mStarPos = new Bounds(starX, starY, 0, 0, size, size, 1, 1, 0);
            // BitmapFont draws downward from the given y, so adding half the text height centres
            // the label vertically in the star.
            mTextPos = new Point(mStarPos.x + mStarPos.width / 2f - mText.width / 2f,
                    mStarPos.y + mStarPos.height / 2f + mText.height / 2f);
        } else {
            mStarPos.set(new Bounds(starX, starY, 0, 0, size, size, 1, 1, 0));
            mTextPos.set(mStarPos.x + mStarPos.width / 2f - mText.width / 2f, mStarPos.y + mStarPos.height / 2f + mText.height / 2f);
        }
    }

    public void onResize() {
        for (Card card : mCards) {
            card.onResize();
        }
    }

    public Card peekCard() {
        if (mCards.size() == 0) {
            return null;
        }
        return mCards.get(mCards.size() - 1);
    }

    /**
     * Snaps a card actor onto this pile's position and size, with scale 1 and its origin at the
     * corner.
     */
    public void setCardPosParams(com.badlogic.gdx.scenes.scene2d.Actor card) {
        card.setWidth(getWidth());
        card.setHeight(getHeight());
        card.setOrigin(0, 0);
        card.setPosition(getX(), getY());
        card.setScale(1, 1);
    }

    public int updateCardCount() {
        // The label is measured again because a different number of digits changes its width, and
        // then it is centred on the star again.
        mText.setText(mFont, Integer.toString(mCards.size()));
        mTextPos = new Point(mStarPos.x + mStarPos.width / 2f - mText.width / 2f,
                mStarPos.y + mStarPos.height / 2f + mText.height / 2f);
        return mCards.size();
    }

    public void dispose() {

    }
}
