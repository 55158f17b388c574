/*
 * Spinner adapter that fills an ArrayAdapter from a string-array resource and applies one typeface
 * to every row, both in the closed spinner and in its drop-down list.
 */
package com.pixplicity.fontview.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.pixplicity.fontview.R;

public class FontSpinnerAdapter extends ArrayAdapter<String> {

    private final Typeface mTypeface;

    public FontSpinnerAdapter(@NonNull Context context, Typeface typeface, @ArrayRes int textArrayResId) {
        // Falls back to the library's li_spinner row layout.
        this(context, typeface, R.layout.li_spinner, textArrayResId);
    }

    /**
     * The layout's root must be a TextView, because ArrayAdapter inflates it without a text view
     * id and both getters cast the result to TextView.
     */
    public FontSpinnerAdapter(@NonNull Context context, Typeface typeface, @LayoutRes int layout,
                              @ArrayRes int textArrayResId) {
        super(context, layout, context.getResources().getStringArray(textArrayResId));

        // Store the typeface
        mTypeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The typeface is reapplied on each call because convertView may be a recycled row.
        TextView view = (TextView) super.getView(position, convertView, parent);
        FontUtil.applyTypeface(view, mTypeface);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        FontUtil.applyTypeface(view, mTypeface);
        return view;
    }
}
