// Stand-in for Pixplicity FontView's FontUtil (library not served here): only the members this app calls.
package com.pixplicity.fontview.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pixplicity.fontview.R;

import java.util.HashMap;
import java.util.Map;

/** Loads typefaces from the assets (the pix_font attribute names the asset path), with a cache. */
public class FontUtil {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private FontUtil() {
    }

    /** The typeface named by the pix_font attribute of the view's attributes or style, or null. */
    public static Typeface getTypeface(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle, 0);
        String fontName = a.getString(R.styleable.FontTextView_pix_font);
        a.recycle();
        return getTypeface(context, fontName);
    }

    /** The typeface of the asset fontName (e.g. "fonts/MyFont.ttf"), or null when none or missing. */
    public static Typeface getTypeface(Context context, String fontName) {
        if (fontName == null) {
            return null;
        }
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(fontName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                } catch (RuntimeException e) {
                    return null;
                }
                sTypefaces.put(fontName, typeface);
            }
            return typeface;
        }
    }

    /** Sets the typeface with anti-aliased rendering; a null typeface leaves the view as it is. */
    public static void applyTypeface(TextView view, Typeface typeface) {
        if (typeface != null) {
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            view.setTypeface(typeface);
        }
    }
}
