package com.garsatix.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Movable text on the editor's text layer. textViewArt holds the typed text. While the text is
 * being edited it has a border and the keyboard types into it; a new one starts in editing.
 */
public class TextArtView extends FrameLayout {

    public EditText textViewArt;
    private final GradientDrawable border = new GradientDrawable();
    private final DragTracker drag;

    public TextArtView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        drag = new DragTracker(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        int pad = Math.round(8 * density);
        setPadding(pad, pad, pad, pad);
        border.setStroke(Math.max(1, Math.round(density)), Color.WHITE, 4 * density, 2 * density);

        textViewArt = new EditText(context);
        textViewArt.setBackground(null);
        textViewArt.setGravity(Gravity.CENTER);
        textViewArt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        addView(textViewArt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        edit();
    }

    public void setFont(Typeface typeface) {
        textViewArt.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        textViewArt.setTextColor(color);
    }

    /**
     * Ends editing and hides the border.
     */
    public void disableAll() {
        setBackground(null);
        // Not focusable also drops the focus, and with it the cursor.
        textViewArt.setFocusable(false);
    }

    private void edit() {
        setBackground(border);
        textViewArt.setFocusableInTouchMode(true);
        textViewArt.requestFocus();
        // Posted, as a new view is not attached yet.
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textViewArt, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Every touch comes here, so the text is moved or tapped rather than edited in place.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap: the click listener runs first, then the text is edited again.
        if (drag.onTouch(this, event)) {
            performClick();
            edit();
        }
        return true;
    }
}
