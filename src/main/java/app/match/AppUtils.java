/*
 * Groups stateless static helpers used around the app; none of them keeps state of its own. Most
 * wrap Android intents, where a missing handler app is caught and either printed or sent to a
 * fallback. The bet-room and terms helpers read from AppPrefs, with the bet-room list decoded with
 * Gson. Server access follows one order: requestServerLogin fetches a login answer off the main
 * thread, signInToServer uses it to sign in, and getServerConnection and connectToServer later
 * build on a server signed in to. All of these share one FirebaseApp per server id through
 * getServerApp.
 */
package app.match;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.BetRoom;
import network.ResponseCallback;
import util.ServerConnection;

/**
 * Static helpers: app version and links, sharing, levels, bet rooms, network state, number
 * formatting and the game servers' logins.
 */
public class AppUtils {

    // The game's backend that hands out a login for one of its servers.
    private static final String SERVER_LOGIN_URL = "https://cardsite.example/serverLogin";

    /**
     * The JSON list of the single bet room shipped with the app, kept in the same format as the
     * list stored in AppPrefs.
     */
    private static final String DEFAULT_BET_ROOMS = "[{\"id\":1,\"betAmount\":100}]";

    /**
     * Receives the login and database root of a game server once connected.
     */
    public interface ServerCallback {
        void onConnected(FirebaseAuth auth, DatabaseReference ref);
    }

    /**
     * Private so the class is never instantiated; everything is reached statically.
     */
    private AppUtils() {
    }

    /**
     * The version name of the installed app, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null, which is turned into "" so callers can always concatenate
            // the result.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        // Returns the device's ANDROID_ID setting as Android reports it.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when there is an active network that is connected.
        return info != null && info.isConnected();
    }

    public static boolean hasAcceptedTerms(Context context) {
        return AppPrefs.getInstance().isTncAccepted();
    }

    /**
     * Every lM points of XP make one level, starting at level 1. Without a positive lM the level
     * is 0, which never replaces a stored level.
     */
    public static int calculateLevel(int xp, int lM) {
        if (lM <= 0) {
            return 0;
        }
        // Integer division truncates. For example, xp 250 with lM 100 gives 2 + 1 = 3, and any xp
        // below lM gives level 1.
        return xp / lM + 1;
    }

    /**
     * Amounts below threshold are written out in full, larger ones shortened with K, M or B, for
     * example 25000 gives "25 K" and 1500000 gives "1.5 M".
     */
    public static String formatCoins(long amount, long threshold) {
        if (amount < threshold) {
            return String.valueOf(amount);
        }
        // The largest unit the amount reaches is chosen, checked from billions down; amounts below
        // one thousand but at or above the threshold still get K.
        String unit;
        double value;
        if (amount >= 1_000_000_000L) {
            value = amount / 1_000_000_000d;
            unit = "B";
        } else if (amount >= 1_000_000L) {
            value = amount / 1_000_000d;
            unit = "M";
        } else {
            value = amount / 1_000d;
            unit = "K";
        }
        // Locale.ENGLISH keeps the decimal point a dot on every device. One decimal is kept and a
        // trailing ".0" dropped, so 1234 with a threshold of 1000 gives "1.2 K".
        String number = String.format(Locale.ENGLISH, "%.1f", value);
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number + " " + unit;
    }

    /**
     * The bet rooms shipped with the app, as the JSON list AppPrefs.getBetRooms falls back to.
     */
    public static String getDefaultBetRooms() {
        return DEFAULT_BET_ROOMS;
    }

    /**
     * The bet rooms from AppPrefs. Unless all is set, only the rooms active in the mode are
     * returned: mode 2 (friends) uses the friends' active ids, any other mode the four-player
     * ones; both are comma lists of room ids.
     */
    public static List<BetRoom> getBetRooms(boolean all, int mode) {
        // A stored list that decodes to null gives an empty result rather than null.
        List<BetRoom> rooms = new Gson().fromJson(AppPrefs.getInstance().getBetRooms(), new TypeToken<List<BetRoom>>() {}.getType());
        if (rooms == null) {
            return new ArrayList<>();
        }
        if (all) {
            return rooms;
        }
        String activeIds = mode == 2 ? AppPrefs.getInstance().getFriendsActiveBetRoomsId() : AppPrefs.getInstance().getFourPlayerActiveBetRoomsId();
        List<String> ids = new ArrayList<>();
        // Spaces around ids are trimmed, so "1, 3" yields "1" and "3". Rooms are then matched by
        // comparing their id as text, keeping the stored order.
        for (String id : activeIds.split(",")) {
            ids.add(id.trim());
        }
        List<BetRoom> active = new ArrayList<>();
        for (BetRoom room : rooms) {
            if (ids.contains(String.valueOf(room.getId()))) {
                active.add(room);
            }
        }
        return active;
    }

    public static void openUrl(Context context, String url) {
        // Goes through the private startActivity below, so a URL no app can open is only printed.
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the store page of the given package, in the store app when there is one, else in the
     * browser.
     */
    public static void openAppLink(Context context, String packageName) {
        // The store app is tried first; without an app that handles the market scheme, the web
        // page of the same package opens instead.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * This app's store page, for updating and rating.
     */
    public static void openPlayStore(Context context) {
        openAppLink(context, context.getPackageName());
    }

    /**
     * Opens a feedback mail; the reference and its source go into the subject with the app
     * version.
     */
    public static void openFeedback(Context context, String reference, int source) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Reference r7 from source 2 gives the subject "Feedback r7-2 v" followed by the app
        // version, or nothing after the v when the version cannot be read.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + reference + "-" + source + " v" + getAppVersion(context));
        startActivity(context, intent);
    }

    public static void shareGeneric(Activity activity, String link) {
        // The chooser is started directly on the activity, with no catch around it.
        activity.startActivity(Intent.createChooser(shareIntent(link), null));
    }

    public static void shareViaWhatsApp(Activity activity, String link) {
        shareWithApp(activity, link, "com.whatsapp");
    }

    public static void shareViaMessenger(Activity activity, String link) {
        shareWithApp(activity, link, "com.facebook.orca");
    }

    // Without that app installed the link goes to the share chooser instead.
    private static void shareWithApp(Activity activity, String link, String packageName) {
        Intent intent = shareIntent(link);
        // setPackage limits the intent to that one app, which is why a missing app throws
        // ActivityNotFoundException.
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            shareGeneric(activity, link);
        }
    }

    /**
     * Every share sends the link as plain text.
     */
    private static Intent shareIntent(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        return intent;
    }

    private static void startActivity(Context context, Intent intent) {
        // NEW_TASK lets a context that is not an activity start the intent; a missing handler is
        // only printed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the game's backend for a login to server serverId. The JSON answer (with a boolean
     * "status", the server's "token" and its Firebase "apiKey", "appId" and "dbUrl")
     * goes to onSuccess, any failure to onError, both on the main thread.
     */
    public static void requestServerLogin(String appVersion, String userId, String serverId, ResponseCallback callback) {
        // The handler posts back to the main thread, so the callback can touch views whichever
        // path ends the request.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Each value is URL-encoded, so spaces or an ampersand in a user id cannot break
                // the query.
                URL url = new URL(SERVER_LOGIN_URL + "?v=" + URLEncoder.encode(appVersion, "UTF-8")
                        + "&u=" + URLEncoder.encode(userId, "UTF-8") + "&s=" + URLEncoder.encode(serverId, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Connecting and reading are each limited to 15 seconds; a timeout lands in the
                // catch and reaches onError.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                StringBuilder body = new StringBuilder();
                // An error status makes getInputStream throw, so only successful answers are read;
                // the finally disconnects on both paths.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                    String line;
                    // readLine drops line breaks, which leaves the JSON itself unchanged.
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                } finally {
                    connection.disconnect();
                }
                // A body that is not a JSON object throws here and also goes to onError.
                JSONObject response = new JSONObject(body.toString());
                main.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                // String.valueOf turns a missing message into the text "null" rather than passing
                // null.
                main.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /**
     * Signs in to server serverId with the token from its login answer.
     */
    public static void signInToServer(Activity activity, JSONObject response, String serverId, OnCompleteListener<AuthResult> listener) {
        // The token from the login answer signs in through the FirebaseAuth of that server's own
        // app, not the default one.
        FirebaseAuth auth = FirebaseAuth.getInstance(getServerApp(activity, response, serverId));
        // The listener is tied to the activity, so it is dropped once the activity stops.
        auth.signInWithCustomToken(response.optString("token")).addOnCompleteListener(activity, listener);
    }

    /**
     * The connection to a server signed in to before, from its stored login answer.
     */
    public static ServerConnection getServerConnection(Context context, JSONObject config, String serverId) {
        // Wraps the server's FirebaseAuth; the config is used only if this server's app has not
        // been created yet.
        return new ServerConnection(FirebaseAuth.getInstance(getServerApp(context, config, serverId)));
    }

    /**
     * Hands the login and database root of a server signed in to before to the callback.
     */
    public static void connectToServer(Activity activity, JSONObject config, String serverId, ServerCallback callback) {
        FirebaseApp app = getServerApp(activity, config, serverId);
        // The database root is taken from the same per-server app as the auth, so both point to
        // one server.
        callback.onConnected(FirebaseAuth.getInstance(app), FirebaseDatabase.getInstance(app).getReference());
    }

    // One FirebaseApp per server, named by its id.
    private static FirebaseApp getServerApp(Context context, JSONObject config, String serverId) {
        try {
            // getInstance throws IllegalStateException when no app has that name yet, which leads
            // to creating it.
            return FirebaseApp.getInstance(serverId);
        } catch (IllegalStateException e) {
            // Only the first call for a server id uses its config; later calls return the existing
            // app whatever config they pass.
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApiKey(config.optString("apiKey"))
                    .setApplicationId(config.optString("appId"))
                    .setDatabaseUrl(config.optString("dbUrl"))
                    .build();
            return FirebaseApp.initializeApp(context, options, serverId);
        }
    }
}
