/*
 * Shows text in a font loaded from an asset path given by the typefaceAsset attribute and, when
 * strokeWidth is above 0, outlines the glyphs in strokeColor. Construction reads the attributes
 * once, and setTypeFace looks the path up in the shared TypefaceCache before loading it from
 * assets. onDraw draws the text twice, swapping paint style and text color between the passes, and
 * the drawingOutline flag it sets tells invalidate to ignore the redraw requests those swaps
 * cause.
 */
package com.dalrenex.skipit.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalrenex.skipit.R;
import app.match.TypefaceCache;

public class CustomFontTextView extends AppCompatTextView {

    /**
     * True only between the two passes of an outlined onDraw.
     */
    private boolean drawingOutline;
    private int strokeWidth;
    private int strokeColor;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(context, attrs);


    }

    private void applyStyleAttributes(Context context, AttributeSet attrs) {
        // Loading Font Face
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customFont);
        final String typefaceAssetPath = a.getString(R.styleable.customFont_typefaceAsset);
        setTypeFace(typefaceAssetPath);

        // strokeWidth is the outline width in pixels and strokeColor its color. Both default to 0,
        // and a width of 0 turns the outline off.
        strokeWidth = a.getDimensionPixelSize(R.styleable.customFont_strokeWidth, 0);
        strokeColor = a.getColor(R.styleable.customFont_strokeColor, 0);
        a.recycle();
    }

    @Override
    public void invalidate() {
        // setTextColor requests a redraw; skipping it while the flag is set keeps the color swaps
        // inside onDraw from scheduling another frame, which would draw and swap again without
        // end.
        if (!drawingOutline) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            drawingOutline = true;
            Paint p = getPaint();
            p.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);
            // Saved after the fill pass so the stroke pass can borrow setTextColor and the
            // original color is put back afterwards.
            int defaultTextColor = getCurrentTextColor();
            Paint.Join defaultJoin = p.getStrokeJoin();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeWidth);
            p.setStrokeJoin(Paint.Join.ROUND);
            // The stroke pass is drawn over the filled text, so the outline sits on top of the
            // glyph edges.
            setTextColor(strokeColor);
            super.onDraw(canvas);
            p.setStrokeJoin(defaultJoin);
            setTextColor(defaultTextColor);
            drawingOutline = false;
        } else {
            super.onDraw(canvas);
        }
    }

    public void setTypeFace(String typeFaceName) {
        // A null or empty name leaves the current typeface untouched; the first load of a path
        // fills the cache so later views reuse that Typeface.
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
