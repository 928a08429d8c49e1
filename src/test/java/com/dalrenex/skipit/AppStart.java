package com.dalrenex.skipit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dalrenex.skipit.game.Card;
import com.dalrenex.skipit.game.GameWorld;
import com.dalrenex.skipit.game.SkipItGame;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import app.fragments.GameRoomFragment;
import app.game.player.HumanPlayerActor;
import app.game.player.PlayerActor;
import app.match.CardRank;
import app.match.PileLocation;
import device.GdxSurface;
import screens.MainScreen;

/**
 * Starts the app the way its users start it: MainActivity, hosted by Robolectric (the Android host
 * here), its libGDX game drawn through the device stand-ins (device.GdxSurface). The README's start
 * command runs main(). Steps from -Dapp.steps, comma separated: "click:viewIdName", "back",
 * "wait:seconds", "drag:card:pile". After the start and after each step it prints the screen and
 * the texts shown, and while a game is shown its table. Tests drive the app through the same
 * start, run, click, screen and drag calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // Animation frames run as app time passes, not at once (a long animation would jump the clock).
        ShadowChoreographer.setPaused(true);
        MainActivity activity = start(3);
        show(activity);
        for (String step : System.getProperty("app.steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            if (step.startsWith("click:")) click(activity, step.substring(6));
            else if (step.equals("back")) back(activity);
            else if (step.startsWith("drag:") && (world(activity) == null || !drag(activity, step.split(":")[1], step.split(":")[2])))
                System.out.println("  no drag: no game, no such card of yours, or it takes no touch now");
            double seconds = step.startsWith("wait:") ? Double.parseDouble(step.substring(5)) : 1;
            long end = System.currentTimeMillis() + (long) (seconds * 1000);
            run(activity, seconds);
            // The game's own Timer (AI moves, drop checks) runs on the wall clock: wait on it too.
            while (game(activity) != null && System.currentTimeMillis() < end) run(activity, 0.1);
            show(activity);
        }
    }

    /** Creates, starts and resumes MainActivity, then lets it run for the given seconds. */
    public static MainActivity start(double seconds) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(activity, seconds);
        return activity;
    }

    /** Runs the main looper, and the game's frames when a game is shown, for seconds of app time. */
    public static void run(FragmentActivity activity, double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            GdxSurface.frames(activity, 6);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in screenHolder. */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.screenHolder);
    }

    /** The view with the given id name, in the dialog on top if one shows, else in the window. */
    public static View find(FragmentActivity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    /** The text of the TextView with the given id name (see find). */
    public static String text(FragmentActivity activity, String idName) {
        return ((TextView) find(activity, idName)).getText().toString();
    }

    /** The text of the latest toast (ToastHelper's custom view). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    /** What the database holds at ref, read once as the app reads it. */
    public static DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] out = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot; }
            public void onCancelled(DatabaseError error) { }
        });
        // idleFor, not idle: a pending layout pass holds back posted callbacks until its frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return out[0];
    }

    /** Back as a person presses it: the dialog on top takes it if one shows, else the activity. */
    public static void back(FragmentActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else activity.onBackPressed();
    }

    public static void click(FragmentActivity activity, String idName) {
        View view = find(activity, idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        view.performClick();
    }

    /** The game's fragment while a game is shown, else null. */
    public static GameRoomFragment game(FragmentActivity activity) {
        return screen(activity) instanceof GameRoomFragment ? (GameRoomFragment) screen(activity) : null;
    }

    public static Stage stage(FragmentActivity activity) {
        return ((MainScreen) ((SkipItGame) game(activity).getApplicationListener()).getScreen()).getStage();
    }

    /** The game's table once it is dealt, else null. */
    public static GameWorld world(FragmentActivity activity) {
        Object game = game(activity) == null ? null : game(activity).getApplicationListener();
        Object screen = game instanceof SkipItGame ? ((SkipItGame) game).getScreen() : null;
        return screen instanceof MainScreen ? (GameWorld) field(MainScreen.class, "mWorld", screen) : null;
    }

    // The game keeps its table (MainScreen.mWorld) and each seat's hand (PlayerActor.hand) to itself.
    private static Object field(Class<?> type, String name, Object of) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HumanPlayerActor human(Stage stage) {
        for (Actor actor : stage.getActors()) if (actor instanceof HumanPlayerActor) return (HumanPlayerActor) actor;
        return null;
    }

    /** The seat's hand cards on the stage: the human's (the others' leave it once dealt). */
    public static List<Card> hand(Stage stage, PlayerActor player) {
        List<Card> cards = new ArrayList<>();
        for (Actor actor : stage.getActors())
            if (actor instanceof Card && ((Card) actor).getState() == PileLocation.PLAYER && ((Card) actor).getPlayer() == player)
                cards.add((Card) actor);
        return cards;
    }

    /** A card as the table shows it: its rank 1-12, W for a wild in a hand or stock, - for none. */
    public static String name(Card card) {
        return card == null ? "-" : card.getType() == CardRank.WILD ? "W" : String.valueOf(card.getType().ordinal() + 1);
    }

    /**
     * The drag step: drags the human's card named as the table shows it (its stock top first, then
     * its hand, then its discard tops) onto pile b1-b4 (building) or d1-d4 (its own discard piles).
     * False when it has no such card or the card takes no touch (the game's own check).
     */
    public static boolean drag(FragmentActivity activity, String card, String pile) {
        Stage stage = stage(activity);
        HumanPlayerActor human = human(stage);
        List<Card> cards = hand(stage, human);
        cards.add(0, human.peekStockCard());
        for (int i = 0; i < 4; i++) cards.add(human.getDiscardPile(i).peekCard());
        int i = Integer.parseInt(pile.substring(1)) - 1;
        Actor target = pile.startsWith("b") ? world(activity).getDiscardPile(i) : human.getDiscardPile(i);
        for (Card c : cards) if (c != null && name(c).equals(card)) return drag(stage, c, target);
        return false;
    }

    /** Drags the card, from its centre, to the target's centre through the stage's input; false if the card takes no touch. */
    public static boolean drag(Stage stage, Actor card, Actor target) {
        Vector2 from = stage.stageToScreenCoordinates(new Vector2(card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2));
        Vector2 to = stage.stageToScreenCoordinates(new Vector2(target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2));
        if (!stage.touchDown((int) from.x, (int) from.y, 0, 0)) return false;
        stage.touchDragged((int) to.x, (int) to.y, 0);
        stage.touchUp((int) to.x, (int) to.y, 0, 0);
        return true;
    }

    private static void show(FragmentActivity activity) {
        Fragment screen = screen(activity);
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName() + " (" + screen.getTag() + ")"));
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView());
        }
        GameWorld w = world(activity);
        if (w == null || w.getCurrentPlayer() == null) return;
        List<String> names = w.getScreen().getSaveData().names;
        System.out.println("table: turn " + names.get(w.getCurrentPlayer().getId() - 1) + "; building b1-b4: "
                + names(w.peekCard(0), w.peekCard(1), w.peekCard(2), w.peekCard(3)));
        for (Actor actor : stage(activity).getActors()) {
            if (!(actor instanceof PlayerActor)) continue;
            PlayerActor p = (PlayerActor) actor;
            Card[] hand = ((List<?>) field(PlayerActor.class, "hand", p)).toArray(new Card[0]);
            Arrays.sort(hand, Comparator.comparing(Card::getType));
            System.out.println("  " + names.get(p.getId() - 1) + ": stock " + name(p.peekStockCard()) + " (" + p.getCardCount()
                    + " cards), hand " + names(hand) + ", discard d1-d4: "
                    + names(p.getDiscardPile(0).peekCard(), p.getDiscardPile(1).peekCard(), p.getDiscardPile(2).peekCard(), p.getDiscardPile(3).peekCard()));
        }
    }

    private static String names(Card... cards) {
        return cards.length == 0 ? "none" : Arrays.stream(cards).map(AppStart::name).collect(Collectors.joining(" "));
    }

    // Prints each shown text and each clickable view's id name.
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (name == null ? "" : name + ": ") + ((TextView) view).getText());
        } else if (name != null && view.isClickable()) {
            System.out.println("  [" + name + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
