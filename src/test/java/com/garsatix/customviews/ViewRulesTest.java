/*
 * Tests custom views on their own, without a screen: MaskableFrameLayout's mask, a tap on
 * HorizontalListView after a drag, and CMaskLayout's margins, flip, border and corners. Each test
 * sizes the view exactly with layOut, then reads pixels through draw or checks layout params and
 * click callbacks. Pixel tests ask for native graphics so that drawing gives real pixels.
 */
package com.garsatix.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsatix.adapter.SubMenuAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Rules of the custom views that a screen test could miss.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * The application context serves views that need no Activity. The list test builds its own
     * Activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** MyApp initialises ImageLoader for every test. */
    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private static void layOut(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view's layout params ask for.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Bitmap draw(View view) {
        // The view must be laid out first, or createBitmap gets a zero size and throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void maskShowsChildrenOnlyWhereOpaqueAndNoMaskShowsAll() {
        MaskableFrameLayout layout = new MaskableFrameLayout(context, null);
        View child = new View(context);
        child.setBackgroundColor(Color.RED);
        layout.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The child fills the 100x100 layout, so any transparent pixel comes from the mask.
        layOut(layout, 100, 100);
        // An oval with no size of its own: it must be stretched to the layout to cover the centre.
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(Color.BLACK);

        layout.setMask(oval);
        Bitmap masked = draw(layout);
        // The corners at (2,2) and (97,97) fall outside the oval and are cut; the centre shows the
        // red child.
        assertEquals(Color.TRANSPARENT, masked.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, masked.getPixel(97, 97));
        assertEquals(Color.RED, masked.getPixel(50, 50));

        // Clearing the mask shows the child everywhere again, corners included.
        layout.setMask(null);
        Bitmap plain = draw(layout);
        assertEquals(Color.RED, plain.getPixel(2, 2));
        assertEquals(Color.RED, plain.getPixel(97, 97));
    }

    @Test
    public void tapAfterADragReachesTheRowUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String[]> items = new ArrayList<String[]>();
        for (int i = 0; i < 10; i++) {
            // Ten rows of 75 px need about 750 px, far more than the list's 100 px, so it can
            // scroll.
            items.add(new String[]{"assets://filter/00_normal.png", "assets://filter/00_normal.png"});
        }
        HorizontalListView list = new HorizontalListView(activity, null);
        list.setAdapter(new SubMenuAdapter(activity, items));
        // SubMenuAdapter sizes rows from the list's height: 60 gives 45 px rows with 15 px
        // margins, so row i spans 15 + 75 * i to 60 + 75 * i.
        layOut(list, 100, 60);
        // Single-element arrays let the anonymous listener record the position and view it was
        // handed.
        final int[] clicked = {-1};
        final View[] clickedView = {null};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
                clickedView[0] = view;
            }
        });

        // Drags 150 px to the left, holding still before lifting so it does not fling.
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 95 to 45 to -55, 150 px to the left in all. The last move is at
        // 200 ms and the lift at 1000 ms with no movement, so the list ends scrolled by exactly
        // 150.
        touch(list, t, t, MotionEvent.ACTION_DOWN, 95);
        touch(list, t, t + 100, MotionEvent.ACTION_MOVE, 45);
        touch(list, t, t + 200, MotionEvent.ACTION_MOVE, -55);
        touch(list, t, t + 1000, MotionEvent.ACTION_UP, -55);
        assertEquals(150, list.getScrollX());

        // On screen x 40 is content x 190, inside row 2 (165 to 210).
        t += 2000;
        touch(list, t, t, MotionEvent.ACTION_DOWN, 40);
        touch(list, t, t + 50, MotionEvent.ACTION_UP, 40);
        assertEquals(2, clicked[0]);
        // The view passed to the listener is the list child at index 2.
        assertSame(list.getChildAt(2), clickedView[0]);
    }

    @Test
    public void cellMarginsAreTheGapTimesTheirFactors() {
        LinearLayout row = new LinearLayout(context);
        CMaskLayout cell = new CMaskLayout(context, Arrays.asList(1.0, 0.5, 0.5, 1.0));
        row.addView(cell, new LinearLayout.LayoutParams(100, 100));
        // The gap of 20 is multiplied by the factors 1, 0.5, 0.5 and 1 in left, top, right, bottom
        // order, giving 20, 10, 10 and 20.
        cell.setMargin(20);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
        assertEquals(Arrays.asList(20, 10, 10, 20), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
    }

    /**
     * A 40x20 cell whose image is red on its left half and blue on its right.
     */
    private CMaskLayout redBlueCell() {
        CMaskLayout cell = new CMaskLayout(context, Arrays.asList(1.0, 1.0, 1.0, 1.0));
        // A 2x1 image shown in a 40x20 cell puts red on the left and blue on the right.
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.RED);
        image.setPixel(1, 0, Color.BLUE);
        ((ImageView) cell.getChildAt(0)).setImageBitmap(image);
        layOut(cell, 40, 20);
        return cell;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flipMirrorsTheCellImageAndASecondFlipUndoesIt() {
        CMaskLayout cell = redBlueCell();
        // x 1 reads red before the flip, blue after one flip, and red again after a second.
        assertEquals(Color.RED, draw(cell).getPixel(1, 10));
        cell.flipImage();
        assertEquals(Color.BLUE, draw(cell).getPixel(1, 10));
        cell.flipImage();
        assertEquals(Color.RED, draw(cell).getPixel(1, 10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cellImageReachesItsEdgeUnlessABorderIsSetAndCornersAreCut() {
        CMaskLayout cell = redBlueCell();
        assertEquals(Color.RED, draw(cell).getPixel(0, 10));
        // The selection background shows around the image.
        cell.setBackground(new ColorDrawable(Color.GREEN));
        // With a background set, the image is inset: x 0 shows the green background and x 5 still
        // shows the image.
        assertEquals(Color.GREEN, draw(cell).getPixel(0, 10));
        assertEquals(Color.RED, draw(cell).getPixel(5, 10));

        cell.setBackground(null);
        // A corner radius of 5 cuts pixel (0,0) to transparent and leaves (5,10) red.
        cell.setCornerRadious(5);
        assertEquals(Color.TRANSPARENT, draw(cell).getPixel(0, 0));
        assertEquals(Color.RED, draw(cell).getPixel(5, 10));
    }

    private static void touch(View view, long downTime, long time, int action, float x) {
        // Every event sits at y 30, inside the 60 px list, with no meta state.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 30, 0);
        view.dispatchTouchEvent(event);
        // Recycling after dispatch returns the event to MotionEvent's pool.
        event.recycle();
    }
}
