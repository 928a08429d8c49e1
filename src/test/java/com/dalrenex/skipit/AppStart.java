/*
 * Runs the app interactively and supplies the helpers the tests drive it with. main runs start()
 * as a JUnit test under Robolectric. start() builds MainActivity, feeds each step line to step(),
 * lets app time pass in 100 ms slices paced to the wall clock, then prints new toasts, started
 * activities and the screen. run advances the main looper and the game's frames together. find,
 * text and click search the top showing dialog before the window. world, stage and hand reach the
 * libGDX table, partly through private fields, and drag and tap inject touches through the Stage's
 * input.
 */
package com.dalrenex.skipit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import app.fragments.GameRoomFragment;
import app.game.player.HumanPlayerActor;
import app.game.player.PlayerActor;
import app.match.Bounds;
import app.match.CardRank;
import app.match.PileLocation;
import device.GdxSurface;
import screens.MainScreen;

/**
 * Starts the app the way its users start it: MainActivity, hosted by Robolectric (the Android host
 * here), its libGDX game drawn through the device stand-ins (device.GdxSurface). The README's start
 * command runs main(), from -Dapp.link's link if given. Steps from -Dapp.steps, comma separated,
 * else from standard input, one a line, until "quit": "click:viewIdName", "type:viewIdName:text"
 * (a rating bar's text: its stars), "pick:listIdName:position", "back", "wait:seconds",
 * "drag:card:pile", "tap:settings" or "tap:seatName"; each step's time passes on the wall clock.
 * After the start and after each step it prints the latest toast, the activities started, the
 * screen and the texts shown, and while a game is shown its table; it ends when MainActivity
 * finishes. Tests drive the app through the same start, run, click, screen and drag calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // The class carries the Robolectric runner, so its one test, start(), runs inside the
        // Android host.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // Exit code 0 only when start() passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException, InterruptedException {
        // Animation frames run as app time passes, not at once (a long animation would jump the clock).
        ShadowChoreographer.setPaused(true);
        // -Dapp.link opens the app from that link, as a tap on it does on a device.
        String link = System.getProperty("app.link", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                link.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Three seconds of start-up before the first print.
        run(activity, 3);
        show(activity);
        String given = System.getProperty("app.steps", "");
        // Standard input is read only when no steps were given. The fixed iterator is built either
        // way but is unused while input is set.
        BufferedReader input = given.isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : null;
        Iterator<String> fixed = Arrays.asList(given.split(",")).iterator();
        while (input != null || fixed.hasNext()) {
            String step = input != null ? input.readLine() : fixed.next();
            // A null line means end of input.
            if (step == null || step.trim().equals("quit")) break;
            step = step.trim();
            // Blank steps, as in "a,,b", are skipped without time passing.
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            step(activity, step);
            // "wait:2.5" gives 2.5 s, that is 25 slices; any other step gives 10 slices of 100 ms.
            double seconds = step.matches(WAIT) ? Double.parseDouble(step.substring(5)) : 1;
            long begun = System.currentTimeMillis();
            // App time passes on the wall clock, as the app's own Timers (the game's AI moves and
            // drop checks, the quick match's countdown) run on it.
            for (int i = 1; i <= seconds * 10; i++) {
                // Each slice waits until begun + i × 100 ms, so slow runs don't stretch the total;
                // it never sleeps less than 0.
                Thread.sleep(Math.max(0, begun + i * 100L - System.currentTimeMillis()));
                run(activity, 0.1);
            }
            printEvents(activity);
            // Checked before show, because a finishing activity ends the session.
            if (activity.isFinishing()) {
                System.out.println("app closed");
                return;
            }
            show(activity);
        }
    }

    // One step: click:id, type:id:text, pick:list:position, back, wait:seconds, drag:card:pile, tap:settings|seat.
    private static void step(MainActivity activity, String step) {
        // A limit of 3 keeps colons in typed text: "type:f:a:b" types "a:b".
        String[] parts = step.split(":", 3);
        String kind = parts[0];
        if (kind.equals("back")) {
            back(activity);
        } else if (kind.equals("drag") && parts.length == 3 && parts[2].matches("[bd][1-4]")) {
            if (world(activity) == null || top() != null || !drag(activity, parts[1], parts[2]))
                System.out.println("  no drag: no game, a dialog over it, no such card of yours, or it takes no touch now");
        } else if (kind.equals("tap") && parts.length == 2) {
            if (world(activity) == null || top() != null || !tap(activity, parts[1]))
                System.out.println("  no tap: no game, a dialog over it, no such seat, or nothing takes the touch there");
        } else if ((kind.equals("click") || kind.equals("type")) && parts.length >= 2
                || kind.equals("pick") && parts.length == 3 && parts[2].matches("\\d+")) {
            View view = find(activity, parts[1]);
            if (view == null) System.out.println("  no view " + parts[1]);
            else if (kind.equals("click")) view.performClick();
            else if (kind.equals("type") && view instanceof EditText) type((EditText) view, parts.length > 2 ? parts[2] : "");
            else if (kind.equals("type") && view instanceof RatingBar && parts.length > 2 && parts[2].matches("\\d+(\\.\\d+)?"))
                ((RatingBar) view).setRating(Float.parseFloat(parts[2]));
            else if (kind.equals("pick") && view instanceof RecyclerView) pick(activity, (RecyclerView) view, Integer.parseInt(parts[2]));
            else System.out.println("  " + parts[1] + " is no " + (kind.equals("type") ? "text field or rating bar given a number" : "list"));
        } else if (!step.matches(WAIT)) {
            System.out.println("  unknown step " + step);
        }
    }

    /** Types the text into the field as a person would: focus, then the text (its watchers hear it). */
    public static void type(EditText field, String text) {
        // Focus comes first, so watchers that depend on focus see the change.
        field.requestFocus();
        field.setText(text);
        // Puts the cursor after the text.
        field.setSelection(field.getText().length());
    }

    /** Clicks the list's item at the adapter position, scrolled into view; its clickable part takes the click. */
    public static void pick(FragmentActivity activity, RecyclerView list, int position) {
        if (list.getAdapter() == null || position >= list.getAdapter().getItemCount()) {
            System.out.println("  no item " + position + " in the list");
            return;
        }
        // Scrolls first and runs 0.2 s, so the row is laid out and has a holder; otherwise the
        // holder is null.
        list.scrollToPosition(position);
        run(activity, 0.2);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View target = holder == null ? null : clickable(holder.itemView);
        if (target == null) System.out.println("  item " + position + " takes no click");
        else target.performClick();
    }

    // The first view of the tree, the item itself first, that has a click listener.
    private static View clickable(View view) {
        // Depth first, parent before children: the first view with a click listener wins.
        if (view.hasOnClickListeners()) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child != null) return child;
        }
        return null;
    }

    // What the last step made the app show outside its screens: its latest toast and the activities it started.
    private static void printEvents(FragmentActivity activity) {
        int shown = ShadowToast.shownToastCount();
        // Prints only when the count has grown since the last step, and then only the latest
        // toast, even if several came.
        if (shown > toastsSeen) {
            View view = ShadowToast.getLatestToast().getView();
            // Uses the custom toast view's text when present, else Robolectric's toast text.
            TextView text = view == null ? null : view.findViewById(R.id.text_toast);
            System.out.println("toast: " + (text != null ? text.getText() : ShadowToast.getTextOfLatestToast()));
        }
        toastsSeen = shown;
        // Drains the started-activity queue, so each intent is printed once.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            // A chooser is shown through the intent it wraps.
            Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
            System.out.println("opens: " + (inner == null ? describe(intent) : "chooser for " + describe(inner)));
        }
    }

    /**
     * The toast count at the last print; it is static and carries over between steps.
     */
    private static int toastsSeen;

    private static final String WAIT = "wait:\\d+(\\.\\d+)?";

    /**
     * E.g. "android.intent.action.SEND, text: …", with the data URI after the action when set.
     */
    private static String describe(Intent intent) {
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        return intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                + (text == null ? "" : ", text: " + text);
    }

    /** Creates, starts and resumes MainActivity, then lets it run for the given seconds. */
    public static MainActivity start(double seconds) {
        // setup() creates, starts and resumes the activity and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(activity, seconds);
        return activity;
    }

    /** Runs the main looper, and the game's frames when a game is shown, for seconds of app time. */
    public static void run(FragmentActivity activity, double seconds) {
        // The count is ceiled: 2 s gives 20 slices, 0.25 s gives 3. Each slice advances the looper
        // 100 ms, then draws 6 game frames.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            GdxSurface.frames(activity, 6);
        }
        // A final idle runs tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in screenHolder. */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.screenHolder);
    }

    /** The view with the given id name, in the top dialog that still shows if any, else in the window. */
    public static View find(FragmentActivity activity, String idName) {
        // An unknown name gives id 0, so neither lookup finds a view and this returns null.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = top();
        View view = dialog != null ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    /** The newest dialog that still shows, or null. */
    public static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Shown dialogs are in opening order, so the search runs from the end.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The text of the TextView with the given id name (see find). */
    public static String text(FragmentActivity activity, String idName) {
        // A missing or non-TextView view makes this throw.
        return ((TextView) find(activity, idName)).getText().toString();
    }

    /** The text of the latest toast (ToastHelper's custom view). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    /** What the database holds at ref, read once as the app reads it. */
    public static DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] out = new DataSnapshot[1];
        // The listener fills the array; if it is not called within the 50 ms below, the result is
        // null.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot; }
            public void onCancelled(DatabaseError error) { }
        });
        // idleFor, not idle: a pending layout pass holds back posted callbacks until its frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return out[0];
    }

    /** Back as the device sends it: a key press to the top dialog's window if one shows, else to the activity's. */
    public static void back(FragmentActivity activity) {
        Dialog dialog = top();
        View window = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // A full press, down then up.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public static void click(FragmentActivity activity, String idName) {
        View view = find(activity, idName);
        // Tests fail loudly on a missing view, whereas step() only prints.
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        view.performClick();
    }

    /** The game's fragment while a game is shown (the screen, or the online table in it), else null. */
    public static GameRoomFragment game(FragmentActivity activity) {
        Fragment screen = screen(activity);
        // For single play the screen itself is the GameRoomFragment; online, it is the screen's
        // child in gameViewHolder.
        Fragment table = screen == null || screen instanceof GameRoomFragment ? screen
                : screen.getChildFragmentManager().findFragmentById(R.id.gameViewHolder);
        return table instanceof GameRoomFragment ? (GameRoomFragment) table : null;
    }

    public static Stage stage(FragmentActivity activity) {
        // Assumes a game is shown; otherwise game() is null and this throws.
        return ((MainScreen) ((SkipItGame) game(activity).getApplicationListener()).getScreen()).getStage();
    }

    /** The game's table once it is dealt, else null. */
    public static GameWorld world(FragmentActivity activity) {
        // Null when there is no game fragment, the listener is not a SkipItGame, or its screen is
        // not yet a MainScreen.
        Object game = game(activity) == null ? null : game(activity).getApplicationListener();
        Object screen = game instanceof SkipItGame ? ((SkipItGame) game).getScreen() : null;
        return screen instanceof MainScreen ? (GameWorld) field(MainScreen.class, "mWorld", screen) : null;
    }

    // The game keeps its table (MainScreen.mWorld) and each seat's hand (PlayerActor.hand) to itself.
    private static Object field(Class<?> type, String name, Object of) {
        try {
            // Looks only at fields declared on type itself, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static HumanPlayerActor human(Stage stage) {
        // Returns the first human seat on the stage, or null.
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
        // Ranks print as ordinal + 1: ordinal 0 gives "1", ordinal 11 gives "12".
        return card == null ? "-" : card.getType() == CardRank.WILD ? "W" : String.valueOf(card.getType().ordinal() + 1);
    }

    /**
     * The drag step: drags the human's card named as the table shows it (its stock top first, then
     * its hand, then its discard tops; onto a discard pile its hand first, as only a hand card ends
     * a turn there) onto pile b1-b4 (building) or d1-d4 (its own discard piles). False when it has
     * no such card or the card takes no touch (the game's own check).
     */
    public static boolean drag(FragmentActivity activity, String card, String pile) {
        Stage stage = stage(activity);
        HumanPlayerActor human = human(stage);
        List<Card> cards = hand(stage, human);
        // The stock top goes before the hand for building piles and after it for discard piles, so
        // the first match picks accordingly. A null top is skipped below.
        cards.add(pile.startsWith("d") ? cards.size() : 0, human.peekStockCard());
        for (int i = 0; i < 4; i++) cards.add(human.getDiscardPile(i).peekCard());
        // "b3" gives pile index 2.
        int i = Integer.parseInt(pile.substring(1)) - 1;
        // Building piles are the world's discard piles; d piles are the human's own.
        Actor target = pile.startsWith("b") ? world(activity).getDiscardPile(i) : human.getDiscardPile(i);
        // The first card in list order whose printed name matches is dragged.
        for (Card c : cards) if (c != null && name(c).equals(card)) return drag(stage, c, target);
        return false;
    }

    /**
     * The tap step: taps the table's settings button ("settings") or a seat, named as the table
     * prints it, at the middle of its avatar, through the stage's input. False when there is no
     * such seat or nothing takes the touch there.
     */
    public static boolean tap(FragmentActivity activity, String name) {
        GameWorld w = world(activity);
        Actor button = w.getSetting();
        // Without a seat name, the touch goes to the middle of the settings button.
        float x = button.getX() + button.getWidth() / 2, y = button.getY() + button.getHeight() / 2;
        if (!name.equals("settings")) {
            List<String> names = w.getScreen().getSaveData().names;
            PlayerActor seat = null;
            for (Actor actor : stage(activity).getActors())
                if (actor instanceof PlayerActor && names.get(((PlayerActor) actor).getId() - 1).equals(name)) seat = (PlayerActor) actor;
            // The avatar's private idleBounds, read by reflection.
            Bounds avatar = seat == null ? null : (Bounds) field(PlayerActor.class, "idleBounds", seat);
            if (avatar == null) return false;
            x = avatar.x + avatar.width / 2;
            y = avatar.y + avatar.height / 2;
        }
        Stage stage = stage(activity);
        Vector2 at = stage.stageToScreenCoordinates(new Vector2(x, y));
        // touchDown returns false when no actor handled it; then no touchUp is sent.
        if (!stage.touchDown((int) at.x, (int) at.y, 0, 0)) return false;
        stage.touchUp((int) at.x, (int) at.y, 0, 0);
        return true;
    }

    /** Drags the card, from its centre, to the target's centre through the stage's input; false if the card takes no touch. */
    public static boolean drag(Stage stage, Actor card, Actor target) {
        Vector2 from = stage.stageToScreenCoordinates(new Vector2(card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2));
        Vector2 to = stage.stageToScreenCoordinates(new Vector2(target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2));
        // One drag event jumps straight to the target's centre before release.
        if (!stage.touchDown((int) from.x, (int) from.y, 0, 0)) return false;
        stage.touchDragged((int) to.x, (int) to.y, 0);
        stage.touchUp((int) to.x, (int) to.y, 0, 0);
        return true;
    }

    private static void show(FragmentActivity activity) {
        Fragment screen = screen(activity);
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName() + " (" + screen.getTag() + ")"));
        print(activity.getWindow().getDecorView());
        Dialog dialog = top();
        if (dialog != null) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView());
        }
        GameWorld w = world(activity);
        // Until the world has a current player there is no table to print.
        if (w == null || w.getCurrentPlayer() == null) return;
        List<String> names = w.getScreen().getSaveData().names;
        System.out.println("table: turn " + names.get(w.getCurrentPlayer().getId() - 1) + "; building b1-b4: "
                + names(w.peekCard(0), w.peekCard(1), w.peekCard(2), w.peekCard(3)));
        for (Actor actor : stage(activity).getActors()) {
            if (!(actor instanceof PlayerActor)) continue;
            PlayerActor p = (PlayerActor) actor;
            // Reads the private hand list and sorts it by rank for printing; an empty hand prints
            // "none".
            Card[] hand = ((List<?>) field(PlayerActor.class, "hand", p)).toArray(new Card[0]);
            Arrays.sort(hand, Comparator.comparing(Card::getType));
            System.out.println("  " + names.get(p.getId() - 1) + ": stock " + name(p.peekStockCard()) + " (" + p.getCardCount()
                    + " cards), hand " + names(hand) + ", discard d1-d4: "
                    + names(p.getDiscardPile(0).peekCard(), p.getDiscardPile(1).peekCard(), p.getDiscardPile(2).peekCard(), p.getDiscardPile(3).peekCard()));
        }
    }

    private static String names(Card... cards) {
        // An empty array prints "none"; null cards print "-".
        return cards.length == 0 ? "none" : Arrays.stream(cards).map(AppStart::name).collect(Collectors.joining(" "));
    }

    // Prints each shown text (and a checked box), each list's and clickable view's id name and the
    // image that a named view shows.
    private static void print(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids above 0xffffff are resource ids with entry names; generated ids and NO_ID print
        // no name.
        String name = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : null;
        // Only the first matching kind prints a line for a view, but its children are always
        // visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (name == null ? "" : name + ": ") + ((TextView) view).getText()
                    + (view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " (checked)" : ""));
        } else if (name != null && view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            System.out.println("  " + name + ": list of " + ((RecyclerView) view).getAdapter().getItemCount());
        } else if (name != null && view instanceof RatingBar) {
            System.out.println("  " + name + ": " + ((RatingBar) view).getRating() + " stars");
        } else if (name != null && view.isClickable()) {
            System.out.println("  [" + name + "]" + image(view));
        } else if (name != null && !image(view).isEmpty()) {
            System.out.println("  " + name + ":" + image(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    // The drawable resource an ImageView shows, as " image name", else "".
    private static String image(View view) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        // The shadow reports the resource the drawable was created from; a value of 0 or below
        // prints nothing.
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id > 0 ? " image " + view.getResources().getResourceEntryName(id) : "";
    }
}
