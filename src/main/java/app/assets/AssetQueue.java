package app.assets;

import com.badlogic.gdx.graphics.Texture;

import f1.d_2;
import i1.a_2;
import i1.b_2;

public class AssetQueue extends d_2
{
    /**
     * CardTextures and SoundPlayer fetch these by exact path, so a path renamed here must be
     * renamed there too.
     */
    public void queueAssets()
    {
        super.V("data/sound/throw.mp3", b_2.class);
        super.V("data/sound/pick.mp3", b_2.class);
        super.V("data/sound/hit.mp3", b_2.class);
        super.V("data/sound/phase.mp3", b_2.class);
        super.V("data/sound/hurray.mp3", b_2.class);
        super.V("data/sound/done.mp3", b_2.class);
        // This file is queued with a different class than the other sounds, and SoundPlayer casts
        // it to a_2 to match.
        super.V("data/sound/background.mp3", a_2.class);

        super.V("data/images/background.png", Texture.class);
        super.V("data/images/hand.png", Texture.class);
        super.V("data/images/ok.png", Texture.class);
        super.V("data/images/star.png", Texture.class);
        super.V("data/images/frame.png", Texture.class);
        super.V("data/images/frameh.png", Texture.class);
        super.V("data/images/button1.png", Texture.class);
        super.V("data/images/button2.png", Texture.class);
        super.V("data/images/button3.png", Texture.class);
        super.V("data/images/button5.png", Texture.class);
        super.V("data/images/button6.png", Texture.class);
        super.V("data/images/button7.png", Texture.class);
        super.V("data/images/setting.png", Texture.class);
        super.V("data/images/speed.png", Texture.class);
        super.V("data/images/glow.png", Texture.class);
        super.V("data/images/stars.png", Texture.class);
        // CardTextures casts the pack to m_2, so that cast and the class given here must stay the
        // same.
        super.V("data/images/cards1.pack", m1.m_2.class);
    }
}
