/*
 * Hosts every game screen as a fragment on one back stack and ties it to ads, in-app billing and
 * several Firebase services (auth, Realtime Database, remote config, messaging, dynamic links).
 * The name of the top back-stack entry is read again and again to decide how room invites, friend
 * challenges, back presses and lifecycle events are handled. Invites arrive from launch intents,
 * dynamic links and the UserSession listener; `roomParams` and `pendingRoomInfo` hold them until
 * the splash screen is gone or login finishes. Player stats, tokens and versions are cached
 * through AppPrefs and written to child nodes of the database root. Login ends in
 * LoginResultListener, which resets cached state, re-queues any held invite and logs in to the
 * listed extra servers one after another.
 */
package com.dalrenex.skipit;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalrenex.skipit.game.PlayerState;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.dialog.ChallengedDialog;
import app.dialog.FeedbackDialog;
import app.dialog.HowToPlayDialog;
import app.dialog.LoginBlockedDialog;
import app.dialog.MessageDialog;
import app.dialog.PlayerStatsDialog;
import app.dialog.RatingDialog;
import app.dialog.SavedRoomDialog;
import app.dialog.SettingsDialog;
import app.dialog.ShareDialog;
import dialogs.UpdateDialog;

import app.fragments.ChallengeRoomFragment;
import app.fragments.ExitFragment;
import app.fragments.GameOverFragment;
import app.fragments.HomeFragment;
import app.fragments.MultiPlayerFragment;
import app.fragments.OptionsFragment;
import app.fragments.ScreenRouter;
import app.fragments.SinglePlayerFragment;
import app.fragments.SplashFragment;

import org.json.JSONException;
import org.json.JSONObject;

import model.BetRoom;
import model.LevelInfo;
import model.ModeStats;
import model.Player;
import model.PlayerProfile;

import adapters.ChallengeRoomListAdapter;
import app.storage.LocalStore;
import network.ResponseCallback;
import tasks.StartupTask;

import util.ActivityTracker;
import app.match.AdCloseListener;
import app.match.AppPrefs;
import app.match.AppUtils;
import util.BackgroundService;
import util.CacheManager;
import util.ConfigListener;
import util.ConnectionManager;
import app.match.DataCallback;
import app.match.Helper;
import app.match.ImageLoader;
import app.match.LoadingListener;
import app.match.PlayerSeat;
import app.match.ResultCallback;
import app.match.SaveEntry;
import util.ServerConnection;
import app.match.SessionListener;
import app.match.ShareCallback;
import app.match.ToastHelper;
import app.match.UserSession;

/**
 * The activity also serves as the callback host that AndroidFragmentApplication requires from the
 * activity embedding a game fragment. Screens are pushed by ScreenRouter under string tags such as
 * "splashScreen", "home", "game" and "multiPlayerScreen". Most methods below branch on the name of
 * the top back-stack entry, so renaming a tag means changing every string comparison here as well.
 */
public class MainActivity extends AppCompatActivity implements AndroidFragmentApplication.Callbacks {

    /**
     * At most one progress dialog exists at a time, because showProgressDialog dismisses any
     * previous one before creating the next.
     */
    private ProgressDialog progressDialog;

    // Firebase Authentication Objects.
    private FirebaseAuth auth;

    // Firebase DB related elements.
    private DatabaseReference database;
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set from outside through setLoginCallback. LoginResultListener forwards failures to it, and
     * it runs all of its post-login work only when this field is non-null.
     */
    private SessionListener loginCallback;
    /**
     * Receives a 0–100 percentage from loginToNextServer each time the server-login chain
     * advances.
     */
    private LoadingListener loadingListener;
    private FrameLayout animationParent;
    /**
     * Backs the on-screen list of saved room invites. addPendingRoom appends entries, a left swipe
     * removes one, and tapping one joins its room.
     */
    private ChallengeRoomListAdapter challengeAdapter;

    // Friend challenge indicator related views.
    private View friendChallengeParent;
    private ImageView hostImage;
    private TextView messageText;
    private Button acceptButton;

    /**
     * Created in onCreate only when AppPrefs reports it is not yet initialized; onStop cancels and
     * releases it.
     */
    private StartupTask loadTask;
    /**
     * Written to the saved-instance bundle so that a recreated activity shows the app-block dialog
     * again.
     */
    private boolean showingAppBlockDialog;
    /**
     * Filled by RemoteConfigListener from "confVersion". It reaches AppPrefs only after
     * fetchServerConfig has stored a config, so a failed fetch leaves the stored version lower and
     * the next remote-config run clears the config and fetches again.
     */
    private long configVersion;
    /**
     * Two entries: room id at index 0 and fee string at index 1. showPendingRoomInvite reads both
     * without checks, so it must only run while this is non-null.
     */
    private String[] pendingRoomInfo;
    /**
     * Whichever of the callback and the remote-config result comes first, the other completes the
     * handshake. If config finishes first, `connectionReady` is set and setConnectionCallback
     * fires the callback at once.
     */
    private SplashFragment.ConnectionCallback connectionCallback;
    private boolean connectionReady;
    /**
     * Keys are "sName", "sAvatar", "entryFee" (a Long), "roomId" and "first_open" (a Boolean).
     * Each new invite replaces the whole map, so only the latest one is held.
     */
    private Map<String, Object> roomParams;
    private UpdateDialog updateDialog;
    /**
     * The live query on the "iid" node of the watched user. It is kept so the same listener can be
     * removed before a new one is added or when the activity stops.
     */
    private Query installationIdRef;
    /**
     * Set by watchInstallationId and never cleared. It only gates whether
     * stopWatchingInstallationId looks at `installationIdRef`.
     */
    private String watchedUserId;
    private String blockMessage;

    // Dialogs for the application.
    private LoginBlockedDialog loginBlockedDialog;
    private ChallengedDialog roomDialog;
    private SavedRoomDialog savedRoomDialog;
    private RatingDialog ratingDialog;
    private FeedbackDialog feedbackDialog;
    private ShareDialog inviteDialog;
    private HowToPlayDialog howToPlayDialog;
    private SettingsDialog settingsDialog;
    private PlayerStatsDialog playerStatsDialog;

    /**
     * Null while no ad is ready. It is also cleared once an ad has shown, so the same ad object is
     * never shown twice.
     */
    private InterstitialAd interstitialAd;

    // Bottom ad controls.
    private AdView adView;
    /**
     * Built in onCreate and connected at its end; once setup succeeds, a subscriptions query feeds
     * `purchasesListener`.
     */
    private BillingClient billingClient;

    /**
     * Posted for five seconds each time a friend-challenge banner is shown. It is removed before
     * every reshow, so only one hide timer is pending at a time.
     */
    private final Runnable hideRunnable = new HideChallengeTask();

    /**
     * For a non-empty snapshot, deserializes ModeStats and stores it through setMm on the cached
     * profile. A fresh PlayerProfile is created when none is cached, so the write never lands on
     * null.
     */
    private final ValueEventListener statsListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                ModeStats stats = snapshot.getValue(ModeStats.class);
                if (stats != null) {
                    PlayerProfile profile = AppPrefs.getInstance().getUserStats();
                    if (profile == null)
                        profile = new PlayerProfile();

                    profile.setMm(stats);
                    AppPrefs.getInstance().saveUserStats(profile);
                }
            }
        }
    };

    /**
     * Passed into UserSession for both startLogin and continueLogin, so both login paths end in
     * the same LoginResultListener.
     */
    private final SessionListener authCallback = new LoginResultListener(this);

    /**
     * Receives purchase updates pushed by the billing client. `adsRemoved` is set only from the
     * asynchronous purchases query, through `purchasesListener`.
     */
    private final PurchasesUpdatedListener purchaseListener = (result, purchases) -> ignorePurchases(result, purchases);

    /**
     * Registered with UserSession in onCreate. Both callbacks switch to the UI thread before they
     * touch fragments or views.
     */
    private final ResultCallback invitationListener = new ResultCallback() {
        // Shows the banner only while the user has the friend-status preference switched on; the
        // settings dialog toggles it.
        private void relayFriendStatus(String name, String avatar, String challengerId) {
            if (getBaseContext() != null && AppPrefs.getInstance().isFriendStatus()) {
                offerFriendChallenge(name, avatar, challengerId);
            }
        }

        // The fee must be a decimal string: "50" becomes 50L, and anything else makes
        // Long.parseLong throw. firstOpen is false here, so the invite is listed rather than
        // joined directly.
        private void openInvitedRoom(String fee, String roomId, String senderName, String senderAvatar) {
            if (getBaseContext() != null && fee != null && !fee.isEmpty() && roomId != null && !roomId.isEmpty()) {
                storeRoomInvite(senderName, senderAvatar, Long.parseLong(fee), roomId, false);
            }
        }

        // Only records the invite; whether it is listed, held or ignored depends on the top screen
        // in storeRoomInvite.
        @Override
        public void onInvite(String roomId, String senderName, String senderAvatar, String fee) {
            Log.d("###", "invited received inside activity");
            runOnUiThread(() -> openInvitedRoom(fee, roomId, senderName, senderAvatar));
        }

        @Override
        public void onFriendStatus(String challengerId, String name, String avatar) {
            Log.d("###", "friend's status received inside activity");
            runOnUiThread(() -> relayFriendStatus(name, avatar, challengerId));
        }
    };

    // Checks whether the installation id stored for the current player belongs to this device.
    private final ValueEventListener installationIdListener = new ValueEventListener() {
        // A failed id lookup leaves any dialog as it is. Otherwise a match with the stored id
        // closes the blocked dialog and a mismatch opens it.
        private void onInstallationId(String storedId, Task<String> task) {
            if (!task.isSuccessful()) {
                return;
            }
            if (storedId.equals(task.getResult())) {
                dismissLoginBlockedDialog();
            } else {
                showLoginBlockedDialog();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // The listener stays attached. When the node is absent, this device writes its own id,
            // and the next data change then compares equal and dismisses any blocked dialog.
            if (snapshot.getValue() != null) {
                String storedId = snapshot.getValue(String.class);
                if (storedId == null) {
                    return;
                }
                FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> onInstallationId(storedId, task));
            } else if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
                saveInstanceId();
            }
        }
    };

    /**
     * Stays false until the purchases query reports a matching "remove_ads" purchase; both the
     * banner and interstitials are skipped once it is true.
     */
    private boolean adsRemoved = false;

    /**
     * Fed by queryPurchasesAsync in onCreate once billing setup returns response code 0.
     */
    PurchasesResponseListener purchasesListener = (result, purchases) -> onPurchasesUpdated(result, purchases);

    /**
     * Every dismiss helper here follows the same pattern: close if showing, then null the field,
     * so the next show always builds a fresh dialog.
     */
    private void dismissLoginBlockedDialog() {
        if (loginBlockedDialog != null) {
            if (loginBlockedDialog.isShowing()) {
                loginBlockedDialog.dismiss();
            }
            loginBlockedDialog = null;
        }
    }

    /**
     * Success and failure callbacks are bound to this activity, so they are dropped when it stops.
     * A missing link arrives as null data and is handled in processDynamicLink.
     */
    private void handleDynamicLink(Intent intent) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, data -> processDynamicLink(data))
                .addOnFailureListener(this, Throwable::printStackTrace);
    }

    /**
     * These values apply until a fetch has been activated. "show_ads" has no default here, so
     * getBoolean returns false for it until fetched values arrive.
     */
    private void applyRemoteDefaults() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("confVersion", 1L);
        defaults.put("asi", "");
        defaults.put("min_supported_version", "");
        defaults.put("use_old_card_v35", Boolean.TRUE);
        remoteConfig.setDefaultsAsync(defaults);
    }

    /**
     * The version is saved into the cached profile at once and written as "v" under the user's "S"
     * node. A failed write is only logged, so the local profile can run ahead of the server.
     */
    private void syncAppVersion() {
        if (getCurrentUserId() != null && getDatabaseRef() != null) {
            String appVersion = AppUtils.getAppVersion(this);
            if (appVersion != null && !appVersion.isEmpty()) {
                Map<String, Object> update = new HashMap<>();
                update.put("v", appVersion);

                PlayerProfile profile = AppPrefs.getInstance().getUserStats();
                if (profile == null) {
                    profile = new PlayerProfile();
                }

                profile.setV(appVersion);
                AppPrefs.getInstance().saveUserStats(profile);

                getDatabaseRef().child("S").child(getCurrentUserId()).updateChildren(update).addOnCompleteListener(task -> logVersionUpdateFailure(task));
            }
        }
    }

    /**
     * Only a HomeFragment on top of the stack is told; on any other screen the challenger id is
     * dropped.
     */
    private void notifyHomeFragment(String challengerId) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            Fragment fragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setInviteStatus(challengerId);
            }
        }
    }

    /**
     * A new map replaces the old one, so a second invite overwrites the first.
     */
    private void storeRoomParams(String sName, String sAvatar, long fee, String roomId, boolean firstOpen) {
        roomParams = new HashMap<>();
        roomParams.put("sName", sName);
        roomParams.put("sAvatar", sAvatar);
        roomParams.put("entryFee", fee);
        roomParams.put("roomId", roomId);
        roomParams.put("first_open", firstOpen);
    }

    private void dismissSavedRoomDialog() {
        if (savedRoomDialog != null) {
            if (savedRoomDialog.isShowing()) {
                savedRoomDialog.dismiss();
            }
            savedRoomDialog = null;
        }
    }

    // Method responsible for closing update dialog, it's view.
    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
    }

    /**
     * Overwrites the cached profile with the server copy. An absent node or a cancelled read
     * leaves the cache untouched.
     */
    private void loadUserStats() {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            getDatabaseRef().child("S").child(getCurrentUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        PlayerProfile profile = snapshot.getValue(PlayerProfile.class);
                        if (profile != null) {
                            AppPrefs.getInstance().saveUserStats(profile);
                        }
                    }
                }
            });
        }
    }

    // Method responsible for handling invites related to multiplayer games when user is at any other screen.
    private void queueRoomInvite(final String roomCode, final String fee) {
        // Both values must be non-null, or the invite is ignored entirely.
        if (roomCode != null && fee != null) {

            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                String tag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();

                // With the splash screen on top, the invite is only held. LoginResultListener
                // re-queues it after login, when another screen is on top.
                if ("splashScreen".equals(tag)) {
                    pendingRoomInfo = new String[]{roomCode, fee};
                    return;
                }
                if (getApplication() != null && getBaseContext() != null) {
                    // Inside the multiplayer screen, a dialog appears only for a different room
                    // than the one already open. An invite to the current room is dropped.
                    if (tag.equals("multiPlayerScreen")) {
                        Fragment fragment = manager.findFragmentByTag("multiPlayerScreen");
                        if (fragment instanceof MultiPlayerFragment && !roomCode.equals(((MultiPlayerFragment) fragment).getRoomId())) {
                            pendingRoomInfo = new String[]{roomCode, fee};
                            showPendingRoomInvite();
                        }
                        return;
                    }
                    pendingRoomInfo = new String[]{roomCode, fee};
                    showPendingRoomInvite();
                }
                return;
            }
            // With an empty back stack, the invite is held until a later call re-queues it.
            pendingRoomInfo = new String[]{roomCode, fee};
        }
    }

    // Method responsible for loading an interstitial ad when none is loaded.
    private void ensureInterstitialAd() {
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /**
     * Clears each stored server-login entry named in the comma list, then drops the list itself.
     * For example, "a, b," clears the entries for "a" and "b"; blank pieces are skipped and
     * entries are trimmed before lookup.
     */
    private void clearServerLogins() {
        String serverIds = AppPrefs.getInstance().getSavedApps();
        if (serverIds != null && !serverIds.isEmpty()) {
            String[] ids = serverIds.split(",");
            if (ids.length > 0) {
                for (String id : ids) {
                    if (!id.trim().isEmpty()) {
                        if (AppPrefs.getInstance().getAppInfo(id.trim()) != null) {
                            AppPrefs.getInstance().setAppInfo(id.trim(), null);
                        }
                    }
                }
                AppPrefs.getInstance().setSavedApps(null);
            }
        }
    }

    /**
     * Fetches the server config only when no config is cached. RemoteConfigListener handles the
     * case of a newer config version.
     */
    private void ensureServerConfig() {
        if (AppPrefs.getInstance().getConfig() == null) {
            fetchServerConfig(null);
        }
    }

    // Method responsible for sending the messaging token.
    private void sendMessagingToken(String token) {
        // Null or empty tokens are ignored.
        if (token != null && !token.isEmpty()) {

            // The registered flag is reset before the write, so a failed write leaves it false and
            // onCreate sends the stored token again on the next launch.
            AppPrefs.getInstance().setGcmIdRegistered(false);
            AppPrefs.getInstance().setFcmId(token);
            if (getCurrentUserId() != null && database != null) {
                Map<String, Object> tokens = new HashMap<>();
                tokens.put(getCurrentUserId(), token);

                Helper.trackEvent(getBaseContext(), "Sending:\n" + new Gson().toJson(tokens.keySet()) + "\n\n", false);
                // Writes the token under "T" keyed by the user id. onTokenSaved marks it
                // registered only on success.
                database.child("T").updateChildren(tokens).addOnCompleteListener(task -> onTokenSaved(task));
            }
        }
    }

    /**
     * Joins entries as key=value with "&", then URL-encodes the whole string as one value, so "="
     * and "&" become "%3D" and "%26". For example, {roomId=abc} yields "roomId%3Dabc". HashMap
     * order is not fixed, so the pair order can vary. An empty map gives an empty string.
     */
    private String buildQueryString(HashMap<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (!params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                // Each value's toString is called, so a null value throws a NullPointerException.
                builder.append(String.format("%1s=%2s", entry.getKey(), entry.getValue().toString()));
            }
        }
        // The Charset overload needs API 33; older releases use the charset-name form, which
        // declares UnsupportedEncodingException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return URLEncoder.encode(builder.toString(), StandardCharsets.UTF_8);
        }
        return URLEncoder.encode(builder.toString(), "UTF-8");
    }

    /**
     * Splits the query on "&" and groups decoded values by key, keeping the order in which keys
     * first appear. For example, "a=1&a=2&b" gives {a:[1,2], b:[null]}. A URL without a query
     * makes getQuery return null and the split throw.
     */
    public static Map<String, List<String>> parseQueryParams(URL url) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        for (String pair : url.getQuery().split("&")) {
            // Only an "=" after the first character splits key from value. A pair such as "=x"
            // keeps the whole text, undecoded, as its key.
            int index = pair.indexOf("=");
            String key;
            if (index > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    key = URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8);
                } else {
                    key = URLDecoder.decode(pair.substring(0, index), "UTF-8");
                }
            } else {
                key = pair;
            }
            if (!params.containsKey(key)) {
                params.put(key, new LinkedList<>());
            }
            String value;
            // The pre-increment steps past the "=". "a=" therefore has no characters left and
            // records a null value instead of an empty string.
            if (index > 0 && pair.length() > ++index) {
                String encoded = pair.substring(index);
                value = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? URLDecoder.decode(encoded, StandardCharsets.UTF_8) : URLDecoder.decode(encoded, "UTF-8");
            } else {
                value = null;
            }
            List<String> values = params.get(key);
            Objects.requireNonNull(values);
            values.add(value);
        }
        return params;
    }

    /**
     * Pushes the screen under "aboutUsScreen" through ScreenRouter.
     */
    private void openAboutUs() {
        ScreenRouter.getInstance().showScreen(this, 9, true, "aboutUsScreen", null);
    }

    // Method responsible for showing dialog when challenge button is click.
    private void showFriendChallenge(String name, String avatar, final String challengerId) {
        // The banner is hidden and its timer removed first, so a second challenge restarts the
        // five-second window instead of being cut short by the first one's timer.
        friendChallengeParent.removeCallbacks(hideRunnable);
        friendChallengeParent.setVisibility(View.GONE);
        ImageLoader.load(getBaseContext(), hostImage, avatar);
        // The name is HTML-escaped before being wrapped in markup, so characters such as "<" or
        // "&" in a name show literally.
        messageText.setText(Html.fromHtml("<font color='#f9c61d'>" + TextUtils.htmlEncode(String.valueOf(name)) + "</font> " + getString(R.string.friendOnline)));
        acceptButton.setText(R.string.challenge);

        acceptButton.setOnClickListener(v -> onChallengeAccepted(challengerId, v));
        friendChallengeParent.setVisibility(View.VISIBLE);
        // Fed to notifyHomeFragment as well, so the home screen can mark this challenger.
        friendChallengeParent.postDelayed(hideRunnable, 5000);

        notifyHomeFragment(challengerId);
    }

    /**
     * The banner is suppressed when the back stack is empty, the activity is finishing, or the
     * multiplayer or splash screen is on top.
     */
    private void offerFriendChallenge(String name, String avatar, String challengerId) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            String tag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            if (getApplication() != null && getBaseContext() != null && !isFinishing()
                    && !tag.equals("multiPlayerScreen") && !tag.equals("splashScreen")) {
                showFriendChallenge(name, avatar, challengerId);
            }
        }
    }

    /**
     * Any earlier room dialog is closed first. Joining uses only the code the dialog hands back;
     * the fee is shown but not passed on.
     */
    private void showRoomDialog(String roomId, String fee) {
        if (getApplication() != null && !isFinishing()) {
            dismissRoomDialog();
            roomDialog = new ChallengedDialog(this);
            roomDialog.setRoomId(roomId);
            roomDialog.setFee(fee);
            roomDialog.setListener(new ChallengedDialog.Listener() {
                @Override
                public void onCopy(String text) {
                    if (getBaseContext() != null) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText("Room", text));
                            ToastHelper.getInstance().showCustom("Copied successfully on clip board.", false);
                        }
                    }
                }

                @Override
                public void onClose() {
                    dismissRoomDialog();
                }

                // joinRoom needs cached user stats; without them the dialog closes and nothing
                // opens.
                @Override
                public void onJoin(String code, String roomFee) {
                    dismissRoomDialog();
                    joinRoom(code);
                }
            });
            roomDialog.show();
        }
    }

    /**
     * A room invite needs the "type" extra equal to 1; the default is 2. Dynamic links are checked
     * for every non-null intent, extras or not.
     */
    private void handleIntent(Intent intent, boolean firstOpen) {
        if (intent != null) {
            if (intent.hasExtra("type")) {
                // Missing entries fall back to 2 for the type and 0 for the fee.
                int type = intent.getIntExtra("type", 2);
                String sName = intent.getStringExtra("sName");
                String sAvatar = intent.getStringExtra("sAvatar");
                long entryFee = intent.getLongExtra("entryFee", 0L);
                String roomId = intent.getStringExtra("roomId");
                Log.d("###", "on new intent \nreceived name: " + sName + ", avatar: " + sAvatar);
                if (type == 1) {
                    storeRoomInvite(sName, sAvatar, entryFee, roomId, firstOpen);
                }
            }
            handleDynamicLink(intent);
        }
    }

    /**
     * Where the invite goes depends on the top screen. On splash it is only stored, for
     * getRoomParams. On any other screen except multiplayer it is stored and then listed or joined
     * by addPendingRoom. Inside multiplayer, or with an empty back stack, it is only stored.
     */
    private void storeRoomInvite(String sName, String sAvatar, long fee, String roomId, boolean firstOpen) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            String tag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            if (tag.equals("splashScreen")) {
                storeRoomParams(sName, sAvatar, fee, roomId, firstOpen);
                return;
            }
            if (getApplication() != null && getBaseContext() != null && !tag.equals("multiPlayerScreen")) {
                storeRoomParams(sName, sAvatar, fee, roomId, firstOpen);
                addPendingRoom();
                return;
            }
        }
        storeRoomParams(sName, sAvatar, fee, roomId, firstOpen);
    }

    /**
     * Flips the "o" value: 0 becomes 1 and any other value becomes 0. The settings toggle is then
     * redrawn from the updated cache.
     */
    private void toggleOnlineStatus() {
        PlayerProfile profile = AppPrefs.getInstance().getUserStats();
        if (profile != null) {
            setOnlineStatus(profile.getO() == 0 ? 1 : 0);
            if (settingsDialog != null) {
                settingsDialog.refreshVisibilityToggle();
            }
        }
    }

    /**
     * The dialog cannot be cancelled. Its retry action runs reclaimSession, which rewrites this
     * device's id so that the watcher dismisses the dialog.
     */
    private void showLoginBlockedDialog() {
        dismissLoginBlockedDialog();
        loginBlockedDialog = new LoginBlockedDialog(this);
        loginBlockedDialog.setCancelable(false);
        loginBlockedDialog.setRetryAction(() -> reclaimSession());
        loginBlockedDialog.show();
    }

    /**
     * getC() is called without a null check, so a room with a null getC() throws here instead of
     * returning false.
     */
    private boolean isSameUserRoom(PlayerState entry) {
        return entry != null && entry.getC().equals(getCurrentUserId());
    }

    // Method responsible for opening the room of a challenge.
    private void openChallengeRoom(final String roomId) {
        // Unwinds the back stack to a stable base, cleans up the screen it lands on, and then
        // pushes the multiplayer screen with the room id, challenge_mode true and challenge_action
        // 1. Any JSON failure only prints the trace.
        if (!isFinishing()) {
            final JSONObject args = new JSONObject();
            try {

                FragmentManager manager = getSupportFragmentManager();
                // Walks down from the top, skipping unnamed entries, and stops at "home" or
                // "splashScreen". For [splash, home, game, gameOverScreen] it stops at "home".
                // Without such an entry, `tag` ends as the bottom-most named entry.
                int index = manager.getBackStackEntryCount() - 1;

                String tag = null;
                while (index >= 0) {
                    String name = manager.getBackStackEntryAt(index).getName();
                    index--;
                    if (name == null || name.isEmpty()) {
                        continue;
                    }
                    tag = name;
                    if (name.equals("home") || name.equals("splashScreen")) {
                        break;
                    }
                }

                // With no named entry at all, nothing is popped and the multiplayer screen is
                // pushed on top of the existing stack.
                if (tag != null) {

                    Fragment fragment = manager.findFragmentByTag(tag);
                    // Flag 0 keeps the named entry on top for home and splash; flag 1 (inclusive)
                    // removes the named entry too. Only the fragment under `tag` gets its cleanup
                    // call, not the screens above it.
                    switch (tag) {
                        case "splashScreen":
                            manager.popBackStack(tag, 0);
                            break;
                        case "home":
                            if (fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).resetDialogs();
                            }
                            manager.popBackStack(tag, 0);
                            break;
                        case "game":
                            if (fragment instanceof OptionsFragment) {
                                ((OptionsFragment) fragment).release();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        case "gameOverScreen":
                            if (fragment instanceof GameOverFragment) {
                                ((GameOverFragment) fragment).dismissDialogs();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        case "challengeModeScreen":
                            if (fragment instanceof ChallengeRoomFragment) {
                                ((ChallengeRoomFragment) fragment).closeDialog();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        case "multiPlayerScreen":
                            if (fragment instanceof MultiPlayerFragment) {
                                ((MultiPlayerFragment) fragment).onPauseMatch();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        case "computer":
                            if (fragment instanceof SinglePlayerFragment) {
                                ((SinglePlayerFragment) fragment).dismissAllDialogs();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        default:
                            manager.popBackStack(tag, 1);
                            break;
                    }

                    dismissAllDialogs();
                }

                // These keys are what the multiplayer screen receives as its argument string.
                args.put("roomId", roomId);
                args.put("challenge_mode", true);
                args.put("challenge_action", 1);

                ScreenRouter.getInstance().showScreen(this, 4, true, "multiPlayerScreen", args.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null callback means nothing is reported. A successful task with a null short link is
     * reported as an error carrying "Empty uri".
     */
    private static void onShortLinkCreated(ShareCallback callback, Task<ShortDynamicLink> task) {
        Exception error;
        if (task.isSuccessful()) {
            Uri uri = task.getResult().getShortLink();
            if (callback == null) {
                return;
            }
            if (uri != null) {
                callback.onSuccess(uri.toString());
                return;
            }
            error = new Exception("Empty uri");
        } else {
            if (callback == null) {
                return;
            }
            error = task.getException();
        }
        callback.onError(error);
    }

    /**
     * Uses the same back-stack unwinding as openChallengeRoom, then opens the multiplayer screen
     * for a challenge against `challengerId`, either reusing the saved room or creating a new one.
     */
    private void startBetRoom(String challengerId, BetRoom betRoom, int betRoomId, String roomId, boolean reuseRoom) {
        if (getBaseContext() != null && !isFinishing()) {
            JSONObject args = new JSONObject();
            try {
                FragmentManager manager = getSupportFragmentManager();
                int index = manager.getBackStackEntryCount() - 1;

                String tag = null;
                while (index >= 0) {
                    String name = manager.getBackStackEntryAt(index).getName();
                    index--;
                    if (name == null || name.isEmpty()) {
                        continue;
                    }
                    tag = name;
                    if (name.equals("home") || name.equals("splashScreen")) {
                        break;
                    }
                }

                if (tag != null) {
                    Fragment fragment = manager.findFragmentByTag(tag);
                    switch (tag) {
                        case "splashScreen":
                            manager.popBackStack(tag, 0);
                            break;
                        case "home":
                            if (fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).resetDialogs();
                            }
                            manager.popBackStack(tag, 0);
                            break;
                        case "game":
                            if (fragment instanceof OptionsFragment) {
                                ((OptionsFragment) fragment).release();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        case "gameOverScreen":
                            if (fragment instanceof GameOverFragment) {
                                ((GameOverFragment) fragment).dismissDialogs();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        case "challengeModeScreen":
                            if (fragment instanceof ChallengeRoomFragment) {
                                ((ChallengeRoomFragment) fragment).closeDialog();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        case "multiPlayerScreen":
                            if (fragment instanceof MultiPlayerFragment) {
                                ((MultiPlayerFragment) fragment).onPauseMatch();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        case "computer":
                            if (fragment instanceof SinglePlayerFragment) {
                                ((SinglePlayerFragment) fragment).dismissAllDialogs();
                            }
                            manager.popBackStack(tag, 1);
                            break;
                        default:
                            manager.popBackStack(tag, 1);
                            break;
                    }
                    dismissAllDialogs();
                }
                // The room id is sent only when reusing and non-empty. challenge_action is 1 for
                // reuse and 0 for a new room, and "cPId" carries the challenger.
                args.put("betRoomId", betRoomId);
                args.put("challenge_mode", true);
                if (reuseRoom && roomId != null && !roomId.isEmpty()) {
                    args.put("roomId", roomId);
                }
                args.put("challenge_action", reuseRoom ? 1 : 0);
                args.put("cPId", challengerId);
                ScreenRouter.getInstance().showScreen(this, 4, true, "multiPlayerScreen", args.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void ignorePurchases(BillingResult result, List<Purchase> purchases) {
    }

    /**
     * Code 0 is the billing OK response. Each purchase listing "remove_ads" sets the flag, so with
     * several such purchases the last one checked decides. hideAdBanner then acts only if the flag
     * ended up true.
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == 0) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getProducts()) {
                    if (sku.equals("remove_ads")) {
                        adsRemoved = matchesPurchase(purchase);
                    }
                }
            }
            hideAdBanner();
        }
    }

    /**
     * The caller checks the fragment type before scheduling this, so the cast holds.
     */
    private static void resetGameOverFragment(Fragment fragment) {
        ((GameOverFragment) fragment).returnToMenu();
    }

    /**
     * Joins through joinInvitedRoom, which also discards any held roomParams.
     */
    private void onRoomSelected(SaveEntry item) {
        joinInvitedRoom(item.getRoomId());
    }

    /**
     * A failed token request is ignored; the token is retried on the next launch because the
     * registered flag stays false.
     */
    private void onMessagingTokenSaved(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        sendMessagingToken(task.getResult());
    }

    /**
     * Offered when a saved room exists. "Join" reuses it, while "Leave" removes it and starts a
     * new room. removeSavedRoom runs as an asynchronous transaction, so the new room may start
     * before the old one is gone.
     */
    private void showSavedRoomDialog(String challengerId, String roomId, long fee, int betRoomId, BetRoom betRoom) {
        dismissSavedRoomDialog();
        savedRoomDialog = new SavedRoomDialog(this);
        savedRoomDialog.setRoomId(roomId);
        savedRoomDialog.setEntryFee(fee);
        savedRoomDialog.setListener(new SavedRoomDialog.SavedRoomListener() {
            @Override
            public void onJoin() {
                if (getBaseContext() != null) {
                    dismissSavedRoomDialog();
                    startBetRoom(challengerId, betRoom, betRoomId, roomId, true);
                }
            }

            // Nothing starts when betRoomId is negative, but the saved room is still left in place
            // in that case, because removal sits inside the same check.
            @Override
            public void onLeave() {
                if (getBaseContext() != null) {
                    dismissSavedRoomDialog();
                    if (betRoomId > -1) {
                        removeSavedRoom();
                        startBetRoom(challengerId, betRoom, betRoomId, roomId, false);
                    }
                }
            }
        });
        savedRoomDialog.show();
    }

    /**
     * Only links whose query carries both "roomFee" and "roomId" are acted on, and only the first
     * value of each key is used.
     */
    private void processDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
        // Get deep_link from result (may be null if no link is found)
        Uri deepLink = null;
        if (pendingDynamicLinkData != null) {
            deepLink = pendingDynamicLinkData.getLink();
        }
        Log.d("###", "getInvitation: deep link found." + deepLink);

        if (deepLink != null) {
            try {
                // The whole link is decoded once to undo buildQueryString, which encoded the query
                // as one value; parseQueryParams then decodes each part again. Malformed links or
                // a missing query end in the catch and are only logged.
                URL url;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    url = new URL(URLDecoder.decode(deepLink.toString(), StandardCharsets.UTF_8));
                else
                    url = new URL(URLDecoder.decode(deepLink.toString(), "UTF-8"));
                Map<String, List<String>> params = parseQueryParams(url);

                Log.d("###", "received params : " + new Gson().toJson(params));
                if (params.containsKey("roomFee") && params.containsKey("roomId")) {
                    queueRoomInvite(Objects.requireNonNull(params.get("roomId")).get(0), Objects.requireNonNull(params.get("roomFee")).get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Local player data is replaced only after the server accepts the write. The home screen is
     * refreshed only when it is on top.
     */
    private void onProfileSaved(Player player, Task<Void> task) {
        if (task.isSuccessful()) {

            AppPrefs.getInstance().saveUserData(player);

            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                String tag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
                if (tag.equals("home")) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).bindPlayer(player);
                    }
                }
            }
        }
    }

    /**
     * Marks the token as stored; a failure leaves the flag false for a retry at the next launch.
     */
    private static void onTokenSaved(Task<Void> task) {
        if (task.isSuccessful()) {
            AppPrefs.getInstance().setGcmIdRegistered(true);
        }
    }

    /**
     * Every accepted banner challenge uses bet room id 1 with a new BetRoom.
     */
    private void onChallengeAccepted(String challengerId, View view) {
        if (getBaseContext() != null) {
            createRoomOrJoin(challengerId, new BetRoom(), 1);
        }
    }

    /**
     * Type 1 is optional: "later" is visible and the dialog can be dismissed. Type 2 hides both,
     * so updating is the only action offered. A tap outside the dialog never closes it.
     */
    private void showUpdateDialog(int type) {
        if (getBaseContext() != null) {
            dismissUpdateDialog();
            updateDialog = new UpdateDialog(this);
            updateDialog.setHeading(getString(R.string.upDateAvailable));
            updateDialog.setBody(getString(R.string.upDateAvailableMessage));
            updateDialog.setPositiveText(getString(R.string.update));
            updateDialog.setNegativeText(getString(R.string.later));
            updateDialog.setNegativeBackground(ContextCompat.getDrawable(this, R.drawable.red_button_bg));
            updateDialog.setPositiveBackground(ContextCompat.getDrawable(this, R.drawable.green_button_bg));
            updateDialog.setCancelable(false);
            updateDialog.setLaterVisible(type == 1);
            updateDialog.setDismissible(type == 1);
            updateDialog.setListener(new UpdateDialogListener(this));
            updateDialog.show();
        }
    }

    // Method responsible for joining the room of an invite.
    private void joinInvitedRoom(String roomId) {
        // Opens the room only when user stats are cached and the id is non-empty.
        if (AppPrefs.getInstance().getUserStats() != null && roomId != null && !roomId.isEmpty()) {
            openChallengeRoom(roomId);
        }

        // The held invite is discarded even when the room was not opened, so it is consumed
        // exactly once.
        if (roomParams != null) {
            roomParams.clear();
            roomParams = null;
        }
    }

    /**
     * With no ad loaded, or ads removed, the listener runs at once so the caller always carries
     * on. Otherwise the ad is shown and the listener runs when it closes or fails to show.
     */
    private void displayInterstitial(AdCloseListener listener, boolean reload) {
        // When `listener` is null the ad is shown without a content callback, so `interstitialAd`
        // is not cleared and no reload is requested.
        if (interstitialAd != null && !adsRemoved) {
            if (listener != null) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (reload) {
                            ensureInterstitialAd();
                        }
                        listener.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if (reload) {
                            ensureInterstitialAd();
                        }
                        listener.onAdClosed();
                    }

                    // Clearing the field here keeps a second call from showing the same ad object.
                    // `reload` then starts loading the next one.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                        if (reload) {
                            ensureInterstitialAd();
                        }
                    }
                });
            }
            interstitialAd.show(this);
            return;
        }
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * The dialog has no close button and cannot be cancelled. Its button opens the store page but
     * leaves the dialog up, and the flag is saved so a recreated activity blocks again.
     */
    private void showAppBlockDialog() {
        showingAppBlockDialog = true;
        blockMessage = "New update of the app available.\nPlease update to continue";
        MessageDialog dialog = new MessageDialog(this, -1);
        dialog.setTitle("Update Needed");
        dialog.setButtonText(getString(R.string.update));
        dialog.setCloseVisible(false);
        dialog.setCancelable(false);
        dialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onButtonClick() {
                if (!isFinishing()) {
                    AppUtils.openPlayStore(MainActivity.this);
                }
            }
        });
        dialog.setMessage(blockMessage);
        dialog.show();
    }

    /**
     * Same handling as onMessagingTokenSaved: failures are dropped and successes go to
     * sendMessagingToken.
     */
    private void onMessagingToken(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        sendMessagingToken(task.getResult());
    }

    /**
     * Run from the blocked dialog's retry. It overwrites the stored installation id with this
     * device's id, which makes the watcher dismiss the dialog; it also reloads stats and resends
     * the messaging token.
     */
    private void reclaimSession() {
        if (!isFinishing() && getBaseContext() != null && getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            saveInstanceId();
            loadUserStats();
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onMessagingToken(task));
        }
    }

    /**
     * An empty user id means nothing is requested and the listener is not called. A response whose
     * "status" is true goes on to Firebase sign-in. A false status, a JSON error or a request
     * error all finish the listener with the cached user data.
     */
    private void requestServerLogin(Context context, String userId, String serverId, SessionListener listener) {
        if (userId != null && !userId.isEmpty()) {
            AppUtils.requestServerLogin(AppUtils.getAppVersion(context), userId, serverId, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject response = (JSONObject) result;
                    if (response != null) {
                        try {
                            // getBoolean throws JSONException when "status" is missing, which
                            // lands in the catch and finishes the listener.
                            if (response.getBoolean("status")) {
                                loginToServer(response, serverId, listener);
                            } else if (listener != null) {
                                listener.onFinished(AppPrefs.getInstance().getUserData());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFinished(AppPrefs.getInstance().getUserData());
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (listener != null) {
                        listener.onFinished(AppPrefs.getInstance().getUserData());
                    }
                }
            });
        }
    }

    // Method responsible for fetching remote config.
    private void fetchRemoteConfig() {
        // Fetched values are cached for 1800 seconds.
        if (remoteConfig != null) {
            // continueWithTask runs activate even when the fetch failed, and RemoteConfigListener
            // then reads whatever values are active at that point.
            remoteConfig.fetch(1800L).continueWithTask(task -> remoteConfig.activate()).addOnCompleteListener(new RemoteConfigListener(this));
        }
    }

    /**
     * On success, stores the server's JSON under its id and appends the id to the comma list of
     * logged-in servers. It then calls loginToNextServer, which picks the next server without
     * stored info, so servers are handled one after another. A failure stops the chain with cached
     * user data.
     */
    private void onServerLoginSuccess(String id, JSONObject response, SessionListener listener, Task<AuthResult> task) {
        if (task.isSuccessful()) {

            FirebaseUser authUser = task.getResult().getUser();
            Objects.requireNonNull(authUser);
            Log.e("###", "current userId on new server : " + authUser.getUid());

            // This entry is what loginToNextServer checks, so storing it keeps the same server
            // from being picked again.
            AppPrefs.getInstance().setAppInfo(id, new Gson().toJson(response));

            String savedServers = AppPrefs.getInstance().getSavedApps();
            boolean found = false;
            if (savedServers != null && !savedServers.isEmpty()) {
                String[] servers = savedServers.split(",");
                for (String s : servers) {
                    if (id.equals(s)) {
                        found = true;
                        break;
                    }
                }

                // With "a,b" saved, id "c" becomes "a,b,c" and id "b" leaves "a,b". With nothing
                // saved, the list becomes just this id.
                if (!found)
                    id = savedServers + "," + id;
                else
                    id = savedServers;
            }
            AppPrefs.getInstance().setSavedApps(id);
            loginToNextServer(listener);

        } else {
            if (listener != null)
                listener.onFinished(AppPrefs.getInstance().getUserData());
        }
    }

    /**
     * The response JSON is passed on to the callback, so it can be stored once sign-in succeeds.
     */
    private void loginToServer(JSONObject response, String serverId, SessionListener listener) {
        Log.e("###", "current userId : " + getCurrentUserId());
        AppUtils.signInToServer(this, response, serverId, task -> onServerLoginSuccess(serverId, response, listener, task));
    }

    /**
     * A failed lookup leaves the map empty, and the caller then writes nothing.
     */
    private static void storeInstanceId(Map<String, Object> values, Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        values.put("iid", task.getResult());
    }

    /**
     * A one-shot flag: it is cleared before the status is set, so it runs at most once per flag
     * set.
     */
    private void applyPendingUserStatus() {
        if (AppPrefs.getInstance().isAutoOpt() && getCurrentUserId() != null) {
            AppPrefs.getInstance().setAutoOpt(false);
            setOnlineStatus(1);
        }
    }

    private static void ignoreResult(Task<Void> task) {
    }

    /**
     * The dirty flag is cleared only on success, so a failed upload is retried by the next
     * uploadStats call.
     */
    private static void onStatsSaved(Task<Void> task) {
        if (task.isSuccessful() && MainApplication.getInstance() != null) {
            AppPrefs.getInstance().setStatsUpdateAvailable(false);
        }
    }

    /**
     * Writes this device's installation id as "iid" under the user's "U" node.
     */
    private void saveInstanceId() {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            final String userId = getCurrentUserId();
            final Map<String, Object> updateMap = new HashMap<>();

            // The user id was captured before the asynchronous lookup, so the write goes to the
            // user who was signed in when the request started.
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
                storeInstanceId(updateMap, task);
                // The id is only known once the task has completed.
                if (!updateMap.isEmpty()) {
                    database.child("U").child(userId).updateChildren(updateMap);
                }
            });
        }
    }

    /**
     * A saved room always takes precedence and opens the saved-room dialog. Otherwise a new room
     * starts only for a non-negative betRoomId. Callers in this class pass 1.
     */
    private void createRoomOrJoin(String challengerId, BetRoom betRoom, int betRoomId) {
        final String roomId = AppPrefs.getInstance().getSavedRoom();
        long fee = AppPrefs.getInstance().getSavedRoomFee();

        if (roomId != null && !roomId.isEmpty()) {
            showSavedRoomDialog(challengerId, roomId, fee, betRoomId, betRoom);
        } else if (betRoomId > -1) {
            startBetRoom(challengerId, betRoom, betRoomId, null, false);
        }
    }

    private static void logVersionUpdateFailure(Task<Void> task) {
        if (!task.isSuccessful()) {
            Log.d("###", "failed to update app version. " + task.getException());
        }
    }

    // 0: no update needed, 1: optional update, 2: forced update.
    private int getUpdateType() {
        // The minimum version comes from remote config as text and is compared with the installed
        // version code. For example, a minimum of "120" with code 115 gives 2 when the hard-stop
        // flag is set and 1 otherwise.
        String version = AppPrefs.getInstance().getMinSupportedAppVersion();
        long appVersion = -1L;
        try {
            appVersion = PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup failed, the code stays -1, so any configured minimum counts as
        // newer. A non-numeric minimum makes Long.parseLong throw.
        if (version != null && !version.isEmpty() && appVersion < Long.parseLong(version)) {
            if (AppPrefs.getInstance().isHardAppStop())
                return 2;

            return 1;
        }

        return 0;
    }

    // Method responsible for loading interstitial ads.
    private void loadInterstitialAd() {
        // A successful load replaces the field. A failure leaves it null, so ensureInterstitialAd
        // asks again the next time it runs.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Runs when the activity starts and after login. The multiplayer screen is told to show its
     * in-room state; any other top screen, or an empty stack, reports state 1 through
     * updateOnlineState instead.
     */
    private void resumeMultiplayerScreen() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            String tag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            if (tag.equals("multiPlayerScreen")) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof MultiPlayerFragment) {
                    ((MultiPlayerFragment) fragment).showInRoomState();
                }
                return;
            }
            updateOnlineState(1, true);
            return;
        }
        updateOnlineState(1, true);
    }

    private void dismissRoomDialog() {
        if (roomDialog != null) {
            if (roomDialog.isShowing()) {
                roomDialog.dismiss();
            }
            roomDialog = null;
        }
    }

    /**
     * The stop-time counterpart of resumeMultiplayerScreen: the multiplayer screen shows its end
     * state, and anything else reports state 3.
     */
    private void pauseMultiplayerScreen() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            String tag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            if (tag.equals("multiPlayerScreen")) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof MultiPlayerFragment) {
                    ((MultiPlayerFragment) fragment).showEndState();
                }
                return;
            }
            updateOnlineState(3, true);
            return;
        }
        updateOnlineState(3, true);
    }

    /**
     * Any progress dialog is closed first. Without cached user stats the room is not opened.
     */
    private void joinRoom(String roomId) {
        dismissProgressDialog();
        if (AppPrefs.getInstance().getUserStats() == null) {
            return;
        }
        openChallengeRoom(roomId);
    }

    /**
     * Runs only while the dirty flag is set. It sends "l", "xp", "cm" and "mm" from the cached
     * profile to the user's "S" node, and onStatsSaved clears the flag once the write succeeds.
     */
    private void uploadStats() {
        if (AppPrefs.getInstance().isStatsUpdateAvailable()) {
            PlayerProfile profile = AppPrefs.getInstance().getUserStats();
            if (profile != null && getCurrentUserId() != null && getDatabaseRef() != null) {
                Map<String, Object> stats = new HashMap<>();
                stats.put("l", profile.getL());
                stats.put("xp", profile.getXp());
                stats.put("cm", profile.getCm());
                stats.put("mm", profile.getMm());
                getDatabaseRef().child("S").child(getCurrentUserId()).updateChildren(stats).addOnCompleteListener(task -> onStatsSaved(task));
            }
        }
    }

    /**
     * The view is destroyed and the field nulled, so onPause, onResume and onDestroy skip it
     * afterwards.
     */
    public void hideAdBanner() {
        if (adsRemoved) {
            if (adView != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
                adView = null;
            }
        }
    }

    // Method responsible for closing stats dialog, it's view.
    public void dismissPlayerStatsDialog() {
        if (playerStatsDialog != null) {
            if (playerStatsDialog.isShowing()) {
                playerStatsDialog.dismiss();
            }
            playerStatsDialog = null;
        }
    }

    /**
     * The level is only ever raised, never lowered. For example, a stored level of 4 becomes 5
     * when calculateLevel gives 5 for the current xp, and stays 4 if it gives 3. Without a cached
     * config the level is left alone. The profile is saved and marked dirty, but not uploaded
     * here.
     */
    public void updateStats(PlayerProfile profile) {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            LevelInfo level = AppPrefs.getInstance().getConfig();
            if (level != null) {
                // The config's getlM() value is the second input to calculateLevel; this method
                // doesn't interpret it.
                int newLevel = AppUtils.calculateLevel(profile.getXp(), level.getlM());
                if (newLevel > profile.getL()) {
                    profile.setL(newLevel);
                }
            }
            AppPrefs.getInstance().saveUserStats(profile);
            AppPrefs.getInstance().setStatsUpdateAvailable(true);
        }
    }

    /**
     * Any exception from dismiss is swallowed. The field is reset only when dismiss returned
     * normally.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Answers with a map of "n" and "a", or null when the user can't be read. The cache holds
     * [name, avatar, time stored]; entries with fewer than three parts are ignored, and the stored
     * time is not checked here.
     */
    public void fetchUserInfo(String userId, DataCallback callback) {
        String[] cached = UserSession.getInstance().getFriendInfo(userId);
        if (cached != null && cached.length >= 3) {
            Map<String, Object> info = new HashMap<>();
            info.put("n", cached[0]);
            info.put("a", cached[1]);
            if (callback != null) {
                callback.onResult(info);
            }
            return;
        }
        // On a cache miss the user's "U" node is read once, and a successful read refreshes the
        // cache with the current time.
        database.child("U").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    Player player = snapshot.getValue(Player.class);
                    if (player != null) {
                        Map<String, Object> info = new HashMap<>();
                        info.put("n", player.getN());
                        info.put("a", player.getA());
                        UserSession.getInstance().putFriendInfo(userId,
                                new String[]{player.getN(), player.getA(),
                                        String.valueOf(Calendar.getInstance().getTimeInMillis())});
                        if (callback != null) {
                            callback.onResult(info);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    // Method responsible for closing rating dialog, it's view.
    public void dismissRatingDialog() {
        if (ratingDialog != null) {
            if (ratingDialog.isShowing()) {
                ratingDialog.dismiss();
            }
            ratingDialog = null;
        }
    }

    /**
     * Returns true only when the purchase's developer payload equals the fixed string below. A
     * null payload would throw a NullPointerException here.
     */
    boolean matchesPurchase(Purchase purchase) {
        return purchase.getDeveloperPayload()
                .equals("gvhjdsvfhavjhdfvhjavwfhjgvqkbCKbhkcdhjawfvklcndsbvksbkjfcndmbfkbweknfmnvwanvbewvgna");
    }

    public void dismissFeedbackDialog() {
        if (feedbackDialog != null) {
            if (feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }
            feedbackDialog = null;
        }
    }

    /**
     * Resumes user creation for an already signed-in Firebase user; with no current user nothing
     * happens.
     */
    public void continueLogin() {
        if (getCurrentUser() != null) {
            UserSession.getInstance().createUser(this, database, getCurrentUser(), authCallback);
        }
    }

    public void dismissSettingsDialog() {
        if (settingsDialog != null) {
            if (settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
            settingsDialog = null;
        }
    }

    /**
     * Sends "a", "n" and "c" to the user's "U" node; onProfileSaved updates local data only after
     * the write succeeds.
     */
    public void updateUserInfo(Player player) {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            Map<String, Object> profile = new HashMap<>();
            profile.put("a", player.getA());
            profile.put("n", player.getN());
            profile.put("c", player.getC());
            database.child("U").child(getCurrentUserId()).updateChildren(profile).addOnCompleteListener(task -> onProfileSaved(player, task));
        }
    }

    public void dismissInviteDialog() {
        if (inviteDialog != null) {
            if (inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
            inviteDialog = null;
        }
    }

    /**
     * Answers with a map whose "S" key holds the profile, served from UserSession's cache when
     * present; otherwise it is read once from the user's "S" node and cached. A missing node or a
     * cancelled read answers null.
     */
    public void fetchUserStats(String userId, DataCallback callback) {
        PlayerProfile cached = UserSession.getInstance().getUserStats(userId);
        if (cached == null) {
            database.child("S").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        Log.d("###", "user stats : " + snapshot);
                        PlayerProfile profile = snapshot.getValue(PlayerProfile.class);
                        if (profile != null) {
                            Map<String, Object> stats = new HashMap<>();
                            stats.put("S", profile);
                            UserSession.getInstance().putUserStats(userId, profile);
                            if (callback != null) {
                                callback.onResult(stats);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
            return;
        }
        Map<String, Object> stats = new HashMap<>();
        stats.put("S", cached);
        if (callback != null) {
            callback.onResult(stats);
        }
    }

    /**
     * Removes all views from the animation overlay; the back press calls this first, so running
     * animations never outlive a navigation step.
     */
    public void clearAnimations() {
        animationParent.removeAllViews();
    }

    /**
     * Ends the indexing action begun in onStart, stops the connection manager and the
     * installation-id watcher, then finishes the activity.
     */
    public void exitApp() {
        FirebaseUserActions.getInstance(this).end(getIndexingAction());
        ConnectionManager.getInstance().stop();
        stopWatchingInstallationId();
        finish();
    }

    /**
     * Removes the listener only when a user was watched and a query is held.
     */
    public void stopWatchingInstallationId() {
        if (watchedUserId != null && !watchedUserId.isEmpty()) {
            if (installationIdRef != null) {
                installationIdRef.removeEventListener(installationIdListener);
                installationIdRef = null;
            }
        }
    }

    /**
     * Builds a short dynamic link whose single query string comes from buildQueryString. If
     * encoding fails the link carries an empty query. The result reaches `callback` through
     * onShortLinkCreated, on a listener scoped to this activity.
     */
    public void createShareLink(String description, String title, String linkName, HashMap<String, Object> params, String medium, ShareCallback callback) {
        String packageName = getPackageName();
        String query;
        try {
            query = buildQueryString(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            query = "";
        }
        // An empty query still leaves a trailing "?" on the link.
        String link = !TextUtils.isEmpty(query) ? "https://cardsite.example/?" + query
                : "https://cardsite.example/?";
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(link)).setDomainUriPrefix("https://cardlinks.example")
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(title).setDescription(description).build())
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(packageName).build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder().setCampaign("ingameshare").setMedium(medium).setSource("skipbo").build()).buildShortDynamicLink()
                .addOnCompleteListener(this, task -> onShortLinkCreated(callback, task));
    }

    /**
     * onStart, onStop and exitApp all build their action through this method, so each end call
     * matches its start.
     */
    public Action getIndexingAction() {
        return Actions.newView("cardsite.example: skipbo", "https://cardsite.example/");
    }

    public void clearPendingRoomInfo() {
        pendingRoomInfo = null;
    }

    public FirebaseUser getCurrentUser() {
        return auth.getCurrentUser();
    }

    public DatabaseReference getDatabaseRef() {
        return database;
    }

    /**
     * Runs a transaction on the saved room under "R". The saved-room prefs are cleared only if the
     * room is gone afterwards and the saved id has not changed meanwhile, so a newer saved room is
     * never wiped.
     */
    public void removeSavedRoom() {
        if (database != null) {
            String roomId = AppPrefs.getInstance().getSavedRoom();
            if (roomId != null && !roomId.isEmpty()) {
                // The transaction may run more than once as the server value changes, and its
                // first run may see null data, which is committed unchanged.
                database.child("R").child(roomId).runTransaction(new Transaction.Handler() {
                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                        // The id comparison guards against a newer room having been saved while
                        // the transaction was in flight.
                        if (getBaseContext() != null && error == null && snapshot != null && snapshot.getValue() == null
                                && roomId.equals(AppPrefs.getInstance().getSavedRoom())) {
                            AppPrefs.getInstance().setSavedRoom(null);
                            AppPrefs.getInstance().setSavedRoomFee(-1L);
                        }
                    }

                    @Override
                    public Transaction.Result doTransaction(MutableData data) {
                        PlayerState room = data.getValue(PlayerState.class);
                        // An unstarted room of the current user without other players is deleted.
                        if (room != null && room.getS() < 2) {
                            data.setValue(isSameUserRoom(room) && room.getP1() == null && room.getP2() == null
                                    && room.getP3() == null && room.getP4() == null ? null : room);
                        }
                        return Transaction.success(data);
                    }
                });
            }
        }
    }

    public FirebaseAuth getAuth() {
        return auth;
    }

    /**
     * Reads the receiver's token under "T" once. With a non-empty token, a message is pushed under
     * the receiver's "SM" node. Without a token nothing is sent and the caller is not told.
     */
    public void sendChallengeMessage(String receiverId, int type, String roomId, long fee) {
        database.child("T").child(receiverId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    String receiverToken = snapshot.getValue(String.class);
                    // The sender's name and avatar come from cached user data, which must be
                    // present.
                    if (receiverToken != null && !receiverToken.isEmpty() && database != null && getBaseContext() != null) {
                        Map<String, Object> challengeMsg = new HashMap<>();
                        Player player = AppPrefs.getInstance().getUserData();
                        challengeMsg.put("s", getCurrentUserId());
                        challengeMsg.put("n", player.getN());
                        challengeMsg.put("a", player.getA());
                        challengeMsg.put("t", type);
                        challengeMsg.put("r", roomId);
                        challengeMsg.put("f", fee);
                        challengeMsg.put("rc", receiverToken);

                        // push creates a new unique child per message, so repeated challenges
                        // never overwrite each other.
                        database.child("SM").child(receiverId).push().updateChildren(challengeMsg).addOnCompleteListener(new SendCompleteListener());
                    }
                }
            }

            class SendCompleteListener implements OnCompleteListener<Void> {
                @Override
                public void onComplete(Task<Void> task) {
                }
            }
        });
    }

    public Map<String, Object> getRoomParams() {
        return roomParams;
    }

    public void setLoginCallback(SessionListener listener) {
        loginCallback = listener;
    }

    public String[] getPendingRoomInfo() {
        return pendingRoomInfo;
    }

    /**
     * Logs a "screen_view" event with only the screen name set, when analytics started up.
     */
    public void logScreenView(String screenName) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", null);
            analytics.logEvent("screen_view", bundle);
        }
    }

    /**
     * Null whenever no Firebase user is signed in; many callers treat null as "logged out".
     */
    public String getCurrentUserId() {
        return getCurrentUser() != null ? getCurrentUser().getUid() : null;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Offline, the login fails at once through authCallback, which closes any progress dialog and
     * tells `loginCallback`.
     */
    public void startLogin() {
        if (AppUtils.isNetworkAvailable(this)) {
            UserSession.getInstance().fetchUser(getBaseContext(), auth, database, authCallback);
        } else if (authCallback != null) {
            authCallback.onFailed();
        }
    }

    // Method responsible for triggering game start request.
    public void startLocalGame(boolean playTutorial, boolean useOldCards) {
        // The human seat comes first. A missing name falls back to the default string, and a null
        // or empty avatar becomes "default_avatar".
        Player player = AppPrefs.getInstance().getUserData();
        String name = null;
        String photo = null;

        if (player != null) {
            name = player.getN();
            photo = player.getA();
        }

        if (name == null || name.isEmpty())
            name = getString(R.string.defaultName_P1);

        if (photo == null)
            photo = "";

        if (photo.isEmpty())
            photo = "default_avatar";

        // Seat 1 is always added; seats 2–5 follow only for larger counts. For example, a count of
        // 4 gives the human plus AI seats 1, 2 and 3. A count of 2 or less still gives two seats,
        // and the most is six.
        int numPlayers = AppPrefs.getInstance().getPlayerCount();
        List<PlayerSeat> players = new ArrayList<>();
        players.add(new PlayerSeat(PlayerSeat.PlayerType.NORMAL, name, photo, AppPrefs.getInstance().getPlayerScore(0)));
        players.add(new PlayerSeat(PlayerSeat.PlayerType.AI, AppPrefs.getInstance().getPlayerName(1), Integer.toString(AppPrefs.getInstance().getImageNo(1)), AppPrefs.getInstance().getPlayerScore(1)));

        if (numPlayers > 2) {
            players.add(new PlayerSeat(PlayerSeat.PlayerType.AI, AppPrefs.getInstance().getPlayerName(2), Integer.toString(AppPrefs.getInstance().getImageNo(2)), AppPrefs.getInstance().getPlayerScore(2)));
        }

        if (numPlayers > 3) {
            players.add(new PlayerSeat(PlayerSeat.PlayerType.AI, AppPrefs.getInstance().getPlayerName(3), Integer.toString(AppPrefs.getInstance().getImageNo(3)), AppPrefs.getInstance().getPlayerScore(3)));
        }

        if (numPlayers > 4) {
            players.add(new PlayerSeat(PlayerSeat.PlayerType.AI, AppPrefs.getInstance().getPlayerName(4), Integer.toString(AppPrefs.getInstance().getImageNo(4)), AppPrefs.getInstance().getPlayerScore(4)));
        }

        if (numPlayers > 5) {
            players.add(new PlayerSeat(PlayerSeat.PlayerType.AI, AppPrefs.getInstance().getPlayerName(5), Integer.toString(AppPrefs.getInstance().getImageNo(5)), AppPrefs.getInstance().getPlayerScore(5)));
        }

        // For login types 4 and 5 the server-login chain runs in the background without a
        // listener; the game starts regardless.
        int loginState = UserSession.getInstance().getLoginType(getCurrentUser());
        if (loginState == 5 || loginState == 4)
            loginToNextServer(null);

        // The screen receives the seat list as JSON, the tutorial flag and the pile size.
        JSONObject args = new JSONObject();

        try {
            args.put("players", new Gson().toJson(players));
            args.put("isTutorial", playTutorial);
            args.put("PILE_SIZE", AppPrefs.getInstance().getPileSize());
            ScreenRouter.getInstance().showScreen(this, 3, true, "game", args.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open how-to-play dialog is closed first, so only one is ever shown.
     */
    public void showHowToPlay(int page) {
        dismissHowToPlayDialog();
        howToPlayDialog = new HowToPlayDialog();
        howToPlayDialog.setPage(page);
        howToPlayDialog.show(getSupportFragmentManager(), "howToPlayDialog");
    }

    @Override
    public void exit() {
    }

    /**
     * Ads must be shown from the UI thread, so this entry point posts there and can be called from
     * any thread.
     */
    public void showInterstitialAd(boolean reload, AdCloseListener listener) {
        runOnUiThread(() -> displayInterstitial(listener, reload));
    }

    /**
     * If remote config has already finished without a forced update, the callback fires at once.
     */
    public void setConnectionCallback(SplashFragment.ConnectionCallback callback) {
        connectionCallback = callback;
        if (connectionReady) {
            callback.onConnected();
        }
    }

    // Method responsible for displaying player stats dialog, it's view.
    public void showPlayerStatsDialog(final String pictureUrl, String playerName, final String countryCode, PlayerProfile profile, boolean isOwnProfile, int style, boolean cancelable, PlayerStatsDialog.EditListener listener) {
        // Any previous stats dialog is closed, so only the latest one stays open.
        dismissPlayerStatsDialog();
        playerStatsDialog = new PlayerStatsDialog(MainActivity.this, pictureUrl, playerName, countryCode, profile, isOwnProfile, style, cancelable, listener);
        playerStatsDialog.show();
    }

    /**
     * Any earlier progress dialog is closed first. Exceptions while showing are swallowed, and the
     * field may then keep the new dialog even though it never appeared.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any open rating dialog.
     */
    public void showRatingDialog() {
        dismissRatingDialog();
        ratingDialog = new RatingDialog(this);
        ratingDialog.setListener(new RatingDialogListener());
        ratingDialog.show();
    }

    /**
     * API 22 and later use the platform method. Older releases look first at the referrer extra
     * and then at the referrer-name extra, and return null when neither is set.
     */
    @Override
    public Uri getReferrer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        }
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null && intent.getExtras() != null) {
            String referrer = intent.getExtras().getString(Intent.EXTRA_REFERRER);
            if (referrer != null) {
                uri = Uri.parse(referrer);
            }
        }
        if (uri != null) {
            return uri;
        }
        String referrerName;
        if (intent != null) {
            referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        } else {
            referrerName = null;
        }
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * The current win count is stored as the point when the dialog was last shown, before the
     * dialog appears.
     */
    public void showFeedbackDialog() {
        dismissFeedbackDialog();
        AppPrefs.getInstance().setReviewDialogLastShownAt(AppPrefs.getInstance().getWinCount());
        feedbackDialog = new FeedbackDialog(this);
        feedbackDialog.setListener(new FeedbackListener());
        feedbackDialog.show();
    }

    /**
     * The dialog is built for the current login type and starts at page 0.
     */
    public void showSettingsDialog() {
        dismissSettingsDialog();
        settingsDialog = new SettingsDialog(this, UserSession.getInstance().getLoginType(getCurrentUser()), 0);
        settingsDialog.setListener(new SettingsMenuListener());
        settingsDialog.show();
    }

    public void showInviteDialog() {
        dismissInviteDialog();
        inviteDialog = new ShareDialog(this);
        inviteDialog.setListener(new ShareInviteListener());
        inviteDialog.show();
    }

    public void openTermsOfService() {
        AppUtils.openUrl(this, "https://policies.example/termsofservice/");
    }

    /**
     * Answers with a map holding "uId". The id comes from UserSession's cache or a single read of
     * the "Mapping" node for `code`; anything missing or cancelled answers null.
     */
    public void resolveUserId(String code, DataCallback callback) {
        String cachedId = UserSession.getInstance().getFbMapping(code);
        if (cachedId != null && !cachedId.isEmpty()) {
            if (callback != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("uId", cachedId);
                callback.onResult(result);
            }
        } else {
            database.child("Mapping").child(code).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        String userId = snapshot.getValue(String.class);
                        if (userId != null && !userId.isEmpty()) {
                            if (callback != null) {
                                Map<String, Object> result = new HashMap<>();
                                result.put("uId", userId);
                                callback.onResult(result);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the comma list of server logins, keeping only servers whose stored auth user has
     * the current user's uid. For example, with "a,b" where b's user differs, b's entry is cleared
     * and the list becomes "a". With no current user nothing is kept, and the list is set to null.
     */
    public void pruneServerLogins() {
        String serverIds = AppPrefs.getInstance().getSavedApps();
        if (serverIds != null && !serverIds.trim().isEmpty()) {
            String[] ids = serverIds.split(",");
            StringBuilder savedServers = new StringBuilder();
            for (String id : ids) {

                String json = AppPrefs.getInstance().getAppInfo(id);
                if (json != null && !json.isEmpty()) {

                    ServerConnection result = AppUtils.getServerConnection(this, new Gson().fromJson(json, JSONObject.class), id);

                    if (result != null && result.getAuth() != null) {

                        String currentUserId = getCurrentUserId();
                        if (currentUserId != null) {
                            // A mismatched or signed-out server loses its stored JSON, so
                            // loginToNextServer will pick it again.
                            if (result.getAuth().getCurrentUser() == null || !currentUserId.equals(result.getAuth().getCurrentUser().getUid())) {
                                AppPrefs.getInstance().setAppInfo(id, null);
                            } else {
                                if (!savedServers.toString().trim().isEmpty()) {
                                    savedServers.append(",");
                                }
                                savedServers.append(id);
                            }
                        }
                    }
                }
            }
            // An empty result stores null instead of an empty string.
            AppPrefs.getInstance().setSavedApps(savedServers.toString().trim().isEmpty() ? null : savedServers.toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each named screen decides for itself what back means; only unknown tags fall through to the
     * default behaviour. With an empty back stack, nothing happens beyond clearing animations.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        clearAnimations();
        if (manager.getBackStackEntryCount() > 0) {
            String tag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            switch (tag) {
                case "splashScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof SplashFragment) {
                        ((SplashFragment) fragment).handleBack();
                    }
                    break;
                }
                case "game": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof OptionsFragment) {
                        ((OptionsFragment) fragment).handleBack();
                    }
                    break;
                }
                case "home": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).showExitScreen();
                    }
                    break;
                }
                case "exitScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof ExitFragment) {
                        ((ExitFragment) fragment).handleBack();
                    }
                    break;
                }
                case "gameOverScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof GameOverFragment) {
                        // An interstitial is offered first; the game-over screen returns to the
                        // menu once the ad closes or is skipped.
                        showInterstitialAd(true, () -> resetGameOverFragment(fragment));
                    }
                    break;
                }
                case "challengeModeScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof ChallengeRoomFragment) {
                        ((ChallengeRoomFragment) fragment).handleBack();
                    }
                    break;
                }
                case "multiPlayerScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof MultiPlayerFragment) {
                        ((MultiPlayerFragment) fragment).handleExit();
                    }
                    break;
                }
                // Tags outside the list, such as "aboutUsScreen", get the default pop.
                default:
                    super.onBackPressed();
                    break;
            }
        }
    }

    /**
     * On a fresh start, any launch intent is handled before the splash screen is pushed.
     * storeRoomInvite then finds the back stack empty and only holds the invite.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature must be requested before setContentView; Android throws if it is
        // requested afterwards.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.activity_main);
        loadInterstitialAd();
        adView = findViewById(R.id.ad_layout);
        adView.loadAd(new AdRequest.Builder().build());
        // The billing client requires pending purchases to be enabled before build.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();
        friendChallengeParent = findViewById(R.id.friendChallengeParent);
        hostImage = findViewById(R.id.hostDp_friendChallenge);
        messageText = findViewById(R.id.message_friendChallenge);
        acceptButton = findViewById(R.id.accept_friendChallenge);
        animationParent = findViewById(R.id.animationParent);
        auth = FirebaseAuth.getInstance();
        try {
            analytics = FirebaseAnalytics.getInstance(getBaseContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView challengeList = findViewById(R.id.challengeList);
        // Reverse layout places the first item at the bottom of the list.
        challengeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        challengeAdapter = new ChallengeRoomListAdapter(this);
        challengeAdapter.setOnItemClickListener(entry -> onRoomSelected(entry));
        challengeList.setAdapter(challengeAdapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (ItemTouchHelper.LEFT == direction) {
                    // The position is read from the holder at swipe time, so it reflects any
                    // earlier removals.
                    challengeAdapter.removeAt(viewHolder.getBindingAdapterPosition());
                }
            }
        }).attachToRecyclerView(challengeList);
        // goOnline pairs with ConnectionManager, which receives the same database instance and is
        // stopped in onStop and onDestroy.
        database = FirebaseDatabase.getInstance().getReference();
        database.getDatabase().goOnline();
        // Defaults are applied before the first fetch so that RemoteConfigListener always has
        // values to read.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        applyRemoteDefaults();
        fetchRemoteConfig();
        ActivityTracker.getInstance().attach(this);
        UserSession.getInstance().setListener(invitationListener);
        ConnectionManager.getInstance().start(database.getDatabase());
        // A null bundle means a fresh start rather than a recreation.
        if (bundle == null) {
            Intent intent = getIntent();
            if (intent != null) {
                // firstOpen is true here, so an invite in the launch intent is joined directly by
                // addPendingRoom instead of being listed.
                handleIntent(intent, true);
            }
            if (AppPrefs.getInstance().isInitialized()) {
                ensureServerConfig();
            } else {
                loadTask = new StartupTask(this);
                loadTask.execute(new String[0]);
            }
            // The first-time flag is cleared from the second session on; the counter is raised
            // afterwards, so the first launch sees 0.
            if (AppPrefs.getInstance().getAppSessions() > 0) {
                AppPrefs.getInstance().setFirstTimeUser(false);
            }
            AppPrefs.getInstance().setAppSessions(AppPrefs.getInstance().getAppSessions() + 1);
            // The splash screen is always the first back-stack entry on a fresh start.
            ScreenRouter.getInstance().showScreen(this, 0, true, "splashScreen", null);
            if (AppPrefs.getInstance().isDisableApp()) {
                showAppBlockDialog();
            }
            uploadStats();
        } else {
            showingAppBlockDialog = bundle.getBoolean("isShowingAppBlockDialog", false);
            if (showingAppBlockDialog) {
                showAppBlockDialog();
            }
        }
        // A stored but unregistered token is resent. Without a stored token a new one is
        // requested, and sendMessagingToken stores it.
        if (!AppPrefs.getInstance().isGcmIdRegistered()) {
            String token = AppPrefs.getInstance().getFcmId();
            if (token != null && !token.isEmpty()) {
                sendMessagingToken(token);
            } else {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onMessagingTokenSaved(task));
            }
        }
        applyPendingUserStatus();
        syncAppVersion();
        // Only subscriptions are queried. onPurchasesUpdated then decides the ads flag.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), purchasesListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super so it is released while the activity is still
        // valid. The singletons reset afterwards, so the next activity instance starts clean.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        ConnectionManager.getInstance().stop();
        BackgroundService.getInstance().stop();
        AppPrefs.getInstance().reset();
        UserSession.getInstance().resetInstance();
        CacheManager.getInstance().clear();
        ActivityTracker.getInstance().detach();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // firstOpen is false, so invites arriving while the app is running are listed rather than
        // joined directly.
        handleIntent(intent, false);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Stats are reloaded when a user is signed in but the cache is empty. Login type 2 is
        // signed out here and its Firebase installation deleted.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        PlayerProfile profile = AppPrefs.getInstance().getUserStats();
        if (getCurrentUser() != null && profile == null) {
            loadUserStats();
        }
        if (UserSession.getInstance().getLoginType(getCurrentUser()) == 2) {
            auth.signOut();
            try {
                FirebaseInstallations.getInstance().delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // blockMessage and configVersion are saved as well, but onCreate reads only the app-block
        // flag back.
        bundle.putBoolean("isShowingAppBlockDialog", showingAppBlockDialog);
        bundle.putString("blockMessage", blockMessage);
        bundle.putLong("configVersion", configVersion);
    }

    @Override
    protected void onStart() {
        // Begins the indexing action that onStop and exitApp end.
        super.onStart();
        FirebaseUserActions.getInstance(this).start(getIndexingAction());
        // Login type 2 is signed out with its cached stats and user data cleared. Any other
        // signed-in user gets the installation-id watcher.
        if (UserSession.getInstance().getLoginType(getCurrentUser()) == 2) {
            auth.signOut();
            AppPrefs.getInstance().saveUserStats(null);
            AppPrefs.getInstance().saveUserData(null);
        } else if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            watchInstallationId(getCurrentUserId());
        }
        // The background service is started only when it is not already running.
        if (!BackgroundService.getInstance().isRunning()) {
            BackgroundService.getInstance().start();
        }
        resumeMultiplayerScreen();
    }

    @Override
    protected void onStop() {
        // Stats are uploaded on every stop, so results recorded during play reach the server even
        // when they were only marked dirty.
        super.onStop();
        FirebaseUserActions.getInstance(this).end(getIndexingAction());
        stopWatchingInstallationId();
        pauseMultiplayerScreen();
        uploadStats();
        // The startup task is cancelled while it may still be running, and then released.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen flag is reapplied every time the window regains focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    // Watches the installation id stored for the given user.
    public void watchInstallationId(String userId) {
        if (userId != null && !userId.isEmpty()) {
            // Only login type 5 is watched. Any existing listener is removed first, so listeners
            // are never stacked.
            watchedUserId = userId;
            if (UserSession.getInstance().getLoginType(getCurrentUser()) == 5) {
                stopWatchingInstallationId();

                installationIdRef = getDatabaseRef().child("U").child(userId).child("iid");
                installationIdRef.addValueEventListener(installationIdListener);
            }
        }
    }

    /**
     * Reads "Cnf" once when a user is signed in and caches it as LevelInfo.
     */
    public void fetchServerConfig(ConfigListener listener) {
        if (getCurrentUserId() != null) {
            database.child("Cnf").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        Log.d("###", snapshot.getValue().toString());
                        LevelInfo level = snapshot.getValue(LevelInfo.class);
                        if (level != null) {
                            // The remote-config version known at this moment is stored together
                            // with the config; RemoteConfigListener compares against it on later
                            // runs.
                            AppPrefs.getInstance().setConfigVersion(configVersion);
                            AppPrefs.getInstance().saveConfig(level);
                        }
                    }
                }
            });
        }
    }

    // Methods responsible for creating pending room, if any.
    public void addPendingRoom() {
        // Missing "entryFee" or "first_open" values fail when unboxed. The catches turn that into
        // a fee of 0 and firstOpen false.
        if (roomParams != null && !roomParams.isEmpty()) {
            final String sAvatar = (String) roomParams.get("sAvatar");
            final String sName = (String) roomParams.get("sName");
            long fee = 0L;
            try {
                // The fee must have been stored as a Long, as storeRoomParams does; any other type
                // would throw ClassCastException, which is not caught.
                fee = (Long) roomParams.get("entryFee");
            } catch (NullPointerException e) {
            }

            final String roomId = (String) roomParams.get("roomId");
            boolean firstOpen = false;
            try {
                firstOpen = (Boolean) roomParams.get("first_open");
            } catch (NullPointerException e) {
            }

            // firstOpen invites join the room at once. Others become a list entry stamped with the
            // current time.
            if (firstOpen) {
                joinInvitedRoom(roomId);
                return;
            }
            SaveEntry entry = new SaveEntry();
            entry.setFee(fee);
            entry.setTime(Calendar.getInstance().getTimeInMillis());
            entry.setRoomId(roomId);
            entry.setAvatar(sAvatar);
            entry.setName(sName);
            challengeAdapter.add(entry);
        }
    }

    /**
     * Records a finished challenge-mode game in "cm" of the cached profile, then marks it for
     * upload. Upload happens later, on the next uploadStats call such as in onStop.
     */
    public void recordChallengeResult(int position, int score, int playerCount) {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            PlayerProfile profile = AppPrefs.getInstance().getUserStats();
            if (profile == null) {
                profile = new PlayerProfile();
            }
            if (profile.getCm() == null) {
                profile.setCm(new ModeStats());
            }
            // XP grows by playerCount − position. For example, second place of four gives +2, and
            // first of four gives +3. Only first place counts a win and can raise the best score.
            profile.setXp(profile.getXp() + playerCount - position);
            profile.getCm().setP(profile.getCm().getP() + 1);
            if (position == 1) {
                profile.getCm().setW(profile.getCm().getW() + 1);
                if (profile.getCm().getBs() < score) {
                    profile.getCm().setBs(score);
                }
            }
            // Saved here and again in updateStats, which may also raise the level.
            AppPrefs.getInstance().saveUserStats(profile);
            updateStats(profile);
            AppPrefs.getInstance().setStatsUpdateAvailable(true);
        }
    }

    public void acceptChallenge(String challengerId) {
        createRoomOrJoin(challengerId, new BetRoom(), 1);
    }

    /**
     * Same bookkeeping as recordChallengeResult, but applied to "mm" and uploaded at once.
     */
    public void recordMultiplayerResult(int position, int score, int playerCount) {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            PlayerProfile profile = AppPrefs.getInstance().getUserStats();
            if (profile == null) {
                profile = new PlayerProfile();
            }
            if (profile.getMm() == null) {
                profile.setMm(new ModeStats());
            }
            profile.setXp(profile.getXp() + playerCount - position);
            profile.getMm().setP(profile.getMm().getP() + 1);
            if (position == 1) {
                profile.getMm().setW(profile.getMm().getW() + 1);
                if (profile.getMm().getBs() < score) {
                    profile.getMm().setBs(score);
                }
            }
            AppPrefs.getInstance().saveUserStats(profile);
            updateStats(profile);
            AppPrefs.getInstance().setStatsUpdateAvailable(true);
            // Uploads immediately because updateStats has just set the dirty flag.
            uploadStats();
        }
    }

    /**
     * Safe before onCreate has built the adapter, because of the null check.
     */
    public void clearChallenges() {
        if (challengeAdapter != null) {
            challengeAdapter.clear();
        }
    }

    public void logAnalyticsEvent(String eventName, Bundle params) {
        if (analytics != null) {
            analytics.logEvent(eventName, params);
        }
    }

    public void updateOnlineState(int status, boolean notify) {
    }

    /**
     * Requires a signed-in user and a cached profile. "o" is always written; "s" becomes 3 for
     * status 0 and 1 for status 1, and other statuses leave "s" unchanged. The result of the write
     * is ignored.
     */
    public void setOnlineStatus(int status) {
        PlayerProfile profile = AppPrefs.getInstance().getUserStats();
        if (getCurrentUserId() != null && profile != null) {
            Map<String, Object> update = new HashMap<>();
            update.put("o", status);
            // Only 0 and 1 get a matching "s" value here.
            if (status == 0) {
                update.put("s", 3);
            } else if (status == 1) {
                update.put("s", 1);
            }
            profile.setO(status);
            AppPrefs.getInstance().saveUserStats(profile);
            database.child("S").child(getCurrentUserId()).updateChildren(update).addOnCompleteListener(task -> ignoreResult(task));
        }
    }

    /**
     * Closes each dialog through its own dismiss helper; the settings dialog is not among them.
     */
    public void dismissAllDialogs() {
        dismissPlayerStatsDialog();
        dismissRoomDialog();
        dismissSavedRoomDialog();
        dismissUpdateDialog();
        dismissRatingDialog();
        dismissFeedbackDialog();
        dismissInviteDialog();
        dismissHowToPlayDialog();
    }

    // Logs in to the first server that has no stored session yet and reports the progress.
    public void loginToNextServer(SessionListener listener) {
        // Progress is 100 when there is no user or nothing is left to do.
        String userId = getCurrentUserId();
        int progress = 100;
        String serverId = null;
        if (userId != null && !userId.isEmpty()) {
            String servers = AppPrefs.getInstance().getAvailableServerIds();
            int total = 0;
            int loggedIn = 0;
            if (servers != null && !servers.isEmpty()) {
                String[] ids = servers.split(",");
                // Stops at the first listed server without stored login info. For "a,b,c" with
                // only a stored, it picks b with loggedIn 1.
                for (String id : ids) {
                    if (!id.trim().isEmpty()) {
                        if (AppPrefs.getInstance().getAppInfo(id.trim()) == null) {
                            serverId = id.trim();
                            break;
                        }
                        loggedIn++;
                    }
                }
                // `total` counts every entry, including those after the break and blank ones, so
                // the percentage covers the whole list.
                total = ids.length;
            }
            if (loadingListener != null) {
                if (total > 0) {
                    // Integer division: one of three logged in gives 33.
                    progress = loggedIn * 100 / total;
                }
                loadingListener.onProgress(progress);
            }
        } else if (loadingListener != null) {
            loadingListener.onProgress(progress);
        }
        // With every server already stored, the listener finishes at once with cached user data;
        // otherwise the chain continues through requestServerLogin.
        if (serverId != null && !serverId.isEmpty()) {
            requestServerLogin(this, userId, serverId, listener);
        } else if (listener != null) {
            listener.onFinished(AppPrefs.getInstance().getUserData());
        }
    }

    /**
     * A DialogFragment whose dialog has not been created yet is skipped rather than dismissed; the
     * field is nulled either way.
     */
    public void dismissHowToPlayDialog() {
        if (howToPlayDialog != null) {
            if (howToPlayDialog.getDialog() != null && howToPlayDialog.getDialog().isShowing()) {
                howToPlayDialog.dismiss();
            }
            howToPlayDialog = null;
        }
    }

    public void showPendingRoomInvite() {
        // Login type 4 can open the room dialog at once, clearing the held invite first.
        int loginState = UserSession.getInstance().getLoginType(getCurrentUser());
        if (loginState == 4) {
            String[] info = pendingRoomInfo;
            String roomId = info[0];
            String fee = info[1];
            clearPendingRoomInfo();
            showRoomDialog(roomId, fee);
            return;
        }
        // For any other login type the invite stays held. LoginResultListener re-queues it once
        // login finishes.
        ToastHelper.getInstance().showCustom("You must login to play multiplayer.", false);
        if (loginState == 6) {
            continueLogin();
        } else {
            startLogin();
        }
    }

    /**
     * Besides hiding the banner, it drops any held invite, so an invite that arrived during the
     * banner window is lost when the timer fires.
     */
    class HideChallengeTask implements Runnable {
        @Override
        public void run() {
            roomParams = null;
            if (friendChallengeParent != null && getBaseContext() != null)
                friendChallengeParent.setVisibility(View.GONE);
        }
    }

    // Adapter class to handle callback from Settings dialog menu.
    class SettingsMenuListener implements SettingsDialog.SettingsListener {
        @Override
        public void onHowToPlay() {
            dismissSettingsDialog();
            showHowToPlay(0);
        }

        /**
         * This preference gates relayFriendStatus, so switching it off stops friend banners.
         */
        @Override
        public void onFriendStatusToggled() {
            AppPrefs.getInstance().setFriendStatus(!AppPrefs.getInstance().isFriendStatus());
            if (settingsDialog != null) {
                settingsDialog.refreshFriendStatusToggle();
            }
        }

        @Override
        public void onFeedback() {
            dismissSettingsDialog();
            showFeedbackDialog();
        }

        @Override
        public void onSoundToggled() {
            AppPrefs.getInstance().setSoundOn(!AppPrefs.getInstance().isSoundOn());
            if (settingsDialog != null) {
                settingsDialog.refreshSoundToggle();
            }
        }

        @Override
        public void onSpeedSelected(int value) {
            AppPrefs.getInstance().setSpeedState(value);
        }

        @Override
        public void onMusicToggled() {
            AppPrefs.getInstance().setMusicOn(!AppPrefs.getInstance().isMusicOn());
            if (settingsDialog != null) {
                settingsDialog.refreshMusicToggle();
            }
        }

        @Override
        public void onClose() {
            dismissSettingsDialog();
        }

        @Override
        public void onAboutUs() {
            dismissSettingsDialog();
            openAboutUs();
        }

        /**
         * Flips the online status through setOnlineStatus and redraws the toggle.
         */
        @Override
        public void onVisibilityToggled() {
            toggleOnlineStatus();
        }

        @Override
        public void onDragToggled() {
            AppPrefs.getInstance().setDragCardsState(!AppPrefs.getInstance().isDragCardsState());
            if (settingsDialog != null) {
                settingsDialog.refreshDragToggle();
            }
        }

        @Override
        public void onLocalRule() {
        }
    }

    /**
     * Handles the share dialog: closing it, or sharing a fixed text through the system chooser.
     */
    class ShareInviteListener implements ShareDialog.ShareListener {
        @Override
        public void onClose() {
            dismissInviteDialog();
        }

        @Override
        public void onShare() {
            dismissInviteDialog();
            // Marked as shared before the chooser opens, whether or not the user completes the
            // share.
            AppPrefs.getInstance().setShared();
            try {
                Intent shareIntent = new Intent();
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.genric_share_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.genric_share_message) + " https://cardlinks.example/geWN\n\n");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the feedback dialog's close and submit actions.
     */
    class FeedbackListener implements FeedbackDialog.FeedbackDialogListener {
        @Override
        public void onFeedbackDismissed() {
            dismissFeedbackDialog();
        }

        @Override
        public void onFeedbackSubmitted() {
            dismissFeedbackDialog();
            ToastHelper.getInstance().showCustom(getResources().getString(R.string.share_fb), false);
            // Submitting marks the user as reviewed before opening the feedback screen.
            AppPrefs.getInstance().setReviewed(true);
            AppUtils.openFeedback(MainActivity.this, "0", 1);
        }
    }

    /**
     * Ratings below 1 are ignored and the dialog stays open. Ratings from 1 up to below 4 close it
     * without further action. Ratings of 4 or more also mark the app rated and open the store
     * page.
     */
    class RatingDialogListener implements RatingDialog.RatingListener {
        @Override
        public void onLater() {
            dismissRatingDialog();
        }

        @Override
        public void onRate(float ratingVal) {
            // The dialog stays open, so the user can still pick a rating.
            if (ratingVal < 1) {
                return;
            }

            dismissRatingDialog();

            // Only high ratings lead to the store page.
            if (ratingVal >= 4) {
                AppPrefs.getInstance().setRated();
                AppUtils.openPlayStore(MainActivity.this);
            }
        }
    }

    /**
     * Cancelling the progress dialog takes no action; it is held as a reference to the activity.
     */
    static class ProgressCancelListener implements DialogInterface.OnCancelListener {
        final MainActivity activity;

        ProgressCancelListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * The update dialog's later and cancel actions close it; update opens the store page without
     * closing it.
     */
    static class UpdateDialogListener implements UpdateDialog.Listener {
        final MainActivity activity;

        UpdateDialogListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLater() {
            if (activity.getBaseContext() != null) {
                activity.dismissUpdateDialog();
            }
        }

        @Override
        public void onUpdate() {
            if (activity.getBaseContext() != null) {
                AppUtils.openPlayStore(activity.getBaseContext());
            }
        }

        @Override
        public void onCancel() {
            if (activity.getBaseContext() != null) {
                activity.dismissUpdateDialog();
            }
        }
    }

    /**
     * Runs after every fetch-and-activate, successful or not, and reads the active values. It
     * refreshes the server config when the config version rose, stores flags and the minimum
     * version, then either lets the splash screen continue or shows a forced update.
     */
    static class RemoteConfigListener implements OnCompleteListener<Boolean> {

        private final MainActivity activity;

        RemoteConfigListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Task<Boolean> task) {
            // When this is above the stored version, the cached config is cleared and fetched
            // again.
            activity.configVersion = activity.remoteConfig.getLong("confVersion");

            if (activity.configVersion > AppPrefs.getInstance().getConfigVersion()) {
                AppPrefs.getInstance().saveConfig(null);
                activity.fetchServerConfig(null);
            }

            // Stores the "asi" string as it comes, whatever its value.
            AppPrefs.getInstance().setAsi(activity.remoteConfig.getString("asi"));

            // Process ad related operations.
            AppPrefs.getInstance().setFlag("show_ads", activity.remoteConfig.getBoolean("show_ads"));

            // The format is "version[,flag]". For example, "120,1" sets the minimum to 120 with
            // hard stop on, and "120" sets it with hard stop off. An empty value leaves the
            // earlier settings as they are. A non-numeric flag makes Integer.parseInt throw.
            String minSupportedVersion = activity.remoteConfig.getString("min_supported_version");

            if (!minSupportedVersion.isEmpty()) {

                String[] minVersionInfo = minSupportedVersion.split(",");
                if (minVersionInfo.length > 0) {

                    // Stored trimmed, because getUpdateType parses it as a long.
                    AppPrefs.getInstance().setMinSupportedAppVersion(minVersionInfo[0].trim());

                    if (minVersionInfo.length > 1) {
                        int lastVersionFlag = Integer.parseInt(minVersionInfo[1].trim());
                        AppPrefs.getInstance().setHardAppStop(lastVersionFlag == 1);
                    } else {
                        AppPrefs.getInstance().setHardAppStop(false);
                    }
                }
            }

            // A forced update (type 2) never signals the connection, so the splash screen is held
            // behind the update dialog.
            int updateType = activity.getUpdateType();

            if (updateType < 2) {
                if (activity.connectionCallback != null) {
                    activity.connectionCallback.onConnected();
                } else {
                    activity.connectionReady = true;
                }

                if (updateType == 1) {
                    activity.showUpdateDialog(1);
                }
            } else {
                activity.showUpdateDialog(2);
            }
        }
    }

    /**
     * The single login outcome handler. It closes the progress dialog, forwards failures, and
     * after a successful login resets cached state, reloads everything for the new user, and
     * re-queues any held invite.
     */
    static class LoginResultListener implements SessionListener {
        final MainActivity activity;

        LoginResultListener(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Same as the activity's token handler: failures are dropped and successes are sent.
         */
        private void onMessagingToken(Task<String> task) {
            if (!task.isSuccessful()) {
                return;
            }
            activity.sendMessagingToken(task.getResult());
        }

        /**
         * The outer callback is told only while the activity is not finishing.
         */
        @Override
        public void onFailed() {
            activity.dismissProgressDialog();
            if (!activity.isFinishing() && activity.loginCallback != null) {
                activity.loginCallback.onFailed();
            }
        }

        /**
         * All post-login work runs only while the activity is not finishing and `loginCallback` is
         * set. The order matters: caches and server logins are cleared before anything is reloaded
         * for the new user.
         */
        @Override
        public void onFinished(Player authUser) {
            activity.dismissProgressDialog();
            if (!activity.isFinishing() && activity.loginCallback != null) {
                activity.stopWatchingInstallationId();

                // Reset the flags so that next invite can be processed.
                AppPrefs.getInstance().saveUserStats(null);
                AppPrefs.getInstance().setSavedRoom(null);
                AppPrefs.getInstance().setSavedRoomFee(-1L);

                UserSession.getInstance().clearUserInfo();

                // The old user's server logins are dropped, so loginToNextServer below starts from
                // the first server.
                activity.clearServerLogins();
                activity.ensureServerConfig();
                activity.loadUserStats();
                activity.watchInstallationId(activity.getCurrentUserId());
                activity.syncAppVersion();

                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onMessagingToken(task));

                activity.resumeMultiplayerScreen();
                LocalStore.remove("custom_tkn");
                // The outer callback is finished by the end of the server-login chain, not
                // immediately.
                activity.loginToNextServer(activity.loginCallback);
                activity.applyPendingUserStatus();

                // Any invite held during login is re-queued now that the splash screen may no
                // longer be on top.
                if (activity.pendingRoomInfo != null && activity.pendingRoomInfo.length > 1) {
                    activity.queueRoomInvite(activity.pendingRoomInfo[0], activity.pendingRoomInfo[1]);
                }
            }
        }
    }
}
