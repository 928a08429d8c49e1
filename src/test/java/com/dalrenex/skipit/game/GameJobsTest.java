/*
 * Drives the whole app under Robolectric by view names through AppStart: accept the terms, sign in
 * anonymously, open single-player setup, choose seats, avatars and pile size, then start a game
 * and play it, open the tutorial or change settings from the table. Every test starts from a
 * signed-out Firebase session and reset preferences, so no test inherits a login, stats or
 * settings. The static helpers at the end must run in order: home, then setup, optionally
 * pickPlayerCount, then play. During play, await keeps the app running until a condition holds,
 * and humanTurn tells when the human may drag. GameRulesTest reuses these helpers.
 */
package com.dalrenex.skipit.game;

import static com.dalrenex.skipit.AppStart.drag;
import static com.dalrenex.skipit.AppStart.game;
import static com.dalrenex.skipit.AppStart.hand;
import static com.dalrenex.skipit.AppStart.human;
import static com.dalrenex.skipit.AppStart.stage;
import static com.dalrenex.skipit.AppStart.world;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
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
import java.util.function.BooleanSupplier;

import app.dialog.HowToPlayDialog;
import app.dialog.SettingsDialog;
import app.fragments.GameOverFragment;
import app.fragments.HomeFragment;
import app.fragments.OptionsFragment;
import app.fragments.SinglePlayerFragment;
import app.game.player.HumanPlayerActor;
import app.match.AppPrefs;
import app.match.CardRank;
import app.match.PileLocation;

/** Jobs 6-9 from the app's start: single-player setup, the game, the tutorial, in-game settings. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * The speed state is set after reset, so reset cannot overwrite it.
     */
    @Before
    public void fresh() {
        FirebaseAuth.getInstance().signOut();
        AppPrefs.getInstance().reset();
        AppPrefs.getInstance().setSpeedState(2);
    }

    @Test
    public void setupChoosesSeatsAvatarsPileSizeAndWarnsOnNames() {
        MainActivity a = setup();
        // With three seats, the name row of seat 2 shows and that of seat 3 stays hidden.
        pickPlayerCount(a, "3");
        assertEquals("3", ((TextView) AppStart.find(a, "playerCount")).getText().toString());
        assertTrue(AppStart.find(a, "nameLayout_PopUp2").isShown());
        assertFalse(AppStart.find(a, "nameLayout_PopUp3").isShown());
        // Opens the avatar dialog of seat 2 and picks grid position 4; the checks at the end
        // expect image number 5 (description "5", getImageNo(2) == 5), one more than the position.
        AppStart.click(a, "profileImage2");
        AppStart.run(a, 1);
        grid(R.id.avatarGrid_nameDialog).findViewHolderForAdapterPosition(4).itemView.performClick();
        // "down" then "c10" picks a pile size of 10, which getPileSize checks at the end.
        AppStart.click(a, "down");
        AppStart.click(a, "c10");

        EditText name1 = (EditText) AppStart.find(a, "nameEditText1");
        // A blank name makes play show nameFieldWarning as a toast and keeps the setup screen.
        name1.setText(" ");
        AppStart.click(a, "play");
        AppStart.run(a, 1);
        assertEquals(a.getString(R.string.nameFieldWarning), AppStart.toast());
        assertTrue(AppStart.screen(a) instanceof SinglePlayerFragment);

        // A 30-character name comes back 25 characters long, so the saved name is
        // "Abcdefghijklmnopqrstuvwxy".
        name1.setText("Abcdefghijklmnopqrstuvwxyz1234");
        assertEquals(25, name1.getText().length());
        ((EditText) AppStart.find(a, "nameEditText2")).setText("Bob Stone");
        GameWorld w = play(a);
        assertEquals(3, w.getPlayerCount());
        assertEquals(10, w.getPileSize());
        // The saved names start with the user's own seat, "Me", followed by the names typed into
        // the fields.
        assertEquals("[Me, Abcdefghijklmnopqrstuvwxy, Bob Stone]", w.getScreen().getSaveData().names.toString());
        assertEquals("5", w.getScreen().getSaveData().descriptions.get(2));
        assertEquals(5, AppPrefs.getInstance().getImageNo(2));
    }

    @Test
    public void gamePlaysToGameOverThenHome() {
        MainActivity a = setup();
        pickPlayerCount(a, "2");
        // A pile of 5 keeps the game short; the human's stock then holds 5 cards.
        AppStart.click(a, "down");
        AppStart.click(a, "c5");
        GameWorld w = play(a);
        HumanPlayerActor human = human(stage(a));
        assertEquals(5, human.getCardCount());
        // Computer turns play by themselves inside await, which returns when the game screen is
        // gone or the human must move; only then does humanMove drag.
        while (AppStart.screen(a) instanceof OptionsFragment) {
            await(a, () -> !(AppStart.screen(a) instanceof OptionsFragment) || humanTurn(a));
            if (AppStart.screen(a) instanceof OptionsFragment) humanMove(a);
        }
        assertEquals(0, w.getWinner().getCardCount());
        assertTrue(AppStart.screen(a) instanceof GameOverFragment);
        // Either player may win, so the expected names and stats follow the actual winner.
        boolean humanWon = w.getWinner() == human;
        assertEquals(humanWon ? "You" : "Player 2", AppStart.text(a, "winnerName_4pGameOver"));
        assertEquals(humanWon ? "Player 2" : "You", AppStart.text(a, "name_firstRunnerUp_4pGameOver"));
        // With only two players, no centre runner-up is shown.
        assertFalse(AppStart.find(a, "centerRunnerUpParent").isShown());
        // One game is counted as played, and it counts as won only when the human won.
        assertEquals(1, AppPrefs.getInstance().getUserStats().getCm().getP());
        assertEquals(humanWon ? 1 : 0, AppPrefs.getInstance().getUserStats().getCm().getW());
        assertEquals(1, AppPrefs.getInstance().getCompletedGames());

        AppStart.click(a, "home_gameOver");
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof HomeFragment);
    }

    @Test
    public void tutorialGameOpensHowToPlayOverTheTable() {
        MainActivity a = home();
        // The how-to-play dialog is expected over the game screen that this call opens.
        a.startLocalGame(true, false);
        AppStart.run(a, 1);
        OptionsFragment game = (OptionsFragment) AppStart.screen(a);
        HowToPlayDialog howTo = (HowToPlayDialog) game.getChildFragmentManager().findFragmentByTag("howToPlayDialog");
        assertTrue(howTo.getDialog().isShowing());
        // The game world appears some time after the game screen, so the test waits for it before
        // reading the player count.
        await(a, () -> world(a) != null);
        assertEquals(4, world(a).getPlayerCount());

        AppStart.click(a, "close_howToPlayDialog");
        AppStart.run(a, 1);
        // Back on the game screen asks for confirmation; "yes_exitDialog" leaves for home.
        a.onBackPressed();
        AppStart.run(a, 1);
        AppStart.click(a, "yes_exitDialog");
        AppStart.run(a, 1);
        assertTrue(AppStart.screen(a) instanceof HomeFragment);
    }

    @Test
    public void tableSettingsButtonOpensSettingsThatReachTheRunningGame() {
        MainActivity a = setup();
        GameWorld w = play(a);
        Stage st = stage(a);
        Actor button = null;
        // The last SettingsButton actor on the stage is used.
        for (Actor actor : st.getActors()) if (actor instanceof SettingsButton) button = actor;
        // Touches the button's centre; Stage.touchDown and touchUp take screen coordinates, so the
        // centre is converted from stage coordinates first.
        Vector2 at = st.stageToScreenCoordinates(new Vector2(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2));
        st.touchDown((int) at.x, (int) at.y, 0, 0);
        st.touchUp((int) at.x, (int) at.y, 0, 0);
        AppStart.run(a, 1);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SettingsDialog && settings.isShowing());
        // The in-game settings hide the visibility, friend, feedback and about rows.
        for (String row : new String[] {"visibilityParent", "friendStatusParent", "feedbackParent", "aboutUsParent"})
            assertFalse(row, AppStart.find(a, row).isShown());

        // The background music is taken from the game's asset manager, so its playing state can be
        // checked before and after the music row is clicked.
        Music music = (Music) ((SkipItGame) game(a).getApplicationListener()).getAssetManager().get("data/sound/background.mp3");
        assertTrue(music.isPlaying());
        // Each click toggles one setting: slow speed makes w.speed() 0, and music, sound and card
        // dragging change both the running game and AppPrefs.
        AppStart.click(a, "slow_type");
        AppStart.click(a, "musicParent");
        AppStart.click(a, "soundParent");
        AppStart.click(a, "dragParent");
        assertEquals(0, w.speed());
        assertFalse(music.isPlaying());
        assertFalse(w.getScreen().getSaveData().enabled);
        assertFalse(AppPrefs.getInstance().isMusicOn() || AppPrefs.getInstance().isSoundOn());
        assertTrue(AppPrefs.getInstance().isDragCardsState());

        // The how-to-play row closes the settings dialog and opens howToPlayDialog on the game
        // screen.
        AppStart.click(a, "htp_row");
        AppStart.run(a, 1);
        assertFalse(settings.isShowing());
        assertNotNull(game(a).getChildFragmentManager().findFragmentByTag("howToPlayDialog"));
    }

    @Test
    public void humanDragsFollowTheBuildingPileRules() {
        MainActivity a = setup();
        pickPlayerCount(a, "2");
        GameWorld w = play(a);
        Stage st = stage(a);
        HumanPlayerActor human = human(st);
        await(a, () -> humanTurn(a));
        CardPile pile = lowest(w);
        List<Card> hand = hand(st, human);
        Card top = pile.peekCard();

        Card wrong = hand.get(0);
        // An empty pile needs ONE, so TWO is refused; a pile with a card never takes ONE. The card
        // is refused, the top stays the same and the card stays in the player's hand (PLAYER).
        wrong.setType(top == null ? CardRank.TWO : CardRank.ONE);
        dragAndWait(a, wrong, pile);
        assertSame(top, pile.peekCard());
        assertEquals(PileLocation.PLAYER, wrong.getState());

        Card next = hand.get(1);
        // A card one rank above the top, as needed() gives it, lands and becomes the new top.
        next.setType(needed(pile));
        dragAndWait(a, next, pile);
        assertSame(next, pile.peekCard());

        Card wild = hand.get(2);
        // A wild card is accepted on the pile and takes the rank the pile needed, for example FOUR
        // on a THREE.
        wild.setType(CardRank.WILD);
        CardRank takes = needed(pile);
        dragAndWait(a, wild, pile);
        assertSame(wild, pile.peekCard());
        assertEquals(takes, wild.getType());

        // The top stock card is dragged by view names rather than through the stage; getCardCount
        // counts the stock, which shrinks by one.
        Card stock = human.peekStockCard();
        int stockCount = human.getCardCount();
        stock.setType(needed(pile));
        assertTrue(AppStart.drag(a, AppStart.name(stock), "b" + pile.getId()));
        await(a, () -> humanTurn(a));
        assertSame(stock, pile.peekCard());
        assertEquals(stockCount - 1, human.getCardCount());

        Card discard = hand.get(3);
        // A hand card dropped on the human's own discard pile ends the turn, so the test waits for
        // another player.
        assertTrue(drag(st, discard, human.getDiscardPile(0)));
        await(a, () -> w.getCurrentPlayer() != human);
        assertSame(discard, human.getDiscardPile(0).peekCard());

        await(a, () -> humanTurn(a));
        CardPile target = lowest(w);
        // On the next turn, the top card of the discard pile plays onto a building pile and leaves
        // the discard pile.
        discard.setType(needed(target));
        dragAndWait(a, discard, target);
        assertSame(discard, target.peekCard());
        assertNotSame(discard, human.getDiscardPile(0).peekCard());
    }

    // ---- driving the app and its table (also used by GameRulesTest) ----

    static MainActivity home() {
        // Accepts the terms and signs in anonymously, ending on the home screen.
        MainActivity a = AppStart.start(3);
        AppStart.click(a, "tNcCheckbox");
        AppStart.click(a, "anonymousLogIn_splashScreen");
        AppStart.run(a, 1);
        return a;
    }

    static MainActivity setup() {
        MainActivity a = home();
        // "computer" opens the single-player setup screen.
        AppStart.click(a, "computer");
        AppStart.run(a, 1);
        return a;
    }

    static void pickPlayerCount(MainActivity a, String count) {
        AppStart.click(a, "playerCount");
        AppStart.run(a, 1);
        // The count grid starts at two players, so "3" picks position 1.
        grid(R.id.imageGridView).findViewHolderForAdapterPosition(Integer.parseInt(count) - 2).itemView.performClick();
        AppStart.run(a, 1);
    }

    /** Plays from the set-up screen; returns the game once its table is dealt. */
    static GameWorld play(MainActivity a) {
        // play shows no table until the game has dealt, which can take several app runs.
        AppStart.click(a, "play");
        AppStart.run(a, 1);
        await(a, () -> world(a) != null);
        return world(a);
    }

    static RecyclerView grid(int id) {
        // Reads from the dialog opened last, so the dialog must already be showing.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Runs the app until done. The game's own Timer (AI moves, drop checks) runs on the wall clock,
     * so this waits on that clock, at most a minute.
     */
    static void await(MainActivity a, BooleanSupplier done) {
        // Fails with "timed out" when the condition has not held within 60 seconds; each pass runs
        // the app a little.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppStart.run(a, 0.1);
        }
    }

    /** The human's turn, with the game waiting for its drag and the hand dealt. */
    static boolean humanTurn(MainActivity a) {
        GameWorld w = world(a);
        HumanPlayerActor human = human(stage(a));
        // The game must be at the human's turn, with the human locked, that is waiting for a drag.
        if (w.getCurrentPlayer() != human || !human.isLocked()) return false;
        // A hand card with actions still pending is moving, so the deal or last move is not
        // finished.
        for (Card card : hand(stage(a), human)) if (card.getActions().size > 0) return false;
        return true;
    }

    /** The building pile with the lowest top card (an empty one first). */
    static CardPile lowest(GameWorld w) {
        // Pile 0 is the starting pick; a later pile replaces it if it is empty or its top rank is
        // lower, and once an empty pile is picked no later pile replaces it. With tops FIVE,
        // THREE, empty, TWO, the pick goes from pile 0 to pile 1 to pile 2, and pile 2 stays the
        // pick.
        CardPile lowest = w.getDiscardPile(0);
        for (int i = 1; i < 4; i++) {
            Card top = w.peekCard(i);
            if (lowest.peekCard() != null && (top == null || top.getType().ordinal() < lowest.peekCard().getType().ordinal()))
                lowest = w.getDiscardPile(i);
        }
        return lowest;
    }

    static CardRank needed(CardPile pile) {
        // An empty pile needs ONE; otherwise the rank with the next ordinal, so a THREE on top
        // needs FOUR.
        return pile.peekCard() == null ? CardRank.ONE : CardRank.values()[pile.peekCard().getType().ordinal() + 1];
    }

    /** Drags on the human's turn, then waits until the game waits for the human again. */
    static void dragAndWait(MainActivity a, Actor card, Actor target) {
        HumanPlayerActor human = human(stage(a));
        // The drop must start a move, which unlocks the human straight away; the helper then waits
        // until the human is waiting again.
        assertTrue("card takes no touch", drag(stage(a), card, target));
        assertFalse(human.isLocked());
        await(a, () -> humanTurn(a));
    }

    /** The human's move: a card that fits a building pile (stock first), else a hand card discarded. */
    static void humanMove(MainActivity a) {
        Stage st = stage(a);
        GameWorld w = world(a);
        HumanPlayerActor human = human(st);
        List<Card> cards = new ArrayList<>(hand(st, human));
        // The stock card goes first in the list, so it is played before hand cards when both fit.
        cards.add(0, human.peekStockCard());
        for (Card card : cards) {
            // getDiscardPile(card) gives a building pile the card fits, or null.
            if (w.getDiscardPile(card) != null) {
                assertTrue(drag(st, card, w.getDiscardPile(card)));
                return;
            }
        }
        // If nothing fits, the first hand card (index 1, after the stock card) is discarded onto
        // the human's first discard pile, which ends the turn.
        assertTrue(drag(st, cards.get(1), human.getDiscardPile(0)));
    }
}
