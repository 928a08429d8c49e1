/*
 * Before each test, starts a three-player single-player game through the GameJobsTest helpers; the
 * tests then call the game's classes directly rather than through the user interface. Several
 * tests build piles of their own (CardPile, Deck, DiscardPiles) on the running GameWorld to check
 * the rules for taking cards, completing a pile, touching cards, winning and loading assets. The
 * activity and world fields are set in game() and shared by the test methods.
 */
package com.dalrenex.skipit.game;

import static com.dalrenex.skipit.AppStart.human;
import static com.dalrenex.skipit.AppStart.stage;
import static com.dalrenex.skipit.game.GameJobsTest.await;
import static com.dalrenex.skipit.game.GameJobsTest.humanTurn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalrenex.skipit.AppStart;
import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.assets.AssetQueue;
import app.assets.CardTextures;
import app.dialog.FeedbackDialog;
import app.fragments.GameOverFragment;
import app.game.player.HumanPlayerActor;
import app.game.player.PlayerActor;
import app.match.AppPrefs;
import app.match.CardColor;
import app.match.CardRank;
import app.match.PileLocation;

/** The pile, deck, turn and win rules of a running single-player game, called directly. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private MainActivity a;
    private GameWorld w;

    @Before
    public void game() {
        FirebaseAuth.getInstance().signOut();
        AppPrefs.getInstance().reset();
        AppPrefs.getInstance().setSpeedState(2);
        a = GameJobsTest.setup();
        GameJobsTest.pickPlayerCount(a, "3");
        w = GameJobsTest.play(a);
    }

    private Card card(CardRank rank) {
        // Only the rank matters to the rules checked here; the colour is always red.
        return new Card(CardColor.RED, rank, w);
    }

    @Test
    public void buildingPileTakesOneThenTheNextRankAndWildAnywhere() {
        // An empty pile takes only ONE or WILD and refuses null; getWildCardType gives WILD while
        // the pile is empty and otherwise the top card's rank.
        CardPile pile = new CardPile(w, 9);
        assertFalse(pile.canBeHit(null));
        assertFalse(pile.canBeHit(card(CardRank.TWO)));
        assertTrue(pile.canBeHit(card(CardRank.ONE)));
        assertTrue(pile.canBeHit(card(CardRank.WILD)));
        assertEquals(CardRank.WILD, pile.getWildCardType());

        pile.addCard(card(CardRank.ONE));
        assertEquals(CardRank.ONE, pile.getWildCardType());
        assertTrue(pile.canBeHit(card(CardRank.TWO)));
        assertFalse(pile.canBeHit(card(CardRank.ONE)));
        assertFalse(pile.canBeHit(card(CardRank.THREE)));
        // A wild added on ONE takes rank TWO, which getWildCardType then reports.
        pile.addCard(card(CardRank.WILD));
        assertEquals(CardRank.TWO, pile.getWildCardType());

        // checkBounds needs the point inside the bounds and a card the pile accepts: (5,5) is
        // inside 0..10, so WILD passes and FIVE fails on rank, while (15,5) is outside.
        pile.setBounds(0, 0, 10, 10);
        assertTrue(pile.checkBounds(5, 5, card(CardRank.WILD)));
        assertFalse(pile.checkBounds(5, 5, card(CardRank.FIVE)));
        assertFalse(pile.checkBounds(15, 5, card(CardRank.WILD)));
    }

    @Test
    public void deckHolds160AndACompletedPileReturnsToItWithWildsWildAgain() {
        int[] perRank = new int[CardRank.values().length];
        Deck deck = new Deck(w);
        // 160 cards: the first twelve ranks have 12 each (144), plus 16 wilds.
        for (int i = 0; i < 160; i++) perRank[deck.drawCard().getType().ordinal()]++;
        for (int i = 0; i < 12; i++) assertEquals(12, perRank[i]);
        assertEquals(16, perRank[CardRank.WILD.ordinal()]);

        // Waits for the human's turn so the table is settled before building a run.
        await(a, () -> humanTurn(a));
        CardPile pile = new CardPile(w, 9);
        List<Card> series = new ArrayList<>();
        // The first eleven ranks plus a wild set to TWELVE make a full run of twelve;
        // mayBeFormSeries clears the pile at once.
        for (int i = 0; i < 11; i++) series.add(card(CardRank.values()[i]));
        Card wild = card(CardRank.WILD);
        wild.setType(CardRank.TWELVE);
        series.add(wild);
        for (Card c : series) pile.addCard(c);
        pile.mayBeFormSeries();
        assertNull(pile.peekCard());
        // After the app runs, every card of the run is back in the deck, off the stage, and the
        // wild is WILD again.
        AppStart.run(a, 3);
        for (Card c : series) {
            assertEquals(PileLocation.REMAINING_DECK, c.getState());
            assertNull(c.getStage());
        }
        assertEquals(CardRank.WILD, wild.getType());
    }

    @Test
    public void turnsGoRoundAndAnEmptiedStockWinsTheGame() {
        List<PlayerActor> players = new ArrayList<>();
        for (Actor actor : stage(a).getActors()) if (actor instanceof PlayerActor) players.add((PlayerActor) actor);
        int stock = 0;
        for (PlayerActor p : players) stock += p.getCardCount();
        // Win points are 500 plus 5 per stock card across all players; with 30 stock cards in all,
        // that is 650.
        assertEquals(500 + 5 * stock, w.getWinPoints());

        await(a, () -> humanTurn(a));
        HumanPlayerActor human = human(stage(a));
        // On the human's turn, the turn passes to the player with id 2 next.
        assertEquals(2, w.getNextPlayer().getId());
        PlayerActor other = players.get(1) == human ? players.get(0) : players.get(1);
        // Another player's stock card can't be touched; the human's top stock card can, until it
        // is drawn away.
        assertFalse(w.isValidTouch(other.peekStockCard()));
        Card top = human.peekStockCard();
        assertTrue(w.isValidTouch(top));
        human.drawStockCard();
        assertFalse(w.isValidTouch(top));

        while (human.getCardCount() > 0) human.drawStockCard();
        CardPile pile = new CardPile(w, 9);
        pile.addCard(card(CardRank.ONE));
        pile.mayBeFormSeries();
        assertSame(human, w.getWinner());
        HandOverView winnerShown = null;
        for (Actor actor : stage(a).getActors()) if (actor instanceof HandOverView) winnerShown = (HandOverView) actor;
        // A final copy, so the lambda can read it.
        HandOverView shown = winnerShown;
        await(a, () -> shown.isVisible());
        await(a, () -> AppStart.screen(a) instanceof GameOverFragment);
        assertEquals(a.getString(R.string.you), AppStart.text(a, "winnerName_4pGameOver"));
        assertEquals(a.getString(R.string.win), AppStart.text(a, "winTextP4"));
        // With three players, the centre runner-up is shown, unlike the two-player game.
        assertTrue(AppStart.find(a, "centerRunnerUpParent").isShown());
        assertEquals(1, AppPrefs.getInstance().getUserStats().getCm().getW());
        assertEquals(1, AppPrefs.getInstance().getWinCount());
        // After a further run, a feedback dialog follows the game-over screen.
        AppStart.run(a, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }

    @Test
    public void aiAimsAtTheClosestPileAndPlaysOnTheFirstThatFits() {
        // Pile 0 stays empty; the others get THREE, FIVE and ELEVEN on top.
        DiscardPiles piles = new DiscardPiles(w);
        piles.getDiscardPile(1).addCard(card(CardRank.THREE));
        piles.getDiscardPile(2).addCard(card(CardRank.FIVE));
        piles.getDiscardPile(3).addCard(card(CardRank.ELEVEN));
        // getClosestPile picks the pile whose top is nearest below the card: FIVE gets THREE (FIVE
        // can't go on FIVE), ONE gets the empty pile, TWELVE gets ELEVEN.
        assertSame(piles.getDiscardPile(1), piles.getClosestPile(card(CardRank.FIVE)));
        assertSame(piles.getDiscardPile(0), piles.getClosestPile(card(CardRank.ONE)));
        assertSame(piles.getDiscardPile(3), piles.getClosestPile(card(CardRank.TWELVE)));
        // getDiscardPile needs an exact fit: FOUR on THREE, a wild on the first pile, pile 0, and
        // SEVEN, which needs a SIX on top, finds no pile.
        assertSame(piles.getDiscardPile(1), piles.getDiscardPile(card(CardRank.FOUR)));
        assertSame(piles.getDiscardPile(0), piles.getDiscardPile(card(CardRank.WILD)));
        assertNull(piles.getDiscardPile(card(CardRank.SEVEN)));
    }

    @Test
    public void everyQueuedAssetLoadsAndEveryCardRegionIsFound() {
        AssetQueue assets = ((SkipItGame) AppStart.game(a).getApplicationListener()).getAssetManager();
        // Loading must be finished once the game is on screen.
        assertTrue(assets.isFinished());
        // 16 images, the pack and its page image, six sounds and the music.
        assertEquals(25, assets.getLoadedAssets());
        CardTextures textures = w.getScreen().getCardTextures();
        // Every colour and rank pair needs a card image.
        for (CardColor color : CardColor.values())
            for (CardRank rank : CardRank.values()) assertNotNull(color + " " + rank, textures.getCard(color, rank));
        assertNotNull(textures.getCardBack());
    }
}
