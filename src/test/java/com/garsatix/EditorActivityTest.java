/*
 * Drives EditorActivity under Robolectric with native graphics. Each test opens the editor on a
 * freshly written 20x20 two-colour PNG, then clicks menu buttons, taps submenu rows and reads back
 * views, bitmaps, dialogs, toasts and broadcast intents. The editor loads images and runs work off
 * the main thread, so the helpers advance the paused main looper in small steps and poll until a
 * wait dialog closes or an ImageView gets a drawable. open must run first in every test, because
 * it sets activity, opened and openAd, which the other helpers and assertions read.
 */
package com.garsatix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garsatix.customviews.ClipArtView;
import com.garsatix.customviews.HorizontalListView;
import com.garsatix.customviews.TextArtView;
import com.garsatix.mytwin.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The editor's jobs: opening the photo, the mirror, 3D, filter, frame, ratio, pattern, overlay,
 * text, adjust and sticker menus, Save, Share, Back and the ads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * The six mirror ImageViews. The first two sit in the two-image holder layHolder2 and the last
     * four in the grid holder layHolder4, so image j of a grid mirror is IMAGES[j + 2].
     */
    private static final int[] IMAGES = {R.id.mainimageview21, R.id.mainimageview22, R.id.mainimageview41,
            R.id.mainimageview42, R.id.mainimageview43, R.id.mainimageview44};

    /**
     * Gives each test an empty folder for its photo PNG, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built only by open(true). Tests that call open(false) leave it null.
     */
    private MainActivity home;
    /**
     * Set by open. Every other helper reads it, so nothing works before open.
     */
    private EditorActivity activity;
    /** The bitmap the editor opened, and the interstitial's wait dialog if one showed at open. */
    private Bitmap opened;
    /**
     * Read right after the editor is built and before waitForWork, while the ad's wait dialog can
     * still be showing.
     */
    private ProgressDialog openAd;

    @After
    public void tearDown() {
        // MyApp initialises the ImageLoader singleton for each test, so it is destroyed here to
        // let the next test initialise it again.
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper, letting background work finish in between, until done holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 10 seconds of wall-clock time, because the looper's own clock only moves
        // when idle is called.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // If the deadline passes, the test fails with "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // This runs main-thread tasks that fall due in the next 10 ms of looper time. The
            // sleep then gives real time to background threads, which do not follow the looper
            // clock.
            idle(10);
            Thread.sleep(10);
        }
    }

    /** Waits for an image ImageLoader shows from its own threads. */
    private static void waitForImage(final ImageView view) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The view counts as shown once it has any drawable; its content is not checked.
                return view.getDrawable() != null;
            }
        });
    }

    /** Waits until the latest dialog, the wait dialog of the editor's background work, closes. */
    private static void waitForWork() throws Exception {
        // This captures whichever dialog is latest when the method is called, so it must come
        // right after the action that opens the wait dialog. A dialog that is already closed
        // returns at once.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
    }

    private static void idle(long millis) {
        // The paused main looper only runs tasks when told, so this advances its clock by millis
        // and runs everything due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens the editor as MainActivity does, on a 20x20 PNG, red on the left and green on the
     * right, and waits until the photo shows and the menus are listed.
     */
    private void open(boolean fromHome) throws Exception {
        // Building the home screen first lets tests check what it hands to the editor: the banner
        // moved into the editor and the interstitial shown at open.
        if (fromHome) {
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(1000);
        }
        // A 2x1 red-then-green bitmap is scaled to 20x20 without filtering, so columns 0 to 9 are
        // red and 10 to 19 are green. The tests read (0,0) as red and (19,19) as green.
        Bitmap pair = Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN}, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap photo = Bitmap.createScaledBitmap(pair, 20, 20, false);
        File png = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(png);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("IMAGEURI", "file://" + png.getPath());
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Must be read before waitForWork; afterwards the ad's dialog may already have closed.
        openAd = adDialog();
        waitForWork();
        waitForImage((ImageView) view(R.id.mainimageview21));
        // Kept as an object reference so tests can assertSame that views show this exact bitmap
        // and not a rendered copy.
        opened = bitmapOf(R.id.mainimageview21);
    }

    private <T extends View> T view(int id) {
        // The generic return lets each call site assign to its own View subtype. A wrong type
        // throws ClassCastException at the assignment.
        return activity.findViewById(id);
    }

    private Bitmap bitmapOf(int id) {
        // The cast assumes the drawable is a BitmapDrawable. An empty view gives null rather than
        // throwing.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The interstitial's wait dialog while it shows, else null. */
    private ProgressDialog adDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matching on the showing_ad message skips other ProgressDialogs, such as the editor's
            // own work dialog. Only one that is still showing counts.
            if (dialog instanceof ProgressDialog && dialog.isShowing()
                    && activity.getString(R.string.showing_ad).equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()))) {
                return (ProgressDialog) dialog;
            }
        }
        return null;
    }

    /** Save (item 0) or Share (item 1) from the dialog of the save button. */
    private void saveOrShare(int item) {
        view(R.id.btnSaveShare).performClick();
        // Items are picked by index in the list dialog: 0 is Save and 1 is Share.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void click(int id) {
        view(id).performClick();
        // Half a second of looper time lets whatever the click posts run before the test reads the
        // views.
        idle(500);
    }

    /** Taps a row of the open submenu, once the list shows it. */
    private void pick(int position) {
        // Idling first lets the newly opened submenu lay out its rows. The row is then taken as
        // the child at the same index as position.
        idle(500);
        HorizontalListView list = view(R.id.listmenu);
        list.performItemClick(list.getChildAt(position), position, 0);
        idle(100);
    }

    /** The font of a row of the Text menu, read from the asset the row names. */
    private Typeface font(int row) {
        // The row's itmtxt view carries the font's asset path in its tag. Loading that asset gives
        // the typeface the text should end up with.
        View name = ((HorizontalListView) view(R.id.listmenu)).getChildAt(row).findViewById(R.id.itmtxt);
        return Typeface.createFromAsset(activity.getAssets(), name.getTag().toString());
    }

    private static Bitmap drawn(View view) {
        // The view must already be laid out; createBitmap throws IllegalArgumentException on a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the pixel has the border colour of frames/02_blue.png, 25, 118, 210. */
    private static boolean frameBlue(int pixel) {
        // A summed channel distance under 20 allows small shifts from scaling or compression. For
        // example, 30, 118, 210 is off by 5 and passes. Any pixel with alpha below 255 fails.
        return Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - 25) + Math.abs(Color.green(pixel) - 118) + Math.abs(Color.blue(pixel) - 210) < 20;
    }

    private static void tapRow(RecyclerView list, int position) {
        // The row must already be bound. findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, and this line would then throw NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivImage).performClick();
    }

    private static void tap(View view) {
        // A down and an up at the same point (5,5), 10 ms apart, reach the view as one tap with no
        // movement.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void openShowsThePhotoSquareInTheSideBySideMirror() throws Exception {
        open(false);
        View base = view(R.id.layBase);
        RelativeLayout.LayoutParams holder = (RelativeLayout.LayoutParams) view(R.id.frm_mask).getLayoutParams();
        // The square's side is the smaller of the base's width and height, so it fits either way
        // round.
        assertEquals(Math.min(base.getWidth(), base.getHeight()), holder.width);
        assertEquals(holder.width, holder.height);
        LinearLayout two = view(R.id.layHolder2);
        assertEquals(View.VISIBLE, two.getVisibility());
        assertEquals(LinearLayout.HORIZONTAL, two.getOrientation());
        assertEquals(View.GONE, view(R.id.layHolder4).getVisibility());
        // The right-hand view is turned 180 degrees about Y so it mirrors the left one.
        assertEquals(180f, view(R.id.mainimageview22).getRotationY(), 0);
        assertEquals(Color.RED, opened.getPixel(0, 0));
        assertEquals(Color.GREEN, opened.getPixel(19, 19));
        // All six views share one bitmap object; none holds a copy.
        for (int id : IMAGES) {
            assertSame(opened, bitmapOf(id));
        }
    }

    @Test
    public void mirrorsLayOutAndTurnTheViewsAsMirrorJsonSays() throws Exception {
        open(false);
        // Reading mirror.json through the editor's own reader keeps the test in step with whatever
        // mirrors the file lists.
        JSONArray mirrors = new JSONObject(EditorActivity.readRawTextFile(activity, R.raw.mirror)).getJSONArray("mirrors");
        LinearLayout two = view(R.id.layHolder2);
        View four = view(R.id.layHolder4);
        click(R.id.menu2d);
        for (int i = 0; i < mirrors.length(); i++) {
            pick(i);
            JSONObject mirror = mirrors.getJSONObject(i);
            JSONArray images = mirror.getJSONArray("images");
            int orientation = mirror.getInt("orientation");
            // Orientation above 1 selects the 2x2 holder; 0 and 1 use the two-image holder.
            boolean grid = orientation > 1;
            assertEquals(grid ? View.GONE : View.VISIBLE, two.getVisibility());
            assertEquals(grid ? View.VISIBLE : View.GONE, four.getVisibility());
            // This also checks the file itself: two-image mirrors must list 2 images and grids 4.
            assertEquals(grid ? 4 : 2, images.length());
            if (!grid) {
                // 0 and 1 are LinearLayout.HORIZONTAL and VERTICAL.
                assertEquals(orientation, two.getOrientation());
            }
            for (int j = 0; j < images.length(); j++) {
                View image = view(IMAGES[grid ? j + 2 : j]);
                assertEquals(images.getJSONObject(j).getDouble("x"), image.getRotationX(), 0);
                assertEquals(images.getJSONObject(j).getDouble("y"), image.getRotationY(), 0);
            }
        }
    }

    @Test
    public void threeDMasksShadowsAndFlipsUntilA2DPick() throws Exception {
        open(false);
        ImageView shadow = view(R.id.img3DShadow);
        View mask = view(R.id.frm_mask);
        View left = view(R.id.mainimageview21);
        View right = view(R.id.mainimageview22);
        click(R.id.menu3d);
        // Row 3 turns on the mask and the shadow image, and flips the left view. The shadow loads
        // asynchronously, hence the wait.
        pick(3);
        waitForImage(shadow);
        assertEquals(180f, left.getRotationY(), 0);
        assertEquals(0f, right.getRotationY(), 0);
        Bitmap masked = drawn(mask);
        // A transparent pixel at (1,1) shows the mask cuts the corner, while the centre stays
        // fully opaque.
        assertEquals(0, Color.alpha(masked.getPixel(1, 1)));
        assertEquals(255, Color.alpha(masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
        // Row 2 keeps the 3D look but swaps which side is flipped.
        pick(2);
        assertEquals(0f, left.getRotationY(), 0);
        assertEquals(180f, right.getRotationY(), 0);

        // Any 2D pick must undo the 3D state: the shadow image is cleared and the corner is opaque
        // again.
        click(R.id.menu2d);
        pick(0);
        assertNull(shadow.getDrawable());
        assertEquals(255, Color.alpha(drawn(mask).getPixel(1, 1)));
    }

    @Test
    public void filterPickShowsTheRenderedImageAndNormalBringsBackTheOpenedOne() throws Exception {
        open(false);
        click(R.id.menufilter);
        pick(4);
        Bitmap filtered = bitmapOf(R.id.mainimageview21);
        // A filter pick puts a new bitmap in the views, never the opened one.
        assertNotSame(opened, filtered);
        // The GPUImage stand-in renders nothing, so the rendered image equals the photo.
        assertTrue(filtered.sameAs(opened));
        // A renderer that fits the photo into a wider view gives it side bars; the crop cuts the
        // photo back out of the middle.
        Bitmap boxed = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // The 30x20 canvas with the photo drawn at x=5 leaves two 5 px transparent bars (5 + 20 +
        // 5 = 30). The crop must return exactly the 20x20 photo.
        new Canvas(boxed).drawBitmap(opened, 5, 0, null);
        assertTrue(activity.CropBitmapTransparency(boxed).sameAs(opened));
        // Row 0 is the unfiltered entry and restores the very bitmap that was opened.
        pick(0);
        for (int id : IMAGES) {
            assertSame(opened, bitmapOf(id));
        }
    }

    @Test
    public void framesRatiosPatternsAndOverlaysWithEntryZeroClearing() throws Exception {
        open(false);
        ImageView frame = view(R.id.imgFrame);
        ImageView overlay = view(R.id.imgOverlay);
        ImageView pattern = view(R.id.imgMaskBG);
        click(R.id.menuframe);
        // Frame row 2 loads asynchronously. Its border is then checked 4 px in from the right edge
        // at mid height.
        pick(2);
        waitForImage(frame);
        Bitmap border = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        assertTrue(frameBlue(border.getPixel(border.getWidth() - 4, border.getHeight() / 2)));
        // In the frame, pattern and overlay menus, row 0 clears the layer.
        pick(0);
        assertNull(frame.getDrawable());

        click(R.id.menuratio);
        // Ratio row 10 sets a 16:9 holder spanning the full base width. For example, a 480 px
        // width gives a height of 480 * 9 / 16 = 270, with integer division.
        pick(10);
        View base = view(R.id.layBase);
        View holder = view(R.id.frm_mask);
        assertEquals(base.getWidth(), holder.getLayoutParams().width);
        assertEquals(base.getWidth() * 9 / 16, holder.getLayoutParams().height);

        click(R.id.menupattern);
        pick(2);
        // The pattern shows as a background tiled in both directions.
        BitmapDrawable tiles = (BitmapDrawable) pattern.getBackground();
        assertEquals(Shader.TileMode.REPEAT, tiles.getTileModeX());
        assertEquals(Shader.TileMode.REPEAT, tiles.getTileModeY());
        pick(0);
        assertNull(pattern.getBackground());

        click(R.id.menuoverlay);
        // Overlay row 1 loads asynchronously like the frame.
        pick(1);
        waitForImage(overlay);
        pick(0);
        assertNull(overlay.getDrawable());
    }

    @Test
    public void textTakesFontAndColourIsRestyledAfterATapAndGoesWhenLeftEmpty() throws Exception {
        open(false);
        RelativeLayout layer = view(R.id.layTextBase);
        click(R.id.menutext);
        // The first font pick adds one TextArtView to the text layer, in that row's font.
        pick(0);
        assertEquals(1, layer.getChildCount());
        TextArtView text = (TextArtView) layer.getChildAt(0);
        assertEquals(font(0), text.textViewArt.getTypeface());
        SeekBar colour = view(R.id.seekColor);
        colour.setProgress(120);
        // A colour progress of 120 gives pure green text.
        assertEquals(Color.GREEN, text.textViewArt.getCurrentTextColor());

        // The text is given content so it is not removed when the menu changes.
        text.textViewArt.setText("Hi");
        click(R.id.menu2d);
        // After leaving the Text menu, tapping the text selects it again. The next font pick then
        // restyles that same view instead of adding a second one.
        tap(text);
        pick(2);
        assertEquals(1, layer.getChildCount());
        assertEquals(font(2), text.textViewArt.getTypeface());

        // Text left empty is removed when Back closes the menu.
        text.textViewArt.setText("");
        activity.onBackPressed();
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void adjustReleaseRendersTheStoredBrightnessAndShowsTheResult() throws Exception {
        open(false);
        click(R.id.menuadjust);
        pick(0);
        SeekBar seek = view(R.id.seekAdjust);
        seek.setProgress(80);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // a finger lifting would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitForWork();
        // GPUImageView's private filter group is read by reflection. Its first filter holds the
        // brightness that was rendered.
        Object group = getField(view(R.id.gpuimage), "filter");
        List<?> filters = getField(group, "filters");
        // Progress 80 is stored as (int) (80 * 0.6 + 20) = 68, which FilterAdjuster maps over -1..1.
        assertEquals(0.36f, (Float) getField(filters.get(0), "brightness"), 1e-5);
        for (int id : IMAGES) {
            // The result is compared by pixels, since rendering gives a new bitmap.
            assertTrue(bitmapOf(id).sameAs(opened));
        }
    }

    @Test
    public void stickerGroupsThenTheirStickersThenAPickOnTheTextLayer() throws Exception {
        open(false);
        // The list of sticker groups follows Stickers.json: one row per entry of its sticker
        // array.
        JSONArray groups = new JSONObject(activity.loadJSONFromAsset("Stickers.json")).getJSONArray("sticker");
        RecyclerView rows = view(R.id.rvSticker);
        RecyclerView stickers = view(R.id.rvSubSticker);
        click(R.id.menuedit);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(groups.length(), rows.getAdapter().getItemCount());
        // Tapping a group swaps the groups list for that group's stickers, one row per entry of
        // its array.
        tapRow(rows, 1);
        idle(500);
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(groups.getJSONObject(1).getJSONArray("array").length(), stickers.getAdapter().getItemCount());
        // A picked sticker is placed on the text layer as a ClipArtView. Its first child loads the
        // image asynchronously.
        tapRow(stickers, 0);
        RelativeLayout layer = view(R.id.layTextBase);
        assertEquals(1, layer.getChildCount());
        waitForImage((ImageView) ((ClipArtView) layer.getChildAt(0)).getChildAt(0));
    }

    @Test
    public void saveWritesWhatWasPickedScansItThenShowsTheInterstitial() throws Exception {
        open(true);
        // Three more seconds of looper time let the home-started ad work finish before Save checks
        // the interstitial.
        idle(3000);
        ImageView frame = view(R.id.imgFrame);
        click(R.id.menu3d);
        pick(2);
        click(R.id.menuframe);
        pick(2);
        waitForImage(frame);
        saveOrShare(0);
        waitForWork();
        // Once the save work ends, the interstitial's wait dialog is showing.
        assertNotNull(adDialog());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MyTwin").listFiles();
        // Save writes exactly one file into the MyTwin folder on external storage.
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The saved PNG keeps what was picked: a transparent corner from the 3D mask and the
        // frame's blue border.
        assertEquals(0, Color.alpha(picture.getPixel(0, 0)));
        assertTrue(frameBlue(picture.getPixel(picture.getWidth() - 4, picture.getHeight() / 2)));
        boolean scanned = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Using |= means any one broadcast can set the flag. It needs both the scanner action
            // and the saved file's URI.
            scanned |= "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(sent.getAction()) && Uri.fromFile(saved[0]).equals(sent.getData());
        }
        assertTrue(scanned);

        InterstitialAd ad = getField(activity.getApplication(), "interstitialAd");
        assertTrue(ad.isLoaded());
        // Two seconds later the wait dialog is gone and the ad no longer reports loaded, since it
        // has been shown.
        idle(2000);
        assertNull(adDialog());
        assertFalse(ad.isLoaded());
    }

    @Test
    public void saveOrShareThatCannotWriteTheFileSaysSoAndNeitherScansNorSends() throws Exception {
        open(false);
        // A file where the app's folder should be leaves nowhere to write the PNG.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MyTwin").createNewFile());
        saveOrShare(0);
        waitForWork();
        // A failed write shows the SaveFailed toast and sends no scan broadcast.
        assertEquals(activity.getString(R.string.SaveFailed), ShadowToast.getTextOfLatestToast());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", sent.getAction());
        }
        // Without the reset, the earlier Save toast would satisfy the Share check below.
        ShadowToast.reset();
        saveOrShare(1);
        waitForWork();
        assertEquals(activity.getString(R.string.SaveFailed), ShadowToast.getTextOfLatestToast());
        // A failed share starts no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTempPngThroughAChooserAndTheResultDeletesIt() throws Exception {
        open(false);
        saveOrShare(1);
        waitForWork();
        // Share starts a chooser for a result, wrapping the inner intent whose stream points to
        // the PNG.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File temp = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("temp.png", temp.getName());
        assertTrue(temp.exists());
        // A RESULT_OK result from the chooser deletes temp.png.
        shadowOf(activity).receiveResult(chooser.intent, EditorActivity.RESULT_OK, null);
        assertFalse(temp.exists());
    }

    @Test
    public void backStepsOutOfStickersThenTheSubmenuThenAsksBeforeLeaving() throws Exception {
        open(false);
        RecyclerView rows = view(R.id.rvSticker);
        RecyclerView stickers = view(R.id.rvSubSticker);
        View subMenu = view(R.id.laymenu);
        click(R.id.menu2d);
        click(R.id.menuedit);
        // The first Back closes the open sticker group, the second closes the groups list, and the
        // third closes the submenu.
        tapRow(rows, 0);
        activity.onBackPressed();
        assertEquals(View.GONE, stickers.getVisibility());
        assertEquals(View.VISIBLE, rows.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, subMenu.getVisibility());
        activity.onBackPressed();
        // The submenu is checked only after a second of looper time, so its hiding has run.
        idle(1000);
        assertEquals(View.GONE, subMenu.getVisibility());

        // With nothing left open, Back asks before leaving.
        activity.onBackPressed();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.DialogGoBack), shadowOf(ask).getMessage().toString());
        // No keeps the activity, and a later Back asks again; Yes finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerMovesIntoTheEditorAndTheLoadedInterstitialShowsAtOpen() throws Exception {
        open(true);
        LinearLayout adLayout = view(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        // The editor shows MyApp's single AdView, which leaves the home screen's adLayout empty.
        assertSame(((MyApp) activity.getApplication()).adView, adLayout.getChildAt(0));
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.adLayout)).getChildCount());
        // openAd is non-null when the interstitial's wait dialog showed as the editor opened.
        assertNotNull(openAd);
    }
}
