package app.ui.attributes;

import com.dalrenex.skipit.R;

/**
 * Attribute sets read by the custom font views. customFont is declared in attrs_screens.xml, in
 * the order the views read it: 0 stroke colour, 1 stroke width, 2 font asset path.
 */
public final class StyleableAttributeIds {

    public static final int[] customFont = R.styleable.customFont;

    private StyleableAttributeIds() {
    }
}
