package com.garsatix.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A sticker on the editor's text layer. Dragging moves it. While selected it shows a border, a
 * control at the top left that removes it and one at the bottom right that resizes and rotates
 * it about its centre.
 */
public class ClipArtView extends FrameLayout {

    private final ImageView image;
    private final ImageView btnRemove, btnResize;
    private final GradientDrawable border = new GradientDrawable();
    private final int minSize;
    private final DragTracker drag;
    /** Resize and rotate state, in screen coordinates, from the touch down on btnResize. */
    private float centerX, centerY, startDist, startAngle, startRotation;
    private int startSize;

    public ClipArtView(Activity activity, DisplayImageOptions options, String imagePath) {
        super(activity);
        float density = getResources().getDisplayMetrics().density;
        int control = Math.round(24 * density);
        minSize = 3 * control;
        drag = new DragTracker(activity);

        // A new sticker is a third of the screen wide, in the middle of the layer.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        // The image is inset by half a control, so the controls sit on its corners.
        image = new ImageView(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(control / 2, control / 2, control / 2, control / 2);
        addView(image, lp);
        ImageLoader.getInstance().displayImage(imagePath, image, options);
        border.setStroke(Math.max(1, Math.round(density)), Color.WHITE, 4 * density, 2 * density);

        btnRemove = addControl(activity, android.R.drawable.ic_menu_close_clear_cancel, Gravity.TOP | Gravity.LEFT, control);
        btnRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(ClipArtView.this);
            }
        });
        btnResize = addControl(activity, android.R.drawable.ic_menu_rotate, Gravity.BOTTOM | Gravity.RIGHT, control);
        btnResize.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resizeAndRotate(event);
                return true;
            }
        });
        select();
    }

    private ImageView addControl(Context context, int icon, int gravity, int size) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xCC333333);
        ImageView control = new ImageView(context);
        control.setBackground(circle);
        control.setImageResource(icon);
        addView(control, new LayoutParams(size, size, gravity));
        return control;
    }

    /**
     * The sticker's size follows the finger's distance from its centre, and its rotation follows
     * the finger's angle about it.
     */
    private void resizeAndRotate(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int[] parent = new int[2];
            ((View) getParent()).getLocationOnScreen(parent);
            centerX = parent[0] + getX() + getWidth() / 2f;
            centerY = parent[1] + getY() + getHeight() / 2f;
        }
        float dx = event.getRawX() - centerX;
        float dy = event.getRawY() - centerY;
        float dist = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDist = dist;
            startAngle = angle;
            startRotation = getRotation();
            startSize = getWidth();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDist > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = params.height = Math.max(minSize, Math.round(startSize * dist / startDist));
            setLayoutParams(params);
            setRotation(startRotation + angle - startAngle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap: the click listener runs first, then the sticker selects itself.
        if (drag.onTouch(this, event)) {
            performClick();
            select();
        }
        return true;
    }

    private void select() {
        image.setBackground(border);
        btnRemove.setVisibility(VISIBLE);
        btnResize.setVisibility(VISIBLE);
    }

    /**
     * Hides the border and the controls.
     */
    public void disableAll() {
        image.setBackground(null);
        btnRemove.setVisibility(GONE);
        btnResize.setVisibility(GONE);
    }
}
