package com.dalrenex.skipit.game;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

import app.game.player.PlayerActor;
import app.match.CardRank;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One player's area: four discard piles and a stock pile laid out inside this actor's bounds. The
 * piles and textures exist only after init(false), so drawing, hit tests and move searches need
 * that call first.
 */
public class PlayerPileArea extends Actor {
    protected GameWorld mWorld;
    protected PlayerActor mPlayer;
    protected DeckPile mStockPile;
    protected DiscardPile[] mDiscardPiles;

    private TextureRegion mTexture;
    private TextureRegion mTextureActive;
    private TextureRegion mTextureInActive;
    private Random mRandom;

    public PlayerPileArea(GameWorld world, PlayerActor player) {
        mWorld = world;
        mPlayer = player;
    }

    /**
     * Sizes and places the piles from this actor's bounds. A hidden player gets a taller, wider
     * stock below narrower discards, with wider gaps. Example, area 1000 wide on a 1500 wide
     * screen, not hidden: gap1 = 30, gap2 = 10, w = (1000 - 40 - 60) / 5 = 180.
     */
    private void populatePilesPos(boolean reset) {

        // nothing to lay out without a player
        if (mPlayer == null)
            return;

        if (mPlayer.isHidden()) {
            for (int i=0;i<4;i++){
                if (mDiscardPiles[i]!=null){
                    mDiscardPiles[i].setHeight(getHeight()*2/4f);
                }
            }
            if (mStockPile!=null){
                mStockPile.setHeight(getHeight()*3/4f);
            }

        }else {
            for (int i=0;i<4;i++) {
                if (mDiscardPiles[i]!=null){
                    mDiscardPiles[i].setHeight(getHeight()*2/4f);
                }
            }
            if (mStockPile!=null){
                mStockPile.setHeight(getHeight()*2/4f);
            }
        }

        float gap1 = Gdx.graphics.getWidth() / 50f;
        float gap2;
        if (mPlayer.isHidden()) {
            gap2 = Gdx.graphics.getWidth() / 50f;
        } else {
            gap2 = Gdx.graphics.getWidth() / 150f;
        }
        // Five equal slots (four discards and the stock) plus two outer gaps and four inner gaps
        // fill the width.
        float w = (getWidth() - (4* gap2) - 2*gap1) / 5;
        float sw = w;
        if(mPlayer.isHidden()) {
            // The discards shrink and the stock grows only after the slot width is found, so a
            // hidden layout no longer spans the full width exactly.
            w = 0.95f*w;
            sw = 1.2f*sw;
        }

        for (int i=0;i<4;i++) {
            if (mDiscardPiles[i]!=null){
                mDiscardPiles[i].setWidth(w);
            }
        }
        if (mStockPile!=null){
            mStockPile.setWidth(sw);
        }


        if (mPlayer.isHidden()) {
            for (int i=0;i<4;i++) {
                if (mDiscardPiles[i]!=null){
                    mDiscardPiles[i].setY(getY() + 0.35f*getHeight());
                }
            }
            if (mStockPile!=null){
                mStockPile.setY(getY() + 0.1f*getHeight());
            }
        } else {
            for (int i=0;i<4;i++) {
                if (mDiscardPiles[i]!=null){
                    mDiscardPiles[i].setY(getY() + 0.25f*getHeight());
                }
            }
            if (mStockPile!=null){
                mStockPile.setY(getY() + 0.25f*getHeight());
            }
        }


        for (int i=0;i<4;i++) {
            if (mDiscardPiles[i]!=null){
                // Discard i starts at gap1 + i * (w + gap2). With the example numbers these are
                // offsets 30, 220, 410 and 600.
                mDiscardPiles[i].setX(getX() + gap1 + (i * (w+gap2)));
            }
        }
        if (mStockPile!=null){
            // The stock sits one gap2 after the end of the fourth discard (gap1 + 4w + 4*gap2 =
            // 790 in the example). It uses the scaled w, not sw.
            mStockPile.setX(getX() + 4*w + gap1 +  4*gap2 );
            // Called only after the stock's size and position are set.
            mStockPile.init(reset);
        }
    }

    public void addCardToStockPile(Card card) {
        mStockPile.addCard(card);
    }

    public DiscardPile checkBounds(float x, float y) {
        // Only the current player's area accepts drops. Otherwise the result is null.
        if (mWorld.getCurrentPlayer() != mPlayer)
            return null;

        for (int i=0;i<4;i++) {
            if (mDiscardPiles[i].checkBounds(x,y)) {
                return mDiscardPiles[i];
            }
        }

        return null;
    }

    public void dispose() {
    }

    public void drawPhase(Batch batch, float parentAlpha) {
        batch.draw(mTexture, getX(),getY(), 0,0, getWidth(),getHeight(), 1,1, 0);
        for(int i=0;i<4;i++){
            mDiscardPiles[i].draw(batch, parentAlpha);
        }
        mStockPile.draw(batch, parentAlpha);
    }

    public Card drawStockCard() {
        return mStockPile.drawCard();
    }

    /**
     * Picks a hand card and a discard pile and stores them as the player's pending move. skipCards
     * holds rank ordinal + 1 values, so ordinal 0 is looked up as 1. The search runs a strict pass
     * that honours skipCards and then a looser pass. If both fail, it falls back to a random card
     * and pile.
     */
    public void findCardForLocalDiscard(ArrayList<Card> playerCards, Set<Integer> skipCards) {
        Card card1, card2;

        // first check for a discard pile whose cards all have the same rank
        for (int i=0;i<4;i++) {
            if (mDiscardPiles[i].hasAllSameCards()) {
                card1 = mDiscardPiles[i].peekCard();
                if (!skipCards.contains(card1.getType().ordinal()+1)) {
                    for (Card aPlayerCard : playerCards) {
                        card2 = aPlayerCard;
                        if (card1.getType() == card2.getType()) {
                            mPlayer.setPendingMove(card2, mDiscardPiles[i]);
                            return;
                        }
                    }
                }
            }
        }

        // now check if any player cards can go on an empty or non-skipped discard pile
        for (Card aPlayerCard : playerCards) {
            card1 = aPlayerCard;
            // Wild cards are never picked by the searches. They can only come out of the random
            // fallback.
            if (card1.getType() != CardRank.WILD && !skipCards.contains(card1.getType().ordinal()+1)) {

                // check for an empty discard pile
                for (int j = 0; j < 4; j++) {
                    if (mDiscardPiles[j].peekCard() == null) {
                        // set the move here
                        mPlayer.setPendingMove(card1, mDiscardPiles[j]);
                        return;
                    }
                }

                // check for discards that aren't skipped
                for (int j = 0; j < 4; j++) {
                    // No pile is empty here, because the loop above returns on the first empty
                    // pile, so peekCard is not null.
                    if (!skipCards.contains(mDiscardPiles[j].peekCard().getType().ordinal()+1)) {
                        // set the move here
                        mPlayer.setPendingMove(card1, mDiscardPiles[j]);
                        return;
                    }
                }
            }
        }


        // if we reach here then every card in our hand matches a skipped discard
        // and no discard is empty (VERY Rare case but need to handle it anyway)
        // In this case alter the search criteria

        // first check for a discard pile whose cards all have the same rank
        for (int i=0;i<4;i++) {
            // Second pass: the same checks with the skip filter dropped.
            if (mDiscardPiles[i].hasAllSameCards()) {
                card1 = mDiscardPiles[i].peekCard();
                for (Card aPlayerCard : playerCards) {
                    card2 = aPlayerCard;
                    if (card1.getType() == card2.getType()) {
                        mPlayer.setPendingMove(card2, mDiscardPiles[i]);
                        return;
                    }
                }
            }
        }

        // now check if any player cards can go on an empty or non-skipped discard pile
        for (Card aPlayerCard : playerCards) {
            card1 = aPlayerCard;
            if (card1.getType() != CardRank.WILD) {

                // check for an empty discard pile
                for (int j = 0; j < 4; j++) {
                    if (mDiscardPiles[j].peekCard() == null) {
                        // set the move here
                        mPlayer.setPendingMove(card1, mDiscardPiles[j]);
                        return;
                    }
                }

                // check for discards that aren't skipped
                for (int j = 0; j < 4; j++) {
                    if (!skipCards.contains(mDiscardPiles[j].peekCard().getType().ordinal()+1)) {
                        // set the move here
                        mPlayer.setPendingMove(card1, mDiscardPiles[j]);
                        return;
                    }
                }

                // look for a discard with the same rank as this card
                for (int j = 0; j < 4; j++) {
                    // Every top card is non-null at this point, because an empty pile would have
                    // returned above.
                    card2 = mDiscardPiles[j].peekCard();
                    if (card1.getType() == card2.getType()) {
                        // set the move here
                        mPlayer.setPendingMove(card1, mDiscardPiles[j]);
                        return;
                    }
                }

                // check to see if any remaining card in our hand matches a discard 1 size ahead
                for (int j = 0; j < 4; j++) {
                    card2 = mDiscardPiles[j].peekCard();
                    // Matches a card whose ordinal is one below the top card's. For example, a top
                    // card of ordinal 5 takes a hand card of ordinal 4.
                    if (card1.getType().ordinal() == card2.getType().ordinal() - 1) {
                        // set the move here
                        mPlayer.setPendingMove(card1, mDiscardPiles[j]);
                        return;
                    }
                }
            } // if not wild
        }

        // nothing matched, so just pick a random discard and a random card!
        int pileIndex = mRandom.nextInt(4);
        // playerCards must not be empty: with nothing to match, nextInt(0) throws. mRandom exists
        // only after init(false).
        int cardIndex = mRandom.nextInt(playerCards.size());
        mPlayer.setPendingMove(playerCards.get(cardIndex), mDiscardPiles[pileIndex]);
    }

    /**
     * Same search order as findCardForLocalDiscard. Instead of setting a pending move, it sends
     * "1~<card string>~<pile id>" through the world. Pile ids run 1 to 4.
     */
    public void findCardForLocalDiscardAi(ArrayList<Card> playerCards, Set<Integer> skipCards) {
        Card card1, card2;

        // first check for a discard pile whose cards all have the same rank
        for (int i=0;i<4;i++) {
            if (mDiscardPiles[i].hasAllSameCards()) {
                card1 = mDiscardPiles[i].peekCard();
                if (!skipCards.contains(card1.getType().ordinal()+1)) {
                    for (Card aPlayerCard : playerCards) {
                        card2 = aPlayerCard;
                        if (card1.getType() == card2.getType()) {
                            // set the move here
                            mWorld.sendMoveMessage("1~" + card2.getString() + "~" + mDiscardPiles[i].getId(), false);
                            return;
                        }
                    }
                }
            }
        }

        // now check if any player cards can go on an empty or non-skipped discard pile
        for (Card aPlayerCard : playerCards) {
            card1 = aPlayerCard;
            if (card1.getType() != CardRank.WILD && !skipCards.contains(card1.getType().ordinal()+1)) {

                // check for an empty discard pile
                for (int j = 0; j < 4; j++) {
                    if (mDiscardPiles[j].peekCard() == null) {
                        // set the move here
                        mWorld.sendMoveMessage("1~" + card1.getString() + "~" + mDiscardPiles[j].getId(), false);
                        return;
                    }
                }

                // check for discards that aren't skipped
                for (int j = 0; j < 4; j++) {
                    if (!skipCards.contains(mDiscardPiles[j].peekCard().getType().ordinal()+1)) {
                        // set the move here
                        mWorld.sendMoveMessage("1~" + card1.getString() + "~" + mDiscardPiles[j].getId(), false);
                        return;
                    }
                }
            }
        }


        // if we reach here then every card in our hand matches a skipped discard
        // and no discard is empty (VERY Rare case but need to handle it anyway)
        // In this case alter the search criteria

        // first check for a discard pile whose cards all have the same rank
        for (int i=0;i<4;i++) {
            if (mDiscardPiles[i].hasAllSameCards()) {
                card1 = mDiscardPiles[i].peekCard();
                for (Card aPlayerCard : playerCards) {
                    card2 = aPlayerCard;
                    if (card1.getType() == card2.getType()) {
                        // set the move here
                        mWorld.sendMoveMessage("1~" + card2.getString() + "~" + mDiscardPiles[i].getId(), false);
                        return;
                    }
                }
            }
        }

        // now check if any player cards can go on an empty or non-skipped discard pile
        for (Card aPlayerCard : playerCards) {
            card1 = aPlayerCard;
            if (card1.getType() != CardRank.WILD) {

                // check for an empty discard pile
                for (int j = 0; j < 4; j++) {
                    if (mDiscardPiles[j].peekCard() == null) {
                        // set the move here
                        mWorld.sendMoveMessage("1~" + card1.getString() + "~" + mDiscardPiles[j].getId(), false);
                        return;
                    }
                }

                // check for discards that aren't skipped
                for (int j = 0; j < 4; j++) {
                    if (!skipCards.contains(mDiscardPiles[j].peekCard().getType().ordinal()+1)) {
                        // set the move here
                        mWorld.sendMoveMessage("1~" + card1.getString() + "~" + mDiscardPiles[j].getId(), false);
                        return;
                    }
                }

                // look for a discard with the same rank as this card
                for (int j = 0; j < 4; j++) {
                    card2 = mDiscardPiles[j].peekCard();
                    if (card1.getType() == card2.getType()) {
                        // set the move here
                        mWorld.sendMoveMessage("1~" + card1.getString() + "~" + mDiscardPiles[j].getId(), false);
                        return;
                    }
                }

                // check to see if any remaining card in our hand matches a discard 1 size ahead
                for (int j = 0; j < 4; j++) {
                    card2 = mDiscardPiles[j].peekCard();
                    if (card1.getType().ordinal() == card2.getType().ordinal() - 1) {
                        // set the move here
                        mWorld.sendMoveMessage("1~" + card1.getString() + "~" + mDiscardPiles[j].getId(), false);
                        return;
                    }
                }
            } // if not wild
        }

        // nothing matched, so just pick a random discard and a random card!
        int pileIndex = mRandom.nextInt(4);
        int cardIndex = mRandom.nextInt(playerCards.size());
        mWorld.sendMoveMessage("1~" + playerCards.get(cardIndex).getString() + "~" + mDiscardPiles[pileIndex].getId(), false);
    }

    public void flipStockPileCard() {
        mStockPile.flipStockPileCard();
    }

    /**
     * For each world discard pile i, counts how many consecutive ranks after its top card can be
     * found in cards or on this player's discard tops. The longest run wins, and on a tie the
     * lower index keeps it. Pile 0 always beats the initial -1, so the result is world pile 0 when
     * no run is found.
     */
    public CardPile getBestDiscardPile(ArrayList<Card> cards) {
        // pick the pile whose following ranks form the longest run found in the hand or on the discards
        int startActual, bestSize = -1, cardOrdinal, cardCount;
        boolean sizeFound;
        CardPile bestDiscardPile = null;

        for (int i=0;i<4;i++) {
            // rank that would come next on this pile
            Card card = mWorld.peekCard(i);
            if (card == null) {
                // An empty pile starts the run at ordinal 1, an ELEVEN restarts it at 0, and any
                // other top card skips ahead two ordinals: top ordinal 3 starts the count at 5.
                startActual = 1;
            } else if (card.getType() == CardRank.ELEVEN) {
                startActual = 0;
            } else {
                startActual = card.getType().ordinal() + 2;
            }
            cardCount = 0;
            cardOrdinal = startActual;
            do {
                sizeFound = false;

                for (Card handCard : cards) {
                    if (handCard.getType().ordinal() == cardOrdinal) {
                        sizeFound = true;
                        cardCount++;
                        break;
                    }
                }
                // only check other discards if card size not found in hand
                if (!sizeFound) {
                    // Each rank counts at most once, whether it comes from the hand or from one
                    // discard top.
                    for(int j=0;j<4;j++){
                        Card topCard = mDiscardPiles[j].peekCard();
                        if (topCard != null && (topCard.getType().ordinal() == cardOrdinal)) {
                            sizeFound = true;
                            cardCount++;
                            break;
                        }
                    }
                }

                // exit loop if this size not found
                if (!sizeFound)
                    break;

                // wrap around
                cardOrdinal++;
                // Ordinals wrap from 11 back to 0. The loop ends when it comes back to its start,
                // so one pile counts at most 12 ranks.
                if (cardOrdinal == 12)
                    cardOrdinal = 0;
            } while (cardOrdinal != startActual);

            if (cardCount > bestSize) {
                bestSize = cardCount;
                // The pile returned comes from the world, not from mDiscardPiles.
                bestDiscardPile = mWorld.getDiscardPile(i);
            }
        }

        return bestDiscardPile;
    }

    public int getCardCount() {
        return mStockPile.getCardCount();
    }

    public DiscardPile getDiscardPile(int index) {
        return mDiscardPiles[index];
    }

    public int getPoints() {
        // Five points per card left in the stock, e.g. 6 cards give 30.
        return mStockPile.getCardCount() * 5;
    }

    /**
     * With reset false, this builds the textures, the piles (ids 1 to 4) and mRandom. With reset
     * true, it keeps them and only lays the piles out again.
     */
    public void init(boolean reset) {
        if (!reset) {
            mTextureActive = mWorld.getScreen().getCardTextures().getButton3();
            mTextureInActive = mWorld.getScreen().getCardTextures().getButton5();
            mTexture = mTextureInActive;
            mDiscardPiles = new DiscardPile[4];
            mDiscardPiles[0] = new DiscardPile(mWorld, mPlayer, 1);
            mDiscardPiles[1] = new DiscardPile(mWorld, mPlayer, 2);
            mDiscardPiles[2] = new DiscardPile(mWorld, mPlayer, 3);
            mDiscardPiles[3] = new DiscardPile(mWorld, mPlayer, 4);
            mStockPile = new DeckPile(mWorld, mPlayer);
        }

        mPlayer.layoutStock(this);
        // Runs after layoutStock(this), so the piles are placed from this area's bounds as they
        // stand after that call.
        populatePilesPos(reset);

        if (!reset) {
            mRandom = new Random();
        }
    }

    public void onResize() {
        // The null checks let this run before init.
        if (mStockPile != null)
            mStockPile.onResize();
        for(int i=0;i<4;i++){
            if(mDiscardPiles!=null && mDiscardPiles[i]!=null){
                mDiscardPiles[i].onResize();
            }
        }
    }

    public Card peekDiscardCard(int index) {
        // index is zero-based, unlike the 1-based pile ids.
        return mDiscardPiles[index].peekCard();
    }

    public Card peekStockCard() {
        return mStockPile.peekCard();
    }

    public void setActiveTexture(boolean active) {
        mTexture = active ? mTextureActive : mTextureInActive;
    }

    public void setStockCardPosParams(Actor card) {
        mStockPile.setCardPosParams(card);
    }

    public int updateStockCardCount() {
        return mStockPile.updateCardCount();
    }
}
