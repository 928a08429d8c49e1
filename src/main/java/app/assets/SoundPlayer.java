package app.assets;

import i1.a_2;
import i1.b_2;

public class SoundPlayer
{
    /**
     * Both flags start false, so nothing plays until setSoundEnabled or setMusicEnabled is called
     * with true.
     */
    private boolean soundEnabled;
    private boolean musicEnabled;
    private b_2 throwSound;
    private b_2 pickSound;
    private b_2 hitSound;
    private b_2 phaseSound;
    private b_2 hurraySound;
    private b_2 doneSound;
    private a_2 backgroundMusic;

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
        // Any failure is swallowed here. Fields not yet assigned stay null, and the play methods
        // then do nothing for them.
        try
        {
            throwSound = (b_2) loader.n("data/sound/throw.mp3");
            pickSound = (b_2) loader.n("data/sound/pick.mp3");
            hitSound = (b_2) loader.n("data/sound/hit.mp3");
            phaseSound = (b_2) loader.n("data/sound/phase.mp3");
            hurraySound = (b_2) loader.n("data/sound/hurray.mp3");
            doneSound = (b_2) loader.n("data/sound/done.mp3");
            backgroundMusic = (a_2) loader.n("data/sound/background.mp3");
        }
        catch( Exception exc ) {}
    }

    public void playDone()
    {
        if ( !soundEnabled ) return;
        if ( doneSound != null ) doneSound.b();
    }

    public void playHurray()
    {
        if ( !soundEnabled ) return;
        if ( hurraySound != null ) hurraySound.b();
    }

    public void playHit()
    {
        if ( !soundEnabled ) return;
        if ( hitSound != null ) hitSound.b();
    }

    public void playBackground()
    {
        if ( !musicEnabled ) return;
        // The A() check makes repeated calls start the music only when A() is false.
        if ( backgroundMusic != null && !backgroundMusic.A() )
        {
            backgroundMusic.b();
            backgroundMusic.e(true);
        }
    }

    public void playPhase()
    {
        if ( !soundEnabled ) return;
        if ( phaseSound != null ) phaseSound.b();
    }

    public void playPick()
    {
        if ( !soundEnabled ) return;
        if ( pickSound != null ) pickSound.b();
    }

    public void playThrow()
    {
        if ( !soundEnabled ) return;
        if ( throwSound != null ) throwSound.b();
    }

    /**
     * Only the flag changes here. Music already started continues until stopBackground is called.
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
     * This ignores musicEnabled, so it still acts after music has been disabled.
     */
    public void stopBackground()
    {
        if ( backgroundMusic != null && backgroundMusic.A() )
        {
            backgroundMusic.stop();
        }
    }
}
