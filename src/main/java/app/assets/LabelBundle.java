/*
 * Reads three strings once, at construction, from the localized bundle with base name
 * data/bundles/hurray; a missing key makes I18NBundle.get throw MissingResourceException.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

public class LabelBundle
{
    private final String okLabel;
    private final String onLabel;
    private final String settingLabel;

    public LabelBundle()
    {
        I18NBundle bundle = I18NBundle.createBundle(Gdx.files.internal( "data/bundles/hurray" ));
        okLabel = bundle.get( "mOk" );
        onLabel = bundle.get( "mOn" );
        settingLabel = bundle.get( "mSetting" );
    }

    public void reset()
    {
    }
}
