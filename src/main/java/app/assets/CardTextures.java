package app.assets;

import com.badlogic.gdx.graphics.Texture;

import m1.m_2;
import m1.n_2;

import app.match.CardColor;
import app.match.CardRank;

/**
 * This class reads the pack and every image queued in AssetQueue, so the two path lists must stay
 * in step.
 */
public class CardTextures
{
    private m_2 atlas;

    private n_2[] greenCards;
    private n_2[] blueCards;
    private n_2[] redCards;
    private n_2[] yellowCards;
    private n_2 cardBack;
    private n_2 background;
    private n_2 frame;
    private n_2 frameHighlight;
    private n_2 hand;
    private n_2 ok;
    private n_2 star;
    private n_2 button1;
    private n_2 button2;
    private n_2 button3;
    private n_2 button5;
    private n_2 button6;
    private n_2 button7;
    private n_2 setting;
    private n_2 speed;
    private n_2 glow;
    private n_2 stars;

    private final AssetQueue loader;

    public CardTextures(AssetQueue loader)
    {
        this.loader = loader;
        loadTextures();
    }

    /**
     * Load cards of a given color and store them in the array for that color.
     *
     * @param color card color for which to load textures.
     */
    private void loadSuitCards( CardColor color )
    {
        n_2[] cards = null;
        int k = 0;
        String code = "";
        // A color other than these four leaves cards null, and the loop below then throws
        // NullPointerException.
        switch(color)
        {
            case RED:
                // There are 13 slots: 12 numbered cards plus one wild.
                cards = redCards = new n_2[13];
                code = "red";
                break;
            case GREEN:
                cards = greenCards = new n_2[13];
                code = "green";
                break;
            case BLUE:
                cards = blueCards = new n_2[13];
                code = "blue";
                break;
            case YELLOW:
                cards = yellowCards = new n_2[13];
                code = "yellow";
                break;
        }
        // The region names run code + 1 to code + 12, for example "red1" to "red12", and fill
        // indices 0 to 11.
        for (int i=0; i < 12; i++) cards[k++] = atlas.g(code + (i+1) );
        // The wild region goes in the last slot, index 12, for example "redwild".
        cards[k] = atlas.g(code + "wild");
    }

    private void loadTextures()
    {
        // The pack is fetched only when no atlas is set yet.
        if ( atlas == null )
        {
            atlas = (m_2) loader.n("data/images/cards1.pack");
        }

        // The suits read from the atlas, so they must load after it is assigned.
        loadSuitCards( CardColor.RED );
        loadSuitCards( CardColor.GREEN );
        loadSuitCards( CardColor.BLUE );
        loadSuitCards( CardColor.YELLOW );
        cardBack   = atlas.g( "back" );
        background = new n_2(loader.s("data/images/background.png", Texture.class));
        hand = new n_2(loader.s("data/images/hand.png", Texture.class));
        ok = new n_2(loader.s("data/images/ok.png", Texture.class));
        star = new n_2(loader.s("data/images/star.png", Texture.class));
        frame = new n_2(loader.s("data/images/frame.png", Texture.class));
        frameHighlight = new n_2(loader.s("data/images/frameh.png", Texture.class));
        button1 = new n_2(loader.s("data/images/button1.png", Texture.class));
        button2 = new n_2(loader.s("data/images/button2.png", Texture.class));
        button3 = new n_2(loader.s("data/images/button3.png", Texture.class));
        button5 = new n_2(loader.s("data/images/button5.png", Texture.class));
        button6 = new n_2(loader.s("data/images/button6.png", Texture.class));
        button7 = new n_2(loader.s("data/images/button7.png", Texture.class));
        setting = new n_2(loader.s("data/images/setting.png", Texture.class));
        speed = new n_2(loader.s("data/images/speed.png", Texture.class));
        glow = new n_2(loader.s("data/images/glow.png", Texture.class));
        stars = new n_2(loader.s("data/images/stars.png", Texture.class));
    }

    public void dispose()
    {
        atlas.dispose();
    }

    public n_2 getCardBack()
    {
        return cardBack;
    }

    public n_2 getButton1()
    {
        return button1;
    }

    public n_2 getButton2()
    {
        return button2;
    }

    public n_2 getButton3()
    {
        return button3;
    }

    public n_2 getButton5()
    {
        return button5;
    }

    public n_2 getButton6()
    {
        return button6;
    }

    public n_2 getButton7()
    {
        return button7;
    }

    public n_2 getCard(CardColor color, CardRank rank)
    {
        n_2[] cards = null;
        switch(color)
        {
            case RED: cards = redCards; break;
            case GREEN: cards = greenCards; break;
            case BLUE: cards = blueCards; break;
            case YELLOW: cards = yellowCards; break;
        }
        // The CardRank order must match the slot order. Ordinal 0 maps to "…1" and ordinal 12 to
        // the wild card. Any ordinal above 12 throws ArrayIndexOutOfBoundsException.
        return cards[rank.ordinal()];
    }

    public n_2 getFrame()
    {
        return frame;
    }

    public n_2 getFrameHighlight()
    {
        return frameHighlight;
    }

    public n_2 getGlow()
    {
        return glow;
    }

    public n_2 getHand()
    {
        return hand;
    }

    public n_2 getSetting()
    {
        return setting;
    }

    public n_2 getStar()
    {
        return star;
    }

    public n_2 getStars()
    {
        return stars;
    }
}
