/*
 * Models the draw deck as a stage actor. The constructor takes the card-back texture, fills the
 * list with a shuffled full set, places itself by screen size and joins the stage. Cards leave
 * from the list's end through drawCard, which refills when empty, and come back through addCard.
 * onResize lays out the deck and each held card again.
 */
package com.dalrenex.skipit.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.match.CardColor;
import app.match.CardRank;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Deck extends Actor {

    private final TextureRegion mTexture;
    private ArrayList<Card> mCards;
    private final GameWorld mWorld;

    public Deck(GameWorld world) {
        mWorld = world;
        mTexture = mWorld.getScreen().getCardTextures().getCardBack();
        initCards();
        setPosParams(this);
        setVisible(true);
        mWorld.getScreen().getStage().addActor(this);
    }

    private void initCards() {
        mCards = new ArrayList<>(160);
        addMoreCards();
    }

    public void addCard(Card card) {
        mCards.add(card);
        // A card reporting isWild has its rank set back to WILD before reuse, and remove detaches
        // it from the stage.
        if (card.isWild()) {
            card.setType(CardRank.WILD);
        }
        card.remove();
    }

    public void addMoreCards() {
        // three of each card per color, four of the wilds
        for (CardColor color : CardColor.values()) {
            for (CardRank type : CardRank.values()) {
                mCards.add(new Card(color, type, mWorld));
                mCards.add(new Card(color, type, mWorld));
                mCards.add(new Card(color, type, mWorld));
                if (type == CardRank.WILD) {
                    mCards.add(new Card(color, type, mWorld));
                }
            }
        }
        shuffleDeck();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Each copy shifts one twentieth of the size left and up and shrinks by as much; a 120x200
        // deck steps by 6 and 10.
        float px = getWidth() / 20;
        float py = getHeight() / 20;

        // draw a simple background representation of a pile of cards
        batch.draw(mTexture, getX(),getY(), 0,0, getWidth(),getHeight(), 1,1, 0);
        batch.draw(mTexture, getX()-px,getY()+py, 0,0, getWidth()-px,getHeight()-py, 1,1, 0);
        batch.draw(mTexture, getX()-2*px,getY()+2*py, 0,0, getWidth()-2*px,getHeight()-2*py, 1,1, 0);
    }

    public Card drawCard() {
        // An empty deck gets a new shuffled full set before the top card, the list's last element,
        // is taken.
        if (mCards.size() == 0)
            addMoreCards();

        return mCards.remove(mCards.size()-1);
    }


    public void onResize() {
        setPosParams(this);
        for(Card card : mCards) {
            card.onResize();
        }
    }

    public void setPosParams(Actor card) {
        card.setHeight(Gdx.graphics.getHeight()/5f);
        card.setWidth(Gdx.graphics.getWidth()/12f);
        card.setOrigin(0,0);
        card.setScale(1,1);

        // x uses this deck's width, not the passed actor's. On a 1200x800 screen the deck is 100
        // wide, so x = 840 - 50 = 790 and y is about 242.4 + 20 = 262.4.
        card.setPosition(
                Gdx.graphics.getWidth() * 2.8f / 4 - getWidth()/2,
                Gdx.graphics.getHeight() /3.3f + (Gdx.graphics.getHeight() / 40f)
        );
    }

    public void shuffleDeck() {
        // Online games shuffle with a Random seeded from the world, so the same seed and list
        // order give the same card order on each side.
        if (mWorld.isOnline()) {
            Collections.shuffle(mCards, new Random(mWorld.getSeed()));
        } else {
            Collections.shuffle(mCards);
        }
    }
}
