/*
 * Input field for whole rupiah amounts that keeps its text grouped with dots while the user types.
 * init, which every constructor calls, limits input to digits, starts the text at "0" and adds a
 * watcher. On each change the watcher strips the dots, parses the digits as a long and writes back
 * the form that formatCurrency produces. getValue reverses this by removing the dots and parsing,
 * and validateValue works out the same formatted text for a given string without touching the
 * field.
 */
package com.pelbelor.bu.report.custom;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.NumberFormat;
import java.util.Locale;

public class RupiahEditText extends MaterialEditText
{
    /**
     * Points at the view itself, so the anonymous TextWatcher, where this means the watcher, can
     * still reach the field.
     */
    private RupiahEditText editText = this;

    public RupiahEditText(Context context)
    {
        super(context);
        init();
    }
    public RupiahEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    public RupiahEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public long getValue()
    {
        // Removes the grouping dots before parsing, so "1.500.000" gives 1500000.
        return Long.parseLong(this.editText.getText().toString().replace(".",""));
    }

    public void init()
    {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText("0");
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at 19 characters, dots included.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        // Reformat the entered digits with thousand separators on every change
        this.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The watcher detaches before calling setText and reattaches at the end. Without
                // this, each setText would fire this method again and recurse.
                editText.removeTextChangedListener(this);

                if(!s.toString().equals(""))
                {
                    // A leading zero means a digit was typed after "0" or the first digit of a
                    // grouped value was deleted. For example "05" has its first character dropped
                    // and becomes "5", and "0.000" becomes "0".
                    if(s.toString().substring(0,1).equals("0"))
                    {
                        if(s.toString().length() > 1)
                        {
                            if(s.toString().substring(0, 1).equals("0") && s.toString().substring(1, 2)!="0")
                            {
                                long longval = Long.parseLong(new StringBuilder(s.toString()).deleteCharAt(0).toString().replace(".",""));
                                editText.setText(formatCurrency(longval));
                            }
                            else if(!s.toString().substring(0,1).equals("0"))
                            {
                                long longval = Long.parseLong(s.toString());
                                editText.setText(formatCurrency(longval));
                            }
                            else
                            {
                                editText.setText("0");
                            }
                        }
                        else
                        {
                            // Reached only for the single character "0", which parses to 0 and is
                            // written back as "0".
                            long longval = Long.parseLong(s.toString());
                            editText.setText(formatCurrency(longval));
                        }
                    }
                    else
                    {
                        // This is the usual path. Typing 4 after "123" gives "1234", which becomes
                        // 1234 and is shown as "1.234". Typing 5 next gives "1.2345", which is
                        // stripped to 12345 and shown as "12.345".
                        String mod = s.toString().replace(".","");
                        long longval = Long.parseLong(mod);
                        editText.setText(formatCurrency(longval));
                    }
                }
                else
                {
                    // An emptied field, for example after the last digit is deleted, is reset to
                    // "0" rather than left blank.
                    editText.setText("0");
                }

                // After setText, the cursor is placed after the last character so that further
                // typing appends.
                editText.setSelection(editText.length());
                editText.addTextChangedListener(this);
            }
            public void afterTextChanged(Editable arg0)
            {
            }
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }
        });
    }

    String validateValue(String s){
        String text;
        if(!s.equals(""))
        {
            if(s.substring(0,1).equals("0"))
            {
                if(s.length() > 1)
                {
                    // "05" passes this test and returns "5". "00" fails it and falls through to
                    // the final branch, which returns "0".
                    if(s.substring(0, 1).equals("0") && !s.substring(1, 2).equals("0"))
                    {
                        long longval = Long.parseLong(new StringBuilder(s).deleteCharAt(0).toString().replace(".",""));
                        text = (formatCurrency(longval));
                    }
                    else if(!s.substring(0,1).equals("0"))
                    {
                        long longval = Long.parseLong(s);
                        text = (formatCurrency(longval));
                    }
                    else
                    {
                        text = ("0");
                    }
                }
                else
                {
                    long longval = Long.parseLong(s);
                    text = (formatCurrency(longval));
                }
            }
            else
            {
                String mod = s.replace(".","");
                long longval = Long.parseLong(mod);
                text = (formatCurrency(longval));
            }
        }
        else
        {
            text = "0";
        }

        return text;
    }
    private String formatCurrency(Long s)
    {
        // Locale.GERMANY groups thousands with ".", the separator that getValue and the watcher
        // strip, so 1500000 formats as "1.500.000".
        NumberFormat fmt = NumberFormat.getNumberInstance(Locale.GERMANY);
        String format = fmt.format(s);
        return format;
    }

}
