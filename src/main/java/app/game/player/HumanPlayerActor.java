/*
 * Places the local player's seat on screen: its stock pile area fills the right half of the bottom
 * edge, and its hand is laid out, sorted, along the left half. Turn scheduling never plays for
 * this seat; it only locks the seat, first refilling an empty hand when told to act now. Because
 * isHidden returns true, the base draw and init skip the avatar, badge, count and name overlay, so
 * only the stock pile area is drawn.
 */
package app.game.player;

import com.badlogic.gdx.Gdx;
import com.dalrenex.skipit.game.Card;
import com.dalrenex.skipit.game.GameWorld;
import com.dalrenex.skipit.game.PlayerPileArea;

import java.util.Collections;

import app.match.Bounds;

public class HumanPlayerActor extends PlayerActor {

    public HumanPlayerActor(int playerId, GameWorld game) {
        super(playerId, game);
        // The base constructor leaves stockPile null, so it must be created here before init, draw
        // or any stock call runs.
        stockPile = new PlayerPileArea(game, this);
    }

    @Override
    public void layoutStock(PlayerPileArea stockPile) {

        float x, y, width, height;

        x = Gdx.graphics.getWidth() / 2.0f;
        y = Gdx.graphics.getHeight() / 400.0f;
        width = Gdx.graphics.getWidth() / 2.0f - Gdx.graphics.getWidth() / 400.0f;
        height = Gdx.graphics.getHeight() / 3.3f;

        stockPile.setPosition(x, y);
        stockPile.setWidth(width);
        stockPile.setHeight(height);
    }

    @Override
    public void scheduleAiMove() {
        setLocked(true);
    }

    @Override
    public void scheduleAiMoveNow() {

        if (hand.size() == 0) { // empty hand: refill it
            refillHand();
        }

        setLocked(true);
    }

    @Override
    public float getXPos() {
        return Gdx.graphics.getWidth() / 2.0f - Gdx.graphics.getWidth() / 30.0f - getCardWidth();
    }

    @Override
    public float getCardWidth() {
        return Gdx.graphics.getWidth() / 14.0f;
    }

    @Override
    public float getYPos() {
        return Gdx.graphics.getHeight() / 200.0f;
    }

    @Override
    public void layoutCards() {

        int count = hand.size();
        if (count == 0)
            return;

        Collections.sort(hand, cardOrder);
        float width = hand.get(0).getWidth();
        float span = Gdx.graphics.getWidth() / 2.0f - Gdx.graphics.getWidth() / 30.0f - width;
        float xMin = Gdx.graphics.getWidth() / 20.0f;

        float y = getYPos();
        // The step is the smaller of an even split of the span and one card width, so cards
        // overlap only when crowded. At 1400 pixels wide with 100-pixel cards the span is 553.3,
        // so five cards get 138.3, capped to 100, while ten cards get 61.5 and overlap. With one
        // card the division is by zero, which gives float infinity, so the width wins.
        float xStep =  Math.min(span / (count - 1), width);

        for (int i = 0; i < count; ++i) {
            Card card = hand.get(i);
            card.setPosition(i * xStep + xMin, y);
            card.toFront();
        }

    }

    @Override
    public void onResize() {
        super.onResize();
    }

    @Override
    public Bounds getStockBounds() {
        float xWidth = Gdx.graphics.getWidth() / 3.1f;
        float yHeight = Gdx.graphics.getHeight() / 3.8f;

        // Centres a box a third of the screen wide and about a quarter high inside the stock pile
        // area.
        float xPos = stockPile.getX() + (stockPile.getWidth() - xWidth) / 2;
        float yPos = stockPile.getY() + (stockPile.getHeight() - yHeight) / 2;
        return new Bounds(xPos, yPos, 0, 0, xWidth, yHeight, 1.0f, 1.0f, 0);
    }

    @Override
    public float getCardHeight() {
        return Gdx.graphics.getHeight() / 5.0f;
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public void bringCardsToFront() {
        for (Card card : hand) {
            // Re-adding each card to the stage puts it last in draw order, so the hand is drawn
            // above everything added earlier.
            game.getScreen().getStage().addActor(card);
        }
    }

}
