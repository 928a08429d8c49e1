package app.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class AssetQueue extends AssetManager
{
    /**
     * CardTextures and SoundPlayer fetch these by exact path, so a path renamed here must be
     * renamed there too.
     */
    public void queueAssets()
    {
        super.load("data/sound/throw.mp3", Sound.class);
        super.load("data/sound/pick.mp3", Sound.class);
        super.load("data/sound/hit.mp3", Sound.class);
        super.load("data/sound/phase.mp3", Sound.class);
        super.load("data/sound/hurray.mp3", Sound.class);
        super.load("data/sound/done.mp3", Sound.class);
        // This file is queued with a different class than the other sounds, and SoundPlayer reads
        // it as Music to match.
        super.load("data/sound/background.mp3", Music.class);

        super.load("data/images/background.png", Texture.class);
        super.load("data/images/hand.png", Texture.class);
        super.load("data/images/ok.png", Texture.class);
        super.load("data/images/star.png", Texture.class);
        super.load("data/images/frame.png", Texture.class);
        super.load("data/images/frameh.png", Texture.class);
        super.load("data/images/button1.png", Texture.class);
        super.load("data/images/button2.png", Texture.class);
        super.load("data/images/button3.png", Texture.class);
        super.load("data/images/button5.png", Texture.class);
        super.load("data/images/button6.png", Texture.class);
        super.load("data/images/button7.png", Texture.class);
        super.load("data/images/setting.png", Texture.class);
        super.load("data/images/speed.png", Texture.class);
        super.load("data/images/glow.png", Texture.class);
        super.load("data/images/stars.png", Texture.class);
        // CardTextures reads the pack as a TextureAtlas, so that type and the class given here must
        // stay the same.
        super.load("data/images/cards1.pack", TextureAtlas.class);
    }
}
