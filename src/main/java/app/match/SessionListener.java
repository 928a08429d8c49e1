/*
 * Callback interface reporting either a failed login or the logged-in player.
 */
package app.match;

import model.Player;

/**
 * The result of a login: onFailed when it fails, onFinished with the player once it is done.
 */
public interface SessionListener {
    void onFailed();

    void onFinished(Player player);
}
