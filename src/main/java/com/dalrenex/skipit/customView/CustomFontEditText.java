package com.dalrenex.skipit.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalrenex.skipit.R;
import app.match.TypefaceCache;

/**
 * Edit text whose typeface comes from attribute index 2 of customFont, or is set later through
 * setTypeFace.
 */
public class CustomFontEditText extends AppCompatEditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTypefaceFromAttrs(context, attrs);
    }

    private void loadTypefaceFromAttrs(Context context, AttributeSet attrs) {
        // Loading Font Face
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customFont);
        // typefaceAsset holds the font asset path, the attribute the other custom font views read.
        final String typefaceAssetPath = a.getString(R.styleable.customFont_typefaceAsset);
        setTypeFace(typefaceAssetPath);
        a.recycle();

    }

    /**
     * Public so a caller can change the font after inflation. A null or empty name is ignored and
     * keeps the current typeface. Only the first load of a name reads the asset; later calls reuse
     * the cached Typeface.
     */
    public void setTypeFace(String typeFaceName) {
        if (!TextUtils.isEmpty(typeFaceName)) {
            //First check if it exists in memory
            Typeface typeface = TypefaceCache.getInstance().getTypeface(typeFaceName);

            //If we dont have it in memory
            if (typeface == null && getResources() != null) {
                //Fetch the font from the assets folder
                final AssetManager assetManager = getResources().getAssets();
                if (assetManager != null) {
                    typeface = Typeface.createFromAsset(assetManager, typeFaceName);

                    //store it in the cache
                    TypefaceCache.getInstance().putTypeface(typeFaceName, typeface);
                }
            }
            //set it as the given typeface
            setTypeface(typeface);
        }
    }
}
