/*
 * Takes the sounds and music loaded by an AssetQueue and plays them on request, gated by two
 * flags. Both flags start false, so nothing plays until setSoundEnabled or setMusicEnabled is
 * called with true; the music flag gates only playBackground.
 */
package app.assets;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundPlayer
{
    private boolean soundEnabled;
    private boolean musicEnabled;
    private Sound throwSound;
    private Sound pickSound;
    private Sound hitSound;
    private Sound phaseSound;
    private Sound hurraySound;
    private Sound doneSound;
    private Music backgroundMusic;

    private final AssetQueue loader;

    public SoundPlayer(AssetQueue loader)
    {
        this.loader = loader;
        loadSounds();
    }

    public void dispose()
    {
    }

    public void loadSounds()
    {
        // Any failure is swallowed: get throws at the first asset not loaded, leaving that field
        // and all later ones null, which the play methods then skip.
        try
        {
            throwSound = loader.get("data/sound/throw.mp3");
            pickSound = loader.get("data/sound/pick.mp3");
            hitSound = loader.get("data/sound/hit.mp3");
            phaseSound = loader.get("data/sound/phase.mp3");
            hurraySound = loader.get("data/sound/hurray.mp3");
            doneSound = loader.get("data/sound/done.mp3");
            backgroundMusic = loader.get("data/sound/background.mp3");
        }
        catch( Exception exc ) {}
    }

    public void playDone()
    {
        if ( !soundEnabled ) return;
        if ( doneSound != null ) doneSound.play();
    }

    public void playHurray()
    {
        if ( !soundEnabled ) return;
        if ( hurraySound != null ) hurraySound.play();
    }

    public void playHit()
    {
        if ( !soundEnabled ) return;
        if ( hitSound != null ) hitSound.play();
    }

    public void playBackground()
    {
        if ( !musicEnabled ) return;
        // The isPlaying() check makes repeated calls start the music only when it is not playing.
        if ( backgroundMusic != null && !backgroundMusic.isPlaying() )
        {
            backgroundMusic.play();
            // Looping is set after play starts; after stopBackground, the next playBackground
            // starts the track from the beginning.
            backgroundMusic.setLooping(true);
        }
    }

    public void playPhase()
    {
        if ( !soundEnabled ) return;
        if ( phaseSound != null ) phaseSound.play();
    }

    public void playPick()
    {
        if ( !soundEnabled ) return;
        if ( pickSound != null ) pickSound.play();
    }

    public void playThrow()
    {
        if ( !soundEnabled ) return;
        if ( throwSound != null ) throwSound.play();
    }

    /**
     * Turning music off does not stop a track already playing; stopBackground does that.
     */
    public void setMusicEnabled( boolean musicOn )
    {
        musicEnabled = musicOn;
    }

    public void setSoundEnabled( boolean soundOn )
    {
        soundEnabled = soundOn;
    }

    /**
     * Ignores musicEnabled, so it stops the track whether or not music is switched on.
     */
    public void stopBackground()
    {
        if ( backgroundMusic != null && backgroundMusic.isPlaying() )
        {
            backgroundMusic.stop();
        }
    }
}
