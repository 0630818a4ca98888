package com.garsatix.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One photo cell of a collage. Its image fills the cell and can be panned and zoomed. The cell's
 * margins are the gap times its four margin factors, and its corners can be rounded.
 */
public class CMaskLayout extends LinearLayout {

    public interface OnImageTouchListener {
        void OnImageTouch(int id, View v);
    }

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .considerExifParams(true).build();

    /** Left, top, right and bottom factors for the gap given to setMargin. */
    private final List<Double> margin;
    private final TouchImageView image;
    /** How far inside the edge the image is cut while a background (the selection border) is set. */
    private final int inset;
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private float radius;
    private OnImageTouchListener listener;

    public CMaskLayout(Context context, List<Double> margin) {
        super(context);
        this.margin = margin;
        inset = Math.round(3 * getResources().getDisplayMetrics().density);
        image = new TouchImageView(context, null);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.OnImageTouch(getId(), CMaskLayout.this);
                }
                // The image view still gets the touch, to pan and zoom.
                return false;
            }
        });
    }

    public void setOnImageTouchListener(OnImageTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Loads a new image, unflipped and without the swap mark.
     */
    public void setImage(String uri) {
        image.setAlpha(1f);
        image.setScaleX(1f);
        ImageLoader.getInstance().displayImage(uri, image, OPTIONS);
    }

    /**
     * Each margin is the gap times its factor, so with factors of 0.5 between cells and 1 at the
     * outside, the gaps between cells equal those at the edge.
     */
    public void setMargin(int gap) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.setMargins((int) (margin.get(0) * gap), (int) (margin.get(1) * gap),
                (int) (margin.get(2) * gap), (int) (margin.get(3) * gap));
        requestLayout();
    }

    public void setCornerRadious(int r) {
        radius = r;
        invalidate();
    }

    /**
     * Dims the image until the next setImage, marking the cell as the first of a swap.
     */
    public void selectedForSwap() {
        image.setAlpha(0.5f);
    }

    /**
     * Mirrors the image left to right; a second call undoes it.
     */
    public void flipImage() {
        image.setScaleX(-image.getScaleX());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The image is cut to a rounded rect. While a background is set, the rect is inset so the
        // background shows around the image.
        int in = getBackground() == null ? 0 : inset;
        rect.set(in, in, getWidth() - in, getHeight() - in);
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
