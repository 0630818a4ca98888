package com.garsatix.customviews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Moves a view with one finger through its translation and tells a tap from a drag. Shared by the
 * editor's stickers and texts.
 */
class DragTracker {

    private final int touchSlop;
    private float downX, downY, startX, startY;
    private boolean moved;

    DragTracker(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Handles one touch event of view. Returns true when the event ends a tap, that is a touch
     * that never moved past the touch slop.
     */
    boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = view.getTranslationX();
                startY = view.getTranslationY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (moved || Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    view.setTranslationX(startX + dx);
                    view.setTranslationY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                return !moved;
        }
        return false;
    }
}
