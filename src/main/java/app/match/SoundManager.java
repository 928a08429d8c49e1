/*
 * Plays short game sound effects from one SoundPool owned by a shared instance. The constructor
 * builds the pool, load queues five raw resources and keeps their sample ids, and each play method
 * checks the AppPrefs sound setting before playing its sample once at a fixed volume. release
 * frees the pool and drops the shared instance, so the next getInstance builds a fresh pool.
 */
package app.match;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dalrenex.skipit.MainApplication;
import com.dalrenex.skipit.R;

public class SoundManager {

    private static SoundManager instance;
    private SoundPool soundPool;
    private boolean loaded;

    private int playerWinsSoundId;
    private int youLoseSoundId;
    private int wonSoundId;
    private int lostSoundId;
    private int coinSoundId;

    private SoundManager() {
        // soundPool is still null at this point, so ensurePool always builds a new pool: with the
        // builder on Lollipop and later, or with the older constructor before that.
        this.soundPool = ensurePool();
    }

    public static SoundManager getInstance() {
        if (instance == null) instance = new SoundManager();
        return instance;
    }

    @SuppressWarnings("deprecation")
    private SoundPool createLegacyPool() {
        try {
            // Allows up to 9 simultaneous streams on the music stream; if construction fails, the
            // error is logged and the pool is null.
            return new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createPool() {
        return new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .setMaxStreams(9)
                .build();
    }

    private SoundPool ensurePool() {
        if (this.soundPool != null) return this.soundPool;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.createPool();
        }

        return this.createLegacyPool();
    }

    static class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
        final SoundManager owner;
        SoundLoadListener(SoundManager manager) { this.owner = manager; }
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) { }
    }

    private void loadSounds() {
        // Each load returns the sample id that play needs later; SoundPool decodes samples in the
        // background after load returns.
        playerWinsSoundId = soundPool.load(MainApplication.getContext(), R.raw.player_wins, 1);
        youLoseSoundId = soundPool.load(MainApplication.getContext(), R.raw.you_lose, 1);
        wonSoundId = soundPool.load(MainApplication.getContext(), R.raw.won, 1);
        lostSoundId = soundPool.load(MainApplication.getContext(), R.raw.lost, 1);
        coinSoundId = soundPool.load(MainApplication.getContext(), R.raw.sound_coin, 1);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }

    private int playSound(int soundId, int loop) {
        try {
            float volume = 0.7f;
            // Uses the same volume on both channels and priority 1; loop 0 plays once and rate 1.0
            // is normal speed. Returns the stream id, or 0 when play throws.
            return soundPool.play(soundId, volume, volume, 1, loop, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * soundPool is set to null only if release did not throw.
     */
    private void releasePool() {
        try {
            soundPool.release();
            soundPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        releasePool();
        instance = null;
    }

    public boolean isLoaded() { return loaded; }

    public void load() {
        try { loadSounds(); } catch (Exception e) { e.printStackTrace(); }
        // loaded becomes true even when loading threw, so isLoaded reports that load ran, not that
        // the samples are ready.
        loaded = true;
    }

    public void playPlayerWins(Context context) {
        if (AppPrefs.getInstance().isSoundOn()) playSound(playerWinsSoundId, 0);
    }

    public void playWon(Context context) {
        if (AppPrefs.getInstance().isSoundOn()) playSound(wonSoundId, 0);
    }

    public void playYouLose(Context context) {
        if (AppPrefs.getInstance().isSoundOn()) playSound(youLoseSoundId, 0);
    }

    public void playLost(Context context) {
        if (AppPrefs.getInstance().isSoundOn()) playSound(lostSoundId, 0);
    }
}
