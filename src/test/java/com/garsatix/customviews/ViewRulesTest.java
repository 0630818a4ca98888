package com.garsatix.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Rules of the custom views that a screen test could miss.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void layOut(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Bitmap draw(View view) {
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
        layOut(layout, 100, 100);
        // An oval with no size of its own: it must be stretched to the layout to cover the centre.
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(Color.BLACK);

        layout.setMask(oval);
        Bitmap masked = draw(layout);
        assertEquals(Color.TRANSPARENT, masked.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, masked.getPixel(97, 97));
        assertEquals(Color.RED, masked.getPixel(50, 50));

        layout.setMask(null);
        Bitmap plain = draw(layout);
        assertEquals(Color.RED, plain.getPixel(2, 2));
        assertEquals(Color.RED, plain.getPixel(97, 97));
    }

    @Test
    public void tapAfterADragReachesTheRowUnderTheFinger() {
        HorizontalListView list = new HorizontalListView(context, null);
        // Ten rows 40 px wide with 10 px margins, as SubMenuAdapter sizes them: row i spans
        // 10 + 60 * i to 50 + 60 * i.
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
                params.leftMargin = 10;
                params.rightMargin = 10;
                row.setLayoutParams(params);
                return row;
            }
        });
        layOut(list, 100, 60);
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
        touch(list, t, t, MotionEvent.ACTION_DOWN, 95);
        touch(list, t, t + 100, MotionEvent.ACTION_MOVE, 45);
        touch(list, t, t + 200, MotionEvent.ACTION_MOVE, -55);
        touch(list, t, t + 1000, MotionEvent.ACTION_UP, -55);
        assertEquals(150, list.getScrollX());

        // On screen x 55 is content x 205, inside row 3 (190 to 230).
        t += 2000;
        touch(list, t, t, MotionEvent.ACTION_DOWN, 55);
        touch(list, t, t + 50, MotionEvent.ACTION_UP, 55);
        assertEquals(3, clicked[0]);
        assertSame(list.getChildAt(3), clickedView[0]);
    }

    private static void touch(View view, long downTime, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 30, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
