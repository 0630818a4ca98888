package com.garsatix.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the home screen title words. The screen sets its font, padding and the paint's
 * shader itself, so this class only gives the layouts a type to name.
 */
public class CTextView extends TextView {

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
