package com.garsatix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garsatix.customviews.CMaskLayout;
import com.garsatix.json.Collage;
import com.garsatix.mytwin.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage maker's jobs, opened as the home screen opens it, with one solid-colour PNG per
 * image (image i has COLORS[i]).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCollageTest {

    private static final int[] COLORS = {0xFFFF0000, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF,
            0xFF800000, 0xFF000080, 0xFF808000, 0xFF008080};
    private static final int GREEN_BORDER = 0xFF00C853;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityCollage activity;

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private interface Condition {
        boolean holds();
    }

    /** Runs the main looper, giving the loader's threads time, until the condition holds or 10 s pass. */
    private static void settle(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            SystemClock.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private File png(int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(20, 0, 40, 40);
        canvas.drawColor(right);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the collage with the intent the home screen sends and waits for every cell's image. */
    private void open(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            paths.add(png(COLORS[i], COLORS[i]).getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollage.class).putExtra("ImagePaths", paths);
        activity = Robolectric.buildActivity(ActivityCollage.class, intent).setup().get();
        int[] colours = new int[count];
        System.arraycopy(COLORS, 0, colours, 0, count);
        waitForColours(colours);
    }

    private void waitForColours(final int... colours) {
        settle(new Condition() {
            @Override
            public boolean holds() {
                for (int i = 0; i < colours.length; i++) {
                    if (cell(i + 1) == null || centre(i + 1) != colours[i]) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (int i = 0; i < colours.length; i++) {
            assertEquals("cell " + (i + 1), Integer.toHexString(colours[i]), Integer.toHexString(centre(i + 1)));
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private CMaskLayout cell(int id) {
        return (CMaskLayout) activity.findViewById(id);
    }

    /** The cells in rl_collage, in drawing order. */
    private List<CMaskLayout> cells() {
        List<CMaskLayout> cells = new ArrayList<>();
        addCells((ViewGroup) view(R.id.rl_collage), cells);
        return cells;
    }

    private static void addCells(ViewGroup group, List<CMaskLayout> cells) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CMaskLayout) {
                cells.add((CMaskLayout) child);
            } else if (child instanceof ViewGroup) {
                addCells((ViewGroup) child, cells);
            }
        }
    }

    /** Where the cell's top left corner is in rl_collage. */
    private int[] offset(View cell) {
        int[] collage = new int[2];
        int[] at = new int[2];
        view(R.id.rl_collage).getLocationInWindow(collage);
        cell.getLocationInWindow(at);
        return new int[]{at[0] - collage[0], at[1] - collage[1]};
    }

    /** The drawn collage's pixel at (x, y) in the cell. */
    private int pixel(int id, int x, int y) {
        int[] at = offset(cell(id));
        return activity.getSnap(view(R.id.rl_collage)).getPixel(at[0] + x, at[1] + y);
    }

    private int centre(int id) {
        return pixel(id, cell(id).getWidth() / 2, cell(id).getHeight() / 2);
    }

    /** A finger down and up at the centre of the cell, through the window as the user's touch. */
    private void touch(int id) {
        View cell = cell(id);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f;
        float y = at[1] + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item at position once its strip is laid out. */
    private View item(int strip, final int position) {
        final RecyclerView list = (RecyclerView) view(strip);
        settle(new Condition() {
            @Override
            public boolean holds() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each cell's margins are the gap times the cell's factors in Collage.json. */
    private void assertGaps(int size, int design, int gap) {
        Collage collage = new Gson().fromJson(activity.loadJSONFromAsset("Collage.json"), Collage.class);
        for (Collage.CollageBean family : collage.getCollage()) {
            if (family.getSize() != size) {
                continue;
            }
            for (Collage.CollageBean.ArrayBean bean : family.getArray().get(design)) {
                if (bean.isCMask()) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view(bean.getId()).getLayoutParams();
                    List<Double> factor = bean.getMargin();
                    assertEquals((int) (factor.get(0) * gap), params.leftMargin);
                    assertEquals((int) (factor.get(1) * gap), params.topMargin);
                    assertEquals((int) (factor.get(2) * gap), params.rightMargin);
                    assertEquals((int) (factor.get(3) * gap), params.bottomMargin);
                }
            }
        }
    }

    private int defaultGap() {
        return activity.getResources().getDisplayMetrics().widthPixels / 72;
    }

    @Test
    public void opensTheFirstDesignForTheImageCountSquareWithTheDefaultGap() throws Exception {
        for (int count : new int[]{2, 3, 9}) {
            open(count);
            assertEquals(count, cells().size());
            assertGaps(count, 0, defaultGap());
            View collage = view(R.id.rl_collage);
            assertTrue(collage.getWidth() > 0);
            assertEquals(collage.getWidth(), collage.getHeight());
        }
    }

    @Test
    public void secondLayoutRebuildsTwoCellsStackedInsteadOfSideBySide() throws Exception {
        open(2);
        int[] first = offset(cell(1));
        int[] second = offset(cell(2));
        assertTrue(second[0] > first[0]);
        assertEquals(first[1], second[1]);
        CMaskLayout old = cell(1);

        click(R.id.btnLayouts);
        assertEquals(View.VISIBLE, view(R.id.rvLayouts).getVisibility());
        item(R.id.rvLayouts, 1).findViewById(R.id.imageView).performClick();
        waitForColours(COLORS[0], COLORS[1]);
        assertEquals(2, cells().size());
        assertNotSame(old, cell(1));
        first = offset(cell(1));
        second = offset(cell(2));
        assertEquals(first[0], second[0]);
        assertTrue(second[1] > first[1]);
        assertGaps(2, 1, defaultGap());
    }

    @Test
    public void backgroundColourAndPatternsFillTheCollage() throws Exception {
        open(2);
        View collage = view(R.id.rl_collage);
        click(R.id.btnBackground);
        assertEquals(View.VISIBLE, view(R.id.ll_panel_background).getVisibility());

        View swatch = item(R.id.rvColors, 3);
        int colour = ((ColorDrawable) swatch.findViewById(R.id.itmcolor).getBackground()).getColor();
        swatch.findViewById(R.id.itmcolorselector).performClick();
        assertEquals(colour, ((ColorDrawable) collage.getBackground()).getColor());
        assertEquals(colour, pixel(1, -1, -1));

        item(R.id.rvPatterns, 1).findViewById(R.id.imageView).performClick();
        BitmapDrawable pattern = (BitmapDrawable) collage.getBackground();
        assertEquals(Shader.TileMode.REPEAT, pattern.getTileModeX());
        assertEquals(Shader.TileMode.REPEAT, pattern.getTileModeY());

        item(R.id.rvPatterns, 0).findViewById(R.id.imageView).performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) collage.getBackground()).getColor());
    }

    @Test
    public void spacingSlidersSetEveryGapAndRoundTheCorners() throws Exception {
        open(3);
        click(R.id.btnSpacing);
        assertEquals(View.VISIBLE, view(R.id.layout_spacing).getVisibility());
        ((SeekBar) view(R.id.sbLayoutWidth)).setProgress(20);
        settle(new Condition() {
            @Override
            public boolean holds() {
                return !view(R.id.rl_collage).isLayoutRequested();
            }
        });
        assertGaps(3, 0, 20);
        assertEquals(0, offset(cell(1))[0] - 20);

        assertEquals(COLORS[0], pixel(1, 1, 1));
        ((SeekBar) view(R.id.sbLayoutCorner)).setProgress(30);
        assertEquals(Color.WHITE, pixel(1, 1, 1));
        assertEquals(COLORS[0], centre(1));
    }

    @Test
    public void ratioResizesTheCollage() throws Exception {
        open(2);
        click(R.id.btnRatio);
        assertEquals(View.VISIBLE, view(R.id.rvRatio).getVisibility());
        View area = view(R.id.rl_edit_image);
        View collage = view(R.id.rl_collage);
        // 3:2 takes the whole width, 2:3 the whole height.
        item(R.id.rvRatio, 2).findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(area.getWidth(), collage.getWidth());
        assertEquals(area.getWidth() * 2 / 3, collage.getHeight());

        item(R.id.rvRatio, 1).findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(area.getHeight(), collage.getHeight());
        assertEquals(area.getHeight() * 2 / 3, collage.getWidth());
    }

    @Test
    public void touchSelectsACellAndSwapExchangesItWithTheNextTouched() throws Exception {
        open(3);
        touch(1);
        assertEquals(GREEN_BORDER, pixel(1, 1, 1));
        assertEquals(View.VISIBLE, view(R.id.ll_footer_image).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_footer_main).getVisibility());

        click(R.id.btnSwap);
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.select_target_image), R.id.ctvMeassage));
        touch(3);
        waitForColours(COLORS[2], COLORS[1], COLORS[0]);
        assertEquals(GREEN_BORDER, pixel(3, 1, 1));
        assertEquals(COLORS[2], pixel(1, 1, 1));
    }

    @Test
    public void changeReplacesTheSelectedImageFromTheGalleryAndFlipMirrorsIt() throws Exception {
        open(2);
        touch(2);
        click(R.id.btnChange);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        assertEquals(1, gallery.requestCode);

        shadow.receiveResult(gallery.intent, ActivityCollage.RESULT_OK, new Intent().setData(Uri.fromFile(png(Color.BLACK, Color.GREEN))));
        final int width = cell(2).getWidth();
        final int y = cell(2).getHeight() / 2;
        settle(new Condition() {
            @Override
            public boolean holds() {
                return pixel(2, width / 4, y) == Color.BLACK;
            }
        });
        assertEquals(Color.BLACK, pixel(2, width / 4, y));
        assertEquals(Color.GREEN, pixel(2, width * 3 / 4, y));
        assertEquals(COLORS[0], centre(1));

        click(R.id.btnFlip);
        assertEquals(Color.GREEN, pixel(2, width / 4, y));
        assertEquals(Color.BLACK, pixel(2, width * 3 / 4, y));
    }

    @Test
    public void deleteRebuildsWithOneFewerButNeverBelowTwo() throws Exception {
        open(3);
        touch(2);
        click(R.id.btnDelete);
        waitForColours(COLORS[0], COLORS[2]);
        assertEquals(2, cells().size());
        assertEquals(offset(cell(1))[1], offset(cell(2))[1]);
        assertEquals(View.VISIBLE, view(R.id.ll_footer_main).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_footer_image).getVisibility());

        touch(1);
        click(R.id.btnDelete);
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.delete_is_not_possible), R.id.ctvMeassage));
        waitForColours(COLORS[0], COLORS[2]);
        assertEquals(2, cells().size());
    }

    @Test
    public void nextSavesThePictureOfTheCollageToTheGallery() throws Exception {
        open(2);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        ((SeekBar) view(R.id.sbLayoutCorner)).setProgress(30);
        touch(1);
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.toast_image_saved), ShadowToast.getTextOfLatestToast());
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));

        Bitmap picture;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            picture = BitmapFactory.decodeStream(in);
        }
        View collage = view(R.id.rl_collage);
        assertEquals(collage.getWidth(), picture.getWidth());
        assertEquals(collage.getHeight(), picture.getHeight());
        for (int id = 1; id <= 2; id++) {
            int[] at = offset(cell(id));
            assertEquals(COLORS[id - 1], picture.getPixel(at[0] + cell(id).getWidth() / 2, at[1] + cell(id).getHeight() / 2));
            // The gap and the rounded corner show the background, with no selection border.
            assertEquals(Color.WHITE, picture.getPixel(at[0] - 1, at[1] - 1));
            assertEquals(Color.WHITE, picture.getPixel(at[0] + 1, at[1] + 1));
        }
    }

    @Test
    public void backClosesPanelsFirstThenAsksBeforeLeaving() throws Exception {
        open(2);
        click(R.id.btnLayouts);
        click(R.id.btnBack);
        assertEquals(View.GONE, view(R.id.rvLayouts).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_footer_main).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInterstitialLoadedByTheHomeScreenIsAnnouncedAtOpen() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.showing_ad), shadowOf((ProgressDialog) dialog).getMessage().toString());
    }
}
