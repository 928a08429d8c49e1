/*
 * Turns assets already loaded by an AssetQueue into TextureRegion objects for drawing cards and
 * interface images. The constructor fetches everything through loadTextures, so the queue must
 * have finished loading first, or AssetManager.get throws. Card faces come from the cards1 atlas
 * and are kept in one 13-slot array per color, which getCard indexes by rank ordinal. Every other
 * image is a separate texture wrapped whole in a region.
 */
package app.assets;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.match.CardColor;
import app.match.CardRank;

public class CardTextures
{
    private TextureAtlas atlas;

    /**
     * Each suit array has 13 slots: index i from 0 to 11 holds the region named color code plus
     * (i+1), and index 12 holds the wild card.
     */
    private TextureRegion[] greenCards;
    private TextureRegion[] blueCards;
    private TextureRegion[] redCards;
    private TextureRegion[] yellowCards;
    private TextureRegion cardBack;
    private TextureRegion background;
    private TextureRegion frame;
    private TextureRegion frameHighlight;
    private TextureRegion hand;
    private TextureRegion ok;
    private TextureRegion star;
    private TextureRegion button1;
    private TextureRegion button2;
    private TextureRegion button3;
    private TextureRegion button5;
    private TextureRegion button6;
    private TextureRegion button7;
    private TextureRegion setting;
    private TextureRegion speed;
    private TextureRegion glow;
    private TextureRegion stars;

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
        TextureRegion[] cards = null;
        int k = 0;
        String code = "";
        // Each case assigns a fresh array to both the field and the local alias, so the loop below
        // fills the field; a color outside these four leaves cards null and the loop throws
        // NullPointerException.
        switch(color)
        {
            case RED:
                cards = redCards = new TextureRegion[13];
                code = "red";
                break;
            case GREEN:
                cards = greenCards = new TextureRegion[13];
                code = "green";
                break;
            case BLUE:
                cards = blueCards = new TextureRegion[13];
                code = "blue";
                break;
            case YELLOW:
                cards = yellowCards = new TextureRegion[13];
                code = "yellow";
                break;
        }
        // For RED this looks up red1 through red12 into slots 0 to 11; findRegion returns null for
        // a name missing from the pack, and that slot then holds null.
        for (int i=0; i < 12; i++) cards[k++] = atlas.findRegion(code + (i+1) );
        // k is 12 here, so the wild card takes the last slot.
        cards[k] = atlas.findRegion(code + "wild");
    }

    private void loadTextures()
    {
        if ( atlas == null )
        {
            // The pack must have been loaded as a TextureAtlas, as AssetQueue queues it; the type
            // is inferred from the field.
            atlas = loader.get("data/images/cards1.pack");
        }

        loadSuitCards( CardColor.RED );
        loadSuitCards( CardColor.GREEN );
        loadSuitCards( CardColor.BLUE );
        loadSuitCards( CardColor.YELLOW );
        // The card back comes from the same atlas, unlike the images below, which are separate
        // textures.
        cardBack   = atlas.findRegion( "back" );
        // Each region spans its whole texture, and the texture stays held by the loader.
        background = new TextureRegion(loader.get("data/images/background.png", Texture.class));
        hand = new TextureRegion(loader.get("data/images/hand.png", Texture.class));
        ok = new TextureRegion(loader.get("data/images/ok.png", Texture.class));
        star = new TextureRegion(loader.get("data/images/star.png", Texture.class));
        frame = new TextureRegion(loader.get("data/images/frame.png", Texture.class));
        frameHighlight = new TextureRegion(loader.get("data/images/frameh.png", Texture.class));
        button1 = new TextureRegion(loader.get("data/images/button1.png", Texture.class));
        button2 = new TextureRegion(loader.get("data/images/button2.png", Texture.class));
        button3 = new TextureRegion(loader.get("data/images/button3.png", Texture.class));
        button5 = new TextureRegion(loader.get("data/images/button5.png", Texture.class));
        button6 = new TextureRegion(loader.get("data/images/button6.png", Texture.class));
        button7 = new TextureRegion(loader.get("data/images/button7.png", Texture.class));
        setting = new TextureRegion(loader.get("data/images/setting.png", Texture.class));
        speed = new TextureRegion(loader.get("data/images/speed.png", Texture.class));
        glow = new TextureRegion(loader.get("data/images/glow.png", Texture.class));
        stars = new TextureRegion(loader.get("data/images/stars.png", Texture.class));
    }

    /**
     * Only the atlas is released; the textures behind the other regions are not touched.
     */
    public void dispose()
    {
        atlas.dispose();
    }

    public TextureRegion getBackground()
    {
        return background;
    }

    public TextureRegion getCardBack()
    {
        return cardBack;
    }

    public TextureRegion getButton1()
    {
        return button1;
    }

    public TextureRegion getButton2()
    {
        return button2;
    }

    public TextureRegion getButton3()
    {
        return button3;
    }

    public TextureRegion getButton5()
    {
        return button5;
    }

    public TextureRegion getButton6()
    {
        return button6;
    }

    public TextureRegion getButton7()
    {
        return button7;
    }

    /**
     * The rank's ordinal is the array index, so ordinal 0 gives the region for 1, ordinal 12 the
     * wild card, and an ordinal above 12 throws ArrayIndexOutOfBoundsException.
     */
    public TextureRegion getCard(CardColor color, CardRank rank)
    {
        TextureRegion[] cards = null;
        switch(color)
        {
            case RED: cards = redCards; break;
            case GREEN: cards = greenCards; break;
            case BLUE: cards = blueCards; break;
            case YELLOW: cards = yellowCards; break;
        }
        return cards[rank.ordinal()];
    }

    public TextureRegion getFrame()
    {
        return frame;
    }

    public TextureRegion getFrameHighlight()
    {
        return frameHighlight;
    }

    public TextureRegion getGlow()
    {
        return glow;
    }

    public TextureRegion getHand()
    {
        return hand;
    }

    public TextureRegion getSetting()
    {
        return setting;
    }

    public TextureRegion getStar()
    {
        return star;
    }

    public TextureRegion getStars()
    {
        return stars;
    }
}
