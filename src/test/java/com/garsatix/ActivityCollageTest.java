/*
 * Drives the collage screen under Robolectric with native graphics, so pixels read from the
 * collage's picture are really drawn. Each test opens the screen on solid-colour PNGs in a
 * temporary folder, then clicks, taps strip items or touches cells, idling the main looper after
 * each step. Cells are checked by reading pixels at their offset inside rl_collage, with settle
 * used to wait for image loads.
 */
package com.garsatix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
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
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage maker's jobs, opened as the home screen opens it, image i being a PNG of COLORS[i].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCollageTest {

    /**
     * Image i is filled with colour i, so a cell's centre pixel shows which image it holds; nine
     * entries cover the largest count the tests open.
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF,
            0xFF800000, 0xFF000080, 0xFF808000, 0xFF008080};
    /**
     * The colour the tests expect at the top left pixel of the selected cell.
     */
    private static final int GREEN_BORDER = 0xFF00C853;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityCollage activity;

    @After
    public void tearDown() {
        // Destroys the ImageLoader singleton so no loader state carries over from one test to the
        // next.
        ImageLoader.getInstance().destroy();
    }

    private interface Condition {
        boolean holds();
    }

    /** Runs the main looper, giving the loader's threads time, until the condition holds (10 s at most). */
    private static void settle(Condition condition) {
        // Polls because images load on the loader's own threads. On timeout it just returns, and
        // the caller's assertion reports the failure.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            SystemClock.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** A 40 x 40 PNG, left half one colour, right half the other. */
    private File png(int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to columns 20 to 40 makes drawColor paint only the right half; the left 20
        // columns keep the erase colour.
        canvas.clipRect(20, 0, 40, 40);
        canvas.drawColor(right);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens count images as the home screen does; each cell must show its own. */
    private void open(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            paths.add(png(COLORS[i], COLORS[i]).getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollage.class).putExtra("ImagePaths", paths);
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out before any pixel is read.
        activity = Robolectric.buildActivity(ActivityCollage.class, intent).setup().get();
        assertShows(Arrays.copyOf(COLORS, count));
    }

    /** The drawn cell shows colour at (x, y), once it has loaded. */
    private void assertPixel(final int colour, final int id, final int x, final int y) {
        settle(new Condition() {
            @Override
            public boolean holds() {
                // The cell is looked up before its pixel is read, because it may not exist yet.
                return cell(id) != null && pixel(id, x, y) == colour;
            }
        });
        assertEquals("cell " + id, colour, pixel(id, x, y));
    }

    /** Cell i + 1, and no further cell, shows colours[i] at its centre. */
    private void assertShows(int... colours) {
        for (int i = 0; i < colours.length; i++) {
            assertPixel(colours[i], i + 1, -1, -1);
        }
        // Cell ids start at 1, so finding no view with the next id proves no extra cell was built.
        assertNull(view(colours.length + 1));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private CMaskLayout cell(int id) {
        return (CMaskLayout) view(id);
    }

    /** Where the view's top left corner is in rl_collage. */
    private int[] offset(View view) {
        int[] collage = new int[2];
        int[] at = new int[2];
        view(R.id.rl_collage).getLocationInWindow(collage);
        view.getLocationInWindow(at);
        // Example: collage at (0, 96) and cell at (20, 116) in the window give (20, 20).
        return new int[]{at[0] - collage[0], at[1] - collage[1]};
    }

    /** The pixel at (x, y) in the cell of a picture of the collage, -1 meaning the cell's middle. */
    private int pixel(Bitmap picture, int id, int x, int y) {
        int[] at = offset(cell(id));
        // Example: a cell 300 wide read with x = -1 uses x 150 inside it, then shifts that by the
        // cell's offset in the picture.
        return picture.getPixel(at[0] + (x == -1 ? cell(id).getWidth() / 2 : x), at[1] + (y == -1 ? cell(id).getHeight() / 2 : y));
    }

    private int pixel(int id, int x, int y) {
        return pixel(activity.getSnap(view(R.id.rl_collage)), id, x, y);
    }

    /** A finger down and up at the centre of the cell, through the window. */
    private void touch(int id) {
        int[] at = new int[2];
        cell(id).getLocationInWindow(at);
        float x = at[0] + cell(id).getWidth() / 2f;
        float y = at[1] + cell(id).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatched through the activity rather than to the cell, so the window's normal hit
            // testing picks whichever view lies at that point.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Idling runs whatever the touch posted to the main looper before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view in the item at position of a strip. */
    private void tap(int strip, int position, int target) {
        ((RecyclerView) view(strip)).findViewHolderForAdapterPosition(position).itemView.findViewById(target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each cell's margins are the gap times its factors in the first design for size in Collage.json. */
    private void assertGaps(int size, int gap) {
        // The expected margins come from the same asset file, read through the activity's own
        // loadJSONFromAsset.
        Collage collage = new Gson().fromJson(activity.loadJSONFromAsset("Collage.json"), Collage.class);
        // Family size - 1 is taken as the one for size images, and design 0 as its first design;
        // only photo cells are checked.
        for (Collage.CollageBean.ArrayBean bean : collage.getCollage().get(size - 1).getArray().get(0)) {
            if (bean.isCMask()) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) view(bean.getId()).getLayoutParams();
                int[] margins = {m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin};
                for (int i = 0; i < 4; i++) {
                    // The cast truncates, so a factor of 0.5 with a gap of 15 expects 7, and the
                    // activity must round the same way.
                    assertEquals((int) (bean.getMargin().get(i) * gap), margins[i]);
                }
            }
        }
    }

    @Test
    public void opensTheFirstDesignForTheImageCountSquareWithTheDefaultGap() throws Exception {
        for (int count : new int[]{2, 3, 9}) {
            open(count);
            // The default gap is the screen width over 72, so 1080 pixels give 15. Each pass of
            // the loop replaces activity.
            assertGaps(count, activity.getResources().getDisplayMetrics().widthPixels / 72);
            View collage = view(R.id.rl_collage);
            assertEquals(collage.getWidth(), collage.getHeight());
        }
    }

    @Test
    public void secondLayoutRebuildsTwoCellsStackedInsteadOfSideBySide() throws Exception {
        open(2);
        assertTrue(cell(2).getLeft() > cell(1).getLeft());
        assertEquals(cell(1).getTop(), cell(2).getTop());

        click(R.id.btnLayouts);
        // Position 1 of the layouts strip must give the stacked design, with both images kept in
        // their cells.
        tap(R.id.rvLayouts, 1, R.id.imageView);
        assertShows(COLORS[0], COLORS[1]);
        assertEquals(cell(1).getLeft(), cell(2).getLeft());
        assertTrue(cell(2).getTop() > cell(1).getTop());
    }

    @Test
    public void backgroundColourAndPatternsFillTheCollage() throws Exception {
        open(2);
        View collage = view(R.id.rl_collage);
        click(R.id.btnBackground);

        tap(R.id.rvColors, 3, R.id.itmcolorselector);
        View swatch = ((RecyclerView) view(R.id.rvColors)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.itmcolor);
        // Pixel (1, 1) lies in the top left gap, outside every cell, so it shows the background
        // colour of swatch 3.
        assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), activity.getSnap(collage).getPixel(1, 1));

        // The top gap shows the pattern's tiles one after another.
        tap(R.id.rvPatterns, 1, R.id.imageView);
        Bitmap tile = ((BitmapDrawable) collage.getBackground()).getBitmap();
        Bitmap drawn = activity.getSnap(collage);
        for (int x = 0; x < drawn.getWidth(); x++) {
            // Column x of the drawing matches column x modulo the tile width, so x 70 on a 64 wide
            // tile reads column 6. This shows the pattern repeats across the collage.
            assertEquals(tile.getPixel(x % tile.getWidth(), 1), drawn.getPixel(x, 1));
        }

        tap(R.id.rvPatterns, 0, R.id.imageView);
        assertEquals(Color.WHITE, activity.getSnap(collage).getPixel(1, 1));
    }

    @Test
    public void spacingSlidersSetEveryGapAndRoundTheCorners() throws Exception {
        open(3);
        click(R.id.btnSpacing);
        assertEquals(View.VISIBLE, view(R.id.layout_spacing).getVisibility());
        ((SeekBar) view(R.id.sbLayoutWidth)).setProgress(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertGaps(3, 20);
        // With a gap of 20, the first cell starts 20 pixels from the collage's left edge.
        assertEquals(20, offset(cell(1))[0]);

        assertEquals(COLORS[0], pixel(1, 1, 1));
        ((SeekBar) view(R.id.sbLayoutCorner)).setProgress(30);
        // A corner of 30 rounds the cell: its top left pixel now shows the white background, while
        // its centre keeps the image.
        assertEquals(Color.WHITE, pixel(1, 1, 1));
        assertEquals(COLORS[0], pixel(1, -1, -1));
    }

    @Test
    public void ratio3To2ResizesTheCollageAndTheImagesStillFillTheCells() throws Exception {
        open(2);
        click(R.id.btnRatio);
        View area = view(R.id.rl_edit_image);
        View collage = view(R.id.rl_collage);
        tap(R.id.rvRatio, 2, R.id.imageView);
        assertEquals(area.getWidth(), collage.getWidth());
        // For 3:2 the height is two thirds of the full width, so 1080 wide gives 720 high.
        assertEquals(area.getWidth() * 2 / 3, collage.getHeight());
        // A pixel two in from the bottom right corner still shows image 2, so the image is scaled
        // to cover the resized cell.
        assertEquals(COLORS[1], pixel(2, cell(2).getWidth() - 2, cell(2).getHeight() - 2));
    }

    @Test
    public void touchSelectsACellAndSwapExchangesItWithTheNextTouched() throws Exception {
        open(3);
        touch(1);
        // Selecting a cell draws the border at its corner and replaces the main footer with the
        // image footer.
        assertEquals(GREEN_BORDER, pixel(1, 1, 1));
        assertEquals(View.VISIBLE, view(R.id.ll_footer_image).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_footer_main).getVisibility());

        click(R.id.btnSwap);
        // Swap asks for a target through a custom toast whose text sits in view ctvMeassage.
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.select_target_image), R.id.ctvMeassage));
        touch(3);
        // Touching cell 3 exchanges images 1 and 3. The border moves to the touched cell, and cell
        // 1's corner shows its image again.
        assertShows(COLORS[2], COLORS[1], COLORS[0]);
        assertEquals(GREEN_BORDER, pixel(3, 1, 1));
        assertEquals(COLORS[2], pixel(1, 1, 1));
    }

    @Test
    public void changeReplacesTheSelectedImageFromTheGalleryAndFlipMirrorsIt() throws Exception {
        open(2);
        touch(2);
        click(R.id.btnChange);
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records the permission request as a started activity, and it must be
        // answered before the gallery intent appears.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is granted, whatever the request code and list are.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery is started for a result with request code 1, which receiveResult answers
        // below.
        assertEquals(1, gallery.requestCode);

        shadow.receiveResult(gallery.intent, ActivityCollage.RESULT_OK, new Intent().setData(Uri.fromFile(png(Color.BLACK, Color.GREEN))));
        // A quarter and three quarters of the width fall in the black and green halves of the new
        // image; 200 wide gives 50 and 150.
        int left = cell(2).getWidth() / 4;
        int right = cell(2).getWidth() * 3 / 4;
        assertPixel(Color.BLACK, 2, left, -1);
        assertPixel(Color.GREEN, 2, right, -1);

        click(R.id.btnFlip);
        // After the flip the halves trade places, so the same two points read the opposite
        // colours.
        assertPixel(Color.GREEN, 2, left, -1);
        assertPixel(Color.BLACK, 2, right, -1);
    }

    @Test
    public void deleteRebuildsWithOneFewerButNeverBelowTwo() throws Exception {
        open(4);
        // A swap left pending on the deleted cell ends with it.
        touch(4);
        click(R.id.btnSwap);
        click(R.id.btnDelete);
        assertShows(COLORS[0], COLORS[1], COLORS[2]);
        touch(2);
        click(R.id.btnDelete);
        assertShows(COLORS[0], COLORS[2]);
        // With two cells left they share a top again, and the main footer returning shows the
        // selection has ended.
        assertEquals(cell(1).getTop(), cell(2).getTop());
        assertEquals(View.VISIBLE, view(R.id.ll_footer_main).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_footer_image).getVisibility());

        touch(1);
        click(R.id.btnDelete);
        // With only two cells, delete just warns and both images stay.
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.delete_is_not_possible), R.id.ctvMeassage));
        assertShows(COLORS[0], COLORS[2]);
    }

    @Test
    public void nextSavesThePictureOfTheCollageToTheGallery() throws Exception {
        open(2);
        ((SeekBar) view(R.id.sbLayoutCorner)).setProgress(30);
        touch(1);
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.toast_image_saved), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name)).listFiles();
        // Exactly one file is saved, in a folder named after the app under the public Pictures
        // folder.
        assertEquals(1, saved.length);

        Bitmap picture;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            picture = BitmapFactory.decodeStream(in);
        }
        // The picture has the collage's height, so offsets measured on screen map one to one onto
        // it.
        assertEquals(view(R.id.rl_collage).getHeight(), picture.getHeight());
        assertEquals(Color.WHITE, picture.getPixel(1, 1));
        for (int id = 1; id <= 2; id++) {
            assertEquals(COLORS[id - 1], pixel(picture, id, -1, -1));
            // The rounded corner shows the background, with no selection border.
            assertEquals(Color.WHITE, pixel(picture, id, 1, 1));
        }
    }

    @Test
    public void backClosesPanelsFirstThenAsksBeforeLeaving() throws Exception {
        open(2);
        click(R.id.btnLayouts);
        click(R.id.btnBack);
        assertEquals(View.GONE, view(R.id.rvLayouts).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_footer_main).getVisibility());
        // Back with a panel open only closes the panel, so no dialog may have appeared yet.
        assertNull(ShadowDialog.getLatestDialog());
        // The rest of the back behaviour is checked by the helper shared with MainActivityTest.
        MainActivityTest.backAsksBeforeLeaving(activity);
    }

    @Test
    public void anInterstitialLoadedByTheHomeScreenIsAnnouncedAtOpen() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // One second of looper time gives the home screen room to load its interstitial before the
        // collage opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.showing_ad), shadowOf((ProgressDialog) dialog).getMessage().toString());
    }
}
