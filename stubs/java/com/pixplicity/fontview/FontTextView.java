// Stand-in for Pixplicity FontView's FontTextView (library not served here): a TextView using its pix_font asset.
package com.pixplicity.fontview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pixplicity.fontview.utils.FontUtil;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.applyTypeface(this, FontUtil.getTypeface(context, attrs, android.R.attr.textViewStyle));
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtil.applyTypeface(this, FontUtil.getTypeface(context, attrs, defStyleAttr));
    }
}
