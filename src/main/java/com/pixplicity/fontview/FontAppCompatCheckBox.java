/*
 * Check box that takes a custom typeface, either from XML attributes or by font name, resolved
 * through FontUtil, and turns on anti-aliased, subpixel text whenever a typeface is set.
 */
package com.pixplicity.fontview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.pixplicity.fontview.utils.FontUtil;

public class FontAppCompatCheckBox  extends AppCompatCheckBox {

    /**
     * No attributes are available here, so no custom typeface is applied; call
     * setCustomTypeface(String) afterwards to set one.
     */
    public FontAppCompatCheckBox(final Context context) {
        super(context);
    }

    public FontAppCompatCheckBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Uses checkboxStyle as the default style attribute when the caller gives none.
        setCustomTypeface(attrs, R.attr.checkboxStyle);
    }

    public FontAppCompatCheckBox(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomTypeface(attrs, defStyleAttr);
    }

    public void setCustomTypeface(final String fontName) {
        setCustomTypeface(FontUtil.getTypeface(getContext(), fontName));
    }

    private void setCustomTypeface(final AttributeSet attrs, final int defStyle) {
        setCustomTypeface(FontUtil.getTypeface(getContext(), attrs, defStyle));
    }

    private void setCustomTypeface(final Typeface typeface) {
        // Support for anti aliasing of the font directly in code
        final int flags = getPaintFlags();
        // ORs in the two flags so that any paint flags already set stay on.
        setPaintFlags(flags | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Also set typeface
        setTypeface(typeface);
    }
}
