/*
 * A scene2d actor for one seat at the table: it holds the seat's hand and stock pile area, draws
 * the avatar, card back, count badge and name overlay, and chooses moves for computer-played
 * turns. A turn starts with scheduleAiMove or scheduleAiMoveNow. In a local game computeAiDiscard
 * takes a card from its source and the timer task adds it to the chosen pile, falling back to
 * applyPendingMove when nothing matches. In an online game makeAiMove only sends a tilde-separated
 * move message, and waitForNextMove is called. For a visible seat, the sprites, bounds and name
 * must be set before init(false) and draw run.
 */
package app.game.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Timer;
import com.dalrenex.skipit.game.Card;
import com.dalrenex.skipit.game.CardPile;
import com.dalrenex.skipit.game.DiscardPile;
import com.dalrenex.skipit.game.GameWorld;
import com.dalrenex.skipit.game.PlayerPileArea;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.match.Bounds;
import app.match.CardRank;
import app.match.GameState;
import app.match.Point;

public class PlayerActor extends com.badlogic.gdx.scenes.scene2d.Actor {

    protected String name;
    protected TextureRegion backSprite;
    protected TextureRegion idleSprite;
    protected TextureRegion activeSprite;
    protected TextureRegion overlaySprite;
    protected Bounds backBounds;
    protected Bounds idleBounds;
    protected Bounds overlayBounds;
    protected GlyphLayout overlayLayout;
    protected Point overlayPosition;
    protected TextureRegion badgeSprite;
    protected Bounds badgeBounds;
    protected GlyphLayout countLayout;
    protected Point badgePosition;
    protected PlayerPileArea stockPile;
    /**
     * In an online game, only an interactive seat whose getHumanPlayerId result is 0 computes and
     * sends moves.
     */
    private boolean interactive;

    private String statsName;

    protected GameWorld game;
    protected int playerId;

    /**
     * Cards held by this seat. addCard adds to it; removeCard, computeAiDiscard and
     * findPendingMove take cards out; refillHand draws enough cards to reach five.
     */
    protected ArrayList<Card> hand;
    private final com.badlogic.gdx.graphics.g2d.BitmapFont nameFont;
    private final com.badlogic.gdx.graphics.g2d.BitmapFont countFont;
    protected Comparator<Card> cardOrder;
    /**
     * Both holders are single instances that are reused. Each new choice overwrites them, so a
     * returned holder is valid only until the next choice is made.
     */
    private final PendingDiscard pendingDiscard;
    private final PendingMove pendingMove;
    /**
     * Set only through setLocked; HumanPlayerActor locks itself whenever a turn is scheduled for
     * it.
     */
    private boolean locked;

    /**
     * Pairs a target pile with a card that has already been taken from its source.
     * computeAiDiscard hands back this one shared instance.
     */
    private static class PendingDiscard {
        public CardPile pile;
        public Card card;

        public PendingDiscard(CardPile pile, Card card) {
            this.pile = pile;
            this.card = card;
        }

        public void update(CardPile pile, Card card) {
            this.pile = pile;
            this.card = card;
        }
    }

    /**
     * Pairs one of this seat's DiscardPiles with a card for the fallback move. setPendingMove
     * writes it and findPendingMove reads it.
     */
    private static class PendingMove {
        public DiscardPile pile;
        public Card card;

        public PendingMove(DiscardPile pile, Card card) {
            this.pile = pile;
            this.card = card;
        }

        public void update(DiscardPile pile, Card card) {
            this.pile = pile;
            this.card = card;
        }
    }

    public PlayerActor(int playerId, GameWorld game) {
        super();
        this.game = game;
        this.playerId = playerId;
        this.hand = new ArrayList<>();
        // The fonts come from the screen, so game.getScreen() must already be ready when a seat is
        // built.
        this.nameFont = game.getScreen().getFonts().getSmallFont();
        this.countFont = game.getScreen().getFonts().getLargeFont();
        this.cardOrder = new CardComparator();
        this.badgePosition = new Point(0.0f, 0.0f);

        this.pendingDiscard = new PendingDiscard(null, null);
        this.pendingMove = new PendingMove(null, null);
        this.locked = false;

        this.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Only the first pointer opens the stats view, so an extra finger during a
                // multi-touch gesture does nothing.
                if (event.getPointer() > 0)
                    return;

                game.showPlayerStats(getStatsName());
            }
        });

    }

    private void applyPendingMove() {
        // A zero delay defers the move to the next Timer pass instead of running it inside the
        // caller. The card leaves the hand inside findPendingMove.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                PendingMove move = findPendingMove();
                move.pile.addCard(move.card);
            }
        }, 0.0f);
    }

    /**
     * Ranks are enum ordinals. With no top card, the set is 1 up to the card's rank. Otherwise it
     * starts two above the top rank and runs up to the card's rank, wrapping past 12 when the top
     * rank is not below the card's. For example, top 3 with card 7 gives {5, 6, 7}; top 10 with
     * card 2 gives {12, 1, 2}; and top 5 with card 6 gives an empty set.
     */
    private Set<Integer> computeAllowedRanks(Card cardToPlace, Card topFoundationCard) {
        Set<Integer> allowedRanks = new HashSet<>();
        if (topFoundationCard == null) {
            for (int rank = 1; rank <= cardToPlace.getType().ordinal(); rank++) {
                allowedRanks.add(rank);
            }
            return allowedRanks;
        }

        int topRank = topFoundationCard.getType().ordinal();
        int cardRank = cardToPlace.getType().ordinal();

        int start = topFoundationCard.getType().ordinal() + 2;
        if (topRank >= cardRank) { // wrap around past rank 12
            for (int rank = start; rank <= 12; rank++) allowedRanks.add(rank);

            for (int rank = 1; rank <= cardToPlace.getType().ordinal(); rank++) {
                allowedRanks.add(rank);
            }
        } else {
            for (int rank = start; rank <= cardToPlace.getType().ordinal(); rank++) {
                allowedRanks.add(rank);
            }
        }

        return allowedRanks;
    }

    public void setPendingMove(Card card, DiscardPile pile) {
        // The caller passes the card first, while update takes the pile first.
        this.pendingMove.update(pile, card);
    }

    public void setIdleSprite(TextureRegion idleSprite, Bounds bounds) {
        this.idleSprite = idleSprite;
        // Also loads the frame highlight that draw uses when this seat is the current player. The
        // actor is sized to the idle bounds so that clicks register over the avatar.
        this.activeSprite = game.getScreen().getCardTextures().getFrameHighlight();
        this.idleBounds = bounds;
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void setBackTexture(com.badlogic.gdx.graphics.Texture backTexture) {
        this.backSprite = new TextureRegion(backTexture);
    }

    public void setBackBounds(Bounds bounds) {
        this.backBounds = bounds;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public void setOverlay(TextureRegion sprite, Bounds bounds) {
        this.overlaySprite = sprite;
        this.overlayBounds = bounds;
    }

    /**
     * Does nothing here; HumanPlayerActor overrides it to place and size its stock pile area.
     */
    public void layoutStock(PlayerPileArea stockPile) {
    }

    public void setStatsName(String statsName) {
        this.statsName = statsName;
    }

    public void setStockActive(boolean active) {
        stockPile.setActiveTexture(active);
    }

    public void scheduleAiMove() {

        // Speed 2 waits 0.3 s and speed 1 waits 0.6 s; any other value waits 1.2 s.
        float delay = game.speed() == 2 ? 0.3f : (game.speed() == 1 ? 0.6f : 1.2f);

        if (game.isOnline()) { // online game
            // Online, every seat waits for the next move. Only an interactive seat whose
            // getHumanPlayerId is 0 also computes and sends a move, after the delay.
            if (isInteractive() && game.getHumanPlayerId(playerId) == 0) {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        makeAiMove();
                    }
                }, delay);
            }
            game.waitForNextMove(GameState.WAITING_THROW_CARD);
        } else { // local game
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {

                    // A non-null result already has its card removed from its source, so only
                    // adding it to the target is left. Null means no rule matched, so the fallback
                    // move is used.
                    PendingDiscard discard = computeAiDiscard();
                    if (discard == null)
                        applyPendingMove();
                    else {
                        discard.pile.addCard(discard.card);
                    }
                }
            }, delay);
        }
    }

    /**
     * Behaves like scheduleAiMove with no delay, but an empty hand is refilled first and the
     * method returns without playing. Online, that early return also skips waitForNextMove.
     */
    public void scheduleAiMoveNow() {
        if (game.isOnline()) { // online game

            if (hand.size() == 0) { // empty hand: refill it
                refillHand();
                return;
            }

            if (isInteractive() && game.getHumanPlayerId(playerId) == 0) {
                makeAiMove();
            }
            game.waitForNextMove(GameState.WAITING_THROW_CARD);
        } else { // local game
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {

                    if (hand.size() == 0) { // empty hand: refill it
                        refillHand();
                        return;
                    }

                    PendingDiscard discard = computeAiDiscard();
                    if (discard == null)
                        applyPendingMove();
                    else {
                        discard.pile.addCard(discard.card);
                    }
                }
            }, 0.0f);
        }
    }

    /**
     * Sends the first move that matches, in a fixed order. Each message has tilde-separated
     * fields: the first is 4 for the stock card, 2 for a hand card given by its string, or 3 for
     * one of this seat's discard piles (given by id), and the last is the target pile id. Nothing
     * is removed locally here.
     */
    public void makeAiMove() {
        Card cardToPlace = stockPile.peekStockCard();
        // A wild stock card goes straight to the discard pile that getBestDiscardPile picks for
        // the current hand.
        if (cardToPlace.getType() == CardRank.WILD) {
            CardPile discardPile = stockPile.getBestDiscardPile(hand);
            String moveMessage = "4" + "~" + discardPile.getId();
            game.sendMoveMessage(moveMessage, false);
            return;
        }

        CardPile foundationPile = game.getClosestPile(cardToPlace);

        if (foundationPile.canBeHit(cardToPlace)) {
            String move = "4" + "~" + foundationPile.getId();
            game.sendMoveMessage(move, false);
            return;
        }

        for (Card card : hand) {
            if (foundationPile.canBeHit(card)) {
                String move = "2" + "~" + card.getString() + "~" + foundationPile.getId();
                game.sendMoveMessage(move, false);
                return;
            }
        }

        // Checks discard piles 0 to 3 in order; the first whose top card fits the closest pile is
        // sent.
        for (int i = 0; i < 4; i++) {
            Card discardCard = stockPile.peekDiscardCard(i);
            if (foundationPile.canBeHit(discardCard)) {
                DiscardPile discardPile = stockPile.getDiscardPile(i);
                String move = "3" + "~" + discardPile.getId() + "~" + foundationPile.getId();
                game.sendMoveMessage(move, false);
                return;
            }
        }

        // In the second phase, game.getDiscardPile is asked about the stock card first, then the
        // discard tops, then the hand cards. The first non-null pile is used.
        cardToPlace = stockPile.peekStockCard();
        foundationPile =  game.getDiscardPile(cardToPlace);

        if (foundationPile == null) {


            for (int i = 0; i < 4; i++) {
                Card discardCard = stockPile.peekDiscardCard(i);
                foundationPile = game.getDiscardPile(discardCard);
                if (foundationPile != null) {
                    DiscardPile discardPile = stockPile.getDiscardPile(i);
                    String move = "3" + "~" + discardPile.getId() + "~" + foundationPile.getId();
                    game.sendMoveMessage(move, false);
                    return;
                }
            }

            for (Card card : hand) {
                foundationPile = game.getDiscardPile(card);
                if (foundationPile != null) {
                    String move = "2" + "~" + card.getString() + "~" + foundationPile.getId();
                    game.sendMoveMessage(move, false);
                    return;
                }
            }
        } else {
            String move = "4~" + foundationPile.getId();
            game.sendMoveMessage(move, false);
            return;
        }

        // otherwise discard:

        cardToPlace = stockPile.peekStockCard();
        // No message is sent here. The allowed ranks for the closest pile's top card are handed to
        // findCardForLocalDiscardAi together with the hand.
        foundationPile = game.getClosestPile(cardToPlace);
        Card topCard = foundationPile.peekCard();
        Set<Integer> allowedRanks = computeAllowedRanks(cardToPlace, topCard);
        stockPile.findCardForLocalDiscardAi(hand, allowedRanks);
    }

    public void updateCountLabel() {
        // Hidden seats skip this step, so countLayout is only needed for visible ones.
        if (!isHidden()) {
            countLayout.setText(countFont, Integer.toString(hand.size()));

            // BitmapFont draws text downward from the given y, so adding half the text height to
            // the badge's vertical centre centres the count.
            badgePosition.set(badgeBounds.x + badgeBounds.width / 2 - countLayout.width / 2, badgeBounds.y + badgeBounds.height / 2 + countLayout.height / 2);
        }
    }

    public void setBadgeBounds(Bounds bounds) {
        // Copies into the Bounds object that setBadge stored, then re-centres the count. It does
        // nothing before setBadge has run.
        if (badgeBounds != null) {
            badgeBounds.set(bounds);
            updateCountLabel();
        }
    }

    public void setIdleBounds(Bounds bounds) {
        // Copies into the existing idle bounds and resizes the actor to match, so the click area
        // follows the avatar. It is ignored before setIdleSprite has run.
        if (idleBounds != null) {
            idleBounds.set(bounds);
            setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void updateBackBounds(Bounds bounds) {
        if (backBounds != null) {
            backBounds.set(bounds);
        }
    }

    public void updateOverlayBounds(Bounds bounds) {
        if (overlayBounds != null) {
            overlayBounds.set(bounds);
        }
    }

    public void addCard(Card card) {
        hand.add(card);
    }
    public void addCardToStockPile(Card card) {

        stockPile.addCardToStockPile(card);
        card.stockAddPlayer(this);
    }

    public DiscardPile checkBounds(float x, float y) {
        return stockPile.checkBounds(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Draw order sets the layering: avatar, card back, badge and count come first, then the
        // stock pile area, then the name overlay on top. A hidden seat draws only the stock pile
        // area.
        super.draw(batch, parentAlpha);

        if (!isHidden()) {
            TextureRegion sprite;
            float x, y, originX, originY, width, height, scaleX, scaleY, rotation;

            // The current player gets the highlight frame scaled by 1.2 about its centre, ignoring
            // the stored origin and scale; other seats use the idle bounds as given.
            if (game.getCurrentPlayer()== this) {
                sprite = activeSprite;
                x = idleBounds.x;
                y = idleBounds.y;
                originX = idleBounds.width / 2;
                originY = idleBounds.height / 2;
                width = idleBounds.width;
                height = idleBounds.height;
                scaleX = 1.2f;
                scaleY = 1.2f;
                rotation = idleBounds.rotation;
            } else {
                sprite = idleSprite;
                x = idleBounds.x;
                y = idleBounds.y;
                originX = idleBounds.originX;
                originY = idleBounds.originY;
                width = idleBounds.width;
                height = idleBounds.height;
                scaleX = idleBounds.scaleX;
                scaleY = idleBounds.scaleY;
                rotation = idleBounds.rotation;
            }

            batch.draw(sprite, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
            batch.draw(backSprite, backBounds.x, backBounds.y, backBounds.originX, backBounds.originY, backBounds.width, backBounds.height, backBounds.scaleX, backBounds.scaleY, backBounds.rotation);
            batch.draw(badgeSprite, badgeBounds.x, badgeBounds.y, badgeBounds.originX, badgeBounds.originY, badgeBounds.width, badgeBounds.height, badgeBounds.scaleX, badgeBounds.scaleY, badgeBounds.rotation);
            countFont.draw(batch, countLayout, badgePosition.x, badgePosition.y);
        }

        stockPile.drawPhase(batch, parentAlpha);

        if (!isHidden()) {
            batch.draw(overlaySprite, overlayBounds.x, overlayBounds.y, overlayBounds.originX, overlayBounds.originY, overlayBounds.width, overlayBounds.height, overlayBounds.scaleX, overlayBounds.scaleY, overlayBounds.rotation);
            nameFont.draw(batch, overlayLayout, overlayPosition.x, overlayPosition.y);
        }
    }

    public Card drawStockCard() {
        return stockPile.drawStockCard();
    }

    public void flipStockPileCard() {
        stockPile.flipStockPileCard();
    }

    public int getCardCount() {
        return stockPile.getCardCount();
    }

    public DiscardPile getDiscardPile(int i) {
        return stockPile.getDiscardPile(i);
    }

    public int getId() {
        return playerId;
    }

    public int getPoints() {
        return stockPile.getPoints();
    }

    public float getXPos() {
        // The base hand position is the badge corner, so setBadge must run before this is used.
        return badgeBounds.x;
    }

    public float getCardWidth() {
        return Gdx.graphics.getWidth() / 20.0f;
    }

    public float getYPos() {
        return badgeBounds.y;
    }

    public void placeOnTable() {
        game.getScreen().getStage().addActor(this);
    }

    public void init(boolean resize) {

        // The first call (resize false) builds the name layout, so setName and setOverlay must
        // come first, and then adds the actor to the stage. Later calls only re-centre the
        // existing layout inside the possibly changed overlay bounds. Hidden seats skip the
        // overlay entirely.
        if (!isHidden()) {
            if (resize == true) {
                overlayPosition.set(overlayBounds.x + overlayBounds.width / 2 - overlayLayout.width / 2, overlayBounds.y + overlayBounds.height / 2 + overlayLayout.height / 2);
            } else {
                overlayLayout = new GlyphLayout();
                overlayLayout.setText(nameFont, name);
                overlayPosition = new Point(overlayBounds.x + overlayBounds.width / 2 - overlayLayout.width / 2, overlayBounds.y + overlayBounds.height / 2 + overlayLayout.height / 2);
            }
        }

        stockPile.init(resize);

        if (resize == false)
            placeOnTable();
    }

    public void layoutCards() {

    }

    public void refillHand() {
        // Draws enough cards to reach five, adding 0.1 s of delay per card and flagging the fifth.
        // With two cards held, i runs 3, 4 and 5 with delays 0.6, 0.7 and 0.8 s, and the last call
        // is flagged. A hand of five or more schedules the turn instead.
        int size = hand.size();
        if (size < 5) {
            for (int i = size + 1; i <= 5; ++i) {
                Card card = game.getRemainingDeck().drawCard();
                card.drawCard(0.3f + (i * 0.1f), this, i == 5);
            }
        } else {
            scheduleAiMove();
        }
    }

    /**
     * Computes the allowed ranks for the closest pile the same way makeAiMove does and lets
     * findCardForLocalDiscard run. It then removes whatever card pendingMove holds from the hand
     * and returns that shared holder; setPendingMove is the shown way the holder changes.
     */
    public PendingMove findPendingMove() {
        Card cardToPlace = stockPile.peekStockCard();
        CardPile foundationPile = game.getClosestPile(cardToPlace);
        Card topCard = foundationPile.peekCard();

        Set<Integer> allowedRanks = computeAllowedRanks(cardToPlace, topCard);

        stockPile.findCardForLocalDiscard(hand, allowedRanks);
        hand.remove(pendingMove.card);

        return pendingMove;
    }

    public float getHandSpacing() {
        return 0.0f;
    }

    public Card findCardByString(String s) {
        for (Card card: hand) {
            if (card.matches(s))
                return card;
        }
        return null;
    }

    /**
     * Uses the same order of choices as makeAiMove but acts locally. Each branch takes the card
     * out of its source (drawStockCard, hand.remove or the discard pile's drawCard) before
     * recording it with its target. Null is returned only when no branch matches.
     */
    public PendingDiscard computeAiDiscard() {

        Card cardToPlace;
        CardPile foundationPile;

        cardToPlace = stockPile.peekStockCard();
        if (cardToPlace.getType() == CardRank.WILD) {
            CardPile discardPile = stockPile.getBestDiscardPile(hand);
            cardToPlace = stockPile.drawStockCard();
            pendingDiscard.update(discardPile, cardToPlace);
            return pendingDiscard;

        }

        foundationPile = game.getClosestPile(cardToPlace);

        if (foundationPile.canBeHit(cardToPlace)) {
            cardToPlace = stockPile.drawStockCard();
            pendingDiscard.update(foundationPile, cardToPlace);
            return pendingDiscard;
        }

        for (Card card : hand) {
            if (foundationPile.canBeHit(card)) {
                // The removal inside the for-each is followed at once by a return, so iteration
                // never continues over the changed list.
                hand.remove(card);
                pendingDiscard.update(foundationPile, card);
                return pendingDiscard;
            }
        }

        for (int i = 0; i < 4; i++) {
            cardToPlace = stockPile.peekDiscardCard(i);
            if (foundationPile.canBeHit(cardToPlace)) {
                DiscardPile discardPile = stockPile.getDiscardPile(i);
                cardToPlace = discardPile.drawCard();
                pendingDiscard.update(foundationPile, cardToPlace);
                return pendingDiscard;
            }
        }

        cardToPlace = stockPile.peekStockCard();
        // A non-null pile for the stock card wins straight away; otherwise the discard tops and
        // then the hand cards are tried against game.getDiscardPile.
        foundationPile = game.getDiscardPile(cardToPlace);
        if (foundationPile == null) {
            for (int i = 0; i < 4; i++) {
                cardToPlace = stockPile.peekDiscardCard(i);
                foundationPile = game.getDiscardPile(cardToPlace);
                if (foundationPile != null) {
                    DiscardPile discardPile = stockPile.getDiscardPile(i);
                    cardToPlace = discardPile.drawCard();
                    pendingDiscard.update(foundationPile, cardToPlace);
                    return pendingDiscard;
                }
            }

            for (Card card : hand) {
                foundationPile = game.getDiscardPile(card);
                if (foundationPile != null) {
                    hand.remove(card);
                    pendingDiscard.update(foundationPile, card);
                    return pendingDiscard;
                }
            }

            return null;

        } else {
            cardToPlace = stockPile.drawStockCard();
            pendingDiscard.update(foundationPile, cardToPlace);
            return pendingDiscard;
        }
    }

    public void onResize() {

        // The name is re-centred and each card resized before layoutCards runs, so the layout sees
        // whatever sizes the cards' onResize set.
        init(true);

        for (Card card : hand) {
            card.onResize();
        }

        layoutCards();

        if (stockPile != null) {
            stockPile.onResize();
        }
    }

    public Card peekStockCard() {
        return stockPile.peekStockCard();
    }

    public boolean isLocked() {
        return locked;
    }

    public String getStatsName() {
        return statsName;
    }

    public Bounds getStockBounds() {
        // The base version covers the whole stock pile area with unit scale and no rotation.
        return new Bounds(stockPile.getX(), stockPile.getY(), 0, 0, stockPile.getWidth(), stockPile.getHeight(), 1.0f, 1.0f, 0);
    }

    /**
     * Gives an actor this seat's card size and position with a zero origin and unit scale. The
     * base getXPos and getYPos read badgeBounds.
     */
    public void setCardPosParams(com.badlogic.gdx.scenes.scene2d.Actor card) {

        card.setWidth(getCardWidth());
        card.setHeight(getCardHeight());
        card.setOrigin(0.0f, 0.0f);
        card.setPosition(getXPos(), getYPos());
        card.setScale(1.0f, 1.0f);

    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Orders cards by rank, and by colour when ranks are equal. Enum compareTo follows declaration
     * order.
     */
    protected static class CardComparator implements Comparator<Card> {

        CardComparator() {

        }

        @Override
        public int compare(Card card1, Card card2) {
            Enum e1;
            Enum e2;
            if (card1.getType() != card2.getType()) {
                e1 = card1.getType();
                e2 = card2.getType();
            } else {
                e1 = card1.getCardColor();
                e2 = card2.getCardColor();
            }

            return e1.compareTo(e2);
        }
    }

    public void setStockCardPosParams(com.badlogic.gdx.scenes.scene2d.Actor card) {
        stockPile.setStockCardPosParams(card);
    }

    /**
     * Base cards are a twentieth of the screen width by an eighth of its height; HumanPlayerActor
     * uses larger ones.
     */
    public float getCardHeight() {
        return Gdx.graphics.getHeight() / 8.0f;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public int updateStockCardCount() {
        return stockPile.updateStockCardCount();
    }

    /**
     * Visible by default. A hidden seat draws only its stock pile area and skips the overlay,
     * badge and count label.
     */
    public boolean isHidden() {
        return false;
    }

    /**
     * Does nothing for visible seats; HumanPlayerActor re-adds its cards to the stage to raise
     * them.
     */
    public void bringCardsToFront() {

    }

    public void removeCard(Card card) {
        hand.remove(card);
    }


    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setBadge(TextureRegion badgeSprite, Bounds bounds) {
        this.badgeSprite = badgeSprite;
        this.badgeBounds = bounds;
        // Creates the count layout and fills it at once, so the badge shows the current hand size
        // from the first draw.
        this.countLayout = new GlyphLayout();
        updateCountLabel();
    }


}
