package com.brareno.ui.internal;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the spaces typed or pasted into a field.
 */
public class NonSpaceInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        return text.indexOf(' ') < 0 ? null : text.replace(" ", "");
    }
}
