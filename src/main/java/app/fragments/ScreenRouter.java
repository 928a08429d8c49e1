/*
 * Lazily created singleton that replaces the fragment in R.id.screenHolder with a new instance
 * chosen by a numeric screen id. It can also push the transaction onto the back stack under the
 * same tag used to find the fragment.
 */
package app.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalrenex.skipit.R;

public class ScreenRouter {
    private static ScreenRouter instance;

    private ScreenRouter() {

    }

    public static ScreenRouter getInstance() {
        if (instance == null) {
            instance = new ScreenRouter();
        }

        return instance;
    }

    public void showScreen(FragmentActivity activity, int screen, boolean addToBackStack, String tag, String data) {
        Fragment targetFragment = null;

        // Ids 0, 2, 3, 4, 7, 8, 9 and 13 map to specific screens; any other id, for example 1 or
        // 5, falls through to HomeFragment.
        switch (screen) {
            case 0:
                targetFragment = new SplashFragment();
                break;
            case 2:
                targetFragment = new SinglePlayerFragment();
                break;
            case 3:
                targetFragment = new OptionsFragment();
                break;
            case 4:
                targetFragment = new MultiPlayerFragment();
                break;
            case 7:
                targetFragment = new ExitFragment();
                break;
            case 8:
                targetFragment = new GameOverFragment();
                break;
            case 9:
                targetFragment = new AboutFragment();
                break;
            case 13:
                targetFragment = new ChallengeRoomFragment();
                break;
            default:
                targetFragment = new HomeFragment();
                break;
        }

        // Arguments are set only for non-null data, so screens that call requireArguments need a
        // data string.
        if (data != null) {
            Bundle args = new Bundle();
            args.putString("data", data);
            targetFragment.setArguments(args);
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            // The tag is also the back-stack entry name that GameOverFragment looks for and pops
            // by.
            ft.addToBackStack(tag);
        }
        ft.replace(R.id.screenHolder, targetFragment, tag).commit();
    }
}
