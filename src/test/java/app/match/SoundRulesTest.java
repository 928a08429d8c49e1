/*
 * Checks two kinds of sound gating. SoundManager plays menu sounds through a SoundPool only while
 * AppPrefs' sound setting is on, and it must be loaded again after release(). SoundPlayer plays
 * game effects and music only while its own flags allow; it is fed by an AssetQueue whose get
 * returns proxies that log each play and stop.
 */
package app.match;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.dalrenex.skipit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.assets.AssetQueue;
import app.assets.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundRulesTest {

    // Menu sounds: silent while the sound setting is off; a release needs a new load().
    @Test
    public void menuSoundsFollowTheSoundSetting() {
        AppPrefs.getInstance().reset();
        // Released first, so getInstance starts unloaded and load() runs on a fresh pool.
        SoundManager.getInstance().release();
        SoundManager sounds = SoundManager.getInstance();
        sounds.load();
        // The private pool is read by reflection so Robolectric's shadow can tell which resources
        // it played.
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        AppPrefs.getInstance().setSoundOn(false);
        sounds.playYouLose(null);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.you_lose));
        AppPrefs.getInstance().setSoundOn(true);
        sounds.playYouLose(null);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.you_lose));
        sounds.release();
        // Release leaves the manager unloaded until load() is called again.
        assertFalse(SoundManager.getInstance().isLoaded());
    }

    // Game sounds: effects only while sound is on, music only while music is on and not already
    // playing; stopping works whatever the setting.
    @Test
    public void gameSoundsFollowTheirFlags() {
        // The proxies write to these shared holders: a log of calls and one music playing flag.
        List<String> calls = new ArrayList<>();
        boolean[] playing = {false};
        AssetQueue assets = new AssetQueue() {
            @Override
            @SuppressWarnings("unchecked")
            public synchronized <T> T get(String file) {
                // The type is chosen by file name: background.mp3 becomes a Music proxy, every
                // other file a Sound proxy.
                Class<?> type = file.endsWith("background.mp3") ? Music.class : Sound.class;
                return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
                    // Reporting the flag lets SoundPlayer see that music is already on and skip a
                    // second play.
                    if (m.getName().equals("isPlaying")) return playing[0];
                    if (m.getName().equals("play") || m.getName().equals("stop")) {
                        // Logged as the file's last path segment plus the method, e.g. "pick.mp3
                        // play".
                        calls.add(file.substring(file.lastIndexOf('/') + 1) + " " + m.getName());
                        // Only Music play and stop move the flag; Sound calls leave it as it was.
                        playing[0] = type == Music.class ? m.getName().equals("play") : playing[0];
                    }
                    // A method returning long, like Sound.play, gets 0L, because a null would fail
                    // unboxing.
                    return m.getReturnType() == long.class ? 0L : null;
                });
            }
        };
        SoundPlayer player = new SoundPlayer(assets);
        player.playPick();
        player.playBackground();
        // Both flags start off, so nothing plays.
        assertEquals(List.of(), calls);

        player.setSoundEnabled(true);
        // Sound is on, so pick plays, but background stays silent while music is off.
        player.playPick();
        player.playBackground();
        player.setMusicEnabled(true);
        player.playBackground();
        // The second call finds isPlaying true and adds nothing.
        player.playBackground();
        player.setMusicEnabled(false);
        // Stop is logged even though music has just been turned off.
        player.stopBackground();
        assertEquals(List.of("pick.mp3 play", "background.mp3 play", "background.mp3 stop"), calls);
    }
}
