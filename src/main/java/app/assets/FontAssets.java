/*
 * Generates two bitmap fonts from the bundled TrueType file at sizes proportional to screen
 * height, once, in the constructor, so it must run after the graphics backend is up.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class FontAssets
{
    private BitmapFont smallFont;
    private BitmapFont largeFont;

    public FontAssets()
    {
        loadFonts();
    }

    /**
     * Load fonts, sized relative to the screen height.
     */
    private void loadFonts()
    {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/fonts/font.ttf"));
        FreeTypeFontParameter parameter = new FreeTypeFontParameter();
        // Integer division: a 1080-pixel-high screen gives 1080/28 = 38 pixels here and 1080/22 =
        // 49 for the large font.
        parameter.size = Gdx.graphics.getHeight() / 28;

        smallFont = generator.generateFont(parameter);

        parameter.size = Gdx.graphics.getHeight() / 22;

        largeFont = generator.generateFont(parameter);

        // The generated fonts stay usable after the generator is disposed.
        generator.dispose();
    }

    public void dispose()
    {
        try
        {
            smallFont.dispose();
            largeFont.dispose();
        }
        catch( Exception exc ){}
    }

    public BitmapFont getLargeFont()
    {
        return largeFont;
    }

    public BitmapFont getSmallFont()
    {
        return smallFont;
    }

    public void reset()
    {
    }
}
