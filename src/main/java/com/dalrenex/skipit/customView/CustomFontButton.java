package com.dalrenex.skipit.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dalrenex.skipit.R;
import app.match.TypefaceCache;

/**
 * Button whose typeface is an asset path read from the customFont attributes. Typefaces are shared
 * through TypefaceCache, so each font file is loaded only once.
 */
public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context,
                            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontButton(Context context,
                            AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);

        //Read the typeface name attribute and set the typeface.
        applyCustomTypeface(context, attrs);
    }

    private void applyCustomTypeface(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customFont);
        // The typefaceAsset attribute holds the font asset path. The other custom font views read
        // the same attribute.
        final String typefaceName = typedArray.getString(R.styleable.customFont_typefaceAsset);

        // A null or empty name leaves the default typeface in place. The array is still recycled
        // below.
        if (!TextUtils.isEmpty(typefaceName)) {
            //First check if it exists in memory
            Typeface typeface = TypefaceCache.getInstance().getTypeface(typefaceName);

            //If we dont have it in memory
            if (typeface == null && getResources() != null) {
                //Fetch the font from the assets folder
                final AssetManager assetManager = getResources().getAssets();
                if (assetManager != null) {
                    // A name with no matching asset makes createFromAsset throw, and the exception
                    // leaves the constructor.
                    typeface = Typeface.createFromAsset(assetManager, typefaceName);

                    //store it in the cache
                    TypefaceCache.getInstance().putTypeface(typefaceName, typeface);
                }
            }
            //set it as the given typeface
            setTypeface(typeface);
        }
        // Recycle is reached on every path, so each obtainStyledAttributes call is released.
        typedArray.recycle();
    }
}
