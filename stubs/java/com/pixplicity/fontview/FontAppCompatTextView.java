// Stand-in for Pixplicity FontView's FontAppCompatTextView (library not served here): an AppCompatTextView using its pix_font asset.
package com.pixplicity.fontview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pixplicity.fontview.utils.FontUtil;

public class FontAppCompatTextView extends AppCompatTextView {

    public FontAppCompatTextView(Context context) {
        super(context);
    }

    public FontAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.applyTypeface(this, FontUtil.getTypeface(context, attrs, android.R.attr.textViewStyle));
    }

    public FontAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtil.applyTypeface(this, FontUtil.getTypeface(context, attrs, defStyleAttr));
    }
}
